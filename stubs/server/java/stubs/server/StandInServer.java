// Stand-in for the servers the app names (news API, utilities API, ads, livestream channel and posts, uploads): a small working HTTP server on this machine, answering from stubs/server/data.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {
    public static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final JsonObject news;
    private final JsonObject util;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, JsonObject> lives = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> adViews = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    private StandInServer(int port, Path dataDir) throws IOException {
        news = read(dataDir.resolve("news.json"));
        util = read(dataDir.resolve("util.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port (0: a free one), with the data files of stubs/server/data. */
    public static StandInServer start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        return new StandInServer(port, dir);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's config names as api_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The utilities' host, in place of https://api.host.example/. */
    public String utilHost() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public List<JsonObject> devices() {
        return devices;
    }

    /** The ad events sent to advertise/view (event_type, id and the ad request's params). */
    public List<Map<String, String>> adViews() {
        return adViews;
    }

    /** The categories the server answers with; a test changes them as the server's editors would (an event starts or ends). */
    public JsonArray categories() {
        return news.getAsJsonArray("categories");
    }

    /** The livestreams created through user/channel. */
    public java.util.Collection<JsonObject> lives() {
        return lives.values();
    }

    public void stop() {
        http.stop(0);
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        Map<String, byte[]> upload = new LinkedHashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, upload);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        Object out;
        int code = 200;
        try {
            if (path.startsWith("/api/")) {
                String api = path.substring(5);
                if (!api.equals("config") && !api.startsWith("replay") && !api.startsWith("advertise/") && !api.equals("user/channel") && !signed(ex, params)) {
                    out = envelope(401, "Chữ ký không hợp lệ", null);
                } else {
                    out = api(api, params, upload);
                }
            } else if (path.startsWith("/AppUtil/")) {
                out = utility(path.substring(9), params);
            } else if (path.startsWith("/files/")) {
                out = postsApi(path.substring(7), params, upload);
            } else if (path.equals("/youtube/watch")) {
                // a YouTube watch page as the players read it: a v starting with "live" is live now (isLiveNow, hlsManifestUrl),
                // others are on demand (formats with plain urls keyed by itag)
                String v = params.getOrDefault("v", "");
                String m = "https://media.example/youtube/" + v + "/";
                String data = v.startsWith("live") ? "\"liveBroadcastDetails\":{\"isLiveNow\":true},\"streamingData\":{\"hlsManifestUrl\":\"" + m + "index.m3u8\"}"
                        : "\"streamingData\":{\"formats\":[{\"itag\":18,\"url\":\"" + m + "360.mp4\"},{\"itag\":22,\"url\":\"" + m + "720.mp4\"}],"
                        + "\"adaptiveFormats\":[{\"itag\":136,\"url\":\"" + m + "720v.mp4\"},{\"itag\":140,\"url\":\"" + m + "a.m4a\"}]}";
                // The page holds only this one script, with the title set to the id and every
                // media URL under media.example, whereas a real YouTube watch page wraps the
                // player response in much more markup and gives the video's own title.
                send(ex, 200, ("<script>var ytInitialPlayerResponse = {\"videoDetails\":{\"videoId\":\"" + v + "\",\"title\":\"" + v
                        + "\",\"isLive\":" + v.startsWith("live") + "}," + data + "};</script>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            } else if (path.startsWith("/storage/")) {
                byte[] data = files.get(path.substring(9));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            } else {
                out = null;
            }
        } catch (RuntimeException e) {
            code = 500;
            out = envelope(500, String.valueOf(e.getMessage()), null);
        }
        if (Boolean.getBoolean("standin.log")) System.out.println("stand-in: " + ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + code);
        if (out == null) {
            send(ex, 404, "{\"status\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(ex, code, new Gson().toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, content);
                    params.put(name, fileName);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Time and Secret-Key = md5(Time + secret_key + app_id), the signature every API request carries. */
    private boolean signed(HttpExchange ex, Map<String, String> params) {
        JsonObject config = news.getAsJsonObject("config");
        String time = ex.getRequestHeaders().getFirst("Time");
        String key = ex.getRequestHeaders().getFirst("Secret-Key");
        if (time == null || key == null) return false;
        String appId = config.get("app_id").getAsString();
        return key.equalsIgnoreCase(md5(time + config.get("secret_key").getAsString() + appId))
                && appId.equals(params.get("app_id"));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject envelope(int status, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        return envelope(200, "Thành công", result);
    }

    private static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String fold(String s) {
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "");
    }

    // ---- the news API ----

    private Object api(String api, Map<String, String> p, Map<String, byte[]> upload) {
        switch (api) {
            case "config": {
                JsonObject config = news.getAsJsonObject("config").deepCopy();
                config.addProperty("api_url", baseUrl());
                return config;
            }
            case "home/menu":
                return ok(news.get("menu"));
            case "home/main":
                return ok(home());
            case "category": {
                // the native screens (native=1) read result.data[]; CategoryActivity, which sends no native, reads result[]
                JsonArray categories = categories(p.getOrDefault("type", ""), intParam(p, "id", 0));
                return ok(p.containsKey("native") ? object("data", categories) : categories);
            }
            case "article/index":
                return ok(object("data", page(byCategory(intParam(p, "category_id", 0)), p.get("update_at"))));
            case "article/search":
                return ok(object("data", search(p.getOrDefault("keyword", ""), intParam(p, "page", 1))));
            case "article/view":
                return view(p);
            case "article/schedule":
                return schedule(intParam(p, "group_id", 0), intParam(p, "channel_id", 0), p.get("dateplay"));
            case "replay": {
                JsonObject r = object("errCode", 1, "errMsg", "", "url", news.getAsJsonObject("replay").get("url").getAsString() + "?item=" + p.get("item_id"));
                return r;
            }
            case "article/share":
                return ok(null);
            case "comment":
                return comments(p.getOrDefault("article_id", ""));
            case "comment/add":
                return addComment(p);
            case "user/login":
                return login(p.getOrDefault("email", ""), p.getOrDefault("password", ""));
            case "user/facebook":
                return social("fb_" + p.getOrDefault("id", ""), p.getOrDefault("email", ""), p.get("access_token"));
            case "user/social":
                return social("gg_" + md5(p.getOrDefault("access_token", "")).substring(0, 10), "", p.get("access_token"));
            case "user/register":
                return register(p);
            case "public/registerdevice": {
                JsonObject device = object("id", p.containsKey("id") && !p.get("id").isEmpty() ? p.get("id") : String.valueOf(nextId.incrementAndGet()),
                        "device_id", p.get("device_id"), "os", p.get("os"), "name", p.get("name"));
                devices.removeIf(d -> str(d, "id").equals(str(device, "id")));
                devices.add(device);
                return ok(object("id", str(device, "id")));
            }
            case "user/channel":
                return channel(p, upload);
            case "advertise/index": {
                // an ad's target fields that are set must match the request's (type, category_id, video_id)
                JsonArray ads = new JsonArray();
                for (JsonElement e : news.getAsJsonArray("ads")) {
                    JsonObject target = e.getAsJsonObject().getAsJsonObject("target");
                    if (target.keySet().stream().allMatch(k -> str(target, k).isEmpty() || str(target, k).equals(p.get(k)))) ads.add(e);
                }
                return object("errCode", 200, "errMsg", "", "result", ads);
            }
            case "advertise/view":
                adViews.add(new LinkedHashMap<>(p));
                return object("errCode", 200, "errMsg", "");
            default:
                return null;
        }
    }

    private JsonArray all() {
        return news.getAsJsonArray("news");
    }

    private JsonObject newsById(String id) {
        for (JsonElement e : all()) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject home() {
        JsonArray slide = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement s : news.getAsJsonObject("home").getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            JsonArray items;
            if (str(section, "type").equals("horizontal_live")) {
                items = news.getAsJsonArray("auctions");
            } else {
                items = new JsonArray();
                for (JsonElement n : byCategory(section.get("category_id").getAsInt())) {
                    if (items.size() < 6) items.add(n);
                }
            }
            data.add(object("title", str(section, "title"), "type", str(section, "type"), "items", items));
        }
        for (JsonElement id : news.getAsJsonObject("home").getAsJsonArray("slide")) slide.add(newsById(id.getAsString()));
        return object("dataSlide", slide, "data", data);
    }

    private JsonArray categories(String type, int id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : news.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (id != 0 ? c.get("id").getAsInt() == id : str(c, "group").equals(type)) out.add(c);
        }
        return out;
    }

    /** The news of a category (0: all), newest first. */
    private List<JsonObject> byCategory(int categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all()) {
            JsonObject n = e.getAsJsonObject();
            boolean inCategory = categoryId == 0 || n.getAsJsonObject("category").get("id").getAsInt() == categoryId;
            if (inCategory) out.add(n);
        }
        out.sort((a, b) -> Long.compare(b.get("update_at").getAsLong(), a.get("update_at").getAsLong()));
        return out;
    }

    /** The next page: the items older than update_at, PAGE_SIZE at most. */
    private static JsonArray page(List<JsonObject> items, String updateAt) {
        long before = Long.MAX_VALUE;
        if (updateAt != null && !updateAt.isEmpty()) {
            try {
                before = Long.parseLong(updateAt.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject n : items) {
            if (n.get("update_at").getAsLong() < before && out.size() < PAGE_SIZE) out.add(n);
        }
        return out;
    }

    private JsonArray search(String keyword, int page) {
        String k = fold(keyword.trim());
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject n : byCategory(0)) {
            if (!k.isEmpty() && (fold(str(n, "title")).contains(k) || fold(str(n, "sapo")).contains(k))) hits.add(n);
        }
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < hits.size() && out.size() < PAGE_SIZE; i++) out.add(hits.get(i));
        return out;
    }

    private Object view(Map<String, String> p) {
        JsonObject n = newsById(p.getOrDefault("id", ""));
        if (n == null) return envelope(404, "Không tìm thấy bài viết", null);
        List<JsonObject> same = byCategory(n.getAsJsonObject("category").get("id").getAsInt());
        same.remove(n);
        if ("2".equals(p.get("style"))) {
            List<JsonObject> feed = new ArrayList<>();
            if (p.get("update_at") == null || p.get("update_at").isEmpty()) feed.add(n);
            for (JsonElement e : page(same, p.get("update_at"))) feed.add(e.getAsJsonObject());
            JsonArray data = new JsonArray();
            feed.forEach(data::add);
            return ok(object("data", data));
        }
        JsonArray relate = new JsonArray();
        for (JsonObject r : same) if (relate.size() < 5) relate.add(r);
        return ok(object("data", n, "relate", relate));
    }

    /** The day's programme of a channel: its live stream from the group's streams by channel id, the data's template laid on
     *  the asked date; the hour now is live, earlier ones replay. */
    private Object schedule(int groupId, int channelId, String date) {
        JsonObject live = null;
        for (JsonElement e : news.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() == groupId && c.has("live")) live = c.getAsJsonObject("live").getAsJsonObject(String.valueOf(channelId));
        }
        if (live == null) return envelope(404, "Không có kênh", null);
        LocalDate day;
        try {
            day = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
        } catch (java.time.format.DateTimeParseException e) {
            return envelope(400, "Ngày không hợp lệ", null);
        }
        LocalDate today = LocalDate.now();
        int hourNow = LocalTime.now().getHour();
        JsonArray items = new JsonArray();
        int n = 0;
        for (JsonElement e : news.getAsJsonObject("schedule").getAsJsonArray("programs")) {
            JsonObject t = e.getAsJsonObject();
            int hour = t.get("hour").getAsInt();
            boolean past = day.isBefore(today) || (day.equals(today) && hour < hourNow);
            boolean isLive = day.equals(today) && hour == hourNow;
            String itemId = channelId + "-" + day + "-" + hour;
            long start = day.atTime(hour, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            items.add(object("item_id", itemId, "sync", start, "code", "P" + (++n), "frame", String.format("%02d:00", hour),
                    "program", str(t, "program"), "description", str(t, "description"), "live", isLive, "playback", past,
                    "api_url", past ? baseUrl() + "replay?item_id=" + itemId : "", "live_url", isLive ? str(live, "live_url") : ""));
        }
        return ok(object("live", live, "schedule", items));
    }

    // ---- users and comments ----

    private JsonArray users() {
        return news.getAsJsonArray("users");
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        return v;
    }

    private JsonObject issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("access_token", token);
        tokens.put(token, u);
        return ok(userView(u));
    }

    private Object login(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) return envelope(400, "Vui lòng nhập email và mật khẩu", null);
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "email").equalsIgnoreCase(email)) {
                if (!str(u, "password").equals(password)) return envelope(401, "Mật khẩu không đúng", null);
                return issueToken(u);
            }
        }
        return envelope(404, "Tài khoản không tồn tại", null);
    }

    private Object social(String socialId, String email, String token) {
        if (token == null || token.isEmpty()) return envelope(400, "Thiếu access_token", null);
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "fb_id").equals(socialId)) return issueToken(u);
        }
        JsonObject u = object("id", nextId.incrementAndGet(), "email", email.isEmpty() ? socialId + "@social.example" : email,
                "fullname", socialId, "fb_id", socialId, "avatar", "", "is_live", false, "role", 1, "max_stream_quality", "480P");
        users().add(u);
        return issueToken(u);
    }

    private Object register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (email.isEmpty() || p.getOrDefault("fullname", "").trim().isEmpty()) return envelope(400, "Vui lòng nhập đủ thông tin", null);
        if (!password.equals(p.get("confirm_password"))) return envelope(400, "Mật khẩu nhập lại không khớp", null);
        for (JsonElement e : users()) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) return envelope(409, "Email đã được đăng ký", null);
        }
        users().add(object("id", nextId.incrementAndGet(), "email", email, "password", password, "fullname", p.get("fullname").trim(),
                "avatar", "", "is_live", false, "role", 1, "max_stream_quality", "480P"));
        return envelope(200, "Đăng ký thành công", null);
    }

    private JsonObject userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private Object comments(String articleId) {
        JsonArray top = new JsonArray();
        int total = 0;
        for (JsonElement e : news.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "article_id").equals(articleId)) continue;
            total++;
            if (!str(c, "parent_id").isEmpty()) continue;
            JsonArray replies = new JsonArray();
            for (JsonElement r : news.getAsJsonArray("comments")) {
                if (str(r.getAsJsonObject(), "parent_id").equals(str(c, "id"))) replies.add(r);
            }
            JsonObject copy = c.deepCopy();
            copy.addProperty("subdata", replies.toString());
            top.add(copy);
        }
        return ok(object("total_comment", total, "data", top));
    }

    private Object addComment(Map<String, String> p) {
        JsonObject user = userOf(p.get("access_token"));
        if (user == null) return envelope(401, "Vui lòng đăng nhập", null);
        String message = p.getOrDefault("message", "").trim();
        if (message.isEmpty()) return envelope(400, "Nội dung trống", null);
        JsonObject c = object("id", String.valueOf(nextId.incrementAndGet()), "article_id", p.get("article_id"), "parent_id", p.getOrDefault("parent_id", ""),
                "message", message, "created_at", String.valueOf(System.currentTimeMillis() / 1000), "timeago", "Vừa xong",
                "user", object("id", str(user, "id"), "fullname", str(user, "fullname"), "avatar", str(user, "avatar")));
        news.getAsJsonArray("comments").add(c);
        return ok(c);
    }

    // ---- livestream: channel and posts, in the livestream's own envelope {errCode, errMsg, result} ----

    private static JsonObject live(int errCode, String errMsg, JsonElement result) {
        return object("errCode", errCode, "errMsg", errMsg, "result", result);
    }

    /** Creates the user's livestream, or renames the one whose id is given; stores its thumbnail. */
    private Object channel(Map<String, String> p, Map<String, byte[]> upload) {
        JsonObject user = userOf(p.get("access_token"));
        if (user == null) return live(401, "Vui lòng đăng nhập", null);
        if (!str(news.getAsJsonObject("config"), "app_id").equals(p.get("app_id"))) return live(403, "Ứng dụng không hợp lệ", null);
        JsonObject stream = lives.get(p.getOrDefault("id", ""));
        if (stream == null || !str(stream, "owner").equals(str(user, "id"))) {
            int id = nextId.incrementAndGet();
            stream = object("id", id, "owner", str(user, "id"), "in_link", "rtmp://127.0.0.1/live/" + md5(id + str(user, "id")).substring(0, 12));
            lives.put(String.valueOf(id), stream);
        }
        stream.addProperty("name", p.getOrDefault("name", ""));
        if (upload.containsKey("image")) files.put("live-" + str(stream, "id"), upload.get("image"));
        return live(200, "Thành công", withoutOwner(stream));
    }

    private static JsonObject withoutOwner(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("owner");
        return v;
    }

    /** The user's posts: create from a multipart upload (file and thumbnail stored), index newest first paged by update_at, delete by id. */
    private Object postsApi(String api, Map<String, String> p, Map<String, byte[]> upload) {
        JsonObject user = userOf(p.get("access_token"));
        if (user == null) return live(401, "Vui lòng đăng nhập", null);
        String owner = str(user, "id");
        switch (api) {
            case "api/v5/post/create": {
                byte[] file = upload.get("file_link");
                if (file == null) return live(400, "Thiếu tệp", null);
                String id = String.valueOf(nextId.incrementAndGet());
                String storage = "http://127.0.0.1:" + port() + "/storage/";
                files.put(id, file);
                if (upload.containsKey("image")) files.put(id + "-image", upload.get("image"));
                JsonObject content = JsonParser.parseString(p.getOrDefault("content", "{}")).getAsJsonObject();
                long last = posts.isEmpty() ? 0 : posts.get(posts.size() - 1).get("created_at").getAsLong();
                JsonObject post = object("id", id, "owner", owner, "type", "audio".equals(p.get("content_type")) ? 2 : 1, "name", p.getOrDefault("name", ""),
                        "file_link", storage + id, "created_at", Math.max(System.currentTimeMillis() / 1000, last + 1),
                        "duration", content.has("duration") ? content.get("duration").getAsLong() : 0, "size", file.length,
                        "image", upload.containsKey("image") ? storage + id + "-image" : "");
                posts.add(post);
                return live(200, "Thành công", withoutOwner(post));
            }
            case "api/v5/post/index": {
                long before = Long.MAX_VALUE;
                try {
                    before = Long.parseLong(p.getOrDefault("update_at", ""));
                } catch (NumberFormatException ignored) {
                }
                JsonArray out = new JsonArray();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    JsonObject post = posts.get(i);
                    if (str(post, "owner").equals(owner) && post.get("created_at").getAsLong() < before && out.size() < PAGE_SIZE) out.add(withoutOwner(post));
                }
                return live(200, "Thành công", out);
            }
            case "api/v5/post/delete":
                return posts.removeIf(post -> str(post, "owner").equals(owner) && str(post, "id").equals(p.get("id")))
                        ? live(200, "Đã xóa", null) : live(404, "Không tìm thấy", null);
            default:
                return null;
        }
    }

    // ---- the utilities API ----

    private Object utility(String api, Map<String, String> p) {
        switch (api) {
            case "menu.php": {
                JsonElement w = util.getAsJsonObject("weather").get(p.getOrDefault("location", p.getOrDefault("key", "")));
                return w == null ? envelope(404, "Không có dữ liệu thời tiết", null) : ok(menu(w));
            }
            case "Weather/location.php": {
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonElement> e : util.getAsJsonObject("weather").entrySet()) {
                    JsonObject g = e.getValue().getAsJsonObject().getAsJsonObject("generalInfo");
                    out.add(object("key", e.getKey(), "name", str(g, "name"), "notAccent", fold(str(g, "name")),
                            "icon", str(g, "icon"), "description", str(g, "description"), "temperature", str(g, "temperature")));
                }
                return ok(out);
            }
            case "Weather/locationDetail.php": {
                JsonElement w = util.getAsJsonObject("weather").get(p.getOrDefault("key", ""));
                return w == null ? envelope(404, "Không có dữ liệu thời tiết", null) : ok(w);
            }
            case "Currency/":
                return ok(util.get("currency"));
            case "Currency/calculator.php":
                return ok(calculator(p.get("source")));
            case "Gold/":
                return ok(util.get("gold"));
            case "Covid/":
                return ok(util.get("covid"));
            case "Car/":
                return ok(util.get("car"));
            case "Bike/":
                return ok(util.get("bike"));
            default:
                return null;
        }
    }

    /** The converter's rates: those of the asked source (the first by default), in VND per unit, VND itself at 1. */
    private JsonObject calculator(String source) {
        JsonArray sources = util.getAsJsonArray("currency");
        JsonObject chosen = sources.get(0).getAsJsonObject();
        for (JsonElement e : sources) if (str(e.getAsJsonObject(), "type").equals(source)) chosen = e.getAsJsonObject();
        JsonArray data = new JsonArray();
        data.add(object("name", "Việt Nam Đồng", "code", "VND", "icon", "", "rate", 1.0f));
        for (JsonElement e : chosen.getAsJsonArray("data")) {
            JsonObject c = e.getAsJsonObject();
            data.add(object("name", str(c, "name"), "code", str(c, "code"), "icon", str(c, "icon"), "rate", c.get("rate").getAsFloat()));
        }
        return object("source", str(chosen, "name"), "updateTime", str(chosen, "updateTime"), "data", data);
    }

    /** The menu cards, each with its preview built from the same data the detail endpoints serve, the weather card's that of the asked location. */
    private JsonArray menu(JsonElement w) {
        JsonArray out = new JsonArray();
        int id = 0;
        for (JsonElement e : util.getAsJsonArray("menu")) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            String type = str(card, "contentType");
            JsonElement data;
            switch (type) {
                case "weather": data = w; break;
                case "covid": data = util.getAsJsonObject("covid").get("general"); break;
                case "gold_price": data = util.getAsJsonArray("gold").get(0); break;
                case "exchangerate": data = util.getAsJsonArray("currency").get(0); break;
                case "car_price": data = util.getAsJsonArray("car").get(0); break;
                case "bike_price": data = util.getAsJsonArray("bike").get(0); break;
                default: data = null;
            }
            card.addProperty("id", ++id);
            card.addProperty("data", data == null ? "" : data.toString());
            out.add(card);
        }
        return out;
    }
}
