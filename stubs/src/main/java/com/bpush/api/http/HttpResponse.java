/*
 * Stand-in for com.bpush.api.http.HttpResponse of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the reply to an HTTP request sent over the push link, as
 * the push server got it. The stand-in com.mpush.api.http.HttpResponse under its bpush name
 * (statusCode, reasonPhrase, body); com.bpush.client.PushClient and HttpRequest copy the mpush
 * client's reply into one.
 */
package com.bpush.api.http;

public class HttpResponse extends com.mpush.api.http.HttpResponse {
    public HttpResponse(int statusCode, String reasonPhrase, byte[] body) {
        super(statusCode, reasonPhrase, body);
    }
}
