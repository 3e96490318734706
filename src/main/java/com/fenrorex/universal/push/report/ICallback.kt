package com.fenrorex.universal.push.report

import com.fenrorex.universal.entity.push.ReportReply

/**
 * Told of each successful (code 8000) reply to a device report.
 */
interface ICallback {
    fun onReportReply(reply: ReportReply?)
}
