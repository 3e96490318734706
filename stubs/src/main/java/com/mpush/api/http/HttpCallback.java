/*
 * Stand-in for com.mpush.api.http.HttpCallback of the private mpush client fork (no registry
 * serves it): the reply to an HTTP request sent over the push link. For now it compiles only; the
 * real client work comes with the push issue.
 */
package com.mpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
