/*
 * Gathers facts about the device's network: the MAC address of a named interface, a local IPv4
 * address, whether a network is connected and of what kind, and information fetched from a remote
 * HTTP endpoint. The interface methods walk java.net.NetworkInterface. The connectivity methods
 * read ConnectivityManager.activeNetworkInfo and share the NETWORK_CLASS_* values. getInternetInfo
 * makes a blocking call through HttpModel's OkHttp client, so on Android it must run off the main
 * thread.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import com.fenrorex.universal.http.HttpModel
import okhttp3.Request
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {


    /**
     * Matches by substring, so "wlan" matches "wlan0". Returns the first matching interface that
     * has a non-empty hardware address, and an empty string when none matches or a SocketException
     * occurs.
     */
    fun getMacAddress(name: String) : String {
        var macAddress = ""
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val nif = en.nextElement()
                val netName = nif.name
                if (TextUtils.isEmpty(netName)) {
                    continue
                }
                if (!netName.contains(name)) {
                    continue
                }
                val mac = nif.hardwareAddress
                if (mac != null && mac.isNotEmpty()) {
                    val buf = StringBuffer()
                    for (b in mac) {
                        // Java formats a Byte with %X as an 8-bit unsigned value, so -1 becomes
                        // "FF". For example, bytes 0x02 and 0xAB build "02:AB:", and the trailing
                        // colon is removed below to give "02:AB".
                        buf.append(String.format("%02X:", b))
                    }
                    if (buf.isNotEmpty()) {
                        buf.deleteCharAt(buf.length - 1)
                    }
                    macAddress = buf.toString()
                    break
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return macAddress
    }

    /**
     * 获取手机 IPv4 地址
     */
    fun getLocalIP() : String? {
        var localIP: String? = null
        // This method catches no exception, so a SocketException from getNetworkInterfaces reaches
        // the caller.
        val en = NetworkInterface.getNetworkInterfaces()
        while (en.hasMoreElements()) {
            val networkInterface = en.nextElement()
            val inetAddresses = networkInterface.inetAddresses
            while (inetAddresses.hasMoreElements()) {
                val inetAddress = inetAddresses.nextElement()
                if (inetAddress is Inet6Address) {
                    continue
                }
                val address = inetAddress.hostAddress
                if ("127.0.0.1" != address) {
                    localIP = address
                    // This break leaves only the inner loop. The outer loop goes on, so a later
                    // interface's first non-loopback IPv4 address replaces an earlier one, and the
                    // result stays null when no interface has one.
                    break
                }
            }
        }
        return localIP
    }

    /**
     * These are plain vals, not const. hasNetworkType returns one of them.
     */
    val NETWORK_CLASS_UNKNOWN = 0
    val NETWORK_CLASS_WIFI = 1
    val NETWORK_CLASS_ETHERNET = 2
    val NETWORK_CLASS_MOBILE = 3

    fun hasNetwork(context: Context): Boolean {
        val mConnectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, which gives false.
        var mNetworkInfo: NetworkInfo? = mConnectivityManager.activeNetworkInfo
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected
        }
        return false
    }

    /** 描述：获取系统服务ConnectivityManager.  */
    fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /** 描述：判断网络类型.  */
    fun hasNetworkType(context: Context) : Int {
        var netType = NETWORK_CLASS_UNKNOWN
        val networkInfo = getConnectivityManager(context).activeNetworkInfo
        return if (networkInfo != null && networkInfo.isConnected) {
            // A connected network of any other type, such as Bluetooth or VPN, leaves netType at
            // NETWORK_CLASS_UNKNOWN, the same value returned when nothing is connected.
            when (networkInfo.type) {
                ConnectivityManager.TYPE_ETHERNET -> netType = NETWORK_CLASS_ETHERNET
                ConnectivityManager.TYPE_WIFI -> netType = NETWORK_CLASS_WIFI
                ConnectivityManager.TYPE_MOBILE -> netType = NETWORK_CLASS_MOBILE
            }
            netType
        } else {
            netType
        }
    }

    /**
     * 获取网络信息
     */
    fun getInternetInfo() : String? {
        var info: String? = null
        try {
            val response = HttpModel.getOkHttpClient()
                    .newCall(Request.Builder().get().url("http://pv.sohu.com/cityjson").build())
                    .execute()
            when (response.code()) {
                HttpURLConnection.HTTP_OK -> {
                    val body = response.body()?.string()
                    // The result keeps everything from the first "{" to the end. For example, a
                    // body of abc{"k":1}; yields {"k":1};. A body without "{" leaves info null.
                    val index = body?.indexOf("{") ?: -1
                    if (index >= 0) {
                        info = body?.substring(index)
                    }
                }
                else -> {
                    // Only non-200 responses are closed here; on 200, string() reads the body
                    // through to the end and closes it.
                    response.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return info
    }
}
