/*
 * Push service that keeps a configuration file up to date over the push channel. onCreate
 * registers a handler for "iq" packets of the configuration namespace; it converts the packet body
 * to JSON, parses it as a reply and passes a successful reply body to ConfigHelper. Requests go
 * out from requestConfigUpdate after a successful bind with a non-empty account, or on system
 * wakeup when a network is available, each on a new thread guarded by the updating flag. The
 * service also forwards heartbeats to ExceptionManage, builds MPush as its push object and exposes
 * itself to MPushHelper through a local binder.
 */
package com.fenrorex.universal.push.mpush

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.config.RespondCfgBody
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.logger.ExceptionManage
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

class MPushService : IPushService() {

    override fun onCreate() {
        super.onCreate()
        register(
            "iq", "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler",
            object : MessageHandler {
                override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
                    Logger.d("check config reply packet = $packet")
                    // A packet without a body ends handling with only a warning.
                    val body = packet.body ?: run {
                        Logger.w("update config body is null")
                        return
                    }
                    // The body arrives untyped; serialising it with fastjson and parsing it back
                    // with Gson and a TypeToken yields a BaseReply with a typed RespondCfgBody.
                    val json = JSON.toJSONString(body)
                    val reply: BaseReply<RespondCfgBody>? = GsonFactory.getGson().fromJson(
                        json,
                        object : TypeToken<BaseReply<RespondCfgBody>>() {}.type
                    )
                    reply ?: run {
                        Logger.w("update config reply body is null")
                        return
                    }
                    val code = reply.code
                    // Only a code equal to Error.HTTP_SUCCESS applies the config; a missing code
                    // or any other value is logged and dropped, and a reply without a body is
                    // ignored silently.
                    if(code == null || code!=Error.HTTP_SUCCESS){
                        Logger.w("update config reply code = ${code}")
                        return
                    }
                    reply.body?.let {
                        ConfigHelper.handlerConfig(applicationContext, it)
                    }
                }
            }
        )
    }

    /**
     * Set while a request thread is sending, so overlapping triggers from bind and wakeup do not
     * send duplicate requests.
     */
    private val updating = AtomicBoolean(false)

    override fun onBind(state: Boolean, account: String?) {
        super.onBind(state, account)
        // The outgoing request packet carries account, so nothing is sent for a failed bind or an
        // empty account.
        if (state && !account.isNullOrEmpty()) {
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
        // Nothing is sent unless the device info enables automatic updates; a null device info
        // counts as disabled.
        if (Framework.getDeviceInfo()?.isAutoUpdateConfig == true) {
            Thread(Runnable {
                // Only the thread that flips the flag from false to true proceeds; a thread that
                // finds it already set exits without sending.
                if (updating.compareAndSet(false, true)) {
                    if (isConfigDownloadEnabled()) {
                        val body = ConfigHelper.getRequestBody(applicationContext)
                        val packet = Packet(
                            "iq", "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler", null, account, body = body
                        )
                        val json = GsonFactory.getGson().toJson(packet)
                        // The result of sendPush is only logged, so a failed send is not retried
                        // until the next bind or wakeup.
                        val state = sendPush(json.toByteArray(Constant.PUSH_ENCODE))
                        Logger.d("check config, state = $state, json = $json")
                    }
                    // Reset whether or not the download was enabled, so the next trigger can try
                    // again.
                    updating.set(false)
                }
            }).start()
        }
    }

    /**
     * Defaults to enabled: a missing file, or a read error before the line is compared, returns
     * true. When the file exists, only a first line of exactly "1" enables, so an empty file
     * (readLine gives null) or text such as "0" or "1 " disables.
     */
    private fun isConfigDownloadEnabled(): Boolean {
        var bReader: BufferedReader? = null
        var value = true
        try {
            val f = File(Constant.getConfigPath(this), "config_download.txt")
            if (f.exists()) {
                bReader = BufferedReader(FileReader(f))
                value = "1" == bReader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (bReader != null) {
                try {
                    bReader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return value
    }

    override fun getHeartbeatAction(): String =
        "com.fenrorex.universal.hearbeat.mpush"

    override fun onHeartbeat() {
        super.onHeartbeat()
        ExceptionManage.heartbeat()
    }


    /**
     * Supplies the push object for the base class: an MPush built on the application context
     * rather than on the service itself.
     */
    override fun buildPush(): IPush {
        return MPush(applicationContext)
    }

    /**
     * Inner so it can hand out the enclosing service; MPushHelper stores the service only when it
     * receives this binder type.
     */
    inner class MPushBinder : Binder() {
        val service: MPushService get() = this@MPushService
    }


    /**
     * Each bind creates a new binder, but every one returns this same service instance.
     */
    override fun onBind(intent: Intent): IBinder = MPushBinder()
}
