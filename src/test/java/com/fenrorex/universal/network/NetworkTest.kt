/*
 * Drives the connectivity receiver of Network with faked active-network states. It checks
 * hasNetwork, networkType, the description text and the calls a registered listener gets. Each
 * broadcast sets the active NetworkInfo on the shadow ConnectivityManager, sends
 * CONNECTIVITY_ACTION and idles the main looper, so the receiver has run before any assertion.
 * After destroy, broadcasts no longer change the state or reach the listener.
 */
package com.fenrorex.universal.network

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.fenrorex.universal.http.OkHttpDns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.WebStandIn

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val seen = ArrayList<Pair<Boolean, Int>>()

    /**
     * A null type clears the active network, which the receiver reads as disconnected.
     */
    private fun broadcast(type: Int?) {
        shadowOf(manager).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun broadcastsChangeStateTellListenersOnRealChangesAndFillDescription() {
        WebStandIn.start()
        OkHttpDns.build(app)
        Network.init(app)
        // Starting from no network makes the Wi-Fi broadcast after register a real change that the
        // listener hears.
        broadcast(null)
        Network.register("test", object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                seen.add(connected to type)
            }
        })
        broadcast(ConnectivityManager.TYPE_WIFI)
        assertTrue(Network.hasNetwork)
        assertEquals(Network.TYPE_WIFI, Network.networkType)
        var count = 0
        // The Details part of the description arrives later than the broadcast, so this polls for
        // up to about 10 s.
        while (Network.description?.contains("Details : {") != true && count++ < 100) Thread.sleep(100)
        assertTrue(Network.description, Network.description!!.contains("Type : WiFi, Details : {\"cip\""))

        // This repeats the current Wi-Fi state and adds no callback, so seen ends with three
        // entries, not four.
        broadcast(ConnectivityManager.TYPE_WIFI)
        broadcast(ConnectivityManager.TYPE_MOBILE)
        broadcast(null)
        assertFalse(Network.hasNetwork)
        assertEquals(listOf(true to Network.TYPE_WIFI, true to Network.TYPE_MOBILE, false to Network.TYPE_UNKNOWN), seen)

        Network.destroy(app)
        // Sent after destroy: hasNetwork stays false and seen stays at three.
        broadcast(ConnectivityManager.TYPE_WIFI)
        Network.unregister("test")
        assertFalse(Network.hasNetwork)
        assertEquals(3, seen.size)
    }
}
