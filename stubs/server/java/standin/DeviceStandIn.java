/*
 * Stand-in for the servers behind the library's device calls: the licence server of the offline
 * engines (POST license-api.example/mono-biz-app/update/getTsinghuaLicnse, BaseMsg<KeyRequest>),
 * the device check (POST device-api.example/api/queryDeviceId, BaseMsg<CheckRequest>) and the
 * serial lookup (POST www.xiaomi.smart0.cn/webapi//mono-biz-app/update/thirdSnToDosmonSn,
 * BaseMsg<GetSNRequest>). The licence and the device check stay in force: their routes read the
 * request and always refuse it with a non-success code; no key and no device id is made to pass.
 * The serial route derives a 15-digit serial from the thirdSn it is sent. Routes are registered
 * on WebStandIn.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceStandIn {
    /** The licence server's code for a request it grants no licence to. */
    public static final int LICENCE_REFUSED = 9101;
    /** The device server's code for a device id it does not accept. */
    public static final int DEVICE_REFUSED = 9102;
    /** The code for a request whose body lacks the field the route works on. */
    public static final int INVALID_PARAMS = 1005;

    private static boolean installed;

    private DeviceStandIn() {
    }

    /** Starts the web stand-in and registers the licence, device and serial routes. */
    public static synchronized void install() throws Exception {
        WebStandIn.start();
        if (installed) {
            return;
        }
        WebStandIn.route("license-api.example", "/mono-biz-app/update/getTsinghuaLicnse", DeviceStandIn::licence);
        WebStandIn.route("device-api.example", "/api/queryDeviceId", DeviceStandIn::device);
        WebStandIn.route("www.xiaomi.smart0.cn", "/webapi//mono-biz-app/update/thirdSnToDosmonSn", DeviceStandIn::serial);
        installed = true;
    }

    /** The serial the lookup gives a third-party serial: "86" and 13 digits of its SHA-256. */
    public static String serialOf(String thirdSn) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(thirdSn.getBytes(StandardCharsets.UTF_8));
            long digits = Math.floorMod(ByteBuffer.wrap(hash).getLong(), 10_000_000_000_000L);
            return "86" + String.format("%013d", digits);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The licence check: refuses every request; an unnamed device is refused as invalid. */
    private static void licence(HttpExchange exchange) throws IOException {
        String number = field(exchange, "uniqueNumber");
        if (number == null) {
            reply(exchange, INVALID_PARAMS, "no uniqueNumber", null);
        } else {
            reply(exchange, LICENCE_REFUSED, "no licence for " + number, null);
        }
    }

    /** The device check: refuses every device id; a request without one is refused as invalid. */
    private static void device(HttpExchange exchange) throws IOException {
        String deviceId = field(exchange, "deviceId");
        if (deviceId == null) {
            reply(exchange, INVALID_PARAMS, "no deviceId", null);
        } else {
            reply(exchange, DEVICE_REFUSED, "device " + deviceId + " not accepted", null);
        }
    }

    /** The serial lookup: the serial derived from thirdSn, as {"serialNumber"}. */
    private static void serial(HttpExchange exchange) throws IOException {
        String thirdSn = field(exchange, "thirdSn");
        if (thirdSn == null || thirdSn.isEmpty()) {
            reply(exchange, INVALID_PARAMS, "no thirdSn", null);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("serialNumber", serialOf(thirdSn));
        reply(exchange, 8000, "ok", body);
    }

    /** A string field of the BaseMsg body sent, or null (a body that is no JSON is answered 500 by WebStandIn). */
    private static String field(HttpExchange exchange, String name) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        JsonElement msg = JsonParser.parseString(new String(WebStandIn.body(exchange), StandardCharsets.UTF_8));
        if (!msg.isJsonObject() || !msg.getAsJsonObject().has("body") || !msg.getAsJsonObject().get("body").isJsonObject()) {
            return null;
        }
        JsonElement value = msg.getAsJsonObject().getAsJsonObject("body").get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void reply(HttpExchange exchange, int code, String message, JsonObject body) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("cmd", 1);
        reply.addProperty("msg", message);
        if (body != null) {
            reply.add("body", body);
        }
        WebStandIn.send(exchange, 200, reply.toString());
    }
}
