/*
 * Runs the push service on top of MPush: buildPush hands an MPush instance to the IPushService
 * base, and the binder gives bound components a direct reference to this service. On creation it
 * registers a handler for config reply packets. After a successful bind with a non-empty account,
 * or a system wakeup with network, it may send a config request packet over the push channel on a
 * new thread. That request is skipped unless device info allows auto update, no other request is
 * running and the download flag file permits it; the reply applies the config only for code 8000.
 */
package com.fenrorex.universal.push.mpush

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.IPushService
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.utils.NetworkUtils
import com.fenrorex.universal.utils.Utils
import com.fenrorex.universal.utils.config.ConfigHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

internal class MPushService : IPushService() {

    /**
     * flag of config updating
     */
    private val configUpdating = AtomicBoolean(false)

    /**
     * getService returns the outer service instance, so a component bound in the same process can
     * call it directly.
     */
    inner class MPushBinder : Binder() {

        fun getService() = this@MPushService
    }

    override fun onCreate() {
        super.onCreate()
        registerConfigHandler()
    }

    override fun onBind(intent: Intent): IBinder {
        return MPushBinder()
    }

    override fun onBind(state: Boolean, account: String?) {
        super.onBind(state, account)
        //绑定用户成功后检查是否可以更新配置
        if(state && !TextUtils.isEmpty(account))  requestConfigUpdate()
    }

    override fun onWakeupSystem() {
        super.onWakeupSystem()
        if (NetworkUtils.hasNetwork(this)) {
            this.requestConfigUpdate()
        }
    }

    override fun getHeartbeatAction(): String {
        return "com.fenrorex.universal.hearbeat.mpush"
    }

    override fun buildPush(): IPush {
        // The application context is passed so MPush does not hold onto the service as its
        // context.
        return MPush(applicationContext)
    }

    private fun requestConfigUpdate(): Unit {
        val config = Framework.deviceInfo
        // A null deviceInfo counts as auto update disabled, so nothing is sent.
        if(config?.isAutoUpdateConfig == true) {
            Thread(Runnable {
                // compareAndSet lets only one thread send at a time; a call made while another
                // request is in flight returns at once instead of waiting.
                if (!configUpdating.compareAndSet(false, true)) return@Runnable
                if (!readDownloadFlag()) {
                    // The flag is released on this early return too, otherwise no later request
                    // could ever be sent.
                    configUpdating.set(false)
                    return@Runnable
                }

                //远程配置更新信息
                val body = ConfigHelper.getRequestBody(applicationContext)

                //推送包
                val packet = Packet("iq",
                        "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler",
                        null, getAccount(), body = body
                )

                //封装请求包
                val fjson = GsonFactory.getGson().toJson(packet)
                val fbyte = fjson.toByteArray(Constant.PUSH_ENCODE)
                //发送到MPush
                val ret = sendPush(fbyte)
                // The returned state is only logged; nothing is retried when it is non-zero.
                Logger.d("check config, state = $ret, json = $fjson")

                // Cleared right after sending, not when the reply arrives, so another request can
                // go out before this one's reply is handled.
                configUpdating.set(false)

            }).start()
        }
    }

    /**
     * handler of push
     */
    private fun registerConfigHandler(): Unit {
        // Uses the same type and class strings as the Packet built in requestConfigUpdate.
        register("iq", "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler",
                object: MessageHandler {
                    override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
                        Logger.d("check config reply packet = $packet")

                        if (packet.body == null) {
                            Logger.w("update config body is null")
                            return
                        }
                        // packet.body has no fixed type here, so it is written back to JSON with
                        // fastjson and parsed again with Gson into the typed BaseReply.
                        val fJson = JSON.toJSONString(packet.body)
                        val fType = Utils.genericType<BaseReply<RespondCfgBody>>()
                        val reply: BaseReply<RespondCfgBody>? = GsonFactory.getGson().fromJson(fJson,
                        fType)

                        if(reply == null) {
                            Logger.w("update config reply body is null")
                            return
                        }
                        when (reply.code) {
                            // Only code 8000 applies the config, and only when the reply body is
                            // non-null; any other code is logged and ignored.
                            8000 -> {
                                (reply?.body as RespondCfgBody?)?.let {
                                    ConfigHelper.handlerConfig(applicationContext, it)
                                }
                            }
                            else -> Logger.w("update config reply code = ${reply.code}")
                        }
                    }
                })
    }

    /**
     * read config download flag
     */
    private fun readDownloadFlag(): Boolean {
        // Defaults to true, so a missing file or an IOException allows the update; an existing
        // file allows it only when its first line is exactly 1, and an empty file gives null from
        // readLine and so false.
        var ret = true

        var br: BufferedReader? = null
        try {
            val cfgPath = Constant.getConfigPath(this)
            val fileName = "config_download.txt"

            val cfgFile = File(cfgPath, fileName)

            if(cfgFile.exists()) {
                br = BufferedReader(FileReader(cfgFile))
                val temp = br.readLine()
                ret = "1".equals(temp)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the reader whether readLine succeeded or threw.
            try {
                br?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return ret
    }
}
