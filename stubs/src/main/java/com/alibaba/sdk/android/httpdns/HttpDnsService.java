/*
 * Stand-in for com.alibaba.sdk.android.httpdns.HttpDnsService: getIpByHostAsync answers the
 * address of the host from the system resolver, or null when the name does not resolve.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpDnsService {
    public String getIpByHostAsync(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
