/*
 * Tracks device connectivity in a process-wide singleton and passes changes to tagged listeners.
 * init registers one broadcast receiver, however often it is called, and re-reads hasNetwork and
 * networkType; destroy unregisters it so a later init can register again. On each connectivity
 * broadcast the receiver recomputes the state. Only a move to connected, to another type, or to
 * disconnected notifies every callback and starts a background rebuild of the description text,
 * where a sequence counter drops results overtaken by a newer rebuild.
 */
package com.fenrorex.universal.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fenrorex.universal.utils.NetworkUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object Network {

    interface ICallback {
        /**
         * 网络状态变化
         * @param connected 变化后是否连接上网络
         * @param type 网络类型
         */
        fun onNetworkTransform(connected: Boolean, type: Int)
    }

    //network status
    private val initialized = AtomicBoolean(false)
    val TYPE_WIFI: Int = NetworkUtils.NETWORK_CLASS_WIFI
    val TYPE_MOBILE: Int = NetworkUtils.NETWORK_CLASS_MOBILE
    val TYPE_ETHERNET: Int = NetworkUtils.NETWORK_CLASS_ETHERNET
    val TYPE_UNKNOWN: Int = NetworkUtils.NETWORK_CLASS_UNKNOWN

    var hasNetwork = false
    var networkType: Int = TYPE_UNKNOWN
    /**
     * Last state that triggered notifications; it starts as UNKNOWN, so the first broadcast,
     * connected or not, always notifies callbacks.
     */
    private var NETWORK_STATE = NetworkInfo.State.UNKNOWN
    private var networkDescribe: String? = null
    private val describeSeq = AtomicInteger(0)
    private val callbacks = ConcurrentHashMap<String, ICallback>()

    /**
     * 注册网络广播回调
     * @param tag 标签
     * @param callback 网络回调状态
     */
    fun register(tag: String, callback: ICallback) {
        // Tags are keys, so registering again with the same tag replaces the earlier callback.
        callbacks[tag] = callback
    }

    /**
     * 移除网络广播的回调
     * @param tag 标签
     */
    fun unregister(tag: String) {
        callbacks.remove(tag)
    }

    /**
     * 返回网络描述信息，包括网络状态、类型
     */
    fun getDescription(): String? {
        // Stays null until the receiver sees its first state transition, because init does not
        // build the text; it also lags briefly after a change while the coroutine runs.
        return networkDescribe
    }

    internal fun init(context: Context) {
        if (initialized.compareAndSet(false, true)) registerReceiver(context)
        hasNetwork = NetworkUtils.hasNetwork(context)
        networkType = NetworkUtils.hasNetworkType(context)
    }

    internal fun destroy(context: Context) {
        unregisterReceiver(context)
    }

    /**
     * 注册监听
     *
     * @param context
     */
    private fun registerReceiver(context: Context) {
        val mNetworkStateFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mNetworkStateFilter.addAction("android.net.conn.INET_CONDITION_ACTION")
        context.registerReceiver(mReceiver, mNetworkStateFilter)
    }

    /**
     * 取消监听
     *
     * @param context
     */
    private fun unregisterReceiver(context: Context) {
        try {
            context.unregisterReceiver(mReceiver)
            // Cleared only when unregistering succeeds, so init registers again only after a
            // successful destroy.
            initialized.set(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun refreshDescribe() {
        val seq = describeSeq.incrementAndGet()
        GlobalScope.launch {
            val text = describe()
            synchronized(describeSeq) {
                // Example: calls numbered 1 and 2 launch two coroutines; if the first finishes
                // last, it sees 1 != 2 and drops its stale text.
                if (seq == describeSeq.get()) networkDescribe = text
            }
        }
    }

    internal fun describe(): String {
        val sb = StringBuilder()
        // Yields e.g. "network  connected; Type : WiFi, Details : ..." with two spaces after
        // network; when disconnected, only the first part is produced.
        sb.append("network " + (if (hasNetwork) " connected" else " disconnected") + "; ")
        if (hasNetwork) {
            val detail = NetworkUtils.internetInfo
            when (networkType) {
                NetworkUtils.NETWORK_CLASS_WIFI -> sb.append("Type : WiFi, ")
                NetworkUtils.NETWORK_CLASS_MOBILE -> sb.append("Type : Mobile, ")
                NetworkUtils.NETWORK_CLASS_ETHERNET -> sb.append("Type : Ethernet, ")
                else -> sb.append("Type : Unknown, ")
            }
            sb.append("Details : $detail")
        }
        return sb.toString()
    }

    /**
     * 监听网络状态
     */
    private val mReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ConnectivityManager.CONNECTIVITY_ACTION,
                "android.net.conn.INET_CONDITION_ACTION" -> {
                    hasNetwork = NetworkUtils.hasNetwork(context!!)
                    val type = if (hasNetwork) {
                        val type = NetworkUtils.hasNetworkType(context)
                        // Notifies when arriving from any non-connected state or when the type
                        // changed while connected, e.g. WiFi to Mobile; repeated broadcasts with
                        // the same type are ignored.
                        if (NETWORK_STATE != NetworkInfo.State.CONNECTED || networkType != type) {
                            NETWORK_STATE = NetworkInfo.State.CONNECTED
                            networkType = type
                            refreshDescribe()
                            for (entry in callbacks.entries) {
                                entry.value.onNetworkTransform(hasNetwork, networkType);
                            }
                        }
                        networkType
                    } else {
                        // Only the first disconnected broadcast after a connected or initial state
                        // notifies, and callbacks receive TYPE_UNKNOWN as the type.
                        if (NETWORK_STATE != NetworkInfo.State.DISCONNECTED) {
                            NETWORK_STATE = NetworkInfo.State.DISCONNECTED
                            refreshDescribe()
                            for (entry in callbacks.entries) {
                                entry.value.onNetworkTransform(hasNetwork, TYPE_UNKNOWN)
                            }
                        }
                        TYPE_UNKNOWN
                    }
                    // Stores the result of either branch, so networkType becomes TYPE_UNKNOWN
                    // whenever there is no network, even when no notification was sent.
                    networkType = type
                }
                else -> {
                }
            }
        }
    }
}
