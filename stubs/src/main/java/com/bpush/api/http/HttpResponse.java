/*
 * Stand-in for com.bpush.api.http.HttpResponse of the private bpush client fork (the mpush one
 * renamed; no registry serves it): the reply to an HTTP request sent over the push link, as
 * the push server got it.
 */
package com.bpush.api.http;

public class HttpResponse {
    private final int statusCode;
    private final String reasonPhrase;
    private final byte[] body;

    public HttpResponse(int statusCode, String reasonPhrase, byte[] body) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public byte[] getBody() {
        return body;
    }
}
