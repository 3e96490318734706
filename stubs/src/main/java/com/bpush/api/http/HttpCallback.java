/*
 * Stand-in for com.bpush.api.http.HttpCallback of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the reply to an HTTP request sent over the push link. For now
 * it compiles only; the real client work comes with the push issue.
 */
package com.bpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
