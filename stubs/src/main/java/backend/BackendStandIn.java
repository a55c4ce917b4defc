// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every call of
// SFTransportInterface (and serves /img/ placeholders) from stubs/backend-seed.json, held in memory
// and changed by the calls. Secure calls resolve the user from the X-Login-Key header.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.text.StringEscapeUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    private static final Path DIR = Paths.get("stubs");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> RECORDED = new CopyOnWriteArrayList<>();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, String> KINDS = Map.of("event", "events", "advertisement", "ads", "fancam", "fancams",
            "fanpoll", "fanpolls", "offer", "offers", "award", "rewards", "prize", "rewards");
    private static final Map<String, JsonObject> KEYS = new HashMap<>();
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static HttpServer server;
    private static int port;
    private static JsonObject seed;

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    private record Req(Map<String, String> params, byte[] body, String contentType, String key, JsonObject user) {
        String get(String name) {
            return params.getOrDefault(name, "");
        }
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static {
        ROUTES.put("POST /user/login", r -> login(r.get("username"), r.get("password")));
        ROUTES.put("GET /networks/search", r -> searchNetworks(r.get("q").toLowerCase()));
        ROUTES.put("GET /old/fancam/art", r -> art(r.get("nid")));
        secure("GET /user/check_login", r -> data(payload(r.user, r.key)));
        secure("GET /user/profile", r -> profile(r.user));
        secure("POST /user/edit", r -> edit(r));
        secure("POST /user/image", r -> upload(r));
        secure("GET /users/search", r -> searchUsers(r.get("q").toLowerCase()));
        secure("POST /network/switch", r -> switchNetwork(r));
        secure("POST /push/register", r -> record(r, "registerPush", "token"));
        secure("GET /home", r -> home(r.user));
        secure("GET /notifications", r -> feed(r.user, arr(r.user, "notifications"), null));
        secure("GET /notifications/unread", r -> data(arr(r.user, "notifications").asList().stream()
                .filter(n -> !n.getAsJsonObject().get("read").getAsBoolean()).count()));
        secure("POST /notifications/read", r -> readNotification(r.user, r.get("id")));
        secure("GET /beacons", r -> o("data", list(r.user, "beacons")));
        secure("POST /beacons/message", r -> record(r, "trackBeaconMessage", "beacon", "message"));
        secure("POST /beacons/exit", r -> record(r, "trackBeaconExit", "beacon", "region", "event"));
        secure("POST /heart", r -> heart(r.user, r.get("hkey") + "|" + r.get("hvalue")));
        secure("POST /flag", r -> record(r, "flag", "hkey", "hvalue"));
        secure("GET /events", r -> module(r.user, "events", null));
        secure("GET /rewards", r -> module(r.user, "rewards", "reward"));
        secure("POST /rewards/redeem", r -> redeem(r.user, r.get("cid")));
        secure("GET /leaders", r -> withMeta(module(r.user, "leaders", null), "captains", content(r.user, "captains")));
        secure("GET /offers", r -> module(r.user, "offers", "offer"));
        secure("GET /social", r -> module(r.user, "social", null));
        secure("GET /fanpolls", r -> withMeta(module(r.user, "fanpolls", "fanpoll"), "ads", first(list(r.user, "ads"))));
        secure("POST /fanpolls/vote", r -> vote(r.user, r.get("pid"), r.get("aid")));
        secure("GET /fancams", r -> module(r.user, "fancams", "fancam"));
        secure("GET /rosters", r -> module(r.user, "rosters", null));
        secure("GET /lists", r -> module(r.user, "lists", null));
        secure("GET /pages", r -> module(r.user, "pages", null));
        secure("GET /faq", r -> module(r.user, "faq", null));
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
    }

    /** The port of the app's base_url string resource. */
    public static int configuredPort() throws IOException {
        Matcher m = Pattern.compile("name=\"base_url\">http://[^:]+:(\\d+)/").matcher(Files.readString(Paths.get("src/main/res/values/strings.xml")));
        return m.find() ? Integer.parseInt(m.group(1)) : 8089;
    }

    /** Starts the server with a fresh seed; when it already runs, only the seed is reloaded. */
    public static synchronized void start(int port) throws IOException {
        BackendStandIn.port = port;
        reset();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BackendStandIn::handle);
            server.start();
            System.out.println("[backend] stand-in on http://127.0.0.1:" + port + "/");
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized void reset() throws IOException {
        // the seed's image links name the default port; they follow the port the stand-in runs on
        seed = JsonParser.parseString(Files.readString(DIR.resolve("backend-seed.json"))
                .replace("127.0.0.1:8089/", "127.0.0.1:" + port + "/")).getAsJsonObject();
        KEYS.clear();
        UPLOADS.clear();
        RECORDED.clear();
    }

    /** What registerPush, trackBeaconMessage, trackBeaconExit and flag received, in order. */
    public static List<String> recorded() {
        return RECORDED;
    }

    private static void secure(String route, Route answer) {
        ROUTES.put(route, r -> {
            if (r.user == null) {
                throw new Fail(401, "Please log in");
            }
            return answer.answer(r);
        });
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                out = image(path.substring(5));
                type = "image/png";
            } else if (ex.getRequestMethod().equals("GET") && (path.equals("/") || path.equals("/admin"))) {
                out = page(path.equals("/")).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                }
                Route route = ROUTES.get(ex.getRequestMethod() + " " + path);
                if (route == null) {
                    throw new Fail(404, "Not found");
                }
                synchronized (BackendStandIn.class) {
                    String key = ex.getRequestHeaders().getFirst("X-Login-Key");
                    out = GSON.toJson(route.answer(new Req(p, body, contentType, key, KEYS.get(key)))).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = e instanceof Fail ? ((Fail) e).status : 500;
            out = GSON.toJson(o("message", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The plain pages the app opens in its browser: the networks held, or what was recorded (admin). */
    private static synchronized String page(boolean networks) {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(networks ? "Networks" : "Recorded calls").append("</h1><ul>");
        if (networks) {
            for (JsonElement e : arr(seed, "networks")) {
                JsonObject config = e.getAsJsonObject().getAsJsonObject("config");
                html.append("<li>").append(StringEscapeUtils.escapeHtml4(s(config, "name") + " (" + s(config, "nid") + ")")).append("</li>");
            }
        } else {
            for (String line : RECORDED) {
                html.append("<li>").append(StringEscapeUtils.escapeHtml4(line)).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static synchronized byte[] image(String name) throws IOException {
        Path file = DIR.resolve("img").resolve(name).normalize();
        if (UPLOADS.containsKey(name)) {
            return UPLOADS.get(name);
        }
        if (!file.startsWith(DIR.resolve("img")) || !Files.isRegularFile(file)) {
            throw new Fail(404, "No image " + name);
        }
        return Files.readAllBytes(file);
    }

    // JSON helpers

    private static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonArray a(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(item instanceof JsonElement ? (JsonElement) item : GSON.toJsonTree(item));
        }
        return a;
    }

    private static JsonObject data(Object item) {
        return o("data", a(item));
    }

    private static JsonObject withMeta(JsonObject feed, String name, Object value) {
        feed.getAsJsonObject("meta").add(name, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return feed;
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static JsonArray arr(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonArray first(JsonArray array) {
        return array.isEmpty() ? new JsonArray() : a(array.get(0));
    }

    private static JsonObject find(JsonArray array, String name, String value) {
        for (JsonElement e : array) {
            if (s(e.getAsJsonObject(), name).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(400, "Unknown " + name + " " + value);
    }

    // Data

    private static JsonObject network(String nid) {
        for (JsonElement e : arr(seed, "networks")) {
            if (s(e.getAsJsonObject().getAsJsonObject("config"), "nid").equals(nid)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(400, "Unknown network " + nid);
    }

    private static JsonElement content(JsonObject user, String kind) {
        JsonObject content = network(s(user, "nid")).getAsJsonObject("content");
        return content.has(kind) ? content.get(kind) : new JsonArray();
    }

    private static JsonArray list(JsonObject user, String kind) {
        return content(user, kind).getAsJsonArray();
    }

    private static JsonArray hearts(JsonObject user) {
        return user.getAsJsonArray("hearts");
    }

    private static int heartCount(String heart) {
        int count = 0;
        for (JsonElement u : arr(seed, "users")) {
            count += hearts(u.getAsJsonObject()).contains(new JsonPrimitive(heart)) ? 1 : 0;
        }
        return count;
    }

    /** A copy of the item with the user's heart state and counts, fan cam media and, once voted, poll results. */
    private static JsonObject item(JsonObject user, JsonObject stored) {
        JsonObject item = stored.deepCopy();
        if (item.has("hvalue")) {
            String heart = s(item, "hkey") + "|" + s(item, "hvalue");
            item.addProperty("heart_count", heartCount(heart));
            item.addProperty("hearted", hearts(user).contains(new JsonPrimitive(heart)) ? "1" : "0");
        }
        if (item.has("media_path")) {
            String m = s(item, "media_path");
            item.add("media", o("full", m, "prefer", m, "m", m, "s", m));
        }
        if (item.has("answers") && arr(user, "voted").contains(new JsonPrimitive(s(item, "pid")))) {
            item.add("results", results(stored));
        }
        return item;
    }

    private static JsonObject results(JsonObject poll) {
        JsonObject counts = new JsonObject();
        int total = 0;
        for (JsonElement e : arr(poll, "answers")) {
            int votes = e.getAsJsonObject().get("votes").getAsInt();
            counts.addProperty(s(e.getAsJsonObject(), "aid"), votes);
            total += votes;
        }
        return o("total", total, "counts", counts);
    }

    /** {"data":[[item, ...]],"meta":{"hearts":[hvalue, ...]}}; hkey null gives no hearts, "" all of them. */
    private static JsonObject feed(JsonObject user, JsonArray stored, String hkey) {
        JsonArray items = new JsonArray();
        stored.forEach(e -> items.add(item(user, e.getAsJsonObject())));
        JsonArray hearted = new JsonArray();
        for (JsonElement h : hkey == null ? new JsonArray() : hearts(user)) {
            if (h.getAsString().startsWith(hkey)) {
                hearted.add(h.getAsString().substring(h.getAsString().indexOf('|') + 1));
            }
        }
        return o("data", a(items), "meta", o("hearts", hearted));
    }

    private static JsonObject module(JsonObject user, String kind, String hkey) {
        return feed(user, list(user, kind), hkey == null ? null : hkey + "|");
    }

    // Calls

    private static JsonObject login(String username, String password) {
        for (JsonElement e : arr(seed, "users")) {
            JsonObject user = e.getAsJsonObject();
            if (s(user.getAsJsonObject("profile"), "username").equals(username) && s(user, "password").equals(password)) {
                String key = UUID.randomUUID().toString();
                KEYS.put(key, user);
                return data(payload(user, key));
            }
        }
        throw new Fail(401, "Wrong username or password");
    }

    private static JsonObject payload(JsonObject user, String key) {
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        JsonObject meta = new JsonObject();
        for (JsonElement e : arr(user, "userMeta")) {
            JsonElement value = e.getAsJsonObject().get("value");
            meta.addProperty(s(e.getAsJsonObject(), "name"), value.isJsonArray()
                    ? String.join(", ", value.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList()) : value.getAsString());
        }
        profile.add("meta", meta);
        JsonObject network = network(s(user, "nid"));
        return o("profile", profile, "config", o("network", o("config", network.get("config")), "dynamic", network.get("dynamic")),
                "login_key", key, "points_formatted", user.get("points_formatted"));
    }

    private static JsonObject profile(JsonObject user) {
        return data(o("profile", user.get("profile"), "userMeta", user.get("userMeta"), "follow", o("isFollowing", user.get("following")),
                "points_formatted", user.get("points_formatted"), "trophies", user.get("trophies"), "fancams", user.get("fancams")));
    }

    private static JsonObject edit(Req r) {
        JsonObject profile = r.user.getAsJsonObject("profile");
        for (String field : new String[]{"username", "name", "email", "phone", "address", "zip"}) {
            if (r.params.containsKey(field) && !(field.equals("username") && r.get(field).isEmpty())) {
                profile.addProperty(field, r.get(field));
            }
        }
        if (!r.get("data").isEmpty()) {
            JsonObject values = JsonParser.parseString(r.get("data")).getAsJsonObject();
            for (JsonElement e : arr(r.user, "userMeta")) {
                String name = s(e.getAsJsonObject(), "name");
                if (values.has(name)) {
                    e.getAsJsonObject().add("value", values.get(name));
                }
            }
        }
        return o("message", "ok");
    }

    private static JsonObject upload(Req r) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = boundary.find() ? text.indexOf("\r\n--" + boundary.group(1), start) : -1;
        if (start < 4 || end < start) {
            throw new Fail(400, "No image in the request");
        }
        String name = "upload-" + s(r.user.getAsJsonObject("profile"), "uid") + "-" + (UPLOADS.size() + 1) + ".png";
        UPLOADS.put(name, Arrays.copyOfRange(r.body, start, end));
        r.user.getAsJsonObject("profile").addProperty("profile_pic_medium", "http://127.0.0.1:" + port + "/img/" + name);
        return o("message", "ok");
    }

    private static JsonObject searchNetworks(String query) {
        JsonArray networks = new JsonArray();
        for (JsonElement e : arr(seed, "networks")) {
            JsonObject config = e.getAsJsonObject().getAsJsonObject("config");
            if ((s(config, "name") + " " + s(config, "nid")).toLowerCase().contains(query)) {
                networks.add(o("nid", config.get("nid"), "name", config.get("name"), "img", config.get("img"), "configuration", config));
            }
        }
        return data(networks);
    }

    private static JsonObject art(String nid) {
        JsonObject art = new JsonObject();
        for (JsonElement e : network(nid).getAsJsonObject("content").getAsJsonArray("art")) {
            art.add(Integer.toString(art.size() + 1), e);
        }
        return art;
    }

    private static JsonObject searchUsers(String query) {
        JsonArray found = new JsonArray();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject profile = e.getAsJsonObject().getAsJsonObject("profile");
            if ((s(profile, "username") + " " + s(profile, "name")).toLowerCase().contains(query)) {
                found.add(o("username", profile.get("username"), "profile_pic_cropped", profile.get("profile_pic_medium")));
            }
        }
        for (JsonElement e : arr(seed, "fans")) {
            if ((s(e.getAsJsonObject(), "username") + " " + s(e.getAsJsonObject(), "name")).toLowerCase().contains(query)) {
                found.add(e);
            }
        }
        return data(found);
    }

    private static JsonObject switchNetwork(Req r) {
        network(r.get("nid"));
        r.user.addProperty("nid", r.get("nid"));
        return data(payload(r.user, r.key));
    }

    private static JsonObject home(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement e : list(user, "home")) {
            String type = e.getAsJsonArray().get(0).getAsString();
            JsonObject stored = list(user, KINDS.get(type)).get(e.getAsJsonArray().get(1).getAsInt()).getAsJsonObject();
            JsonObject item = item(user, stored);
            item.addProperty("type", type);
            item.addProperty("module", type);
            item.add("action", a(o("name", "like", "position", "right"), o("name", "share", "position", "left")));
            items.add(item);
        }
        JsonObject feed = feed(user, new JsonArray(), "");
        feed.add("data", a(items));
        return feed;
    }

    private static JsonObject readNotification(JsonObject user, String id) {
        find(arr(user, "notifications"), "id", id).addProperty("read", true);
        return o("message", "ok");
    }

    private static JsonObject heart(JsonObject user, String heart) {
        boolean hearted = !hearts(user).remove(new JsonPrimitive(heart));
        if (hearted) {
            hearts(user).add(heart);
        }
        return o("data", o("hearted", hearted, "heart_count", heartCount(heart)));
    }

    private static JsonObject redeem(JsonObject user, String cid) {
        JsonObject award = find(list(user, "rewards"), "cid", cid);
        if (s(award, "used").equals("1")) {
            throw new Fail(400, "You've already redeemed this award!");
        }
        if (!s(award, "redeemable").equals("1")) {
            throw new Fail(400, "This award can't be redeemed yet.");
        }
        award.addProperty("used", "1");
        return o("data", o("message", "Redeemed " + s(award, "name") + ". Show this screen at a fan stand."));
    }

    private static JsonObject vote(JsonObject user, String pid, String aid) {
        JsonObject poll = find(list(user, "fanpolls"), "pid", pid);
        JsonObject answer = find(arr(poll, "answers"), "aid", aid);
        answer.addProperty("votes", answer.get("votes").getAsInt() + 1);
        if (!user.has("voted")) {
            user.add("voted", new JsonArray());
        }
        user.getAsJsonArray("voted").add(pid);
        return o("data", results(poll));
    }

    private static JsonObject record(Req r, String call, String... fields) {
        StringBuilder line = new StringBuilder(call);
        for (String field : fields) {
            line.append(' ').append(field).append('=').append(r.get(field));
        }
        line.append(" user=").append(s(r.user.getAsJsonObject("profile"), "username"));
        RECORDED.add(line.toString());
        System.out.println("[backend] " + line);
        return o("message", "ok");
    }
}
