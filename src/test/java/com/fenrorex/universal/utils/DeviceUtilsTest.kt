/*
 * Checks FileUtils, WPSUtils, Utils and SystemPropertiesProxy against Robolectric shadows for
 * storage, Wi-Fi, telephony and system properties. Each test sets up the shadows first, then calls
 * the utility and compares what it returns or records. The Wi-Fi test asserts only as far as the
 * shadows model the platform.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A mounted volume named by its directory and owned by the current user.
     */
    private fun volume(dir: File) = StorageVolumeBuilder(dir.name, dir, dir.name, Process.myUserHandle(), Environment.MEDIA_MOUNTED).build()

    @Test
    fun storageListMeasuresMountedVolumesAndResolvesTheUsbRoot() {
        val primary = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val usb = File(app.cacheDir, "usb_storage").apply { mkdirs() }
        val usbRoot = File(usb, "sda1").apply { mkdirs() }
        val unmounted = File(app.cacheDir, "sdcard1").apply { mkdirs() }
        val storage = shadowOf(app.getSystemService(StorageManager::class.java))
        listOf(primary, usb, unmounted).forEach { storage.addStorageVolume(volume(it)) }
        // The arguments are block count, free blocks and available blocks, so the primary volume
        // has 1000 blocks in total and 300 available.
        ShadowStatFs.registerStats(primary, 1000, 400, 300)
        ShadowStatFs.registerStats(usbRoot, 200, 50, 50)

        val list = FileUtils.getStorageList(app)
        // usb_storage is reported through its sda1 subdirectory with type 1, and the sdcard1
        // volume does not appear.
        assertEquals(listOf(primary.path to 0, usbRoot.path to 1), list.map { it.path to it.type })
        // Sizes are block counts times the shadow's block size; the available size uses the 300
        // available blocks, not the 400 free ones.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, list[0].totalSize)
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, list[0].availableSize)
    }

    @Test
    fun appendToFileCreatesTheFileThenAppends() {
        val file = File(app.filesDir, "notes/log.txt")
        // The first call creates the file under notes, and the second appends to it.
        assertTrue(FileUtils.appendToFile(file.path, "one\n"))
        assertTrue(FileUtils.appendToFile(file.path, "two\n"))
        // Empty content returns false and leaves the file unchanged.
        assertFalse(FileUtils.appendToFile(file.path, ""))
        assertEquals("one\ntwo\n", file.readText())
    }

    @Test
    fun wifiWpsAndHotspotAsFarAsTheShadowsReach() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Starting with Wi-Fi off shows that the true argument switches it on.
        wifi.isWifiEnabled = false
        val events = mutableListOf<String>()
        val callback = object : WPSUtils.WPSCallback {
            override fun onStarted() { events += "started" }
            override fun onSucceeded() { events += "succeeded" }
            override fun onFailed(reason: Int) { events += "failed $reason" }
        }
        WPSUtils.startWiFiWPS(app, true, callback)
        assertTrue(wifi.isWifiEnabled)
        // Android 9+ answers every WPS start and cancel with onFailed(ERROR); the failure frees the
        // guard, so a second start reaches the platform again
        WPSUtils.startWiFiWPS(app, callback)
        WPSUtils.cancelWiFiWPS(app, callback)
        // One failure each for the first start, the second start and the cancel.
        assertEquals(List(3) { "failed 0" }, events) // 0: the platform's internal ERROR

        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        wifi.setWifiApConfiguration(WifiConfiguration())
        // hasSimCard follows the READY SIM state set on the shadow.
        assertTrue(Utils.hasSimCard(app))
        // no setWifiApEnabled on this platform: the hotspot stays off and its WPS does not start
        assertFalse(WPSUtils.startHotspotWPS(app, true))
        assertFalse(Utils.isApEnabled(app))
    }

    @Test
    fun systemPropertiesAreReadByTheirType() {
        ShadowSystemProperties.override("ro.build.display.id", "FX-2.4.1")
        ShadowSystemProperties.override("persist.fx.volume", "7")
        assertEquals("FX-2.4.1", Utils.getFirmwareVersion(app))
        assertEquals(7, SystemPropertiesProxy.getInt(app, "persist.fx.volume"))
        // A key that was never set yields the given default.
        assertEquals("none", SystemPropertiesProxy.getString(app, "persist.fx.unset", "none"))
    }

    @Test
    fun aNonStringPropertyIsWrittenAndReadBackByItsType() {
        // The Int is written and comes back as the same Int through getInt.
        SystemPropertiesProxy.setProperties(app, "persist.fx.level", 5)
        assertEquals(5, SystemPropertiesProxy.getInt(app, "persist.fx.level"))
    }
}
