/*
 * The Client that the stand-in com.mpush.client.ClientConfig creates (part of the stand-in for the
 * private mpush client fork (no registry serves it)), written from the library's calls. start()
 * asks the allot server (ClientConfig.setAllotServer, an http(s) URL) for "host:port", resolves the
 * host through the DNS service given by setDnsService (else the system resolver), connects by TCP,
 * shakes hands with the device id and binds the configured user and tags; on a broken link it
 * connects again every RETRY_MS until stop() or destroy(). Frames on the link:
 * [int32 n][byte type][int32 sessionId][n - 5 bytes payload]; the types and payloads are listed at
 * the top of stubs/server/java/standin/PushStandIn.java (the stand-in push server). Events reach
 * the ClientListener from the link's reader thread. The bpush stand-in (com.bpush.client.PushClient)
 * is an adapter over this client.
 */
package com.mpush.client;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.api.http.HttpCallback;
import com.mpush.api.http.HttpRequest;
import com.mpush.api.http.HttpResponse;
import com.mpush.api.protocol.Command;
import com.mpush.api.push.PushContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class PushClient implements Client {
    static final int HANDSHAKE = 1, HANDSHAKE_OK = 2, BIND = 3, BIND_REPLY = 4, UNBIND = 5,
            UNBIND_REPLY = 6, PUSH = 7, BINARY_PUSH = 8, ACK = 9, HEARTBEAT = 10, KICK = 11,
            COMMAND = 12, HTTP_REQUEST = 13, HTTP_RESPONSE = 14;
    static final int TIMEOUT_MS = 5000;
    static final int RETRY_MS = 2000;

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "mpush-client-timer");
        thread.setDaemon(true);
        return thread;
    });

    private final ClientConfig config;
    private final AtomicInteger sessions = new AtomicInteger();
    private final Map<Integer, PendingHttp> pendingHttp = new ConcurrentHashMap<>();
    private volatile boolean started;
    private volatile boolean destroyed;
    private volatile boolean networkUp = true;
    private volatile boolean connecting;
    private volatile Link link;
    private volatile String boundUser;
    private volatile CountDownLatch heartbeatReply;

    PushClient(ClientConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void start() {
        if (destroyed || started) {
            return;
        }
        started = true;
        connectLater(0);
    }

    @Override
    public void stop() {
        started = false;
        close();
    }

    @Override
    public void destroy() {
        destroyed = true;
        stop();
    }

    /** True while started and linked to the push server. */
    @Override
    public boolean isRunning() {
        return started && link != null;
    }

    /** Sends a heartbeat and waits for its echo; a silent link is closed (and made again). */
    @Override
    public boolean healthCheck() {
        Link current = link;
        if (current == null) {
            return false;
        }
        CountDownLatch reply = new CountDownLatch(1);
        heartbeatReply = reply;
        boolean ok = current.send(HEARTBEAT, nextSession(), new byte[0]);
        try {
            ok = ok && reply.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ok = false;
        }
        log("health check, ok = %s", ok);
        if (!ok) {
            current.close();
        }
        return ok;
    }

    /** A network that comes back connects again at once; a lost one closes the link. */
    @Override
    public void onNetStateChange(boolean isConnected) {
        networkUp = isConnected;
        if (!isConnected) {
            close();
        } else if (started && link == null) {
            connectLater(0);
        }
    }

    @Override
    public void handshake() {
        Link current = link;
        if (current != null) {
            current.send(HANDSHAKE, nextSession(), text(config.deviceId + "\n" + config.clientVersion));
        }
    }

    @Override
    public void bindUser(String userId, String tags) {
        boundUser = userId;
        sendFrame(BIND, nextSession(), text(userId + "\n" + (tags == null ? "" : tags)));
    }

    @Override
    public void unbindUser() {
        sendFrame(UNBIND, nextSession(), text(String.valueOf(boundUser)));
    }

    @Override
    public void ack(int sessionId, byte[] content) {
        sendFrame(ACK, sessionId, content);
    }

    @Override
    public void push(PushContext context) {
        push(nextSession(), context);
    }

    @Override
    public void push(int sessionId, PushContext context) {
        sendFrame(PUSH, sessionId, context.getContent());
    }

    @Override
    public void push(Command command, int sessionId, PushContext context) {
        byte[] content = context.getContent();
        byte[] payload = new byte[content.length + 1];
        payload[0] = (byte) command.ordinal();
        System.arraycopy(content, 0, payload, 1, content.length);
        sendFrame(COMMAND, sessionId, payload);
    }

    @Override
    public void binaryPush(PushContext context) {
        binaryPush(nextSession(), context);
    }

    @Override
    public void binaryPush(int sessionId, PushContext context) {
        sendFrame(BINARY_PUSH, sessionId, context.getContent());
    }

    /**
     * Sends the request over the link for the server to make; the reply (or onCancelled when the
     * link is down or the request's timeout passes) reaches the request's callback and the future.
     */
    @Override
    public Future<HttpResponse> sendHttp(HttpRequest request) {
        int session = nextSession();
        PendingHttp pending = new PendingHttp(request.getCallback());
        pendingHttp.put(session, pending);
        byte[] payload;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            byte[] body = request.getBody() == null ? new byte[0] : request.getBody();
            out.writeByte(request.getMethod());
            out.writeUTF(request.getUri());
            out.writeUTF(String.valueOf(request.getContentType()));
            out.writeInt(request.getTimeout() > 0 ? request.getTimeout() : TIMEOUT_MS);
            out.writeInt(body.length);
            out.write(body);
            payload = bytes.toByteArray();
        } catch (IOException e) {
            payload = null;
        }
        if (payload == null || !sendFrame(HTTP_REQUEST, session, payload)) {
            cancelHttp(session);
        } else {
            timer.schedule(() -> cancelHttp(session),
                    request.getTimeout() > 0 ? request.getTimeout() : TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        return pending.future;
    }

    private void cancelHttp(int session) {
        PendingHttp pending = pendingHttp.remove(session);
        if (pending != null) {
            pending.future.cancel(false);
            if (pending.callback != null) {
                pending.callback.onCancelled();
            }
        }
    }

    private int nextSession() {
        return sessions.incrementAndGet();
    }

    private boolean sendFrame(int type, int session, byte[] payload) {
        Link current = link;
        if (current == null) {
            log("not connected, frame %d dropped", type);
            return false;
        }
        return current.send(type, session, payload);
    }

    private void close() {
        Link current = link;
        if (current != null) {
            current.close();
        }
    }

    private void connectLater(long delayMs) {
        synchronized (this) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        timer.schedule(() -> {
            Thread thread = new Thread(this::connect, "mpush-client-connect");
            thread.setDaemon(true);
            thread.start();
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void connect() {
        boolean retry = false;
        try {
            if (!started || destroyed || !networkUp || link != null) {
                return;
            }
            String address = allot();
            int colon = address.lastIndexOf(':');
            String host = address.substring(0, colon);
            int port = Integer.parseInt(address.substring(colon + 1).trim());
            String ip = config.dnsService == null ? null : config.dnsService.getIpByHostAsync(host);
            InetAddress inet = ip == null || ip.isEmpty() ? InetAddress.getByName(host) : InetAddress.getByName(ip);
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(inet, port), TIMEOUT_MS);
            Link current = new Link(socket);
            synchronized (this) {
                if (!started) {
                    current.close();
                    return;
                }
                link = current;
            }
            log("connected to %s:%d", host, port);
            Thread reader = new Thread(() -> read(current), "mpush-client-reader");
            reader.setDaemon(true);
            reader.start();
            config.clientListener.onConnected(this);
            handshake();
        } catch (IOException | RuntimeException e) {
            log("connect failed: %s", e);
            retry = true;
        } finally {
            synchronized (this) {
                connecting = false;
            }
        }
        if (retry && started && !destroyed) {
            connectLater(RETRY_MS);
        }
    }

    /** GET on the allot server: its body is "host:port". */
    private String allot() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.allotServer).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("allot server answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void read(Link current) {
        ClientListener listener = config.clientListener;
        try (DataInputStream in = new DataInputStream(current.socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                int type = in.readByte();
                int session = in.readInt();
                byte[] payload = new byte[length - 5];
                in.readFully(payload);
                switch (type) {
                    case HANDSHAKE_OK:
                        listener.onHandshakeOk(this, ByteBuffer.wrap(payload).getInt());
                        if (config.userId != null && !config.userId.isEmpty()) {
                            bindUser(config.userId, config.tags);
                        }
                        break;
                    case BIND_REPLY:
                        listener.onBind(payload[0] == 1, new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                        break;
                    case UNBIND_REPLY:
                        listener.onUnbind(payload[0] == 1, new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                        break;
                    case PUSH:
                        listener.onReceivePush(this, payload, session);
                        break;
                    case BINARY_PUSH:
                        listener.onReceiveBinary(this, payload, session);
                        break;
                    case ACK:
                        listener.onAck(session, payload);
                        break;
                    case HEARTBEAT:
                        CountDownLatch reply = heartbeatReply;
                        if (reply != null) {
                            reply.countDown();
                        }
                        break;
                    case KICK: {
                        String[] parts = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
                        listener.onKickUser(parts[0], parts.length > 1 ? parts[1] : null);
                        break;
                    }
                    case COMMAND: {
                        byte[] content = new byte[payload.length - 1];
                        System.arraycopy(payload, 1, content, 0, content.length);
                        listener.onReceive(Command.values()[payload[0]], this, content, session);
                        break;
                    }
                    case HTTP_RESPONSE:
                        answerHttp(session, payload);
                        break;
                    default:
                        log("unknown frame %d dropped", type);
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            log("link closed: %s", e);
        } finally {
            current.close();
            boolean lost;
            synchronized (this) {
                lost = link == current;
                if (lost) {
                    link = null;
                }
            }
            if (lost) {
                listener.onDisConnected(this);
                if (started && !destroyed) {
                    connectLater(RETRY_MS);
                }
            }
        }
    }

    private void answerHttp(int session, byte[] payload) throws IOException {
        PendingHttp pending = pendingHttp.remove(session);
        if (pending == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        int status = in.readInt();
        String reason = in.readUTF();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        HttpResponse response = new HttpResponse(status, reason, body);
        pending.future.complete(response);
        if (pending.callback != null) {
            pending.callback.onResponse(response);
        }
    }

    private void log(String format, Object... args) {
        if (config.logEnabled && config.logger != null) {
            config.logger.d("mpush client, " + format, args);
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static final class PendingHttp {
        final CompletableFuture<HttpResponse> future = new CompletableFuture<>();
        final HttpCallback callback;

        PendingHttp(HttpCallback callback) {
            this.callback = callback;
        }
    }

    /** One TCP link to the push server; frames are written whole. */
    private static final class Link {
        final Socket socket;
        private final DataOutputStream out;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized boolean send(int type, int session, byte[] payload) {
            try {
                out.writeInt(payload.length + 5);
                out.writeByte(type);
                out.writeInt(session);
                out.write(payload);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
