/*
 * Checks how NetworkDetector finds which translate providers it can reach and how getTranslateBest
 * picks one. Before each test it switches on the Framework's detection flag by reflection, fakes a
 * connected Wi-Fi network and writes an ISO config file, then reloads that config. It then starts
 * detection for providers 5, 1 and 2, one at a time, and each round waits until NetworkDetector
 * has replaced its private translateList and cleared isRunning. The tests read translateList by
 * reflection. Afterwards restore removes the file, reloads the config and puts back the saved
 * flag.
 */
package com.fenrorex.universal.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.utils.config.ISOHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.WebStandIn
import java.io.File
import java.lang.ref.WeakReference

/**
 * Translate providers of Engine's table: 1 (www.googleapis.com, translation.googleapis.com) and
 * 5 (openapi.youdao.com) are mapped to the stand-in's :443, 2 (api.cognitive.microsofttranslator.com)
 * is not. ISO table: 1 speaks languages 1 and 2, 5 speaks 1, 2 and 3, 2 speaks 1 and 2; the bundled
 * table is loaded again afterwards. Other tests in this JVM may have run initFramework(..., false),
 * so detection is switched on for these tests (as initFramework(..., true) does) and back after.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkDetectorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val iso = File(Constant.getConfigPath(app), "mono_language_iso_config.json")
    /**
     * Framework is passed as the receiver of get and set, so the private field is read and written
     * on that object.
     */
    private val detect = Framework::class.java.getDeclaredField("detectNetwork").apply { isAccessible = true }
    private val detectBefore = detect.get(Framework)

    /**
     * Builds one provider entry; iso(5, 1, 2, 3) gives provider 5 a content array with langIds 1,
     * 2 and 3, named l1, l2 and l3.
     */
    private fun iso(provider: Int, vararg langs: Int) =
        "{\"provider\":$provider,\"content\":[" + langs.joinToString(",") { "{\"langId\":$it,\"language\":\"l$it\"}" } + "]}"

    @Suppress("UNCHECKED_CAST")
    private fun translateList() = NetworkDetector::class.java.getDeclaredField("translateList")
        .apply { isAccessible = true }.get(NetworkDetector) as List<TcpingState>?

    private fun running() = (NetworkDetector::class.java.getDeclaredField("isRunning")
        .apply { isAccessible = true }.get(NetworkDetector) as java.util.concurrent.atomic.AtomicBoolean).get()

    /**
     * Polls at most 100 times at 100 ms, about 10 s in all, then asserts the condition, so a
     * timeout fails the test instead of passing without notice.
     */
    private fun waitFor(done: () -> Boolean) {
        var count = 0
        while (!done() && count++ < 100) Thread.sleep(100)
        assertTrue(done())
    }

    @Before
    fun detected() {
        WebStandIn.start()
        detect.set(Framework, true)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        Network.init(app) // takes hasNetwork from the connectivity service; the receiver is not kept
        Network.destroy(app)
        iso.writeText("{\"enabled\":1,\"translate\":[${iso(1, 1, 2)},${iso(5, 1, 2, 3)},${iso(2, 1, 2)}]}")
        // Reloads the ISO table, so detection and getTranslateBest see the three providers written
        // above.
        ISOHelper.build(app).apply { contextRef = WeakReference(app) }.configChanged()
        // Each round waits for its run to end, so addNMTDetect is never called while an earlier
        // run is still active.
        for (provider in listOf(5, 1, 2)) {
            val old = translateList()
            NetworkDetector.addNMTDetect(provider)
            // The check uses identity (!==) because a finished run stores a new list object, even
            // when its content equals the old one.
            waitFor { translateList() !== old && !running() }
        }
    }

    @After
    fun restore() {
        iso.delete()
        ISOHelper.build(app).configChanged()
        detect.set(Framework, detectBefore)
    }

    @Test
    fun detectionConnectsMappedHostsAndFailsOthers() {
        val list = translateList()!!.filter { it.provider in listOf(1, 2, 5) }
        // Providers 1 and 5 reach the mapped port 443 and connect; the host of provider 2 is not
        // mapped, so its TCP check fails.
        assertEquals(mapOf(1 to true, 5 to true, 2 to false), list.associate { it.provider to it.connect })
    }

    @Test
    fun bestProviderKeepsFastSupportedMovesOtherwiseAndRedetectsOnEngineError() {
        // Provider 5 is connected and has languages 1 and 2, so it is kept. Provider 1 lacks
        // language 3, so 5 is chosen, since it has it. Provider 2 failed detection, so the choice
        // moves to 1. No provider has language 4, and 1 is returned.
        assertEquals(5, NetworkDetector.getTranslateBest(5, 1, 2))
        assertEquals(5, NetworkDetector.getTranslateBest(1, 1, 3))
        assertEquals(1, NetworkDetector.getTranslateBest(2, 1, 2))
        assertEquals(1, NetworkDetector.getTranslateBest(1, 1, 4))

        val before = translateList()
        // An engine error of 401 counts as a reason to detect again, and startDetect(5) then
        // stores a fresh list in which provider 5 still connects.
        assertTrue(NetworkDetector.isRedetect(401))
        NetworkDetector.startDetect(5)
        waitFor { translateList() !== before }
        assertTrue(translateList()!!.any { it.provider == 5 && it.connect })
    }
}
