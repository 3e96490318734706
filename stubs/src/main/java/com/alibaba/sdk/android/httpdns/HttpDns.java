/*
 * Stand-in for com.alibaba.sdk.android.httpdns (an HTTPDNS client that no reachable registry serves):
 * HttpDns.getService hands out a service that resolves through the system resolver, so the
 * hosts setting of this machine (-Djdk.net.hosts.file) reaches it.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public final class HttpDns {
    private static HttpDnsService service;

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId, String secret) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
