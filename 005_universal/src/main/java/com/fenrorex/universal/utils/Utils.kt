/*
 * A singleton of device and app helpers: it reads device identifiers and the app's version,
 * reboots or shuts the device down, checks foreground and process state, measures the loudness of
 * raw audio, reports screen and status-bar sizes, switches the Wi-Fi hotspot, and checks the SIM
 * and language. Several helpers reach hidden platform APIs through reflection, and most failures
 * are caught, printed, and turned into null, -1 or false. The only mutable state is the private
 * deviceId field, which getDeviceId checks before it reads system properties. No call order is
 * needed between the helpers.
 */
package com.fenrorex.universal.utils

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.IBinder
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import com.fenrorex.device.KeyImpl
import com.fenrorex.universal.shell.Command

import java.lang.reflect.InvocationTargetException
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID

object Utils {
    /**
     * Whether the native byte order is big-endian
     */
    val ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN

    fun getBluetoothMac(): String? {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on hardware without Bluetooth, so the safe call yields
        // null in that case.
        return adapter?.address
    }

    fun getIMEI(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // TelephonyManager.deviceId needs phone-state permission, so a caller without it gets a
        // SecurityException here rather than null.
        return tm.deviceId
    }

    private var deviceId: String? = null

    fun getUUID(): String {
        // The 36-character UUID form loses its four dashes, which leaves 32 hex characters that
        // are random on each call.
        return UUID.randomUUID().toString().replace("-","")
    }

    fun getSN(): String? =
            if (android.os.Build.SERIAL.equals("0123456789ABCDEF", ignoreCase = true))
                /**
                 * A serial equal to this fixed value, compared case-insensitively, is reported as
                 * null instead of being passed on.
                 */
                null
            else
                android.os.Build.SERIAL

    fun getDeviceId(context: Context): String {
        // A cached non-empty value skips the property lookups entirely.
        if (deviceId != null && deviceId!!.isNotEmpty()) {
            return deviceId!!
        }
        var str = SystemPropertiesProxy.getString(context, "gsm.serial")
        // Only the first 15 characters of gsm.serial are kept, and shorter values are discarded;
        // for example, a 20-character value becomes its first 15 characters, while a 10-character
        // value becomes null and falls through to Build.SERIAL.
        if (str != null && str.length >= 15) {
            str = str.substring(0, 15)
        } else {
            str = null
        }
        return if (str != null && str.isNotEmpty()) {
            str
        } else {
            android.os.Build.SERIAL
        }
    }

