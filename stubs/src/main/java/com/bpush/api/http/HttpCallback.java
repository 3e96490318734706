/*
 * Stand-in for com.bpush.api.http.HttpCallback of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the reply to an HTTP request sent over the push link;
 * onCancelled when the link is down or the request's timeout passes first.
 */
package com.bpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
