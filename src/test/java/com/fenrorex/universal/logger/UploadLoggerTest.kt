/*
 * Checks that a logger query pushed to a device makes it upload one log file and acknowledge the
 * query. PushHost starts a device connected to PushStandIn, and the test writes an older log file
 * next to the current one. It then pushes a query with dateIndex 0 and reads the upload that
 * UploadStandIn received.
 */
package com.fenrorex.universal.logger

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.push.PushHost
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.PushStandIn
import standin.UploadStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadLoggerTest {
    private val host = PushHost(RuntimeEnvironment.getApplication())

    /**
     * Stops the device after each test so its connection does not carry over.
     */
    @After
    fun stop() = host.stop()

    @Test
    fun loggerQueryUploadsTheNewestLogFileAndAcks() {
        UploadStandIn.install()
        host.start(PushHost.deviceInfo("log-a"))
        // A name that sorts before today's file; uploading it instead of the newest would fail the
        // checks.
        File(Constant.PATH_LOGGER, "2000-01-01.log").writeText("an older day")
        Logger.i("line for the log upload")
        // Log files are named by date, so the largest name is the newest file.
        val newest = File(Constant.PATH_LOGGER).listFiles()!!.filter { it.isFile }.maxOf { it.name }

        // The inner query has code 8000 and asks for index 0, which the checks below expect to be
        // the newest file.
        val query = JsonObject().apply { addProperty("code", 8000); add("body", JsonParser.parseString("""{"dateIndex":0}""")) }
        // The query travels as a JSON string in content, inside a push addressed to log-a.
        val packet = JsonObject().apply {
            addProperty("msgName", "push"); addProperty("query", "com.fenrorex.mpush.query.logger"); addProperty("to", "log-a")
            add("body", JsonObject().apply { addProperty("content", query.toString()) })
        }
        val logs = UploadStandIn.logs().size
        assertTrue(PushStandIn.push("log-a", packet.toString()))
        // Comparing with the count taken before the push tells the new upload apart from older
        // ones.
        host.until("the log file") { UploadStandIn.logs().size > logs }
        val log = UploadStandIn.logs().last()
        assertEquals(newest, log.fileName)
        assertTrue(String(log.bytes).contains("line for the log upload"))
        val desc = JsonParser.parseString(log.description).asJsonObject.getAsJsonObject("body")
        // The device id is the user id with a "dev-" prefix, and logtime names the uploaded file.
        assertEquals("dev-log-a", desc.get("deviceid").asString)
        assertEquals("log-a", desc.get("userId").asString)
        assertEquals(newest, desc.get("logtime").asString)
        // The device acknowledges with the query name, prefixed by its user id.
        host.until("the ack") { PushStandIn.acks().any { it.startsWith("log-a ") && it.contains("com.fenrorex.mpush.query.logger") } }
    }
}
