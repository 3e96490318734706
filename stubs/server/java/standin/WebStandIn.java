/*
 * Stand-in web server for the hosts the library names (stubs/hosts maps them to 127.0.0.1): plain
 * http on :80 and https on :443 of that address with the stand-in certificate (stubs/make-certs.sh). Requests are
 * dispatched by Host header and path to the routes registered here; each route works on what it
 * is sent. Shared by the tests and the start command.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebStandIn {
    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private static final Map<Integer, ServerSocket> listeners = new ConcurrentHashMap<>();
    private static final Map<Integer, Thread> acceptors = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private WebStandIn() {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        HttpHandler dispatch = WebStandIn::dispatch;
        http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        route("pv.sohu.com", "/cityjson", WebStandIn::cityJson);
    }

    /** The address the hosts setting maps the code's hosts to (-Dstandin.address, 127.0.0.1). */
    public static String address() {
        return System.getProperty("standin.address", "127.0.0.1");
    }

    /** Registers the handler of a path on a host ("*" for any host). */
    public static void route(String host, String path, HttpHandler handler) {
        routes.put(host + path, handler);
    }

    /** Accepts (and closes) connections on a port of the stand-in address, for the TCP probes. */
    public static synchronized void listen(int port) throws IOException {
        if (listeners.containsKey(port)) {
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address(), port));
        listeners.put(port, server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket ignored = server.accept()) {
                    // a probe only connects
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-listen-" + port);
        thread.setDaemon(true);
        acceptors.put(port, thread);
        thread.start();
    }

    /** Stops listening on the port; returns once it refuses connections. */
    public static synchronized void close(int port) throws IOException, InterruptedException {
        ServerSocket server = listeners.remove(port);
        Thread thread = acceptors.remove(port);
        if (server != null) {
            server.close();
            thread.join();
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = routes.get(host + path);
        if (handler == null) {
            handler = routes.get("*" + path);
        }
        try {
            if (handler == null) {
                send(exchange, 404, "no route " + host + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** GET /cityjson: the caller's address as the JSON object after a script prefix. */
    private static void cityJson(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        send(exchange, 200, "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"00\", \"cname\": \""
                + (exchange.getRemoteAddress().getAddress().isLoopbackAddress() ? "LOOPBACK" : "LAN") + "\"};");
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The TLS context of the stand-in certificate (-Dstandin.keystore). */
    public static SSLContext sslContext() throws Exception {
        String file = System.getProperty("standin.keystore", "target/stubs/standin.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
