/*
 * Stand-in push server for the library's push channel (the server side of the private mpush/bpush
 * client fork that stubs/src/main/java/com/mpush and com/bpush stand in for). A plain stand-in: it
 * hands out its address, keeps the bound accounts, relays packets, answers the iq queries that are
 * registered with answer(...) from what they carry, pushes packets to a bound account when a test
 * or the start command asks, and records what it receives and the acks.
 *
 * Allot: GET https://push.example/push?... (the URL start() returns, for DeviceInfo.pushUrl) and
 * GET https://push-service.example/push?... (the fixed bpush URL), both WebStandIn routes, answer
 * "push.example:<port>" as text: the client resolves push.example (through its DNS service) and
 * connects by TCP to that port.
 *
 * Link: frames [int32 n][byte type][int32 sessionId][n - 5 bytes payload], big-endian, both ways.
 * Types and payloads (c = client, s = server; text is UTF-8):
 *   1 HANDSHAKE c->s "deviceId\nclientVersion"      2 HANDSHAKE_OK s->c int32 heartbeat ms
 *   3 BIND c->s "userId\ntags"                        4 BIND_REPLY s->c byte ok(1/0) + userId
 *   5 UNBIND c->s userId                              6 UNBIND_REPLY s->c byte ok + userId
 *   7 PUSH both: content (Packet JSON)                8 BINARY_PUSH both: content [int32 json len][json][bytes]
 *   9 ACK both: content                              10 HEARTBEAT c->s, echoed s->c
 *  11 KICK s->c "deviceId\nuserId"                   12 COMMAND both: byte command ordinal + content
 *  13 HTTP_REQUEST c->s: byte method (0 GET, 1 POST), UTF uri, UTF contentType, int32 timeout ms,
 *     int32 n, n bytes body (DataOutputStream forms); the server makes the request
 *  14 HTTP_RESPONSE s->c: int32 status, UTF reason, int32 n, n bytes body
 * A reply (HANDSHAKE_OK, BIND_REPLY, UNBIND_REPLY, HEARTBEAT, HTTP_RESPONSE, an iq answer) carries
 * the session id of its request.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushStandIn {
    public static final int HANDSHAKE = 1, HANDSHAKE_OK = 2, BIND = 3, BIND_REPLY = 4, UNBIND = 5,
            UNBIND_REPLY = 6, PUSH = 7, BINARY_PUSH = 8, ACK = 9, HEARTBEAT = 10, KICK = 11,
            COMMAND = 12, HTTP_REQUEST = 13, HTTP_RESPONSE = 14;
    /** The heartbeat interval handed out at handshake, in ms. */
    public static final int HEARTBEAT_MS = 60000;
    public static final String HOST = "push.example";
    public static final String REPORT_QUERY = "com.fenrorex.mpush.plugins.DeviceBasicInformationHandler";

    /** Answers one query: returns what goes back, or null for no reply (see answer). */
    public interface IqAnswer {
        String answer(String account, String packetJson);
    }

    private static final Map<String, Conn> bound = new ConcurrentHashMap<>();
    private static final Map<String, IqAnswer> answers = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private static final Map<String, List<byte[]>> binaries = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> heartbeats = new ConcurrentHashMap<>();
    private static final List<String> acks = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sessions = new AtomicInteger(1000);
    private static ServerSocket server;

    private PushStandIn() {
    }

    /**
     * Starts WebStandIn, the allot routes and the push server once (later calls do nothing), and
     * installs the device report answer. Returns the push URL for DeviceInfo.pushUrl.
     */
    public static synchronized String start() throws Exception {
        if (server == null) {
            WebStandIn.start();
            ServerSocket socket = new ServerSocket();
            socket.bind(new InetSocketAddress(WebStandIn.address(), 0));
            server = socket;
            WebStandIn.route(HOST, "/push", PushStandIn::allot);
            WebStandIn.route("push-service.example", "/push", PushStandIn::allot);
            answer("iq", REPORT_QUERY, PushStandIn::answerDeviceReport);
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        Conn conn = new Conn(socket.accept());
                        Thread reader = new Thread(conn::run, "push-standin-conn");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "push-standin-accept");
            thread.setDaemon(true);
            thread.start();
        }
        return "https://" + HOST + "/push";
    }

    /** The TCP port of the push server (after start). */
    public static int port() {
        return server.getLocalPort();
    }

    /**
     * Registers who answers the packets with this msgName and query that a device sends (a later
     * call replaces the earlier one; null removes it). The answer gets the sender's account and the
     * packet's JSON and returns either the JSON of the reply's body, which the server sends back as
     * {"msgName":msgName,"query":query,"to":account,"body":<it>}, or a whole Packet JSON (an object
     * with "msgName" and "query"), sent as it is; null sends nothing. The reply goes on the
     * request's session id, as a PUSH frame.
     */
    public static void answer(String msgName, String query, IqAnswer answer) {
        if (answer == null) {
            answers.remove(msgName + "|" + query);
        } else {
            answers.put(msgName + "|" + query, answer);
        }
    }

    /**
     * The answer to DeviceBasicInformationHandler (installed by start): a BaseReply with code 8000
     * and the account and report time as body when the packet is from the bound account and its
     * body is a BaseMsg carrying the report (an object "body"); else code 4001 with a null body.
     */
    public static String answerDeviceReport(String account, String packetJson) {
        JsonObject packet = JsonParser.parseString(packetJson).getAsJsonObject();
        JsonElement msg = packet.get("body");
        boolean valid = account != null && account.equals(string(packet, "from"))
                && msg != null && msg.isJsonObject() && msg.getAsJsonObject().has("body")
                && msg.getAsJsonObject().get("body").isJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", valid ? 8000 : 4001);
        reply.addProperty("cmd", 1);
        reply.addProperty("msg", valid ? "" : "no device report from " + account);
        if (valid) {
            JsonObject body = new JsonObject();
            body.addProperty("account", account);
            body.addProperty("reportTime", System.currentTimeMillis());
            reply.add("body", body);
        }
        return reply.toString();
    }

    /** Sends a text push (Packet JSON) to a bound account; false when it is not bound. */
    public static boolean push(String account, String packetJson) {
        return send(account, PUSH, packetJson.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a binary push, [int32 json length][json][data], to a bound account. */
    public static boolean pushBinary(String account, String packetJson, byte[] data) {
        return send(account, BINARY_PUSH, join(packetJson.getBytes(StandardCharsets.UTF_8), data));
    }

    /** Sends command data (the client's Command ordinal) to a bound account. */
    public static boolean pushCommand(String account, int command, byte[] data) {
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) command;
        System.arraycopy(data, 0, payload, 1, data.length);
        return send(account, COMMAND, payload);
    }

    /** Acks received, newest last; each entry is "<account> <sessionId> <ack content as UTF-8>". */
    public static List<String> acks() {
        return new ArrayList<>(acks);
    }

    public static boolean isBound(String account) {
        return bound.containsKey(account);
    }

    /** Packets received from that account (PUSH and the JSON of BINARY_PUSH), oldest first. */
    public static List<String> received(String account) {
        return new ArrayList<>(received.getOrDefault(account, Collections.emptyList()));
    }

    /** The bytes after the JSON of each binary push received from that account, oldest first. */
    public static List<byte[]> binaries(String account) {
        return new ArrayList<>(binaries.getOrDefault(account, Collections.emptyList()));
    }

    /** Command frames received from that account, each "<command ordinal>:<content as UTF-8>". */
    public static List<String> commands(String account) {
        return new ArrayList<>(commands.getOrDefault(account, Collections.emptyList()));
    }

    /** Heartbeats received from that account. */
    public static int heartbeats(String account) {
        AtomicInteger count = heartbeats.get(account);
        return count == null ? 0 : count.get();
    }

    private static boolean send(String account, int type, byte[] payload) {
        Conn conn = bound.get(account);
        return conn != null && conn.send(type, sessions.incrementAndGet(), payload);
    }

    /** GET /push?deviceId=..: the address of the push server, "host:port". */
    private static void allot(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!query.contains("deviceId=")) {
            WebStandIn.send(exchange, 400, "no deviceId");
            return;
        }
        WebStandIn.send(exchange, 200, (HOST + ":" + port()).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private static byte[] join(byte[] json, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + json.length + (data == null ? 0 : data.length));
        buffer.putInt(json.length).put(json);
        if (data != null) {
            buffer.put(data);
        }
        return buffer.array();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** One device link. */
    private static final class Conn {
        private final Socket socket;
        private final DataOutputStream out;
        private volatile String deviceId;
        private volatile String account;

        Conn(Socket socket) throws IOException {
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
                return false;
            }
        }

        void run() {
            try (Socket ignored = socket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readInt();
                    int type = in.readByte();
                    int session = in.readInt();
                    byte[] payload = new byte[length - 5];
                    in.readFully(payload);
                    handle(type, session, payload);
                }
            } catch (EOFException e) {
                // the device closed the link
            } catch (IOException e) {
                // the link broke
            } finally {
                if (account != null) {
                    bound.remove(account, this);
                }
            }
        }

        private void handle(int type, int session, byte[] payload) throws IOException {
            String text = new String(payload, StandardCharsets.UTF_8);
            switch (type) {
                case HANDSHAKE:
                    deviceId = text.split("\n", -1)[0];
                    send(HANDSHAKE_OK, session, ByteBuffer.allocate(4).putInt(HEARTBEAT_MS).array());
                    break;
                case BIND: {
                    String[] parts = text.split("\n", -1);
                    String user = parts[0];
                    boolean ok = !user.isEmpty() && parts.length > 1 && !parts[1].isEmpty();
                    if (ok) {
                        Conn old = bound.put(user, this);
                        if (old != null && old != this) {
                            old.send(KICK, 0, (old.deviceId + "\n" + user).getBytes(StandardCharsets.UTF_8));
                        }
                        account = user;
                    }
                    send(BIND_REPLY, session, flag(ok, user));
                    break;
                }
                case UNBIND: {
                    boolean ok = account != null && bound.remove(account, this);
                    send(UNBIND_REPLY, session, flag(ok, String.valueOf(account)));
                    account = null;
                    break;
                }
                case PUSH:
                    record(received, text);
                    dispatch(PUSH, session, text, payload);
                    break;
                case BINARY_PUSH: {
                    ByteBuffer buffer = ByteBuffer.wrap(payload);
                    int length = buffer.getInt();
                    byte[] json = new byte[length];
                    buffer.get(json);
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    String packet = new String(json, StandardCharsets.UTF_8);
                    record(received, packet);
                    record(binaries, data);
                    dispatch(BINARY_PUSH, session, packet, payload);
                    break;
                }
                case ACK:
                    acks.add(account + " " + session + " " + text);
                    break;
                case HEARTBEAT:
                    heartbeats.computeIfAbsent(String.valueOf(account), k -> new AtomicInteger()).incrementAndGet();
                    send(HEARTBEAT, session, new byte[0]);
                    break;
                case COMMAND:
                    record(commands, (payload[0] & 0xff) + ":" + new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                    break;
                case HTTP_REQUEST:
                    send(HTTP_RESPONSE, session, http(payload));
                    break;
                default:
                    break;
            }
        }

        /** Relays a packet addressed "to" another bound account, else answers it if someone does. */
        private void dispatch(int type, int session, String json, byte[] payload) {
            JsonObject packet;
            try {
                packet = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String to = string(packet, "to");
            Conn peer = to == null ? null : bound.get(to);
            if (peer != null && peer != this) {
                peer.send(type, sessions.incrementAndGet(), payload);
                return;
            }
            String msgName = string(packet, "msgName");
            String query = string(packet, "query");
            IqAnswer answer = answers.get(msgName + "|" + query);
            String reply = answer == null ? null : answer.answer(account, json);
            if (reply == null) {
                return;
            }
            JsonElement element = JsonParser.parseString(reply);
            if (!(element.isJsonObject() && element.getAsJsonObject().has("msgName")
                    && element.getAsJsonObject().has("query"))) {
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("msgName", msgName);
                wrapped.addProperty("query", query);
                wrapped.addProperty("to", account);
                wrapped.add("body", element);
                element = wrapped;
            }
            send(PUSH, session, element.toString().getBytes(StandardCharsets.UTF_8));
        }

        private <T> void record(Map<String, List<T>> map, T value) {
            map.computeIfAbsent(String.valueOf(account), k -> new CopyOnWriteArrayList<>()).add(value);
        }

        private static byte[] flag(boolean ok, String user) {
            byte[] name = user.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[name.length + 1];
            payload[0] = (byte) (ok ? 1 : 0);
            System.arraycopy(name, 0, payload, 1, name.length);
            return payload;
        }

        /** Makes the proxied HTTP request and returns the HTTP_RESPONSE payload. */
        private static byte[] http(byte[] payload) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
            int method = in.readByte();
            String uri = in.readUTF();
            String contentType = in.readUTF();
            int timeout = in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            int status;
            String reason;
            byte[] answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod(method == 1 ? "POST" : "GET");
                if (method == 1) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream stream = connection.getOutputStream()) {
                        stream.write(body);
                    }
                }
                status = connection.getResponseCode();
                reason = String.valueOf(connection.getResponseMessage());
                InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                answer = stream == null ? new byte[0] : stream.readAllBytes();
            } catch (IOException e) {
                status = 502;
                reason = String.valueOf(e);
                answer = new byte[0];
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(status);
            out.writeUTF(reason);
            out.writeInt(answer.length);
            out.write(answer);
            return bytes.toByteArray();
        }
    }
}
