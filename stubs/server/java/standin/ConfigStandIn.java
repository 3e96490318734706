/*
 * Stand-in for the servers behind the library's config files: the file server (files.example)
 * that serves the config files of src/main/assets (and any file a caller adds) with Content-Length
 * and Range (206 from the asked offset), the location server's country lookup
 * (POST location.example/mono-biz-app/ips/getIpInfo), and the push server's answer to the
 * ConfigurationFileHandler query (the files whose md5 differs from the request's, with their
 * URLs here). Routes are registered on WebStandIn.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigStandIn {
    public static final String FILES_HOST = "files.example";
    public static final String CONFIG_QUERY = "com.fenrorex.mpush.plugins.translation.ConfigurationFileHandler";

    /** The config types of the push request and their file names (as the library's ConfigHelper). */
    private static final Map<Integer, String> TYPES = Map.of(
            1, "mono_language_config.json", 2, "mono_flag_config.json", 3, "mono_key_config.json",
            4, "mono_ocr_config.json", 5, "mono_local_language.json", 6, "mono_translate_pair_config.json",
            7, "mono_image_config.json", 8, "mono_shortcut_config.json", 9, "mono_scene_config.json",
            10, "mono_language_iso_config.json");

    /** Country of a bare language code where the code alone is no country. */
    private static final Map<String, String> COUNTRIES = Map.of("zh", "CN", "en", "US", "vi", "VN", "ja", "JP", "ko", "KR");

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static boolean installed;

    private ConfigStandIn() {
    }

    /** Starts the web stand-in and registers the config files, the location lookup and the push answer. */
    public static synchronized void install() throws Exception {
        WebStandIn.start();
        if (installed) {
            return;
        }
        File[] assets = assets().listFiles();
        if (assets != null) {
            for (File file : assets) {
                if (file.isFile()) {
                    serve("/config/" + file.getName(), file);
                }
            }
        }
        WebStandIn.route("location.example", "/mono-biz-app/ips/getIpInfo", ConfigStandIn::ipInfo);
        PushStandIn.answer("iq", CONFIG_QUERY, ConfigStandIn::configFiles);
        installed = true;
    }

    /** The bundled config files (-Dstandin.assets, src/main/assets). */
    public static File assets() {
        return new File(System.getProperty("standin.assets", "src/main/assets"));
    }

    /** The URL of a bundled config file on the file server. */
    public static String url(String name) {
        return "http://" + FILES_HOST + "/config/" + name;
    }

    /** Serves a file at a path of the file server; returns its URL. */
    public static String serve(String path, File file) {
        WebStandIn.route(FILES_HOST, path, exchange -> download(exchange, file));
        return "http://" + FILES_HOST + path;
    }

    /**
     * GET: the file with Content-Length; with "Range: bytes=N-" the bytes from N as 206 with
     * Content-Range, 416 when N is past the end. 404 when the file is gone.
     */
    private static void download(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            WebStandIn.send(exchange, 404, "no file " + file.getName());
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            WebStandIn.send(exchange, 200, bytes, "application/octet-stream");
            return;
        }
        long from = Long.parseLong(matcher.group(1));
        if (from >= bytes.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            WebStandIn.send(exchange, 416, "range " + range + " past " + bytes.length);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        WebStandIn.send(exchange, 206, Arrays.copyOfRange(bytes, (int) from, bytes.length), "application/octet-stream");
    }

    /**
     * POST BaseMsg: BaseReply code 8000 with the country of the message's language ("ja-JP" gives
     * JP, "zh" CN, "de" DE); code 8001 when the message names no language.
     */
    private static void ipInfo(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            WebStandIn.send(exchange, 405, "POST only");
            return;
        }
        JsonObject msg = JsonParser.parseString(new String(WebStandIn.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement lang = msg.get("lang");
        JsonObject reply = new JsonObject();
        if (lang == null || lang.isJsonNull() || lang.getAsString().isEmpty()) {
            reply.addProperty("code", 8001);
            reply.addProperty("msg", "no language");
        } else {
            String[] parts = lang.getAsString().split("[-_]");
            String country = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT)
                    : COUNTRIES.getOrDefault(parts[0].toLowerCase(Locale.ROOT), parts[0].toUpperCase(Locale.ROOT));
            JsonObject body = new JsonObject();
            body.addProperty("countryCode", country);
            reply.addProperty("code", 8000);
            reply.addProperty("cmd", 1);
            reply.addProperty("msg", "");
            reply.add("body", body);
        }
        WebStandIn.send(exchange, 200, reply.toString());
    }

    /**
     * The push server's answer to a ConfigurationFileHandler iq: BaseReply code 8000 whose body
     * lists, for each requested type whose bundled file's md5 differs from the request's md5, the
     * type, the file's md5 and its URL here.
     */
    public static String configFiles(String account, String packetJson) {
        JsonObject packet = JsonParser.parseString(packetJson).getAsJsonObject();
        JsonArray result = new JsonArray();
        JsonElement body = packet.get("body");
        JsonElement list = body != null && body.isJsonObject() ? body.getAsJsonObject().get("requestList") : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject request = element.getAsJsonObject();
                String name = TYPES.get(request.get("type").getAsInt());
                File file = name == null ? null : new File(assets(), name);
                if (file == null || !file.isFile()) {
                    continue;
                }
                String md5 = md5(file);
                JsonElement held = request.get("md5");
                if (held != null && !held.isJsonNull() && md5.equalsIgnoreCase(held.getAsString())) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("type", request.get("type").getAsInt());
                item.addProperty("md5", md5);
                item.addProperty("fileUrl", url(name));
                result.add(item);
            }
        }
        JsonObject files = new JsonObject();
        files.add("result", result);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 8000);
        reply.add("body", files);
        return reply.toString();
    }

    /** Lower-case hex md5 of a file. */
    public static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
