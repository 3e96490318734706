/*
 * Runs the MPush-backed push service and uses it to keep the app configuration in step with the
 * server. At creation it registers a handler for "iq" replies from the configuration handler. A
 * successful bind with a non-empty account, or a system wakeup with network, starts a background
 * thread that may send a configuration request. The atomic flag lets only one thread run the
 * check-and-send at a time, and a marker file can turn requests off. Replies with code 8000 go to
 * ConfigHelper to be applied.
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
import com.fenrorex.universal.utils.config.ConfigHelper
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * MPush实现的推送Service
 */
class MPushService : IPushService() {

    /**
     * Guards requestConfigUpdate so overlapping triggers do not run the check-and-send at once; a
     * thread that loses compareAndSet simply ends without retrying.
     */
    private val configChecking = AtomicBoolean(false)

    override fun onCreate() {
        super.onCreate()
        // The reply handler is registered once per service instance, at creation, rather than on
        // each request.
        registerConfig()
    }

    override fun onBind(intent: Intent): IBinder {
        return MPushBinder()
    }

    /**
     * Returned from onBind so a bound client in the same process can cast the IBinder and call
     * getService for direct access to this service.
     */
    inner class MPushBinder : Binder() {
        fun getService(): MPushService {
            return this@MPushService
        }
    }

    override fun buildPush(): IPush {
        return MPush(applicationContext)
    }

    override fun onBind(state: Boolean, account: String?) {
        super.onBind(state, account)
        // Only a successful bind with a non-empty account triggers a check, since the account is
        // passed into the request packet.
        if (state && !TextUtils.isEmpty(account)) {
            requestConfigUpdate()
        }
    }

    override fun onWakeupSystem() {
        super.onWakeupSystem()
        if (NetworkUtils.hasNetwork(this)) {
            requestConfigUpdate()
        }
    }

    private fun requestConfigUpdate() {
        // A null deviceInfo counts as auto-update disabled, so no thread is started.
        val autoUpdateConfig = Framework.deviceInfo?.isAutoUpdateConfig ?: false
        if (autoUpdateConfig) {
            Thread {
                if (configChecking.compareAndSet(false, true)) { // lock
                    if (shouldDownloadConfig()) {
                        val body = ConfigHelper.getRequestBody(applicationContext)
                        val packet = Packet("iq",
                                "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler",
                                null,
                                account,
                                body = body)
                        val json = GsonFactory.getGson().toJson(packet)

                        val data = json.toByteArray(Constant.PUSH_ENCODE)
                        val state = sendPush(data)
                        Logger.d("check config, state = $state, json = $json")
                    }
                    // Released once sendPush returns, not when the reply arrives, so a later
                    // trigger may send another request before the first reply is handled.
                    configChecking.set(false)
                }
            }.start()
        }
    }

    private fun registerConfig() {
        register("iq",
                "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler",
                object : MessageHandler {
                    override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
                        Logger.d("check config reply packet = $packet")
                        if (packet.body != null) {
                            // packet.body is untyped (Packet<*>), so it is serialized with
                            // fastjson and re-parsed with Gson into the typed
                            // BaseReply<RespondCfgBody>.
                            val json = JSON.toJSONString(packet.body)
                            val body = GsonFactory.getGson().fromJson<BaseReply<RespondCfgBody>>(json, object : TypeToken<BaseReply<RespondCfgBody>>() {}.type)
                            if (body != null) {
                                val code = body.code
                                // Only code 8000 applies the config; a null code or any other
                                // value is just logged, and a null inner body is skipped without a
                                // log.
                                if (code != null && code == 8000) {
                                    body.body?.let { ConfigHelper.handlerConfig(applicationContext, it) }
                                } else {
                                    Logger.w("update config reply code = $code")
                                }
                            } else {
                                Logger.w("update config reply body is null")
                            }
                        } else {
                            Logger.w("update config body is null")
                        }
                    }
                })
    }

    /**
     * Defaults to true: with no marker file, or an IOException while reading it, a request is
     * sent. When the file exists, only a first line exactly "1" allows it; an empty file makes
     * readLine return null and so gives false.
     */
    private fun shouldDownloadConfig(): Boolean {
        var reader: BufferedReader? = null
        var shouldDownloadConfig = true
        try {
            val f = File(Constant.getConfigPath(this), "config_download.txt")
            if (f.exists()) {
                reader = BufferedReader(FileReader(f))
                shouldDownloadConfig = "1" == reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return shouldDownloadConfig
    }

    /**
     * Action string this service uses for its heartbeat, specific to the MPush variant.
     */
    override val heartbeatAction: String
        get() = "com.fenrorex.universal.hearbeat.mpush"
}