    /**
     * Get the current APP version name
     */
    fun getVersionName(content: Context): String? {
        try {
            // The app asks about its own package with flags 0, so the catch and the null result
            // apply only if the package manager cannot find it.
            val packageInfo = content.packageManager.getPackageInfo(content.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Get APP internal version number
     */
    fun getVersionCode(content: Context): Int? {
        try {
            val packageInfo = content.packageManager.getPackageInfo(content.packageName, 0)
            // Uses the int versionCode field, so the result is null only when the package lookup
            // fails.
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    fun getFirmwareVersion(context: Context): String? {
        // Returns whatever SystemPropertiesProxy gives for the build display id, which may be
        // null.
        return SystemPropertiesProxy.getString(context, "ro.build.display.id")
    }

    fun getBasUrl(url: String): String {
        var head = ""
        var rest = url
        var index = rest.indexOf("://")
        if (index != -1) {
            head = rest.substring(0, index + 3)
            rest = rest.substring(index + 3)
        }
        index = rest.indexOf("/")
        return if (index != -1) {
            head + rest.substring(0, index + 1)
        } else head + rest

    }

    /**
     * Request reboot system
     */
    fun reboot(context: Context) {
        // REBOOT is a protected system broadcast, so it takes effect only when the app is allowed
        // to send it.
        val intent = Intent("android.intent.action.REBOOT")
        intent.putExtra("nowait", 1)
        intent.putExtra("interval", 1)
        intent.putExtra("window", 0)
        context.sendBroadcast(intent)
    }

    fun shutdown() {
        // Reflection chain: ServiceManager.getService(POWER_SERVICE) returns the binder,
        // IPowerManager.Stub.asInterface wraps it, and then the two-boolean shutdown method is
        // invoked on it. If a hidden class or method is missing, has another signature, or access
        // is denied, the call throws.
        try {
            // Got the interface to achieve the shutdown service through reflection
            val ServiceManager = Class.forName("android.os.ServiceManager")
            // Get android. OS. ServiceManager
            val getService = ServiceManager.getMethod("getService", String::class.java)
            // Get getService.
            val oRemoteService = getService.invoke(null, Context.POWER_SERVICE)
            // Call the getService method to get the bottom mibinder object
            val cStub = Class.forName("android.os.IPowerManager\$Stub")
            // Get android. OS. iPowerManager$ stub
            val asInterface = cStub.getMethod("asInterface", IBinder::class.java)
            // Get asInterface
            val o = asInterface.invoke(null, oRemoteService)
            // Call asInterface static method to get ibinder object
            val oClass: Class<*> = o.javaClass
            // Get ibinder class
            val shutdown = oClass.getMethod("shutdown", Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            // Gets the non return shutdown service method to be executed
            shutdown.invoke(o, false, true)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the reflective path falls back to the Command.shutdown helper.
            Command.shutdown()
        }

    }

    fun isForeground(context: Context?, classname: String): Boolean {
        if (context == null || TextUtils.isEmpty(classname)) {
            return false
        }
        val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is fetched, and its top activity's full class name must equal
        // classname exactly.
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn = list[0].topActivity
            if (classname == cpn.className) {
                return true
            }
        }
        return false

    }

    /**
     * Converts bytes to shorts in native byte order
     *
     * @param data raw bytes
     * @return ShortArray
     */
    fun bytesToShorts(data: ByteArray): ShortArray {
        // The integer division drops a trailing odd byte; for example, 5 bytes give 2 shorts, and
        // each pair is combined in native byte order.
        val shorts = ShortArray(data.size / 2)
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().get(shorts)
        return shorts
    }

    /**
     * Volume calculation
     *
     * @param audio raw audio data
     * @return decibel
     */
    fun volumeMeasure(audio: ByteArray): Int {
        // The PCM bytes are converted to 16-bit samples before being handed to
        // KeyImpl.getVolumeDB.
        return KeyImpl.getVolumeDB(bytesToShorts(audio))
    }

    /**
     * get screen bounds
     */
    fun getScreenRect(content: Context): Rect {
        val wm = content.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // getMetrics fills the DisplayMetrics in place, and the rectangle always starts at origin
        // 0,0.
        wm.defaultDisplay.getMetrics(outMetrics)//Get screen parameters
        return Rect(0, 0, outMetrics.widthPixels, outMetrics.heightPixels)
    }

    //Status bar height
    fun getStatusbarHeight(context: Context): Int {
        var result = -1
        try {
            // Reads the resource id of status_bar_height from the internal dimen class, then
            // resolves it to pixels; any failure along the way leaves the result at -1.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(o).toString())
            result = context.resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        return result
    }

    // get process name
    fun getProcessName(context: Context, pid: Int): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null is returned both when the list is null and when no entry has the given pid.
        val runningApps = am.getRunningAppProcesses()
        if (runningApps == null) {
            return null
        }
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }

    /**
     * Judge whether it is a process of Application
     */
    fun isAppProcess(context: Context): Boolean {
        val pid = android.os.Process.myPid()
        val processName = getProcessName(context, pid)
        // Only the process whose name equals the package name counts; a secondary process named
        // like "package:remote", or a null name, gives false.
        return context.packageName == processName
    }

    fun fileMeteType(path: String): String {
        val fileNameMap = URLConnection.getFileNameMap()
        // The type is looked up from the name's extension, and anything the table does not know
        // becomes "application/octet-stream".
        return fileNameMap.getContentTypeFor(path) ?: "application/octet-stream"
    }

    /**
     *
     * @param enable whether to enable the Wi-Fi AP
     */
    fun enableAP(context: Context, enable: Boolean) {
        try {
            Log.i("fenrorex", "disable ap")
            val manager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The current hotspot configuration is read reflectively and passed straight back with
            // the flag, so the hotspot is switched using its existing settings.
            val method1 = manager.javaClass.getMethod("getWifiApConfiguration")
            method1.isAccessible = true//allow to use private method
            val config = method1.invoke(manager) as WifiConfiguration
            val method = manager.javaClass.getMethod("setWifiApEnabled",
                    WifiConfiguration::class.java, java.lang.Boolean.TYPE)
            method.invoke(manager, config, enable)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

    }

    fun isApEnabled(context: Context): Boolean {
        val manager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        var enabled = false
        try {
            val method = manager.javaClass.getMethod("getWifiApState")
            // The state int is compared with the hidden WIFI_AP_STATE_ENABLED constant, also read
            // reflectively; any failure leaves enabled false.
            val state = method.invoke(manager) as Int
            val field = manager.javaClass.getDeclaredField("WIFI_AP_STATE_ENABLED")
            val value = field.get(manager) as Int
            enabled = state == value
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return enabled
    }

    fun hasSimCard(context: Context): Boolean {
        val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Every state other than absent or unknown, including PIN-required, locked or not-ready,
        // counts as having a SIM.
        return when (tm.simState) {
            TelephonyManager.SIM_STATE_ABSENT -> false // There is no SIM card
            TelephonyManager.SIM_STATE_UNKNOWN -> false
            else -> true
        }
    }

    fun getSystemLanguage(): String? {
        val locale = Locale.getDefault()
        // English maps to "en" whatever the region, and the other listed languages map to a fixed
        // region tag, for example "ja" becomes "ja-JP".
        when (locale.language) {
            "en" -> return "en"
            "zh" -> {
                // Chinese keeps the region only for HK and TW, so zh-CN returns plain "zh".
                when (locale.country) {
                    "HK" -> return "zh-HK"
                    "TW" -> return "zh-TW"
                }
                return "zh"
            }
            "ja" -> return "ja-JP"
            "es" -> return "es-ES"
            "fr" -> return "fr-FR"
            "ru" -> return "ru-RU"
            "it" -> return "it-IT"
            "ko" -> return "ko-KR"
            "nl" -> return "nl-NL"
            "pt" -> return "pt-PT"
        }
        // Unlisted languages, such as "de", return the bare language code, so the shown code never
        // returns null.
        return locale.language
    }
}
