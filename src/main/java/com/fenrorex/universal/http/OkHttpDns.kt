/*
 * Resolves host names for OkHttp through an HttpDns service, falling back to the system resolver
 * when no address comes back. The companion object keeps one instance per process. build(context)
 * creates it, and HttpModel picks it up with build() when making a client.
 */
package com.fenrorex.universal.http

import android.content.Context
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class OkHttpDns(context: Context) : Dns {
    private val systemDns = Dns.SYSTEM
    @Volatile
    private var contextRef: WeakReference<Context>? = null
    var httpDnsService: HttpDnsService? = null
        private set

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // A null or empty result falls through to the system lookup below.
        val ip = httpDnsService?.getIpByHostAsync(hostname)
        if (ip != null && ip.isNotEmpty()) {
            // The value is a literal IP, so getAllByName parses it without another network query.
            return InetAddress.getAllByName(ip).toMutableList()
        }
        return systemDns.lookup(hostname)
    }

    init {
        contextRef = WeakReference<Context>(context)
        // init and get HttpDnsService
        this.httpDnsService = HttpDns.getService(context, "YOUR_ACCOUNT_ID", "YOUR_SECRET_KEY")
    }

    companion object {
        @Volatile
        private var instance: OkHttpDns? = null
        fun build(): OkHttpDns? {
            return instance
        }

        fun build(context: Context): OkHttpDns {
            // Double-checked creation under the class lock keeps a single instance. Later calls
            // only replace the stored context when the earlier one has been garbage-collected.
            if (instance == null) {
                synchronized(OkHttpDns::class.java) {
                    if (instance == null) {
                        instance = OkHttpDns(context)
                    }
                }
            }
            if (instance?.contextRef?.get() == null) instance!!.contextRef = WeakReference(context)
            return instance!!
        }
    }
}
