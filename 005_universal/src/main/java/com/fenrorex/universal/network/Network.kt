/*
 * Tracks device connectivity from system broadcasts and passes changes on to callbacks registered
 * under string tags. init registers the receiver once and refreshes hasNetwork and networkType.
 * destroy unregisters the receiver and clears the flag, so a later init registers it again. The
 * receiver compares each broadcast with the last recorded state and notifies callbacks only on a
 * real transition, then logs the change on a background executor.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import com.fenrorex.logger.Logger
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.NetworkUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Network
 *
 * * 网络状态广播监听器
 */
object Network {

    interface ICallback {
        fun onNetworkTransform(connected: Boolean, type: Int)
    }

    val TYPE_WIFI = NetworkUtils.NETWORK_CLASS_WIFI
    val TYPE_MOBILE = NetworkUtils.NETWORK_CLASS_MOBILE
    val TYPE_ETHERNET = NetworkUtils.NETWORK_CLASS_ETHERNET
    val TYPE_UNKNOWN = NetworkUtils.NETWORK_CLASS_UNKNOWN

    /**
     * Prevents the same receiver from being registered twice when init runs more than once.
     */
    private val initialized = AtomicBoolean(false)
    var hasNetwork: Boolean = false
    var networkType: Int = TYPE_UNKNOWN
    /**
     * Last state the receiver acted on. It starts as UNKNOWN, so the first broadcast counts as a
     * change whether it reports connected or disconnected.
     */
    private var networkState = NetworkInfo.State.UNKNOWN
    private val callbacks = ConcurrentHashMap<String, ICallback>()

    /**
     * Registering again with the same tag replaces the earlier callback.
     */
    fun register(tag: String, callback: ICallback) {
        callbacks[tag] = callback
    }

    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    internal fun init(context: Context) {
        if (initialized.compareAndSet(false, true)) {
            registerReceiver(context)
        }

        // Read on every call, even when the receiver is already registered, so callers see current
        // values straight away.
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        unregisterReceiver(context)
    }

    private fun registerReceiver(context: Context) {
        IntentFilter("android.net.conn.CONNECTIVITY_CHANGE").apply {
            addAction("android.net.conn.INET_CONDITION_ACTION")
            context.registerReceiver(receiver, this)
        }
    }

    private fun unregisterReceiver(context: Context) {
        try {
            context.unregisterReceiver(receiver)
            // Cleared only after unregistering succeeds, which lets a later init register the
            // receiver again.
            initialized.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                when (it) {
                    "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.INET_CONDITION_ACTION" -> {
                        hasNetwork = NetworkUtils.hasNetwork(context!!)
                        networkType = if (hasNetwork) {
                            val type = NetworkUtils.hasNetworkType(context)
                            // When connected, callbacks fire on arrival from any other state or
                            // when the type changes, for example from WiFi to mobile. A repeated
                            // broadcast with the same type does nothing.
                            if (networkState != NetworkInfo.State.CONNECTED || networkType != type) {
                                networkState = NetworkInfo.State.CONNECTED
                                networkType = type
                                printNetworkInfo(hasNetwork, networkType)
                                callbacks.entries.forEach { e ->
                                    e.value.onNetworkTransform(hasNetwork, networkType)
                                }
                                // Started only on these transitions, not on every broadcast.
                                NetworkDetector.startDetect()
                            }
                            networkType
                        } else {
                            // Disconnection is reported once; further broadcasts without network
                            // are ignored until a connection returns.
                            if (networkState != NetworkInfo.State.DISCONNECTED) {
                                networkState = NetworkInfo.State.DISCONNECTED
                                printNetworkInfo(hasNetwork, networkType)
                                callbacks.entries.forEach { e ->
                                    e.value.onNetworkTransform(hasNetwork, TYPE_UNKNOWN)
                                }
                            }
                            // The value of the if expression is what networkType ends up holding,
                            // so it becomes TYPE_UNKNOWN while offline.
                            TYPE_UNKNOWN
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the message on a shared worker thread, where the extra internet details are fetched.
     * When disconnected, only the state is written and the type is skipped.
     */
    private fun printNetworkInfo(hasNetwork: Boolean, networkType: Int) {
        ExecutorManager
            .build()
            .commonThread
            .execute {
                val builder = StringBuilder("network ${if (hasNetwork) " connected" else " disconnected"}; ")
                if (hasNetwork) {
                    val info = NetworkUtils.getInternetInfo()
                    when(networkType) {
                        NetworkUtils.NETWORK_CLASS_WIFI -> {
                            builder.append("Type : WiFi, ")
                        }
                        NetworkUtils.NETWORK_CLASS_MOBILE -> {
                            builder.append("Type : Mobile, ")
                        }
                        NetworkUtils.NETWORK_CLASS_ETHERNET -> {
                            builder.append("Type : Ethernet, ")
                        }
                        else -> {
                            builder.append("Type : Unknown, ")
                        }
                    }
                    builder.append("Details : $info")
                }
                Logger.d(builder.toString())
            }
    }
}
