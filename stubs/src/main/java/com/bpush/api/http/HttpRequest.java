/*
 * Stand-in for com.bpush.api.http.HttpRequest of the private bpush client fork (the mpush one
 * renamed; no registry serves it): an HTTP request sent over the push link, which the
 * push server makes and answers (method 0 GET, 1 POST). The stand-in com.mpush.api.http.HttpRequest
 * under its bpush name (body, content type, timeout), so com.bpush.client.PushClient sends it
 * through the mpush client as it is; setCallback takes the bpush HttpCallback and passes it the
 * reply as a bpush HttpResponse.
 */
package com.bpush.api.http;

public class HttpRequest extends com.mpush.api.http.HttpRequest {
    public HttpRequest(byte method, String uri) {
        super(method, uri);
    }

    public void setCallback(HttpCallback callback) {
        super.setCallback(callback == null ? null : new com.mpush.api.http.HttpCallback() {
            @Override
            public void onResponse(com.mpush.api.http.HttpResponse response) {
                callback.onResponse(new HttpResponse(response.getStatusCode(), response.getReasonPhrase(),
                        response.getBody()));
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }
        });
    }
}
