/*
 * Stand-in for the app's web API server (the base URL native-lib hands the app) and for the
 * Firebase Realtime Database REST node the token comes from. It serves the endpoints the app
 * posts to (getvideo, getrandomvideo, searchvideo, getwallpaper, gettextstatus, getadsapp,
 * setvideoviewdownload, setvideoreport), GET /<node>.json from data.json's "firebase" part,
 * and GET /media/<file> from the media folder. Test source only; JDK and org.json only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubApiServer {

    /** Videos per page when the app asks with pagination=yes. */
    public static final int PAGE_SIZE = 10;

    private static HttpServer server;
    private static JSONObject data;
    private static final List<String> requests = new ArrayList<>();

    private StubApiServer() {
    }

    /** Starts on the port of the system property stub.api.port (18765 when unset). */
    public static int start() {
        return start(Integer.parseInt(System.getProperty("stub.api.port", "18765")));
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) with data.json loaded, and
     * returns the port it listens on. When it already runs, returns the running one's port.
     */
    public static synchronized int start(int port) {
        if (server != null) {
            return port();
        }
        try {
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub API server cannot start on port " + port, e);
        }
        server.createContext("/", StubApiServer::handle);
        server.start();
        return port();
    }

    public static void stop() {
        HttpServer running;
        synchronized (StubApiServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0); // outside the lock: it waits for the thread that runs the handlers
        }
    }

    /** Reloads data.json (counts and reports back to the file's) and clears the request log. */
    public static synchronized void reset() {
        load();
        requests.clear();
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The app's base URL, e.g. http://127.0.0.1:18765/ */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The users token of data.json's Firebase part. */
    public static synchronized String token() {
        ensureLoaded();
        try {
            return data.getJSONObject("firebase").getJSONObject("users").getString("token");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized int userView(String videoId) {
        return num(findVideo(videoId), "user_view");
    }

    public static synchronized int userDownload(String videoId) {
        return num(findVideo(videoId), "user_download");
    }

    /** Copies of the reports kept since the last load, oldest first. */
    public static synchronized List<JSONObject> reports() {
        ensureLoaded();
        List<JSONObject> copy = new ArrayList<>();
        try {
            JSONArray reports = data.getJSONArray("reports");
            for (int i = 0; i < reports.length(); i++) {
                copy.add(new JSONObject(reports.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** Request paths received since the last start/reset, in order, e.g. "/getvideo". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- data ----

    private static Path dir() {
        return Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
    }

    private static void load() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dir().resolve("data.json")), StandardCharsets.UTF_8));
            if (!data.has("reports")) {
                data.put("reports", new JSONArray());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + dir().resolve("data.json"), e);
        }
    }

    private static void ensureLoaded() {
        if (data == null) {
            load();
        }
    }

    /** The held video of that id; IllegalArgumentException when there is none. */
    private static JSONObject findVideo(String videoId) {
        ensureLoaded();
        JSONArray videos = data.optJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.optJSONObject(i);
            if (str(v, "video_id").equals(videoId)) {
                return v;
            }
        }
        throw new IllegalArgumentException("no video " + videoId);
    }

    // Android's org.json throws a checked JSONException; lambdas and the read API use these.
    private static String str(JSONObject o, String key) {
        try {
            return o.getString(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int num(JSONObject o, String key) {
        try {
            return o.getInt(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entries of a data.json list whose category_name is the asked one. */
    private static List<JSONObject> inCategory(String list, String category) {
        JSONArray all = data.optJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (str(o, "category_name").equalsIgnoreCase(category)) {
                out.add(o);
            }
        }
        return out;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (StubApiServer.class) {
                requests.add(path);
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
            } else if ("GET".equals(ex.getRequestMethod()) && path.endsWith(".json")) {
                // Only GET is served for .json paths in this stub. A POST, PUT, PATCH or DELETE on
                // a node gets 404 instead of writing as Firebase's REST API does, and query
                // options such as shallow or orderBy are ignored.
                String node;
                synchronized (StubApiServer.class) {
                    node = firebaseNode(path.substring(1, path.length() - ".json".length()));
                }
                send(ex, 200, "application/json; charset=utf-8", node.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod()) && path.lastIndexOf('/') == 0) {
                Map<String, String> form = parseForm(ex);
                JSONObject answer;
                synchronized (StubApiServer.class) {
                    answer = endpoint(path.substring(1), form);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Firebase REST form: the node at that path as JSON, "null" when there is none. */
    private static String firebaseNode(String nodePath) {
        Object node = data.opt("firebase");
        for (String key : nodePath.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node == null ? "null" : node instanceof String ? JSONObject.quote((String) node) : node.toString();
    }

    /** The JSON answer of one endpoint, or null for a name that is none. */
    private static JSONObject endpoint(String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "getvideo": case "getrandomvideo": case "searchvideo": case "getwallpaper":
            case "gettextstatus": case "getadsapp": case "setvideoviewdownload": case "setvideoreport":
                break;
            default:
                return null;
        }
        if (!token().equals(form.get("secure_token_key"))) {
            return status("0", "invalid token");
        }
        String category = form.getOrDefault("category_name", "");
        JSONArray out = new JSONArray();
        switch (name) {
            case "getvideo":
            case "getrandomvideo":
            case "searchvideo": {
                List<JSONObject> videos = inCategory("videos", category);
                if (name.equals("searchvideo")) {
                    String text = form.getOrDefault("search_name", "").toLowerCase(Locale.ROOT);
                    videos.removeIf(v -> !str(v, "video_disp_name").toLowerCase(Locale.ROOT).contains(text));
                }
                Comparator<JSONObject> newest = Comparator.comparing((JSONObject v) -> str(v, "added")).reversed();
                if ("1".equals(form.get("most_download"))) {
                    videos.sort(Comparator.comparingInt((JSONObject v) -> num(v, "user_download")).reversed().thenComparing(newest));
                } else {
                    videos.sort(newest);
                }
                if ("yes".equals(form.get("pagination"))) {
                    int from = (Integer.parseInt(form.getOrDefault("page_no", "1")) - 1) * PAGE_SIZE;
                    videos = from >= videos.size() || from < 0 ? Collections.emptyList()
                            : videos.subList(from, Math.min(from + PAGE_SIZE, videos.size()));
                }
                for (JSONObject v : videos) {
                    out.put(videoAnswer(v));
                }
                break;
            }
            case "getwallpaper":
                for (JSONObject w : inCategory("wallpapers", category)) {
                    out.put(new JSONObject().put("image", mediaUrl(w.getString("image"))));
                }
                break;
            case "gettextstatus":
                for (JSONObject t : inCategory("texts", category)) {
                    out.put(new JSONObject().put("text_message", t.getString("text_message")));
                }
                break;
            case "getadsapp": {
                JSONArray apps = data.getJSONArray("apps");
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject a = apps.getJSONObject(i);
                    if (a.getString("application_id").equals(form.get("application_id"))) {
                        out.put(new JSONObject().put("name", a.getString("name"))
                                .put("store_link", a.getString("store_link"))
                                .put("icon", mediaUrl(a.getString("icon"))));
                    }
                }
                break;
            }
            case "setvideoviewdownload": {
                String field = "view".equals(form.get("action_status")) ? "user_view"
                        : "download".equals(form.get("action_status")) ? "user_download" : null;
                JSONObject video;
                try {
                    video = findVideo(form.get("video_id"));
                } catch (IllegalArgumentException e) {
                    return status("0", "video not found");
                }
                if (field == null) {
                    return status("0", "unknown action_status");
                }
                video.put(field, video.getInt(field) + 1);
                out.put(videoAnswer(video));
                break;
            }
            case "setvideoreport": {
                try {
                    findVideo(form.get("video_id"));
                } catch (IllegalArgumentException e) {
                    return status("0", "video not found");
                }
                JSONObject report = new JSONObject();
                for (String key : new String[]{"video_id", "video_report", "report_description", "video_report_cat"}) {
                    report.put(key, form.getOrDefault(key, ""));
                }
                data.getJSONArray("reports").put(report);
                out.put(new JSONObject(report.toString()));
                break;
            }
        }
        return status("1", "success").put("data", out);
    }

    private static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    /** The fields the video lists read, counts as text like the other fields. */
    private static JSONObject videoAnswer(JSONObject v) throws JSONException {
        return new JSONObject()
                .put("video_id", v.getString("video_id"))
                .put("video_disp_name", v.getString("video_disp_name"))
                .put("video_thumbnail", mediaUrl(v.getString("video_thumbnail")))
                .put("video_name", mediaUrl(v.getString("video_name")))
                .put("user_view", String.valueOf(v.getInt("user_view")))
                .put("user_download", String.valueOf(v.getInt("user_download")));
    }

    /** The app uses media fields as full URLs: a bare file name becomes this server's /media/ URL. */
    private static String mediaUrl(String name) {
        return name.startsWith("http://") || name.startsWith("https://") ? name : baseUrl() + "media/" + name;
    }

    private static void serveMedia(HttpExchange ex, String name) throws IOException {
        Path media = dir().resolve("media").toAbsolutePath().normalize();
        Path file = media.resolve(URLDecoder.decode(name, "UTF-8")).normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            body = buf.toString("UTF-8");
        }
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
