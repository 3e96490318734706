/*
 * Tracks device connectivity through a broadcast receiver for connectivity-change actions, and
 * keeps hasNetwork, networkType and a description string in a process-wide singleton. init
 * registers the receiver once and seeds the state, and destroy unregisters it so a later init can
 * register again. On each broadcast, a transition (connect, type change or disconnect) refreshes
 * the description in the background and notifies every callback registered by tag. A connect or
 * type change also starts NetworkDetector. Description refreshes are numbered, and a background
 * build stores its text only if no newer refresh has started.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import com.fenrorex.logger.Logger
import com.fenrorex.universal.utils.NetworkUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Network {

    /**
     * Lets init register the receiver at most once, until a successful destroy clears it.
     */
    private val receiverRegistered = AtomicBoolean(false)

    val TYPE_WIFI = NetworkUtils.NETWORK_CLASS_WIFI
    val TYPE_MOBILE = NetworkUtils.NETWORK_CLASS_MOBILE
    val TYPE_ETHERNET = NetworkUtils.NETWORK_CLASS_ETHERNET
    val TYPE_UNKNOWN = NetworkUtils.NETWORK_CLASS_UNKNOWN

    var hasNetwork = false
    var networkType = TYPE_UNKNOWN

    val description: String?
        get() {
            return networkDescribe
        }

    /**
     * Holds the last recorded transition, so repeated broadcasts with the same state do not notify
     * callbacks again.
     */
    private var NETWORK_STATE: NetworkInfo.State = NetworkInfo.State.UNKNOWN
    private var networkDescribe: String? = null
    /**
     * Incremented on each refresh, so a background build can tell whether a newer refresh has
     * started.
     */
    private val describeSeq = AtomicInteger(0)
    /**
     * Keyed by tag, so registering again with the same tag replaces the earlier callback.
     */
    private val callbacks = ConcurrentHashMap<String, ICallback>()

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a null action returns without doing anything.
            when (intent?.action ?: return) {
                "android.net.conn.CONNECTIVITY_CHANGE",
                "android.net.conn.INET_CONDITION_ACTION" -> {
                    hasNetwork = NetworkUtils.hasNetwork(context!!)
                    networkType = if (hasNetwork) {
                        val t = NetworkUtils.hasNetworkType(context)
                        // Here networkType still holds the previous type, because the outer
                        // assignment finishes only after this block. The block sets it early so
                        // the callbacks see the new type, for example when WiFi changes to Mobile.
                        if (NETWORK_STATE != NetworkInfo.State.CONNECTED || networkType != t) {
                            NETWORK_STATE = NetworkInfo.State.CONNECTED
                            networkType = t
                            refreshDescribe()
                            callbacks.forEach {
                                it.value.onNetworkTransform(hasNetwork, networkType)
                            }
                            NetworkDetector.startDetect()
                        }
                        // With no change this yields the type already stored, so the outer
                        // assignment leaves it as it was.
                        networkType
                    } else {
                        // Notifies only once per disconnect, and callbacks get TYPE_UNKNOWN before
                        // the outer assignment stores it.
                        if (NETWORK_STATE != NetworkInfo.State.DISCONNECTED) {
                            NETWORK_STATE = NetworkInfo.State.DISCONNECTED
                            refreshDescribe()
                            callbacks.forEach {
                                it.value.onNetworkTransform(hasNetwork, TYPE_UNKNOWN)
                            }
                        }
                        TYPE_UNKNOWN
                    }
                }
                else                      -> {
                    // do nothing
                }
            }
        }
    }

    fun register(tag: String, callback: ICallback) {
        callbacks[tag] = callback
    }

    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    internal fun init(context: Context) {
        if (receiverRegistered.compareAndSet(false, true)) {
            registerReceiver(context)
        }
        // Seeds the state without touching NETWORK_STATE, so the first broadcast after init still
        // counts as a transition and notifies callbacks.
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        unregisterReceiver(context)
    }

    private fun registerReceiver(context: Context) {
        val f = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        f.addAction("android.net.conn.INET_CONDITION_ACTION")
        context.registerReceiver(networkReceiver, f)
    }

    private fun unregisterReceiver(context: Context) {
        try {
            // The flag is reset only when unregistering succeeds; on an exception the trace is
            // printed and the flag keeps its value.
            context.unregisterReceiver(networkReceiver)
            receiverRegistered.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun refreshDescribe() {
        // Takes the number before launching, which ties this coroutine to this particular refresh.
        val seq = describeSeq.incrementAndGet()
        GlobalScope.launch {
            val text = buildDescribe()
            // The comparison and the write share the lock on describeSeq, and a build from an
            // older refresh skips the write.
            synchronized(describeSeq) {
                if (seq == describeSeq.get()) networkDescribe = text
            }
            // Logs whatever description is stored now, which may come from another refresh, or a
            // single space if none is stored yet.
            Logger.d(networkDescribe ?: " ")
        }
    }

    /**
     * Reads hasNetwork and networkType when it runs, not when the refresh was requested. With no
     * network it returns "network  disconnected; ", with two spaces, because the inserted word
     * carries its own leading space.
     */
    internal fun buildDescribe(): String {
        val sb = StringBuilder("network ${if (hasNetwork) " connected" else " disconnected"}; ")
        if (hasNetwork) {
            val info = NetworkUtils.getInternetInfo()
            when (networkType) {
                TYPE_WIFI     -> {
                    sb.append("Type : WiFi, ")
                }
                TYPE_MOBILE   -> {
                    sb.append("Type : Mobile, ")
                }
                TYPE_ETHERNET -> {
                    sb.append("Type : Ethernet, ")
                }
                else         -> {
                    sb.append("Type : Unknown, ")
                }
            }
            sb.append("Details : $info")
        }
        return sb.toString()
    }

    /**
     * On disconnect, connected is false and type is TYPE_UNKNOWN; otherwise connected is true and
     * type is the new type.
     */
    interface ICallback {
        fun onNetworkTransform(connected: Boolean, type: Int)
    }
}
