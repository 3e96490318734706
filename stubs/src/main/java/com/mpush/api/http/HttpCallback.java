/*
 * Stand-in for com.mpush.api.http.HttpCallback of the private mpush client fork (no registry
 * serves it): the reply to an HTTP request sent over the push link; onCancelled when the link is
 * down or the request's timeout passes first.
 */
package com.mpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
