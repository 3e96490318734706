/*
 * Keeps process-wide connectivity state from system broadcasts and passes changes to callbacks
 * registered by tag. init registers the receiver at most once through the registered flag and
 * seeds hasNetwork and networkType from NetworkUtils. destroy unregisters the receiver and clears
 * the flag, so a later init can register it again. networkState starts as UNKNOWN and only the
 * receiver changes it, so the first broadcast after startup always notifies the callbacks.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fenrorex.universal.utils.NetworkUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks connectivity from system broadcasts and notifies registered callbacks only on a change
 * between connected and disconnected, or of the connected network's type.
 */
object Network {

    private val registered = AtomicBoolean(false)
    val TYPE_WIFI: Int = NetworkUtils.NETWORK_CLASS_WIFI
    val TYPE_MOBILE: Int = NetworkUtils.NETWORK_CLASS_MOBILE
    val TYPE_ETHERNET: Int = NetworkUtils.NETWORK_CLASS_ETHERNET
    val TYPE_UNKNOWN: Int = NetworkUtils.NETWORK_CLASS_UNKNOWN
    var hasNetwork: Boolean = false
    var networkType: Int = TYPE_UNKNOWN
    private var networkState: NetworkInfo.State = NetworkInfo.State.UNKNOWN
    private val callbacks = mutableMapOf<String, ICallback>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    ConnectivityManager.CONNECTIVITY_ACTION,
                    "android.net.conn.INET_CONDITION_ACTION" -> {
                        hasNetwork = NetworkUtils.hasNetwork(context!!)
                        if (hasNetwork) {
                            // A switch between networks that stays connected is a change too, so
                            // the new type is reported.
                            val type = NetworkUtils.hasNetworkType(context)
                            // Example: while connected over wifi, a broadcast reporting mobile
                            // makes type differ from networkType, so callbacks get (true,
                            // TYPE_MOBILE) even though networkState was already CONNECTED.
                            if (networkState != NetworkInfo.State.CONNECTED || networkType != type) {
                                networkState = NetworkInfo.State.CONNECTED
                                networkType = type
                                callbacks.values.forEach { callback ->
                                    callback.onNetworkTransform(hasNetwork, networkType)
                                }
                            }
                        } else {
                            // Repeated disconnect broadcasts are dropped, because networkState is
                            // already DISCONNECTED.
                            if (networkState != NetworkInfo.State.DISCONNECTED) {
                                networkState = NetworkInfo.State.DISCONNECTED
                                callbacks.values.forEach { callback ->
                                    callback.onNetworkTransform(hasNetwork, Network.TYPE_UNKNOWN)
                                }
                            }
                            // networkType is reset on every disconnected broadcast, including
                            // those that notify no callback.
                            networkType = NetworkUtils.NETWORK_CLASS_UNKNOWN
                        }
                    }
                }
            }
        }
    }

    fun register(tag: String, callback: ICallback) {
        // Registering again under an existing tag replaces the earlier callback.
        callbacks[tag] = callback
    }

    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    internal fun init(context: Context) {
        // compareAndSet lets repeated init calls register the receiver only once, while the state
        // fields below are refreshed on every call.
        if (registered.compareAndSet(false, true)) {
            registerReceiver(context)
        }
        // These writes leave networkState alone, so they notify no callback and do not stop the
        // next broadcast from notifying.
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        unregisterReceiver(context)
    }

    private fun registerReceiver(context: Context) {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction("android.net.conn.INET_CONDITION_ACTION")
        context.registerReceiver(receiver, filter)
    }

    private fun unregisterReceiver(context: Context) {
        // Android throws IllegalArgumentException for a receiver that is not registered; it is
        // caught here, and registered keeps its value.
        try {
            context.unregisterReceiver(receiver)
            registered.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface ICallback {
        /**
         * On loss of connection, connected is false and type is TYPE_UNKNOWN; otherwise type is
         * the NetworkUtils class of the current network.
         */
        fun onNetworkTransform(connected: Boolean, type: Int)
    }
}
