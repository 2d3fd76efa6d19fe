// Stand-in for the app's config server and the SoundCloud-style API (neither can be had here): a
// small working server over stubs/data.json, on loopback only; see README, "Stand-ins".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers, each computed from the request and the data file:
 * <ul>
 * <li>GET /config/apps/{appId}/config: the app's config, its playlists included;</li>
 * <li>GET /config/apps/{appId}?access_token=: the same, for the app's own access token only;</li>
 * <li>GET /soundcloud/tracks?q=&amp;limit=&amp;offset=&amp;client_id=: the tracks whose title holds q;</li>
 * <li>GET /soundcloud/playlists/{id}/tracks?client_id=: a playlist's tracks;</li>
 * <li>GET /soundcloud/tracks/{id}/stream?client_id=: the track's audio, a second of silence (WAV).</li>
 * </ul>
 * The SoundCloud-style calls want a client_id that is some app's access token. Tracks carry a
 * stream_url on this server.
 */
public class StubServer {
    private static final Pattern APP = Pattern.compile("/config/apps/([^/]+)(/config)?");
    private static final Pattern PLAYLIST_TRACKS = Pattern.compile("/soundcloud/playlists/(\\d+)/tracks");
    private static final Pattern STREAM = Pattern.compile("/soundcloud/tracks/(\\d+)/stream");

    private final JsonObject data;
    private final HttpServer server;

    private StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the data file (the setting "stub.data", else stubs/data.json) on the given port; 0
     * takes a free one.
     */
    public static StubServer start(int port) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(
                Paths.get(System.getProperty("stub.data", "stubs/data.json"))), StandardCharsets.UTF_8)) {
            return new StubServer(new Gson().fromJson(reader, JsonObject.class), port);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Matcher matcher;
        try {
            if ((matcher = APP.matcher(path)).matches()) {
                JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(matcher.group(1));
                if (app == null) {
                    send(exchange, 404, "application/json", "{}");
                } else if (matcher.group(2) == null
                        && !app.get("access_token").getAsString().equals(query.get("access_token"))) {
                    send(exchange, 401, "application/json", "{}");
                } else {
                    JsonObject config = app.deepCopy();
                    config.add("playlists", data.get("playlists"));
                    sendJson(exchange, config);
                }
            } else if (!isClient(query.get("client_id"))) {
                send(exchange, 401, "application/json", "{}");
            } else if (path.equals("/soundcloud/tracks")) {
                sendJson(exchange, search(exchange, query));
            } else if ((matcher = PLAYLIST_TRACKS.matcher(path)).matches()) {
                JsonObject playlist = find(data.getAsJsonArray("playlists"), matcher.group(1));
                if (playlist == null) {
                    send(exchange, 404, "application/json", "[]");
                } else {
                    JsonArray tracks = new JsonArray();
                    for (JsonElement id : playlist.getAsJsonArray("track_ids")) {
                        tracks.add(track(exchange, find(data.getAsJsonArray("tracks"), id.getAsString())));
                    }
                    sendJson(exchange, tracks);
                }
            } else if ((matcher = STREAM.matcher(path)).matches()
                    && find(data.getAsJsonArray("tracks"), matcher.group(1)) != null) {
                send(exchange, 200, "audio/wav", silence(1));
            } else {
                send(exchange, 404, "application/json", "{}");
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", "{}");
        }
    }

    private JsonArray search(HttpExchange exchange, Map<String, String> query) {
        String words = query.containsKey("q") ? query.get("q").toLowerCase(Locale.ROOT) : "";
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        JsonArray found = new JsonArray();
        int matched = 0;
        for (JsonElement element : data.getAsJsonArray("tracks")) {
            JsonObject track = element.getAsJsonObject();
            if (track.get("title").getAsString().toLowerCase(Locale.ROOT).contains(words)
                    && matched++ >= offset && found.size() < limit) {
                found.add(track(exchange, track));
            }
        }
        return found;
    }

    /**
     * The track as the API gives it: the data file's fields and its stream URL on this server.
     */
    private JsonObject track(HttpExchange exchange, JsonObject track) {
        JsonObject answer = track.deepCopy();
        // The stream URL is built as plain http on whatever host and port the request's Host
        // header names, so it points back at this server. SoundCloud's own API gives an https URL
        // on its API host instead.
        answer.addProperty("stream_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/soundcloud/tracks/" + track.get("id").getAsInt() + "/stream");
        return answer;
    }

    private boolean isClient(String clientId) {
        for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("apps").entrySet()) {
            if (app.getValue().getAsJsonObject().get("access_token").getAsString().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * A mono 8 kHz 8-bit WAV of the given seconds of silence.
     */
    private static byte[] silence(int seconds) {
        int samples = 8000 * seconds;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write('R'); wav.write('I'); wav.write('F'); wav.write('F');
        writeInt(wav, 36 + samples, 4);
        for (char c : "WAVEfmt ".toCharArray()) {
            wav.write(c);
        }
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, 8000, 4);
        writeInt(wav, 8000, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        for (char c : "data".toCharArray()) {
            wav.write(c);
        }
        writeInt(wav, samples, 4);
        for (int i = 0; i < samples; i++) {
            wav.write(128);
        }
        return wav.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the server alone, on the port of the setting "stub.port" (8089 unless set).
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8089));
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/");
    }
}
