/*
 * Stand-in for com.mpush.api.Client, the connection of the private mpush client fork (no registry
 * serves it): the members the library calls. Made by ClientConfig.create(). For now it compiles
 * only; the real client work comes with the push issue.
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
