/*
 * Checks a device report sent over the push link that PushHost starts.
 * ReportHepler.reportDeviceInfo sends a query that PushStandIn answers, and each answer reaches
 * the IReportCallback with its code and reply. The default answer gives code 0 and one
 * ReportChange broadcast that carries the reply. A replaced answer with code 4002 still reaches
 * the callback with a reply but adds no broadcast.
 */
package com.fenrorex.universal.push.report

import com.fenrorex.universal.entity.push.ReportInfo
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.push.PushHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PushStandIn
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReportHeplerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = PushHost(app)

    @After
    fun stop() {
        // Puts back the default answer for the report query, which the test replaces with a
        // refusal, so later tests get the normal reply.
        PushStandIn.answer("iq", PushStandIn.REPORT_QUERY, PushStandIn::answerDeviceReport)
        host.stop()
    }

    @Test
    fun reportReplyReachesCallbackAndBroadcastOnlyOn8000() {
        host.start(PushHost.deviceInfo("report-c"))
        // Filled by the callback while the test thread reads it inside host.until.
        val codes = CopyOnWriteArrayList<Pair<Int, ReportReply?>>()
        ReportHepler.callback = object : IReportCallback {
            override fun onReport(code: Int, reply: ReportReply?) {
                codes.add(code to reply)
            }
        }
        fun reports() = shadowOf(app).broadcastIntents.filter { it.action == "com.fenrorex.universal.ReportChange" }

        assertTrue(ReportHepler.reportDeviceInfo(ReportInfo()))
        host.until("the report answered") { codes.size == 1 && reports().size == 1 }
        assertEquals(0, codes[0].first)
        assertNotNull(codes[0].second)
        assertTrue(reports()[0].getSerializableExtra("ReportReply") is ReportReply)
        // single() also asserts that exactly one message from report-c reached the push server
        // before the refusal round.
        val sent = PushStandIn.received("report-c").single()
        assertTrue(sent, sent.contains("\"from\":\"report-c\"") && sent.contains(PushStandIn.REPORT_QUERY))

        PushStandIn.answer("iq", PushStandIn.REPORT_QUERY) { _, _ -> """{"code":4002,"msg":"refused","body":{}}""" }
        assertTrue(ReportHepler.reportDeviceInfo(ReportInfo()))
        host.until("the refusal answered") { codes.size == 2 }
        assertEquals(4002, codes[1].first)
        assertNotNull(codes[1].second)
        // Still one broadcast: the refusal reached the callback but sent no ReportChange.
        assertEquals(1, reports().size)
    }
}
