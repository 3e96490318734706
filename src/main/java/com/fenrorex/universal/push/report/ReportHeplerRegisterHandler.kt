/*
 * Handles the reply to a device-info report. The packet body is encoded back to JSON and parsed as
 * BaseReply<ReportReply>, and the reply code and body then go to ReportHepler's callbacks. A
 * packet with a null body or an unparsable reply triggers no callback.
 */
package com.fenrorex.universal.push.report

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.MessageHandler
import com.fenrorex.universal.utils.Utils

/**
 * Description : 当前设备信息上线
 */
internal class ReportHeplerRegisterHandler : MessageHandler {
    override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
        if (packet.body != null) {
            // Encoding the loosely typed body back to JSON lets Gson read it again with the full
            // generic type from Utils.genericType.
            val json = GsonFactory.getGson().toJson(packet.body)
            Logger.d("reply report device info : $json")

            val replyType = Utils.genericType<BaseReply<ReportReply>>()

            val reportReply: BaseReply<ReportReply>? = GsonFactory.getGson().fromJson(json, replyType)

            reportReply?.let {
                // A missing code becomes -1. callback.onReport receives every code, and only the
                // success code is rewritten and also delivered to iCallback.
                var code = it.code ?: -1

                if (code == Error.HTTP_SUCCESS) {
                    // 8000 按成功处理，上报结果码为 0
                    code = 0
                    ReportHepler.iCallback?.onReportReply(it.body)
                }
                ReportHepler.callback?.onReport(code, it.body)
            }
        }
    }
}
