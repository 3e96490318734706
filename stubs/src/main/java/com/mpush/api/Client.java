/*
 * Stand-in for com.mpush.api.Client, the connection of the private mpush client fork (no registry
 * serves it): the members the library calls. Made by ClientConfig.create(); the work is done by
 * com.mpush.client.PushClient against the push server (stubs/server: standin.PushStandIn).
 */
package com.mpush.api;

import com.mpush.api.http.HttpRequest;
import com.mpush.api.http.HttpResponse;
import com.mpush.api.protocol.Command;
import com.mpush.api.push.PushContext;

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

    void push(Command command, int sessionId, PushContext context);

    void binaryPush(PushContext context);

    void binaryPush(int sessionId, PushContext context);

    Future<HttpResponse> sendHttp(HttpRequest request);
}
