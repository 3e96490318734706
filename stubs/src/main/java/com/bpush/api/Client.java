/*
 * Stand-in for com.bpush.api.Client, the connection of the private bpush client fork (the mpush
 * one renamed; no registry serves it): the members the library calls. Made by
 * ClientConfig.create(); com.bpush.client.PushClient, an adapter over com.mpush.client.PushClient,
 * does the work against the push server (stubs/server: standin.PushStandIn).
 */
package com.bpush.api;

import com.bpush.api.http.HttpRequest;
import com.bpush.api.http.HttpResponse;
import com.bpush.api.push.PushContext;

import java.util.concurrent.Future;

public interface Client {
    void start();

    void stop();

    void destroy();

    boolean isRunning();

    boolean healthCheck();

    void onNetStateChange(boolean isConnected);

    void handshake();

    void bindUser(String userId, String tags);

    void unbindUser();

    void ack(int sessionId, byte[] content);

    void push(PushContext context);

    void push(int sessionId, PushContext context);

    void binaryPush(PushContext context);

    void binaryPush(int sessionId, PushContext context);

    Future<HttpResponse> sendHttp(HttpRequest request);
}
