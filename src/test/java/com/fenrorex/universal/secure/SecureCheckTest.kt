/*
 * Drives KeyManager's licence request and DeviceCheck's device check against DeviceStandIn, whose
 * server refuses both. Framework.deviceInfo is replaced before each test and restored afterwards,
 * because KeyManager builds its request from the identification held there.
 */
package com.fenrorex.universal.secure

import com.fenrorex.universal.app.DeviceInfo
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.entity.secure.CheckReply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import standin.DeviceStandIn
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The licence and device checks stay in force: both are run up to the server's refusal. */
@RunWith(RobolectricTestRunner::class)
class SecureCheckTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so that restore can put back the global device info that setUp replaces.
     */
    private val device = Framework.deviceInfo

    @Before
    fun setUp() {
        DeviceStandIn.install()
        Framework.deviceInfo = DeviceInfo().setIdentification("FX3-000123")
    }

    @After
    fun restore() {
        Framework.deviceInfo = device
    }

    @Test
    fun keyManagerReportsTheRefusalAndInstallsNothing() {
        val keyPath = File(app.filesDir, "engine/licence.dat").path
        // Room for two events, so a second callback after the refusal is caught by the isEmpty
        // check.
        val codes = ArrayBlockingQueue<Any>(2)
        val manager = KeyManager()
        manager.setICallback(object : KeyManager.ICallback {
            override fun onError(code: Int) = codes.put(code)
            override fun onCompleted(keyPath: String) = codes.put(keyPath)
        })
        val request = manager.getRequest(keyPath)
        // The product model is the part of the identification before the dash: FX3-000123 gives
        // FX3.
        assertEquals("FX3", request.productModel)
        manager.getLicense(keyPath, request)
        assertEquals(DeviceStandIn.LICENCE_REFUSED, codes.poll(10, TimeUnit.SECONDS))
        // A refused licence leaves neither the key file nor the file with the _tmp suffix behind.
        assertFalse(File(keyPath).exists())
        assertFalse(File(keyPath + "_tmp").exists())
        assertTrue(codes.isEmpty())
    }

    @Test
    fun deviceCheckReturnsTheRefusedState() {
        ShadowBuild.setSerial("861234567890123")
        val check = DeviceCheck()
        val request = check.getRequest(app)
        // The device id is taken from the serial set through ShadowBuild.
        assertEquals("861234567890123", request.deviceId)
        val replies = ArrayBlockingQueue<CheckReply>(1)
        check.check(request, object : DeviceCheck.ICallback {
            override fun onReply(reply: CheckReply) = replies.put(reply)
        })
        // The !! fails the test if no reply arrived within 10 s.
        assertEquals(DeviceStandIn.DEVICE_REFUSED, replies.poll(10, TimeUnit.SECONDS)!!.state)
    }
}
