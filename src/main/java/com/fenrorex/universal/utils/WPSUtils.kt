/*
 * Starts push-button WPS pairing in two ways: on the device's hotspot through a hidden WifiManager
 * method called by reflection, or on the Wi-Fi station side through WifiManager.startWps. It also
 * cancels the station session through cancelWps. The start and cancel paths share the isMonitor
 * flag. Starting claims the flag, and any success or failure callback from either path releases
 * it, so a second start is ignored until the first one finishes or is cancelled. Results reach
 * callers through the WPSCallback interface, which passes on the platform callbacks without the
 * PIN.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WpsInfo
import android.os.Build
import android.support.annotation.RequiresApi
import com.fenrorex.logger.Logger
import java.util.concurrent.atomic.AtomicBoolean

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object WPSUtils {
    /**
     * True while a station WPS session started here has not yet reported success or failure. It is
     * set and cleared from the platform callbacks as well as from startWiFiWPS.
     */
    private val isMonitor = AtomicBoolean(false)

    /**
     * Callers get start, success and failure events, and onFailed receives the platform's reason
     * code unchanged.
     */
    interface WPSCallback {
        fun onStarted()
        fun onSucceeded()
        fun onFailed(reason: Int)
    }


    /** 打开热点的WPS配网*/
    fun startHotspotWPS(context: Context): Boolean {
        return startHotspotWPS(context, false)
    }

    /** 打开热点的WPS配网*/
    fun startHotspotWPS(context: Context, autoEnableAP: Boolean): Boolean {
        // The hotspot is only switched on when a SIM card is present. Without one the request is
        // only logged, and the isApEnabled check below decides whether WPS can still start.
        if (autoEnableAP) {
            if (Utils.hasSimCard(context)) {
                if (!Utils.isApEnabled(context)) {
                    Utils.enableAP(context, true)
                }
            } else {
                Logger.i("open hotspot failure, not has sim card")
            }
        }
        var start = false
        if (Utils.isApEnabled(context)) {
            val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            try {
                val wpsConfig = WpsInfo()
                wpsConfig.setup = WpsInfo.PBC
                // The method is looked up by name at run time, so if it is missing the call
                // throws, the exception is caught below and the result stays false. No callback is
                // passed, so a true result only means the invocation did not throw, not that
                // pairing succeeded.
                val softApStartWps = manager.javaClass.getMethod("softApStartWps", WpsInfo::class.java, WifiManager.WpsCallback::class.java)
                softApStartWps.invoke(manager, wpsConfig, null)

                Logger.d("start hotspot wps ok")
                start = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Logger.w("start hotspot wps failure, hotspot ap not enable")
        }
        return start
    }

    /** 打开WiFi的WPS配网*/
    fun startWiFiWPS(context: Context, callback: WPSCallback?) {
        startWiFiWPS(context, false, callback)
    }

    /** 打开WiFi的WPS配网*/
    fun startWiFiWPS(context: Context, autoEnableWifi: Boolean, callback: WPSCallback?) {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (autoEnableWifi) {
            if (!manager.isWifiEnabled) {
                manager.isWifiEnabled = true
            }
        }
        val wpsConfig = WpsInfo()
        wpsConfig.setup = WpsInfo.PBC
        // If a session is already being monitored, nothing is started and the given callback is
        // never called.
        if (isMonitor.compareAndSet(false, true)) {
            manager.startWps(wpsConfig, object : WifiManager.WpsCallback() {
                override fun onFailed(reason: Int) {
                    isMonitor.set(false)
                    callback?.onFailed(reason)
                    Logger.d("start wifi wps fialure, reason = $reason")
                }

                override fun onStarted(pin: String?) {
                    isMonitor.set(true)
                    callback?.onStarted()
                    Logger.d("start wifi wps started")
                }

                override fun onSucceeded() {
                    isMonitor.set(false)
                    callback?.onSucceeded()
                    Logger.d("start wifi wps succeeded")
                }
            })
        }
    }

    /** 关闭WiFi的WPS配网*/
    fun cancelWiFiWPS(context: Context, callback: WPSCallback?) {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        manager.cancelWps(object : WifiManager.WpsCallback() {
            override fun onFailed(reason: Int) {
                isMonitor.set(false)
                callback?.onFailed(reason)
                Logger.d("cancel wifi wps fialure, reason = $reason")
            }

            override fun onStarted(pin: String?) {
                isMonitor.set(true)
                callback?.onStarted()
                Logger.d("cancel wifi wps started")
            }

            override fun onSucceeded() {
                isMonitor.set(false)
                callback?.onSucceeded()
                Logger.d("cancel wifi wps succeeded")
            }
        })
    }
}
