/*
 * Stand-in for com.mpush.api.http.HttpRequest of the private mpush client fork (no registry serves
 * it): an HTTP request sent over the push link, which the push server makes and answers
 * (method 0 GET, 1 POST).
 */
package com.mpush.api.http;

public class HttpRequest {
    private final byte method;
    private final String uri;
    private byte[] body;
    private String contentType;
    private int timeout;
    private HttpCallback callback;

    public HttpRequest(byte method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    public void setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    /** Timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public byte getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public int getTimeout() {
        return timeout;
    }

    public HttpCallback getCallback() {
        return callback;
    }
}
