package com.fenrorex.universal.push

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.fenrorex.universal.app.DeviceInfo
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.bpush.BPushService
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.push.mpush.MPushService
import com.fenrorex.universal.push.report.ReportHepler
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import standin.PushStandIn

/**
 * Plays the Android host of the push services under Robolectric: the services of the manifest are
 * created on their first intent, the intents started by the library (Framework.initFramework, the
 * heartbeat alarm) run through onStartCommand, the binds of MPushHelper/BPushHelper get the
 * services' own binders, and stopService runs onDestroy. Robolectric keeps the library's singletons
 * between tests in one JVM, so a host starts as a new process would: no push service held yet.
 */
class PushHost(private val app: Application) {
    private val mpush: ServiceController<MPushService> = Robolectric.buildService(MPushService::class.java)
    private val bpush: ServiceController<BPushService> = Robolectric.buildService(BPushService::class.java)
    private val created = mutableSetOf<ServiceController<*>>()
    private var startId = 0
    /** The intents each service got through onStartCommand, and the services stopped. */
    val started = mutableListOf<Intent>()
    val stopped = mutableListOf<Intent>()

    init {
        newProcess()
        val shadow = shadowOf(app)
        shadow.setComponentNameAndServiceForBindServiceForIntent(Intent(app, MPushService::class.java),
                ComponentName(app, MPushService::class.java), mpush.get().MPushBinder())
        shadow.setComponentNameAndServiceForBindServiceForIntent(Intent(app, BPushService::class.java),
                ComponentName(app, BPushService::class.java), bpush.get().BPushBinder())
        shadow.clearStartedServices()
    }

    val mpushService: MPushService get() = mpush.get()
    val bpushService: BPushService get() = bpush.get()

    /** Runs what the library asked of the system since the last call, then the main looper. */
    fun deliver() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val controller = controller(intent) ?: continue
            if (created.add(controller)) controller.create()
            // A bind shows here too; only starts (a config or an action) reach onStartCommand.
            if (intent.hasExtra("push_config") || intent.action != null) {
                started.add(intent)
                controller.withIntent(intent).startCommand(0, ++startId)
            }
        }
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            stopped.add(intent)
            controller(intent)?.let { if (created.remove(it)) it.destroy() }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Delivers and waits (at most 10 s) until the condition holds. */
    fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            deliver()
        }
    }

    /** Framework.initFramework against the push stand-in, and waits until the account is bound. */
    fun start(info: DeviceInfo, isDetectNetwork: Boolean = false): IMPush {
        Framework.initFramework(app, info, isDetectNetwork)
        until("${info.pushAccount} bound") {
            PushStandIn.isBound(info.pushAccount) && MPushHelper.isPushConnected()
        }
        return MPushHelper.getPush()!!
    }

    /** Framework.destroy, run to the end (services destroyed, links closed). */
    fun stop() {
        Framework.destroy(app)
        deliver()
    }

    private fun controller(intent: Intent): ServiceController<*>? = when (intent.component?.className) {
        MPushService::class.java.name -> mpush
        BPushService::class.java.name -> bpush
        else -> null
    }

    private fun newProcess() {
        MPushHelper::class.java.getDeclaredField("mService").apply { isAccessible = true }.set(null, null)
        BPushHelper::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        // ReportHepler hooks into MPushHelper once per process; a disconnect in an earlier test
        // dropped that hook, so it is made again here.
        ReportHepler.callback = null
        if (MPushHelper.getCallback(ReportHepler::class.java.name) == null) {
            ReportHepler::class.java.getDeclaredMethod("initReport").apply { isAccessible = true }.invoke(ReportHepler)
        }
    }

    companion object {
        /** A DeviceInfo pointing at the push stand-in (started here). */
        fun deviceInfo(account: String): DeviceInfo = DeviceInfo()
                .setPushUrl(PushStandIn.start())
                .setPushAccount(account)
                .setPushDevid("dev-$account")
                .setPushTags("tag-$account")
                .setIdentification("id-$account")
    }
}
