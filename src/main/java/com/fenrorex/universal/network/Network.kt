/*
 * Tracks device connectivity from system broadcasts, keeping hasNetwork and networkType current
 * and telling registered callbacks about each transition. init registers the receiver and reads
 * the starting state, and destroy unregisters it. The receiver compares each broadcast with the
 * last reported state, so callbacks hear only real changes. Each change also rebuilds a text
 * description on a background coroutine, and a sequence counter decides which build is stored.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fenrorex.logger.Logger
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.utils.NetworkUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Network {

    /**
     * Makes repeated init calls register mReceiver only once; destroy clears it.
     */
    private val initialized = AtomicBoolean(false)

    private val wifiType = NetworkUtils.NETWORK_CLASS_WIFI
    private val mobileType = NetworkUtils.NETWORK_CLASS_MOBILE
    private val ethernetType = NetworkUtils.NETWORK_CLASS_ETHERNET
    private val unknownType = NetworkUtils.NETWORK_CLASS_UNKNOWN

    val TYPE_WIFI: Int
        get() = wifiType

    val TYPE_MOBILE: Int
        get() = mobileType

    val TYPE_ETHERNET: Int
        get() = ethernetType

    val TYPE_UNKNOWN: Int
        get() = unknownType

    var hasNetwork: Boolean = false

    var networkType: Int = unknownType

    /**
     * Last state reported to callbacks, kept so a repeated broadcast with the same state does not
     * notify again.
     */
    private var NETWORK_STATE = NetworkInfo.State.UNKNOWN
    private var networkDescribe: String? = null
    /**
     * Incremented on every refresh, so only the newest background description build is stored.
     */
    private val describeSeq = AtomicInteger(0)

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            // A null intent or null action ends handling without touching any state.
            when (intent?.action ?: return) {
                ConnectivityManager.CONNECTIVITY_ACTION, "android.net.conn.INET_CONDITION_ACTION" -> {
                    hasNetwork = NetworkUtils.hasNetwork(context!!)
                    if (hasNetwork) {
                        val type = NetworkUtils.hasNetworkType(context)
                        // Callbacks fire on entering CONNECTED, or when the type changes while
                        // connected, for example WiFi to Mobile.
                        if (NETWORK_STATE != NetworkInfo.State.CONNECTED || networkType != type) {
                            NETWORK_STATE = NetworkInfo.State.CONNECTED
                            networkType = type

                            refreshDescribe()

                            callbacks.values.forEach {
                                it.onNetworkTransform(hasNetwork, networkType)
                            }
                        }
                    } else {
                        // Disconnection is reported once per transition, and later disconnected
                        // broadcasts only reset the type.
                        if (NETWORK_STATE != NetworkInfo.State.DISCONNECTED) {
                            NETWORK_STATE = NetworkInfo.State.DISCONNECTED

                            refreshDescribe()

                            callbacks.values.forEach {
                                it.onNetworkTransform(hasNetwork, TYPE_UNKNOWN)
                            }
                        }

                        networkType = TYPE_UNKNOWN
                    }
                }
            }
        }

    }

    val description: String?
        get() = networkDescribe

    val isPushConnected: Boolean
        get() = MPushHelper.isPushConnected()

    /**
     * Builds text such as "network  connected; Type : WiFi, Details : ..." from the current
     * fields. The internet details are looked up only while connected.
     */
    private fun getNetworkDescribe(): String {
        val sb = StringBuilder("network ")
            .append(if (hasNetwork) " connected" else " disconnected")
            .append("; ")

        if (hasNetwork) {
            val info = NetworkUtils.getInternetInfo()
            when (networkType) {
                NetworkUtils.NETWORK_CLASS_WIFI->{
                    sb.append("Type : WiFi, ")
                }
                NetworkUtils.NETWORK_CLASS_MOBILE->{
                    sb.append("Type : Mobile, ")
                }
                NetworkUtils.NETWORK_CLASS_ETHERNET->{
                    sb.append("Type : Ethernet, ")
                }
                else->{
                    sb.append("Type : Unknown, ")
                }
            }

            sb.append("Details : $info")
        }

        return sb.toString()
    }

    private fun refreshDescribe() {
        val seq = describeSeq.incrementAndGet()
        // The text is built off the receiver thread. A build whose seq was overtaken by a later
        // refresh is dropped, so a slow older build cannot overwrite a newer description.
        GlobalScope.launch {
            val text = getNetworkDescribe()
            synchronized(describeSeq) {
                if (seq == describeSeq.get()) networkDescribe = text
            }
            // Logs the description that is current at this moment, which may come from a newer
            // refresh.
            Logger.d("${networkDescribe ?: " "}")
        }
    }

    /**
     * Keyed by tag, so registering the same tag again replaces the earlier callback.
     */
    private val callbacks = ConcurrentHashMap<String, ICallback>()

    fun register(tag: String, callback: ICallback) {
        callbacks[tag] = callback
    }

    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    internal fun init(context: Context) {

        if (initialized.compareAndSet(false, true)) {
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction("android.net.conn.INET_CONDITION_ACTION")

            context.registerReceiver(mReceiver, intentFilter)
        }

        // Runs on every call, even when the receiver is already registered, so the state is read
        // again straight away.
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        try {
            context.unregisterReceiver(mReceiver)

            // Reset only after unregistering succeeds, which lets a later init register the
            // receiver again.
            initialized.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface ICallback {
        fun onNetworkTransform(connected: Boolean, type: Int)
    }
}
