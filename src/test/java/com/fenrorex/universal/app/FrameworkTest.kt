/*
 * Drives Framework.initFramework and PushHost through Robolectric. It checks that push setup
 * starts the MPush service with the device's push config and binds both the MPush and BPush
 * accounts. It checks that empty push settings are rejected before any service starts. It checks
 * that stopping unbinds both services, closes their links and drops the connectivity receiver.
 * PushHost supplies the device info and the services, and its until waits on a condition.
 */
package com.fenrorex.universal.app

import android.net.ConnectivityManager
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.PushHost
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.bpush.BPushService
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.push.mpush.MPushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PushStandIn

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun initFrameworkStartsAndBindsBothPushServices() {
        val host = PushHost(app)
        val info = PushHost.deviceInfo("start-a").setSupportBpush(true)
        Framework.initFramework(app, info, false)
        // The started service carries the PushConfig as the push_config extra, and the account,
        // device id and tags all follow from the name passed to deviceInfo.
        val config = shadowOf(app).peekNextStartedService().getParcelableExtra<PushConfig>("push_config")
        assertEquals(PushConfig(info.pushUrl, "start-a", "dev-start-a", "tag-start-a"), config)

        // getPush(context) binds again and waits for the bind, which the host completes meanwhile.
        var push: Any? = null
        val waiter = Thread { push = MPushHelper.getPush(app) }.apply { start() }
        val end = System.currentTimeMillis() + 5000
        // The loop waits for a third bound connection and for the waiter to sit in a timed wait,
        // or gives up after five seconds, so the extra bind exists before the host is asked to
        // finish.
        while ((shadowOf(app).boundServiceConnections.size < 3 || waiter.state != Thread.State.TIMED_WAITING)
                && System.currentTimeMillis() < end) Thread.sleep(5)
        host.until("getPush(context) returned") { !waiter.isAlive }
        assertSame(host.mpushService, push)
        host.until("both accounts bound") {
            MPushHelper.isPushConnected() && host.mpushService.isConnected() && host.bpushService.isConnected()
        }
        // The BPush account is the MPush account with _speech appended.
        assertTrue(PushStandIn.isBound("start-a"))
        assertTrue(PushStandIn.isBound("start-a_speech"))
        assertSame(host.bpushService, BPushHelper.getPush())
        assertEquals("https://push-service.example/push", host.bpushService.getPushConfig()!!.url)
        host.stop()
    }

    @Test
    fun emptyPushSettingThrows() {
        for (info in listOf(PushHost.deviceInfo("valid").setPushUrl(""), PushHost.deviceInfo("valid").setPushAccount(""),
                PushHost.deviceInfo("valid").setPushDevid(""), PushHost.deviceInfo("valid").setPushTags(""))) {
            // Each info empties exactly one of url, account, device id or tags, and every one must
            // be rejected.
            assertThrows(IllegalArgumentException::class.java) { Framework.initFramework(app, info, false) }
        }
        // No started service means the check runs before initFramework starts anything.
        assertTrue(shadowOf(app).allStartedServices.isEmpty())
    }

    @Test
    fun destroyStopsBothHelpersServicesAndNetwork() {
        val host = PushHost(app)
        host.start(PushHost.deviceInfo("stop-e").setSupportBpush(true))
        host.until("bpush bound") { PushStandIn.isBound("stop-e_speech") }
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })

        host.stop()
        // Both service classes must be among those stopped, and both bound connections must be
        // released.
        assertEquals(setOf(MPushService::class.java.name, BPushService::class.java.name),
                host.stopped.map { it.component!!.className }.toSet())
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)
        host.until("links closed") { !PushStandIn.isBound("stop-e") && !PushStandIn.isBound("stop-e_speech") }
        assertFalse(host.mpushService.isConnected())
        // The connectivity receiver registered at start is gone after stop.
        assertFalse(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
    }
}
