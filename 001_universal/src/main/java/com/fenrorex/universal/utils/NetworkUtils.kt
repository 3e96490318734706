/*
 * Reads network state in two ways. getMacAddress and getLocalIP walk the JVM's NetworkInterface
 * list, while hasNetwork and hasNetworkType ask ConnectivityManager about the active network.
 * hasNetworkType maps the active connection onto the NETWORK_CLASS_* codes 0 to 3, getting its
 * manager through the application context.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Description : Network tool
 */
object NetworkUtils {

    /** 表示无网络 */
    val NETWORK_CLASS_UNKNOWN = 0

    /** 表示WIFI网络 */
    val NETWORK_CLASS_WIFI = 1
    
    /** 表示ETHERNET 网络 */
    val NETWORK_CLASS_ETHERNET = 2

    /** 表示移动网络 */
    val NETWORK_CLASS_MOBILE = 3

    /**
     * 获取MAC地址
     * @param name 网络接口名
     * */
    fun getMacAddress(name: String): String {
        var strMacAddress = ""
        try {
            val items = NetworkInterface.getNetworkInterfaces()
            while (items.hasMoreElements()) {
                val item = items.nextElement()
                val interName = item.name
                if (!TextUtils.isEmpty(interName)) {
                    // Matching is by substring, so the name "wlan" picks the first interface whose
                    // name contains it, such as "wlan0". Interfaces with no hardware address are
                    // passed over and the search goes on.
                    if (interName.contains(name)) {
                        val hareware = item.hardwareAddress
                        if (hareware == null || hareware.size == 0) continue
                        val buf = StringBuffer()
                        // Each byte is printed as two uppercase hex digits plus a colon, and the
                        // trailing colon is then removed, so bytes 0x02 and 0xAB give "02:AB". If
                        // no interface matches, or a SocketException is thrown, the result stays
                        // the empty string.
                        hareware.forEach { buf.append(String.format("%02X:",it)) }
                        if (buf.isNotEmpty()) {
                            buf.deleteCharAt(buf.length - 1)
                        }
                        strMacAddress = buf.toString()
                        break
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return strMacAddress
    }

    fun getLocalIP(): String? {
        //这里通过遍历了所有的网络设备和设备上的IP地址得到所有网络连接中的IPv4地址(非IPv6)
        var ipaddress: String? = null
        val networkInterfaces = NetworkInterface.getNetworkInterfaces()
        while(networkInterfaces.hasMoreElements()) {
            val networkInterface = networkInterfaces.nextElement()
            val inetAddresses = networkInterface.inetAddresses
            while (inetAddresses.hasMoreElements()) {
                val inetAddress = inetAddresses.nextElement()
                if (inetAddress !is Inet6Address) {
                    val sink = inetAddress.hostAddress
                    if ("127.0.0.1" != sink) {
                        ipaddress = sink
                        // This break leaves only the inner loop, so the outer loop goes on and a
                        // later interface overwrites ipaddress. The result is the first
                        // non-loopback, non-IPv6 address of the last interface that has one, or
                        // null when none is found.
                        break
                    }
                }
            }
        }
        return ipaddress
    }

    /**
     * Check network is connected
     */
    fun hasNetwork(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connMgr.activeNetworkInfo
        return info?.isConnected ?: false
    }

    /**
     *  获取连接管理
     */
    fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * 获取网络类型
     */
    fun hasNetworkType(context: Context): Int {
        var netType = NETWORK_CLASS_UNKNOWN
        val networkInfo = getConnectivityManager(context).activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected) {
            return netType
        }
        // Connections of any other type, such as Bluetooth or VPN, match no branch and return
        // NETWORK_CLASS_UNKNOWN, the same code as having no connection.
        when (networkInfo.type) {
            ConnectivityManager.TYPE_ETHERNET -> {
                netType = NETWORK_CLASS_ETHERNET
            }
            ConnectivityManager.TYPE_WIFI -> {
                netType = NETWORK_CLASS_WIFI
            }
            ConnectivityManager.TYPE_MOBILE -> {
                netType = NETWORK_CLASS_MOBILE
            }
        }
        return netType
    }
}
