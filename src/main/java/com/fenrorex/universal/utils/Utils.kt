/*
 * Collects device, app and system facts for the rest of the program and wraps a few device
 * actions: reboot, shutdown, hotspot toggling and media scans. Most members query Android system
 * services directly, or through reflection on hidden framework classes. Failures are usually
 * printed and turned into a default value, such as null, an empty string, -1 or false. Shared
 * state is limited to the byte order, detected once in init, and two private caches:
 * cachedDeviceId, filled by deviceIdByFile, and cachedSerial, consulted by getDeviceId.
 */
package com.fenrorex.universal.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.fenrorex.device.KeyImpl
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.shell.Command
import com.google.gson.reflect.TypeToken
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

object Utils {

    /**
     * Captures T's full generic type, for example List<String>, through an anonymous TypeToken
     * subclass; reified inline keeps T from being erased, so the result can drive Gson
     * deserialization of collections.
     */
    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    /**
     * The id of the flash chip (the eMMC CID), or null where the device does not expose it.
     */
    fun getFlashId(): String? {
        // Any failure to read the sysfs file, such as a missing path or denied access, is reported
        // as null; trim removes surrounding whitespace such as a trailing newline.
        return try {
            java.io.File("/sys/block/mmcblk0/device/cid").readText().trim()
        } catch (e: Exception) {
            null
        }
    }
    /**
     * 获取蓝牙MAC地址
     */
    val bluetoothMac: String?
        get() {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // getDefaultAdapter returns null on devices without Bluetooth, and the safe call turns
            // that into a null result.
            return bluetoothAdapter?.address
        }

    /**
     * 是否为BIG_ENDIAN(大端)
     */
    private val isBigEndian: Boolean
    /**
     * Public read-only view of the byte order detected in init; true means multi-byte values are
     * stored most significant byte first.
     */
    val ENDIAN: Boolean
        get() = isBigEndian

