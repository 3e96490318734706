package com.fenrorex.universal.push.report

import com.fenrorex.universal.entity.push.ReportReply

/**
 * Told of every reply to a device report: code 0 for success, else the server's code (-1 when
 * missing).
 */
interface IReportCallback {
    fun onReport(code: Int, reply: ReportReply?)
}
