/*
 * The Client that the stand-in com.bpush.client.ClientConfig creates (part of the stand-in for the
 * private bpush client fork (the mpush one renamed; no registry serves it)). It never connects: it
 * is never running, sends nothing and fires no event. For now it compiles only; the real client
 * work comes with the push issue.
 */
package com.bpush.client;

import com.bpush.api.Client;
import com.bpush.api.http.HttpRequest;
import com.bpush.api.http.HttpResponse;
import com.bpush.api.push.PushContext;

import java.util.concurrent.Future;

final class PushClient implements Client {
    private final ClientConfig config;

    PushClient(ClientConfig config) {
        this.config = config;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean healthCheck() {
        return false;
    }

    @Override
    public void onNetStateChange(boolean isConnected) {
    }

    @Override
    public void handshake() {
    }

    @Override
    public void bindUser(String userId, String tags) {
    }

    @Override
    public void unbindUser() {
    }

    @Override
    public void ack(int sessionId, byte[] content) {
    }

    @Override
    public void push(PushContext context) {
    }

    @Override
    public void push(int sessionId, PushContext context) {
    }

    @Override
    public void binaryPush(PushContext context) {
    }

    @Override
    public void binaryPush(int sessionId, PushContext context) {
    }

    @Override
    public Future<HttpResponse> sendHttp(HttpRequest request) {
        return null;
    }
}
