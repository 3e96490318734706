/*
 * The Client that the stand-in com.bpush.client.ClientConfig creates (part of the stand-in for the
 * private bpush client fork, the mpush one renamed (no registry serves it)), written from the
 * library's calls: an adapter over the stand-in com.mpush.client.PushClient, which does the work
 * (allot, TCP link to the push server, handshake, bind, heartbeat, reconnect; see its top
 * comment). It builds a com.mpush.client.ClientConfig from the bpush ClientConfig's settings (no
 * DNS service: the host resolves through the system resolver, the hosts setting), forwards each
 * mpush ClientListener event to the bpush ClientListener with this Client, and delegates each
 * Client method. bpush has no commands: a command frame is dropped as unknown, and the mpush
 * client's log lines keep the "bpush client, " prefix.
 */
package com.bpush.client;

import com.bpush.api.Client;
import com.bpush.api.ClientListener;
import com.bpush.api.Logger;
import com.bpush.api.http.HttpRequest;
import com.bpush.api.http.HttpResponse;
import com.bpush.api.push.PushContext;
import com.mpush.api.protocol.Command;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class PushClient implements Client {
    private static final int COMMAND = 12;

    private final com.mpush.api.Client client;

    PushClient(ClientConfig config) {
        Logger logger = config.logger;
        boolean logEnabled = config.logEnabled;
        ClientListener listener = config.clientListener;
        client = com.mpush.client.ClientConfig.build()
                .setPublicKey(config.publicKey)
                .setAllotServer(config.allotServer)
                .setDeviceId(config.deviceId)
                .setClientVersion(config.clientVersion)
                .setLogger(logger == null ? null : new com.mpush.api.Logger() {
                    @Override
                    public void enable(boolean enabled) {
                        logger.enable(enabled);
                    }

                    @Override
                    public void d(String format, Object... args) {
                        logger.d(format.replaceFirst("^mpush client, ", "bpush client, "), args);
                    }

                    @Override
                    public void i(String format, Object... args) {
                        logger.i(format, args);
                    }

                    @Override
                    public void w(String format, Object... args) {
                        logger.w(format, args);
                    }

                    @Override
                    public void e(Throwable e, String format, Object... args) {
                        logger.e(e, format, args);
                    }
                })
                .setLogEnabled(logEnabled)
                .setSessionStorageDir(config.sessionStorageDir)
                .setEnableHttpProxy(config.enableHttpProxy)
                .setTags(config.tags)
                .setUserId(config.userId)
                .setClientListener(new com.mpush.api.ClientListener() {
                    @Override
                    public void onConnected(com.mpush.api.Client client) {
                        listener.onConnected(PushClient.this);
                    }

                    @Override
                    public void onDisConnected(com.mpush.api.Client client) {
                        listener.onDisConnected(PushClient.this);
                    }

                    @Override
                    public void onHandshakeOk(com.mpush.api.Client client, int heartbeat) {
                        listener.onHandshakeOk(PushClient.this, heartbeat);
                    }

                    @Override
                    public void onReceivePush(com.mpush.api.Client client, byte[] content, int sessionId) {
                        listener.onReceivePush(PushClient.this, content, sessionId);
                    }

                    @Override
                    public void onReceiveBinary(com.mpush.api.Client client, byte[] content, int sessionId) {
                        listener.onReceiveBinary(PushClient.this, content, sessionId);
                    }

                    @Override
                    public void onReceive(Command command, com.mpush.api.Client client, byte[] content, int sessionId) {
                        if (logEnabled && logger != null) {
                            logger.d("bpush client, unknown frame %d dropped", COMMAND);
                        }
                    }

                    @Override
                    public void onKickUser(String deviceId, String userId) {
                        listener.onKickUser(deviceId, userId);
                    }

                    @Override
                    public void onBind(boolean success, String userId) {
                        listener.onBind(success, userId);
                    }

                    @Override
                    public void onUnbind(boolean success, String userId) {
                        listener.onUnbind(success, userId);
                    }

                    @Override
                    public void onAck(int sessionId, byte[] content) {
                        listener.onAck(sessionId, content);
                    }
                })
                .create();
    }

    @Override
    public void start() {
        client.start();
    }

    @Override
    public void stop() {
        client.stop();
    }

    @Override
    public void destroy() {
        client.destroy();
    }

    @Override
    public boolean isRunning() {
        return client.isRunning();
    }

    @Override
    public boolean healthCheck() {
        return client.healthCheck();
    }

    @Override
    public void onNetStateChange(boolean isConnected) {
        client.onNetStateChange(isConnected);
    }

    @Override
    public void handshake() {
        client.handshake();
    }

    @Override
    public void bindUser(String userId, String tags) {
        client.bindUser(userId, tags);
    }

    @Override
    public void unbindUser() {
        client.unbindUser();
    }

    @Override
    public void ack(int sessionId, byte[] content) {
        client.ack(sessionId, content);
    }

    @Override
    public void push(PushContext context) {
        client.push(context);
    }

    @Override
    public void push(int sessionId, PushContext context) {
        client.push(sessionId, context);
    }

    @Override
    public void binaryPush(PushContext context) {
        client.binaryPush(context);
    }

    @Override
    public void binaryPush(int sessionId, PushContext context) {
        client.binaryPush(sessionId, context);
    }

    /** The mpush client's reply future, read as a bpush HttpResponse. */
    @Override
    public Future<HttpResponse> sendHttp(HttpRequest request) {
        Future<com.mpush.api.http.HttpResponse> reply = client.sendHttp(request);
        return new Future<HttpResponse>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return reply.cancel(mayInterruptIfRunning);
            }

            @Override
            public boolean isCancelled() {
                return reply.isCancelled();
            }

            @Override
            public boolean isDone() {
                return reply.isDone();
            }

            @Override
            public HttpResponse get() throws InterruptedException, ExecutionException {
                return copy(reply.get());
            }

            @Override
            public HttpResponse get(long timeout, TimeUnit unit)
                    throws InterruptedException, ExecutionException, TimeoutException {
                return copy(reply.get(timeout, unit));
            }
        };
    }

    private static HttpResponse copy(com.mpush.api.http.HttpResponse response) {
        return new HttpResponse(response.getStatusCode(), response.getReasonPhrase(), response.getBody());
    }
}
