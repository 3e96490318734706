/*
 * Prints a walk through the library on a booted Robolectric application instead of asserting
 * anything. It starts the push and config servers and starts PushHost with a DeviceInfo that
 * allows bpush and config updates. It then waits for both push accounts to bind, sends a device
 * report, and waits for a config request and a country before stopping. Each host.until blocks
 * until its condition holds, so each line is printed only after the state it describes has been
 * reached.
 */
package com.fenrorex.universal.start

import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.DeviceInfo
import com.fenrorex.universal.app.FenrorexApplication
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.push.ReportInfo
import com.fenrorex.universal.entity.push.ReportReply
import com.fenrorex.universal.location.CountryHelper
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.push.PushHost
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.push.report.IReportCallback
import com.fenrorex.universal.push.report.ReportHepler
import com.fenrorex.universal.utils.ConfigUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigStandIn
import standin.PushStandIn
import standin.WebStandIn
import java.io.File

/**
 * The start command (README: ./start): Robolectric boots FenrorexApplication from the manifest as
 * the host would, the stand-in servers start, Framework.initFramework runs against them (its push
 * services hosted by PushHost as Android would), and this prints what the library does before
 * Framework.destroy. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as FenrorexApplication
        say("booted ${app.javaClass.name}; component ${app.appComponent.javaClass.simpleName}, " +
                "context ${app.appComponent.context().javaClass.simpleName}")
        Logger.i("universal started")
        // listFiles gives null when the logger directory is missing, and then nothing is printed.
        File(Constant.PATH_LOGGER).listFiles()?.forEach { say("log file ${it.name}: ${it.readText().trim()}") }

        // start returns the allot URL that the DeviceInfo below points the push client at.
        val pushUrl = PushStandIn.start()
        ConfigStandIn.install()
        say("stand-ins: web on ${WebStandIn.address()}:80/443, push allot $pushUrl, push server port ${PushStandIn.port()}")

        val host = PushHost(app)
        // The account start-device is bound as it is for mpush and with a _speech suffix for
        // bpush, as the waits below check.
        val info = DeviceInfo().setPushUrl(pushUrl).setPushAccount("start-device").setPushDevid("SN-START")
                .setPushTags("universal").setIdentification("SN-START").setSupportBpush(true).setAutoUpdateConfig(true)
        host.start(info, true)
        // getPushConfig and its url are read with !! below, so this wait for a bound bpush must
        // come first.
        host.until("bpush bound") { BPushHelper.getPush() != null && PushStandIn.isBound("start-device_speech") }
        say("initFramework: mpush bound as start-device (connected ${MPushHelper.isPushConnected()}), " +
                "bpush bound as start-device_speech at ${BPushHelper.getPush()!!.getPushConfig()!!.url}")

        // Set from the report callback; the wait below polls it.
        var report: String? = null
        ReportHepler.callback = object : IReportCallback {
            override fun onReport(code: Int, reply: ReportReply?) {
                report = "code $code, reply ${reply?.javaClass?.simpleName}"
            }
        }
        say("device report sent: ${ReportHepler.reportDeviceInfo(ReportInfo())}")
        host.until("report reply") { report != null }
        // firstOrNull and the ?. calls print null rather than fail when no ReportChange broadcast
        // was sent.
        val broadcast = shadowOf(app).broadcastIntents.firstOrNull { it.action == "com.fenrorex.universal.ReportChange" }
        say("report reply: $report; broadcast ${broadcast?.action} with ${broadcast?.getSerializableExtra("ReportReply")?.javaClass?.simpleName}")

        say("network: has network ${Network.hasNetwork}, type ${Network.networkType}, description ${Network.description}")
        // Counts the config queries sent from the start-device account, once at least one has
        // arrived.
        host.until("config request") { PushStandIn.received("start-device").any { it.contains(ConfigStandIn.CONFIG_QUERY) } }
        say("config: sent ${PushStandIn.received("start-device").count { it.contains(ConfigStandIn.CONFIG_QUERY) }} config request(s); " +
                "${ConfigUtils.getLanguageList(app)?.size ?: 0} languages, ${ConfigUtils.getFlagList(app)?.size ?: 0} flags, " +
                "${ConfigUtils.getOCRConfigList(app)?.size ?: 0} OCR configs")
        host.until("country") { CountryHelper.country != null }
        say("country: ${CountryHelper.country}")

        host.stop()
        // Waits until the push server no longer holds either account, so the final line reports
        // closed links.
        host.until("links closed") { !PushStandIn.isBound("start-device") && !PushStandIn.isBound("start-device_speech") }
        // host.stopped holds the intents of the stopped services, printed by short class name.
        say("destroy: stopped ${host.stopped.map { it.component!!.shortClassName }}, push links closed, " +
                "mpush connected ${MPushHelper.isPushConnected()}")
    }

    private fun say(text: String) = println("[start] $text")
}
