/*
 * Reads local network facts: a MAC address matched by interface name, an IPv4 address, whether the
 * active network is connected and which class code it has. It also makes one blocking HTTP fetch
 * through the shared HttpModel client. The interface helpers walk java.net.NetworkInterface
 * enumerations, and the connectivity helpers read ConnectivityManager's active network info. No
 * state is kept besides the constant class codes.
 */
package com.fenrorex.universal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.fenrorex.universal.http.HttpModel
import okhttp3.Request
import java.io.IOException
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {


    /**
     * Codes returned by hasNetworkType; 0 also covers a missing or disconnected network.
     */
    val NETWORK_CLASS_UNKNOWN = 0

    val NETWORK_CLASS_WIFI = 1

    val NETWORK_CLASS_ETHERNET = 2

    val NETWORK_CLASS_MOBILE = 3


    /**
     * Get the MAC address of the first interface whose name contains [name],
     * or an empty string if none is found.
     */
    fun getMacAddress(name: String): String {
        // Stays empty when no interface name contains name, when matching ones have no hardware
        // address, or when enumeration throws SocketException.
        var mac: String = ""
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val en = interfaces.nextElement()
                if (!TextUtils.isEmpty(en.name) && en.name.contains(name)) {
                    val macBytes = en.hardwareAddress
                    if (macBytes == null || macBytes.isEmpty()) {
                        continue
                    }
                    val res1 = StringBuffer()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0x02,
                        // 0xAB give "02:AB:", and the trailing colon is then dropped to leave
                        // "02:AB".
                        res1.append(String.format("%02X:", b))
                    }
                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    mac = res1.toString()
                    // Only the first matching interface that has a hardware address is used.
                    break
                }
            }
            return mac
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return mac
    }

    /**
     * Get a non-loopback IPv4 address of this device, or null if none is found.
     */
    fun getLocalIP(): String? {
        var localIp: String? = null
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            val addresses = networkInterface.inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                if (address is Inet6Address) {
                    continue
                }
                val ip = address.hostAddress
                if ("127.0.0.1" != ip) {
                    localIp = ip
                    // This break leaves only the address loop; the interface loop goes on, so an
                    // address found on a later interface replaces an earlier one.
                    break
                }
            }
        }
        return localIp
    }

    /**
     *
     * @return true if the active network is connected, false otherwise.
     */
    fun hasNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected ?: false

    }


    fun getConnectivityManager(context: Context): ConnectivityManager {
        // Looks the service up on the application context rather than on the passed context.
        return context.applicationContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }

    /**
     * get Current network is what network.
     *
     * @param context context
     * @return what one network type.
     */
    fun hasNetworkType(context: Context): Int {
        var networkType = NETWORK_CLASS_UNKNOWN
        val manager = getConnectivityManager(context)
        val activeNetwork = manager.activeNetworkInfo
        // Without an active, connected network the result stays NETWORK_CLASS_UNKNOWN; any type
        // not listed below also maps to it.
        if (activeNetwork != null && activeNetwork.isConnected) {
            when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI -> networkType =
                    NETWORK_CLASS_WIFI

                ConnectivityManager.TYPE_MOBILE -> networkType =
                    NETWORK_CLASS_MOBILE

                ConnectivityManager.TYPE_ETHERNET -> networkType =
                    NETWORK_CLASS_ETHERNET

                else -> networkType = NETWORK_CLASS_UNKNOWN
            }
        }
        return networkType
    }


    /**
     * get Internet city information,eg : dresden. 读取互联网的城市信息.
     */
    fun getInternetInfo(): String? {
        var data: String? = null
        try {
            // execute() is synchronous, so this blocks the calling thread until a response arrives
            // or an IOException is thrown.
            val response = HttpModel.okHttpClient.newCall(
                Request.Builder().get().url("http://pv.sohu.com/cityjson")
                    .build()
            ).execute()
            when (response.code) {
                200 -> {
                    val internetInfo = response.body?.string()
                    // Keeps the text from the first '{' to the end; with no '{', no body or a
                    // non-200 code, data stays null.
                    data = internetInfo?.indexOf("{")?.takeIf { it >= 0 }?.let { internetInfo.substring(it) }
                }
            }
            response.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return data
    }
}
