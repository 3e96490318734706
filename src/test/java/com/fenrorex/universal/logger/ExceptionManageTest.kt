/*
 * Checks that ExceptionManage stores reports in a file and uploads them in batches on MPushService
 * heartbeats, only while a network is active. setUp sends any reports left by earlier tests by
 * beating with the network on, then turns the network off, so each test starts empty and offline.
 * One test follows a failed synthesis from the engine's error to the uploaded batch. The other
 * shows repeated reports being dropped and a batch refused with code 9000 being kept for the next
 * round.
 */
package com.fenrorex.universal.logger

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.language.LangSynthesis
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.logger.ExceptionBody
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.push.mpush.MPushService
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.Synthesis
import com.fenrorex.universal.speech.SynthesisData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import standin.UploadStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExceptionManageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reports are kept here, separated by "*#06#*", until a batch is accepted.
     */
    private val stored = File(Constant.PATH_INTERNAL + "/.Exception/exception.txt")
    /**
     * Heartbeats reach the service through startCommand on this controller.
     */
    private lateinit var service: ServiceController<MPushService>

    /** A synthesis engine of the caller's that fails every request with its own code. */
    private class FailingEngine : ISynthesis {
        private var callback: ISynthesisCallback? = null
        override fun callback(callback: ISynthesisCallback) = apply { this.callback = callback }
        override fun ttsAudioCallback(callback: ITTSAudioCallback) = this
        override fun autoPlay(autoPlay: Boolean) = this
        override fun autoCleanPlay(clean: Boolean) = this
        // Fails at once, on the calling thread, with its own code 30001, and then returns true.
        override fun startSynthesis(data: SynthesisData) = true.also { callback?.onError(data.sessionId, 30001) }
        override fun putSynthesis(data: SynthesisData) = startSynthesis(data)
        override fun stopSynthesis() {}
        override fun destroy() {}
    }

    @Before
    fun setUp() {
        UploadStandIn.install()
        network(true)
        // The heartbeat action that every startCommand below delivers.
        val beat = Intent(app, MPushService::class.java).setAction("com.fenrorex.universal.hearbeat.mpush")
        service = Robolectric.buildService(MPushService::class.java, beat).create()
        if (records().isNotEmpty()) {
            beats() // sends what earlier tests of this process left stored
            waitFor("no stored reports") { records().isEmpty() }
        }
        // Each test starts with no active network.
        network(false)
    }

    private fun network(on: Boolean) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        Network.init(app) // as initFramework does; the receiver may belong to an earlier test's application
    }

    /**
     * Twenty start commands per call, so that the upload on the twentieth heartbeat falls within
     * each call.
     */
    private fun beats() = repeat(20) { service.startCommand(0, it) }

    /**
     * Polls every 50 ms and fails after 10 seconds.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * Empty pieces around the separators are dropped, so an empty or absent file gives no records.
     */
    private fun records() = if (stored.exists()) stored.readText().split("*#06#*").filter { it.isNotEmpty() } else emptyList()

    @Test
    fun failedSynthesisIsReportedOnTheTwentiethHeartbeatWithNetwork() {
        // Provider 21 now maps to the failing engine; the language below names it, and its id 5
        // shows up in the report detail.
        Synthesis.register(21, FailingEngine())
        Synthesis.startSynthesis(SynthesisData(Language().apply { id = 5; synthesis = LangSynthesis().apply { provider = 21 } }, "hello"))
        waitFor("the stored report") { records().any { it.contains("error code : 30001, provider : 21") } }

        val batches = UploadStandIn.exceptionBatches().size
        beats()
        Thread.sleep(1000)
        // One second gives any send time to happen; the batch count must not change.
        assertEquals("nothing is sent without network", batches, UploadStandIn.exceptionBatches().size)

        network(true)
        beats()
        waitFor("the batch") { UploadStandIn.exceptionBatches().size > batches }
        val report = UploadStandIn.exceptionBatches().last().single().asJsonObject
        // Synthesis failures are filed under modules 2.
        assertEquals(2, report.get("modules").asInt)
        assertTrue(report.get("detail").asString.startsWith("synthesis failure, error code : 30001, provider : 21, language : 5"))
        // An accepted batch clears the stored file.
        waitFor("the cleared file") { records().isEmpty() }
    }

    @Test
    fun repeatsAreStoredOnceAndARefusedBatchIsKept() {
        network(true)
        fun report(detail: String) = ExceptionManage.putException(ExceptionBody().apply { modules = 3; this.detail = detail })
        val batches = UploadStandIn.exceptionBatches().size
        UploadStandIn.exceptionReplyCode(9000) // before the reports, so that a late submit is refused too
        try {
            // The second "a" follows an equal report and is dropped; the last "a" follows "b" and
            // is kept, giving three records.
            listOf("a", "a", "b", "a").forEach { report(it) }
            waitFor("three records") { records().size == 3 }
            beats()
            waitFor("the refused batch") { UploadStandIn.exceptionBatches().drop(batches).any { it.size() == 3 } }
            Thread.sleep(500)
            // The refused batch stays on disk in full.
            assertEquals(3, records().size)
        } finally {
            // Restored in finally, so a failure above does not leave later uploads refused.
            UploadStandIn.exceptionReplyCode(8000)
        }

        val refused = UploadStandIn.exceptionBatches().size
        beats()
        waitFor("the accepted batch") { UploadStandIn.exceptionBatches().size > refused }
        // The accepted batch keeps the stored order a, b, a.
        assertEquals(listOf("a", "b", "a"), UploadStandIn.exceptionBatches().last().map { it.asJsonObject.get("detail").asString })
        waitFor("the cleared file") { records().isEmpty() }
    }
}
