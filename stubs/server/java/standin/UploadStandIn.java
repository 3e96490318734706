/*
 * Stand-in for the upload servers the library names: upload.example (log files from UploadLogger and
 * exception batches from ExceptionManage, logger/IUpload), www.upload-server.example (the
 * breakpoint query of upload/BreakpointUpload) and the websocket upload server
 * wss://longws.upload-server.example (upload/WSChannel). The websocket server binds to the address
 * the hosts setting gives that name, on a port of the caller's choice (443 for the code's URL).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


public final class UploadStandIn {
    public static final String WS_HOST = "longws.upload-server.example";
    /** Where the stand-in says uploaded files are served (VerifyFileReply.httpUrl). */
    public static final String FILE_URL = "https://files.example";

    /** A log file received on upfile.shtml: its description part and its file part. */
    public static final class LogFile {
        public final String description;
        public final String fileName;
        public final byte[] bytes;

        LogFile(String description, String fileName, byte[] bytes) {
            this.description = description;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** What the websocket server holds of one file, by md5. */
    public static final class Upload {
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public final List<Long> starts = new CopyOnWriteArrayList<>();
        public long size;
        public String contentType = "";
        public boolean completed;
    }

    private static final Gson GSON = new Gson();
    private static final List<LogFile> logs = new CopyOnWriteArrayList<>();
    private static final List<JsonArray> exceptionBatches = new CopyOnWriteArrayList<>();
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private static final Map<Integer, WebSocketServer> servers = new ConcurrentHashMap<>();
    /** The code a well-formed exception batch is answered with (a server refusing answers another). */
    private static volatile int exceptionReplyCode = 8000;

    private UploadStandIn() {
    }

    /** Starts the web stand-in and registers the three HTTP routes. */
    public static void install() throws Exception {
        WebStandIn.start();
        WebStandIn.route("upload.example", "/mono-biz-app/devicelog/upfile.shtml", UploadStandIn::upfile);
        WebStandIn.route("upload.example", "/mono-biz-app/deviceExceptionMsg/batchReportExcMsg", UploadStandIn::exceptions);
        WebStandIn.route("www.upload-server.example", "/mono-biz-app/upload/getBreakpoint", UploadStandIn::breakpoint);
    }

    public static List<LogFile> logs() {
        return logs;
    }

    public static List<JsonArray> exceptionBatches() {
        return exceptionBatches;
    }

    public static Upload upload(String md5) {
        return uploads.get(md5);
    }

    public static void exceptionReplyCode(int code) {
        exceptionReplyCode = code;
    }

    /**
     * Starts (once per port) the websocket upload server on the address the hosts setting gives
     * longws.upload-server.example, with the stand-in certificate.
     */
    public static synchronized void startWebsocket(int port) throws Exception {
        if (servers.containsKey(port)) {
            return;
        }
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(InetAddress.getByName(WS_HOST), port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                String reply = chunk(message);
                if (reply != null) {
                    conn.send(reply);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
                if (conn == null) {
                    failure[0] = ex; // the server itself failed (e.g. the port is taken)
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(WebStandIn.sslContext()));
        server.start();
        if (!started.await(10, TimeUnit.SECONDS) || failure[0] != null) {
            throw new IOException("websocket stand-in did not start on " + WS_HOST + ":" + port, failure[0]);
        }
        servers.put(port, server);
    }

    /** POST upfile.shtml: multipart with the parts "description" and "file"; stores both. */
    private static void upfile(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            WebStandIn.send(exchange, 400, "not multipart");
            return;
        }
        byte[] body = WebStandIn.body(exchange);
        String description = null;
        String fileName = null;
        byte[] file = null;
        for (byte[][] part : parts(body, type.substring(at + 9))) {
            String headers = new String(part[0], StandardCharsets.UTF_8);
            if (headers.contains("name=\"description\"")) {
                description = new String(part[1], StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"file\"")) {
                int f = headers.indexOf("filename=\"");
                fileName = f < 0 ? null : headers.substring(f + 10, headers.indexOf('"', f + 10));
                file = part[1];
            }
        }
        if (description == null || file == null) {
            WebStandIn.send(exchange, 200, reply(9005, "description and file are required", null));
            return;
        }
        logs.add(new LogFile(description, fileName, file));
        WebStandIn.send(exchange, 200, reply(8000, "ok", fileName));
    }

    /** Splits a multipart body into [headers, content] pairs. */
    private static List<byte[][]> parts(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd > 0 && headerEnd < next) {
                byte[] headers = java.util.Arrays.copyOfRange(body, headerStart, headerEnd);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                parts.add(new byte[][]{headers, content});
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * POST batchReportExcMsg: BaseMsg whose body is the list of exception reports; stores every
     * batch received, and answers 8000 unless told to refuse with another code.
     */
    private static void exceptions(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseString(new String(WebStandIn.body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject().get("body");
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            WebStandIn.send(exchange, 200, reply(9005, "body is empty", null));
            return;
        }
        int code = exceptionReplyCode;
        exceptionBatches.add(body.getAsJsonArray());
        WebStandIn.send(exchange, 200, reply(code, code == 8000 ? "ok" : "refused", null));
    }

    /** POST getBreakpoint: BaseMsg with the file's md5; answers the breakpoint held for it. */
    private static void breakpoint(HttpExchange exchange) throws IOException {
        JsonObject msg = JsonParser.parseString(new String(WebStandIn.body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonElement md5 = msg.has("body") ? msg.getAsJsonObject("body").get("md5") : null;
        if (md5 == null || md5.getAsString().isEmpty()) {
            WebStandIn.send(exchange, 200, reply(9005, "md5 is required", null));
            return;
        }
        WebStandIn.send(exchange, 200, reply(8000, "ok", verify(0, md5.getAsString())));
    }

    /** A cmd 29 frame: appends its chunk at its breakpoint and answers the new breakpoint. */
    private static String chunk(String message) {
        JsonObject packet = JsonParser.parseString(message).getAsJsonObject();
        if (packet.get("cmd").getAsInt() != 29) {
            return null;
        }
        JsonObject p = packet.getAsJsonObject("body");
        String md5 = p.get("md5").getAsString();
        long size = p.get("size").getAsLong();
        long start = p.get("startBreakPoint").getAsLong();
        long last = p.get("lastBreakPoint").getAsLong();
        String state = p.get("breakState").getAsString();
        byte[] data = Base64.getDecoder().decode(p.get("file").getAsString());
        int code = 0;
        Upload upload = uploads.computeIfAbsent(md5, k -> new Upload());
        synchronized (upload) {
            String expected = start == 0 ? "1" : last == size ? "3" : "2";
            if (upload.completed || start != upload.bytes.size()) {
                code = 0; // not at the held breakpoint: the reply tells where to go on from
            } else if (last != start + data.length || last > size || !expected.equals(state)) {
                code = 9006;
            } else {
                upload.size = size;
                upload.contentType = p.has("contentType") ? p.get("contentType").getAsString() : "";
                upload.bytes.write(data, 0, data.length);
                upload.starts.add(start);
                upload.completed = upload.bytes.size() == size;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("content", GSON.toJson(verify(code, md5)));
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", 29);
        reply.addProperty("flags", packet.has("flags") ? packet.get("flags").getAsInt() : 0);
        reply.addProperty("sessionId", packet.has("sessionId") ? packet.get("sessionId").getAsInt() : 0);
        reply.add("body", body);
        return reply.toString();
    }

    /** VerifyFileReply for what is held of a file. */
    private static JsonObject verify(int code, String md5) {
        Upload upload = uploads.get(md5);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("md5", md5);
        reply.addProperty("lastBreakPoint", upload == null ? 0 : upload.bytes.size());
        if (upload != null && upload.completed) {
            reply.addProperty("httpUrl", FILE_URL);
            reply.addProperty("filePath", "/upload/" + md5 + (upload.contentType.isEmpty() ? "" : "." + upload.contentType));
        }
        return reply;
    }

    private static String reply(int code, String msg, Object body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("body", GSON.toJsonTree(body));
        return reply.toString();
    }
}
