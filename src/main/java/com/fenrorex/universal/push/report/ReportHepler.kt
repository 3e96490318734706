/*
 * Sends device information reports over MPush and passes the server's replies to callbacks.
 * Initializing the object adds an MPushHelper connection callback: on connect it stores the IMPush
 * and registers an "iq" handler for the device-information handler name, and on disconnect it
 * unregisters that handler and removes its own callback. reportDeviceInfo wraps a ReportInfo in a
 * BaseMsg packet and sends it through the stored connection. Replies are parsed in the handler and
 * forwarded to iCallback and callback.
 */
package com.fenrorex.universal.push.report

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.entity.push.ReportInfo
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.push.mpush.MPushHelper
import com.google.gson.reflect.TypeToken

/**
 * 上报信息
 */
object ReportHepler {

    private val TAG = javaClass.name

    /**
     * Null until the first onConnected; while null, reportDeviceInfo sends nothing and returns
     * false.
     */
    private var iMPush: IMPush? = null
    internal var iCallback: ICallback? = null
    var callback: IReportCallback? = null

    init {
        initReport()
    }

    internal fun registerHandler() {
        iMPush?.register("iq",
                "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler",
                object : MessageHandler {
                    override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
                        if (packet.body != null) {
                            val json = GsonFactory.getGson().toJson(packet.body)
                            Logger.d("reply report device info : $json")
                            val body = GsonFactory.getGson().fromJson<BaseReply<ReportReply>>(json,
                                    object : TypeToken<BaseReply<ReportReply>>() {}.type)
                            body?.let {
                                // A missing code becomes -1 and the success code is rewritten to
                                // 0, so callback sees 0 on success and the raw server code
                                // otherwise, while iCallback is notified only on success.
                                var code = it.code ?: -1
                                if (Error.HTTP_SUCCESS == code) {
                                    code = 0
                                    iCallback?.onReportReply(it.body)
                                }
                                callback?.onReport(code, it.body)
                            }
                        }
                    }
                })
    }

    private fun initReport() {
        MPushHelper.addCallback(TAG, object : MPushHelper.ICallback {
            override fun onConnected(push: IMPush?) {
                iMPush = push
                registerHandler()
                Logger.i("ReportHelper, push connect")
            }

            override fun onDisconnected() {
                iMPush?.unregister("iq", "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler")
                // Removing its own callback means a later reconnect no longer sets iMPush or
                // re-registers the handler, because the init block that adds it runs only once.
                MPushHelper.delCallback(TAG)
                Logger.i("ReportHelper, push disconnect")
            }
        })
    }

    fun reportDeviceInfo(info: ReportInfo): Boolean {
        val body = BaseMsg<ReportInfo>(info)
        val packet = Packet("iq",
                "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler",
                from = iMPush?.getPushConfig()?.account,
                body = body)
        val json = GsonFactory.getGson().toJson(packet)

        val data = json.toByteArray(Constant.PUSH_ENCODE)
        val state = iMPush?.sendPush(data)
        Logger.d("report device info, state : $state, json : $json")
        // A sendPush result of 0 means sent; a null result from a missing connection, or any other
        // value, gives false.
        return state == 0
    }
}
