/*
 * Tests how Utils.getDeviceId and SerialUtil.getSerial choose a serial: the build serial when it
 * is valid, else the one saved under "serial", else the device's own. getSerial fetches a serial
 * derived from the device's own and saves it. DeviceStandIn.install() runs before each test.
 * Callback results pass through a bounded queue, so the test can wait for answers that arrive
 * asynchronously.
 */
package com.fenrorex.universal.utils

import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.fenrorex.universal.http.OkHttpDns
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import standin.DeviceStandIn
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SerialTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Capacity 2: put blocks if the callback answers more than twice before the test polls.
     */
    private val results = ArrayBlockingQueue<Pair<Int, String?>>(2)
    private val callback = object : SerialUtil.ICallback {
        override fun onResult(state: Int, result: String?) = results.put(state to result)
    }

    @Before
    fun setUp() = DeviceStandIn.install()

    @Test
    fun deviceIdIsAValidSerialElseTheSavedOneElseTheDevicesOwn() {
        ShadowBuild.setSerial("861234567890123")
        assertEquals("861234567890123", Utils.getDeviceId(app))
        SerialUtil.getSerial(app, "vendor", callback) // a valid serial is answered at once
        // A poll without a timeout works here because a valid serial is answered synchronously.
        assertEquals(0 to "861234567890123", results.poll())

        ShadowBuild.setSerial("86123456789012X")
        // This serial is not valid and nothing is saved, so the device's own serial is returned;
        // once a serial is saved, that one wins.
        assertEquals("86123456789012X", Utils.getDeviceId(app))
        PrefsUtil.setPrefs(app, "serial", "869999999999999")
        assertEquals("869999999999999", Utils.getDeviceId(app))
    }

    @Test
    fun getSerialSavesTheSerialDerivedFromTheDevicesOwn() {
        ShadowBuild.setSerial("VENDOR-0042")
        SerialUtil.getSerial(app, "vendor", callback)
        // The value the server derives from VENDOR-0042; getSerial reports it, saves it, and
        // getDeviceId then returns it.
        val serial = DeviceStandIn.serialOf("VENDOR-0042")
        assertEquals(0 to serial, results.poll(10, TimeUnit.SECONDS))
        assertEquals(serial, PrefsUtil.getPrefs(app, "serial", ""))
        assertEquals(serial, Utils.getDeviceId(app))
    }

    @Test
    fun getSerialReports1007WhenTheServerIsOutOfReach() {
        ShadowBuild.setSerial("VENDOR-0042")
        val dns = OkHttpDns.build(app)
        // Reflection swaps the private httpDnsService of the instance build returns; the finally
        // block puts the original back.
        val field = OkHttpDns::class.java.getDeclaredField("httpDnsService").apply { isAccessible = true }
        val service = field.get(dns)
        // the lookup host resolves to a loopback address where no stand-in listens
        field.set(dns, object : HttpDnsService() {
            // Every host resolves to the IPv6 loopback address.
            override fun getIpByHostAsync(host: String) = "::1"
        })
        try {
            SerialUtil.getSerial(app, "vendor", callback)
            assertEquals(1007 to null, results.poll(10, TimeUnit.SECONDS))
            // A failed request saves nothing under "serial".
            assertEquals("none", PrefsUtil.getPrefs(app, "serial", "none"))
        } finally {
            field.set(dns, service)
        }
    }
}