    /**
     * Return a android id.
     *
     * note: 恢复出厂设置后，改变
     *
     * @return the android id
     */
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)
    }
    // 需要<uses-permission android:name="android.permission.READ_PHONE_STATE" />
    /**

     * Return the IMEI, also device id .

     *

     * deviceId:

     * 世界上所有手机被IMEI唯一标识，IMEI包括15位数字，其中前6位（TAC）是"型号核准号码"，通常代表机型；
     * 接着的2位数字（FAC）是"最后装配号"，代表产地；后6位（SNR）是"串号"，代表生产顺序号；最后1位（SP）通常是"0"，为检验码，目前暂备用。
     *

     *
     *

     * 需要<uses-permission android:name="android.permission.READ_PHONE_STATE" />

     * @return the IMEI, also device id
     */
    fun getIMEI(context: Context): String? {
        // Starts as an empty string, so callers get "" rather than null when READ_PHONE_STATE is
        // missing (SecurityException) or the manager reports no id; other exceptions propagate.
        var deviceId: String? = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            deviceId = tm.deviceId ?: ""
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        return deviceId
    }

    /**
     * Return the IMEI2, also device id .
     *

     * deviceId:
     * 世界上所有手机被IMEI唯一标识，IMEI包括15位数字，其中前6位（TAC）是"型号核准号码"，通常代表机型；
     * 接着的2位数字（FAC）是"最后装配号"，代表产地；后6位（SNR）是"串号"，代表生产顺序号；最后1位（SP）通常是"0"，为检验码，目前暂备用。
     *

     *
     *

     * 需要<uses-permission-sdk-23 android:name="android.permission.READ_PHONE_STATE" />
     * @return the IMEI, also device id
     */
    fun getIMEI2(context: Context): String? {
        var deviceId: String? = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Index 1 is the second SIM slot; below API 23 this call is skipped and "" is
                // returned.
                deviceId = tm.getDeviceId(1) ?: ""
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return deviceId
    }

    /**
     * 生成去掉横线的随机UUID
     *
     * @return 随机UUID字符串
     */
    val UUID: String
        get() {
            val uuidStr = java.util.UUID.randomUUID().toString()
            // A 36-character UUID such as 1b9d6bcd-bbfd-4b2d-9b5d-ab8dfbbd4bed becomes a
            // 32-character hex string.
            return uuidStr.replace("-", "")
        }

    /**
     * Null when Build.SERIAL equals 0123456789ABCDEF, ignoring case; otherwise Build.SERIAL is
     * returned as it is.
     */
    val SN: String?
        get() = if ("0123456789ABCDEF".equals(Build.SERIAL,
                        ignoreCase = true)) {
            null
        } else Build.SERIAL

    /**
     * 从内部存储的 .deviceId 文件读取设备ID，读取结果会被缓存
     */
    val deviceIdByFile: String?
        get() {
            // The file is read again on every call until a non-empty value is cached; a missing or
            // empty file leaves the cache as it was, which is null at first.
            if (cachedDeviceId.isNullOrEmpty()) {
                val data = FileUtils.fileToBytes(
                        Constant.PATH_INTERNAL + "/.deviceId")
                if (null != data && data.isNotEmpty()) {
                    // Bytes are decoded with the platform default charset and not trimmed, so a
                    // trailing newline in the file becomes part of the id.
                    cachedDeviceId = String(data)
                }
            }
            return cachedDeviceId
        }


    /**
     * 获取设备序列号；不是有效序列号时，优先使用已保存的 "serial"
     */
    @SuppressLint("MissingPermission")
    fun getDeviceId(context: Context): String {
        var serial: String
        // From API 28 the serial comes only from Build.getSerial(), which needs phone-state
        // permission; its SecurityException propagates to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.i("q get serial: ${Build.getSerial()}")
            serial = Build.getSerial()
        } else {

            // Below P, a cached serial skips the gsm.serial lookup entirely.
            if (!cachedSerial.isNullOrEmpty()) {
                serial = cachedSerial!!
            } else {
                val gsmSN = SystemPropertiesProxy.getString(context,
                        "gsm.serial")

                var result: String? = gsmSN
                // An absent property gets length -1, so it falls into the too-short branch and is
                // discarded.
                val length = gsmSN?.length ?: -1
                val framework = Framework.deviceInfo
                // For devType 10, result keeps the whole gsm.serial value without the 15-character
                // check. For other devices, gsm.serial must be at least 15 long. Only a
                // 15-character prefix that passes isFenrorexSN is used; otherwise result keeps the
                // full raw value.
                if (null != framework
                        && framework.devType == 10) {

                } else if (length >= 15) {
                    gsmSN?.let {
                        // Example: a 20-character gsm.serial whose first 15 characters pass
                        // isFenrorexSN yields just those 15 characters.
                        val sn2 = gsmSN.substring(0, 15)
                        if (!SerialUtil.isFenrorexSN(sn2)) {
                        } else {
                            result = sn2
                        }
                    }
                } else {
                    // Values shorter than 15 characters, or missing, are dropped so the
                    // Build.SERIAL fallback below is used.
                    result = null
                }

                serial = if (!result.isNullOrEmpty()) {
                    result!!
                } else {
                    Build.SERIAL
                }
            }
        }

        // Each branch above can still leave a value that fails isFenrorexSN: the P+ branch's
        // Build.getSerial(), a stored cachedSerial, or the Build.SERIAL fallback. In that case a
        // "serial" preference saved earlier wins; when none is saved, the invalid serial is
        // returned as it is.
        if (!SerialUtil.isFenrorexSN(serial)) {
            // "invalid" is the default returned when no "serial" key exists, so it marks the
            // not-saved case; a saved value is used without being checked by isFenrorexSN.
            val prefs = PrefsUtil.getPrefs(context, "serial", "invalid")
            if (prefs != "invalid") {
                serial = prefs
            }

        }

        return serial
    }

    /**

     * 获取软件版本名

     * @return 当前应用的版本名
     */
    fun getVersionName(content: Context): String? {
        // Returns null only when the package manager cannot find this app's own package.
        try {
            val pm = content.packageManager
            val packageInfo = pm.getPackageInfo(content.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取软件版本号

     * @return 当前应用的版本号
     */
    fun getVersionCode(content: Context): Int? {
        var versionCode: Int? = null
        try {
            // Uses the int versionCode field, so only the lower 32-bit version code is reported.
            versionCode = content.packageManager.getPackageInfo(
                    content.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * Return the android firmware version.
     *
     * @return the android firmware version
     */
    fun getFirmwareVersion(context: Context): String? {
        return SystemPropertiesProxy.getString(context,
                "ro.build.display.id")
    }

    fun getBasUrl(url: String): String {
        val sb = StringBuilder()
        var baseUrl = url

        var index_https = baseUrl.indexOf("://")
        if (index_https != -1) {
            // Moves past the three characters of :// so the separator is copied with the scheme
            // and the slash search below starts at the host.
            index_https += 3
            sb.append(baseUrl.substring(0, index_https))
            baseUrl = baseUrl.substring(index_https)
        }

        val index_path = baseUrl.indexOf("/")
        if (index_path != -1) {
            baseUrl = baseUrl.substring(0, index_path + 1)
        }

        sb.append(baseUrl)
        return sb.toString()
    }

    /**
     * Reboot device.
     */
    fun reboot(context: Context) {
        // ACTION_REBOOT is a protected system broadcast, so sending it needs system privileges;
        // the extras go to whatever receiver handles it.
        val intent = Intent(Intent.ACTION_REBOOT)
        intent.putExtra("nowait", 1)
        intent.putExtra("interval", 1)
        intent.putExtra("window", 0)
        context.sendBroadcast(intent)
    }

    /**
     * Gets the power service binder from the hidden ServiceManager, wraps it with
     * IPowerManager.Stub.asInterface, and calls the two-boolean shutdown with false and true. Any
     * failure in this chain, including a release whose shutdown has a different signature, falls
     * back to Command.shutdown().
     */
    fun shutdown() {
        try {
            val service = Class.forName("android.os.ServiceManager")
            val getService = service.getMethod("getService", String::class.java)
            val powerService = getService.invoke(null, "power")
            val stub = Class.forName("android.os.IPowerManager\$Stub")
            val asInterface = stub.getMethod("asInterface", IBinder::class.java)
            val powerManager = asInterface.invoke(null, powerService)
            // A null interface becomes an exception here, and the catch below handles it like any
            // other reflection failure.
            val iStub = powerManager!!.javaClass
            val shutdownMethod = iStub.getMethod("shutdown", java.lang.Boolean.TYPE, java.lang.Boolean.TYPE)
            shutdownMethod.invoke(powerManager, false, true)
        } catch (e: Exception) {
            e.printStackTrace()
            Command.shutdown()
        }

    }

    fun isForeground(context: Context?, classname: String): Boolean {
        if (context == null || TextUtils.isEmpty(classname)) {
            return false
        }
        val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is requested; on newer releases getRunningTasks returns just the
        // caller's own tasks, so other apps' activities are not seen.
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn = list[0].topActivity
            // Compares fully qualified class names, so classname must include the package, for
            // example com.example.MainActivity.
            if (classname == cpn?.className) {
                return true
            }
        }
        return false
    }

    /**
     *
     * @Description: 转换数据格式
     */
    fun bytesToShorts(data: ByteArray): ShortArray {
        // Pairs of bytes become 16-bit samples in the device's native byte order; an odd trailing
        // byte is dropped, so 5 bytes give 2 shorts.
        val shortBuf = ByteBuffer.wrap(data).order(
                ByteOrder.nativeOrder()).asShortBuffer()
        val audio = ShortArray(shortBuf.limit())
        shortBuf.get(audio)
        return audio
    }

    /**
     *
     * @Description: 测量音量
     */
    fun volumeMeasure(audio: ByteArray): Int {
        val audioByShorts = bytesToShorts(audio)
        // The input must be raw 16-bit PCM in native byte order, since bytesToShorts reads it that
        // way.
        return KeyImpl.getVolumeDB(audioByShorts)
    }

    /**
     * 获取屏幕范围
     *
     * @see DisplayMetrics
     */
    fun getScreenRect(content: Context): Rect {
        val wm = content.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // getMetrics reports the area available to the app, which can exclude system bars, so the
        // rect may be smaller than the physical screen.
        wm.defaultDisplay.getMetrics(outMetrics)
        return Rect(0, 0, outMetrics.widthPixels,
                outMetrics.heightPixels)
    }

    fun getStatusbarHeight(context: Context): Int {
        var height = -1
        try {
            // Reads the integer id of the framework's status_bar_height dimension from the hidden
            // R class, then resolves it to pixels; -1 is returned when any step fails.
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(obj).toString())
            height = context.resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return height
    }

    fun getProcessName(context: Context, pid: Int): String? {
        val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // May be null; on newer releases the list holds only the caller's own processes, which is
        // enough for isAppProcess.
        val runningApps = am.runningAppProcesses
        if (runningApps != null) {
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    fun isAppProcess(context: Context): Boolean {
        // True only in the main process, whose name equals the package name; a secondary process
        // such as package:remote, or a lookup that finds nothing, gives false.
        val processName = Utils.getProcessName(context, Process.myPid())
        return context.packageName == processName
    }

    fun fileMeteType(path: String): String {
        val fileNameMap = URLConnection.getFileNameMap()
        // Goes by the file name's extension alone, so a.png maps to image/png; an unknown
        // extension falls back to application/octet-stream.
        return fileNameMap.getContentTypeFor(path) ?: "application/octet-stream"

    }

    fun enableAP(context: Context, enable: Boolean) {
        try {
            Log.i("fenrorex", "disable ap")
            val wifiManager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Reads the current hotspot configuration and passes it back to setWifiApEnabled, so
            // the hotspot is switched with its existing settings. Both are hidden WifiManager
            // methods found by reflection; the listed reflection failures are printed and ignored.
            val method1 = wifiManager.javaClass
                    .getMethod("getWifiApConfiguration")
            method1.isAccessible = true
            val config = method1.invoke(wifiManager) as WifiConfiguration

            val method2 = wifiManager.javaClass.getMethod("setWifiApEnabled",
                    WifiConfiguration::class.java, Boolean::class.javaPrimitiveType)
            method2.invoke(wifiManager, config, enable)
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
        val wifimanager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        var flag = false
        try {
            val method = wifimanager.javaClass
                    .getMethod("getWifiApState")

            // Compares the hidden getWifiApState result with WIFI_AP_STATE_ENABLED, which is read
            // from the class at run time rather than written as a number; any failure leaves the
            // result false.
            val apState = method.invoke(wifimanager) as Int

            val field = wifimanager.javaClass
                    .getDeclaredField("WIFI_AP_STATE_ENABLED")

            val enabledState = field.get(wifimanager) as Int
            if (apState == enabledState) {
                flag = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return flag
    }


    fun hasSimCard(context: Context): Boolean {
        val telMgr = context.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telMgr.simState
        // Only UNKNOWN and ABSENT count as no card; the PIN, PUK and network-locked states, and
        // any other state, count as a card being present.
        return when (simState) {
            TelephonyManager.SIM_STATE_READY -> true
            TelephonyManager.SIM_STATE_UNKNOWN -> false
            TelephonyManager.SIM_STATE_ABSENT -> false
            TelephonyManager.SIM_STATE_PIN_REQUIRED -> true
            TelephonyManager.SIM_STATE_PUK_REQUIRED -> true
            TelephonyManager.SIM_STATE_NETWORK_LOCKED -> true
            else -> true
        }
    }

    /**
     * 获取系统区域 语言正式代号
     *
     * 已知语言映射为带地区的代号（如 ja-JP、ko-KR），其他语言直接返回语言代码
     */
    fun getSystemLanguage(): String? {
        val locale = Locale.getDefault()
        // Examples: zh_TW gives zh-TW, zh_CN and zh_SG give zh, es_MX gives es-ES, and de_DE falls
        // through to plain de.
        return when (locale.language) {
            "zh" -> when (locale.country) {
                "CN" -> "zh"
                "TW" -> "zh-TW"
                "HK" -> "zh-HK"
                else -> "zh"
            }
            "en" -> "en"
            "es" -> "es-ES"
            "pt" -> "pt-PT"
            "fr" -> "fr-FR"
            "ru" -> "ru-RU"
            "it" -> "it-IT"
            "nl" -> "nl-NL"
            "ko" -> "ko-KR"
            "ja" -> "ja-JP"
            "vi" -> "vi"
            else -> locale.language
        }
    }

    fun refreshSdcard(context: Context, filePath: String?) {
        val filePaths = Bundle()
        // With a path, only that file is sent for scanning; with a null or empty path, the whole
        // external volume is requested instead.
        if (!filePath.isNullOrEmpty()) {
            filePaths.putString("filepath", filePath)
        } else {
            filePaths.putString("volume", "external")
        }
        val intent = Intent()
        intent.putExtras(filePaths)
        // Starts the media provider's scanner service by explicit component name rather than
        // through a broadcast.
        intent.component = ComponentName(
                "com.android.providers.media",
                "com.android.providers.media.MediaScannerService")
        context.startService(intent)
    }

    /**
     * Serial cache that getDeviceId checks before gsm.serial on releases below P.
     */
    private var cachedSerial: String? = null
    /**
     * Filled lazily by deviceIdByFile with the first non-empty content read from the .deviceId
     * file.
     */
    private var cachedDeviceId: String? = null

    init {
        // Runs once, when the object is first used, so ENDIAN always reports the byte order found
        // at that moment.
        isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN
    }
}
