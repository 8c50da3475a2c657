// Stand-in for the app's three servers: its backend (media-portal.example/apps/), the NITV ad server
// (ads.example) and the catalog (tvcatalog.example). One local HTTP server, reached through the JVM's
// proxy setting, answers each by the request's Host header from the data in stubs/data.json; the ad
// server's https requests reach it through TlsTunnel, the JVM's https proxy.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long MAX_SKEW = 300000L;
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static JsonObject data;
    /** subscriber id -> its newest session key; device key -> subscriber id */
    private static final Map<String, String> newestSession = new HashMap<String, String>();
    private static final Map<String, String> deviceOwner = new HashMap<String, String>();
    private static final List<String> resetRequests = new ArrayList<String>();
    private static final List<String> pushTokens = new ArrayList<String>();

    /** Starts (or restarts with fresh state) on an ephemeral loopback port, sets the proxy, returns the port. */
    public static synchronized int start() {
        stop();
        // Unlike a real backend, all accounts, sessions and device keys live in memory, loaded
        // from stubs/data.json; each start() reloads the file and clears them, so registrations
        // and saved names or communities last only until the next start.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8)) {
            synchronized (LOCK) {
                data = GSON.fromJson(in, JsonObject.class);
                newestSession.clear();
                deviceOwner.clear();
                resetRequests.clear();
                pushTokens.clear();
            }
            InetAddress loopback = InetAddress.getLoopbackAddress();
            final HttpServer s = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread inherits daemon status from the thread that starts the server
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            int port = s.getAddress().getPort();
            // Unlike real servers at their own hosts, every http request of this JVM goes to this
            // one loopback server through the proxy properties, and https goes there through the
            // port TlsTunnel returns; handle tells the servers apart only by the Host header.
            System.setProperty("http.proxyHost", loopback.getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", loopback.getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(TlsTunnel.start(port)));
            return port;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        TlsTunnel.stop();
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            // Any path ending in .png, on any host, gets a generated 64 by 64 single-colour image
            // with status 200 instead of a stored picture, so no such path is ever missing.
            if (path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else {
                JsonElement reply;
                synchronized (LOCK) {
                    reply = route(host + path, p);
                }
                code = reply == null ? 404 : 200;
                body = reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonElement route(String where, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (where) {
            case "media-portal.example/apps/v2/timestamp.jsp":
                return obj("timestamp", now, "adset", adset());
            case "media-portal.example/apps/v2/validateuser.jsp":
                return validate(p, true);
            case "media-portal.example/apps/v2/validatefreeuser.jsp":
                return validate(p, false);
            case "media-portal.example/apps/v2/autologin_free_user.jsp": {
                JsonObject a = find("accounts", "subscriber_id", p.get("u"));
                if (a == null || !str(p, "s").equals(newestSession.get(str(a, "subscriber_id")))
                        || expired(a) || !active(a)) {
                    return obj("validate", false, "info", "Please log in again");
                }
                return login(a);
            }
            case "media-portal.example/apps/v2/save_free_user.jsp":
                return saveFreeUser(p);
            case "media-portal.example/apps/v2/forgot_password.jsp":
            case "media-portal.example/apps/v2/forgot_free_password.jsp": {
                JsonObject a = find("accounts", "email", p.get("email"));
                if (a == null || premium(a) != where.endsWith("/forgot_password.jsp")) {
                    return obj("success", false, "message", "No account uses this e-mail");
                }
                resetRequests.add(str(a, "email"));
                return obj("success", true, "message", "Reset request " + resetRequests.size() + " sent to " + str(a, "email"));
            }
            case "media-portal.example/apps/v2/list_live_channels.jsp":
                return channelList(p, true);
            case "media-portal.example/apps/v2/list_free_channels.jsp":
                return channelList(p, false);
            case "media-portal.example/apps/list_movies.jsp": {
                JsonObject a = find("accounts", "subscriber_id", deviceOwner.get(str(p, "key")));
                if (a == null || !premium(a) || expired(a) || !active(a)) {
                    return obj("success", false, "info", "Please log in with an active premium account");
                }
                return movieList(true);
            }
            case "media-portal.example/apps/list_free_movies.jsp":
                return movieList(false);
            case "media-portal.example/apps/v2/link_movie.jsp":
                return link("movies", p.get("chid"), p.get("userid"), str(p, "uid"),
                        signed(p, now, str(p, "uid"), str(p, "chid")));
            case "media-portal.example/apps/v2/link_live_channel.jsp": {
                String dev = str(p, "uid");
                return link("channels", p.get("chid"), p.get("userid"), dev, signed(p, now, dev, str(p, "chid")));
            }
            case "media-portal.example/apps/link_live_channel.jsp":
                return link("channels", p.get("channel_id"), p.get("userid"), str(p, "key"),
                        Math.abs(toLong(p.get("t")) - now) <= MAX_SKEW);
            case "media-portal.example/apps/v2/update_info.jsp": {
                String latest = str(data, "latest_version");
                if (compareVersions(str(p, "version"), latest) < 0) {
                    return obj("update_required", true, "update_message",
                            "Version " + latest + " is available. Please update the app.");
                }
                return obj("update_required", false);
            }
            case "media-portal.example/apps/v2/firebase_token.jsp":
                if (str(p, "token").isEmpty()) {
                    return obj("success", false, "message", "No token given", "debug", "");
                }
                pushTokens.add(p.get("token"));
                return obj("success", true, "message", "Token saved", "debug", pushTokens.size() + " token(s) recorded");
            case "media-portal.example/apps/v2/list_communities.jsp":
                return data.get("communities");
            case "media-portal.example/apps/v2/save_community.jsp":
                return saveCommunity(find("accounts", "username", p.get("user")), p);
            case "media-portal.example/apps/v2/save_free_community.jsp":
                return saveCommunity(find("accounts", "subscriber_id", p.get("subscriberId")), p);
            case "media-portal.example/apps/v2/check_login.jsp": {
                String sub = str(p, "userid");
                if (find("accounts", "subscriber_id", sub) == null || !sub.equals(deviceOwner.get(str(p, "uid")))) {
                    return obj("success", false, "multiple_login", false, "message", "Unknown subscriber or device");
                }
                return obj("success", true, "multiple_login", !str(p, "session").equals(newestSession.get(sub)));
            }
            case "media-portal.example/apps/v2/save_fullname.jsp": {
                JsonObject a = find("accounts", "subscriber_id", p.get("subscriber_id"));
                if (a == null || str(p, "first_name").isEmpty() || str(p, "last_name").isEmpty()) {
                    return obj("success", false, "message", "Please enter your first and last name");
                }
                a.addProperty("fullname", p.get("first_name") + " " + p.get("last_name"));
                return obj("success", true);
            }
            case "ads.example/adserve/api/app/v1/adunitstatus": {
                JsonObject unit = find("ad_units", "auid", p.get("auid"));
                return obj("status", unit != null && unit.get("status").getAsBoolean(),
                        "delayTime", unit == null ? 0 : unit.get("delayTime").getAsInt());
            }
            case "ads.example/adserve/api/app/v1/ad": {
                JsonObject unit = find("ad_units", "auid", p.get("auid"));
                if (unit == null || !unit.get("status").getAsBoolean()) {
                    return obj("status", false);
                }
                return obj("url", "https://ads.example/adserve/api/app/v1/click?auid=" + str(unit, "auid"),
                        "ad", str(unit, "image"));
            }
            case "ads.example/adserve/api/app/v1/click": {
                JsonObject unit = find("ad_units", "auid", p.get("auid"));
                return unit == null ? null : obj("action", str(unit, "action"));
            }
            case "tvcatalog.example/json/categories.jsp": {
                JsonObject catalog = data.getAsJsonObject("catalog");
                JsonElement sections = catalog.get(str(p, "type"));
                return obj("sections", sections == null ? new JsonArray() : sections);
            }
            default:
                return null;
        }
    }

    /** v2/validateuser.jsp and v2/validatefreeuser.jsp: a password login (attempt 0) or a stored-hash one (attempt 1). */
    private static JsonObject validate(Map<String, String> p, boolean premiumEndpoint) {
        JsonObject a = find("accounts", premiumEndpoint ? "username" : "email", p.get("user"));
        boolean ok = a != null && premium(a) == premiumEndpoint;
        if (ok && "1".equals(p.get("attempt"))) {
            ok = hash(a).equals(p.get(premiumEndpoint ? "h" : "hash"));
        } else if (ok) {
            ok = !str(a, "password").isEmpty() && str(a, "password").equals(p.get("pass"));
        }
        if (!ok) {
            return obj("validate", false, "expired", false, "info", "Invalid username or password");
        }
        if (expired(a)) {
            return obj("validate", false, "expired", true,
                    "info", "Your subscription expired on " + str(a, "expiry") + ". Please renew it to keep watching.");
        }
        return login(a);
    }

    /** Issues a new session and device key (the newest session wins) and answers the account's details. */
    private static JsonObject login(JsonObject a) {
        String sub = str(a, "subscriber_id");
        // Session and device keys are random UUIDs kept only in the maps above, so restarting this
        // server ends every login.
        String session = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString();
        newestSession.put(sub, session);
        deviceOwner.put(key, sub);
        JsonElement info;
        if (active(a)) {
            JsonArray rows = new JsonArray();
            rows.add(obj("key", "Name", "value", str(a, "fullname")));
            if (premium(a)) {
                rows.add(obj("key", "Username", "value", str(a, "username")));
            }
            rows.add(obj("key", "Email", "value", str(a, "email")));
            if (premium(a)) {
                rows.add(obj("key", "Valid until", "value", str(a, "expiry")));
            }
            rows.add(obj("key", "Community", "value", str(a, "community")));
            info = rows;
        } else {
            info = GSON.toJsonTree("Your account is not active. Please contact support.");
        }
        return obj("validate", true, "expired", false, "user_status", active(a) ? 1 : 0,
                "fullname", str(a, "fullname"), "username", str(a, "username"), "email", str(a, "email"),
                "subscriber_id", sub, "key", key, "session_id", session,
                "multiple_login_check", str(data, "multiple_login_check"), "info", info, "hash", hash(a),
                "community", str(a, "community"), "timestamp", System.currentTimeMillis());
    }

    /** v2/save_free_user.jsp: registration form (source=form) or Facebook sign-in (source=facebook). */
    private static JsonObject saveFreeUser(Map<String, String> p) {
        boolean facebook = "facebook".equals(p.get("source"));
        JsonObject a = find("accounts", "email", p.get("email"));
        if (a != null && facebook) {
            return login(a);
        }
        if (a != null) {
            return obj("success", false, "message", "This e-mail is already registered");
        }
        if (str(p, "email").isEmpty() || str(p, "first_name").isEmpty() || str(p, "last_name").isEmpty()
                || (!facebook && str(p, "password").isEmpty())) {
            return obj("success", false, "message", "Please fill in all the fields");
        }
        long id = 0;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            id = Math.max(id, toLong(str(e.getAsJsonObject(), "subscriber_id")));
        }
        a = obj("subscriber_id", String.valueOf(id + 1), "type", "free", "username", p.get("email"),
                "password", facebook ? "" : p.get("password"), "email", p.get("email"),
                "fullname", p.get("first_name") + " " + p.get("last_name"), "community", "", "active", true);
        data.getAsJsonArray("accounts").add(a);
        return facebook ? login(a) : obj("success", true, "message", "Registration successful. You can now log in.");
    }

    /** v2/save_community.jsp and v2/save_free_community.jsp (answers are objects of strings). */
    private static JsonObject saveCommunity(JsonObject a, Map<String, String> p) {
        if (a == null || !str(a, "subscriber_id").equals(deviceOwner.get(str(p, "device")))) {
            return obj("success", "false", "message", "Please log in again");
        }
        if (!data.getAsJsonArray("communities").contains(GSON.toJsonTree(str(p, "community")))) {
            return obj("success", "false", "message", "No such community");
        }
        a.addProperty("community", p.get("community"));
        return obj("success", "true", "message", "Community saved");
    }

    /** The channel rows; the premium list needs a premium login, the free list holds free channels only. */
    private static JsonObject channelList(Map<String, String> p, boolean premiumList) {
        long now = System.currentTimeMillis();
        if (p.containsKey("userid")) {
            String sub = p.get("userid");
            JsonObject a = find("accounts", "subscriber_id", sub);
            if (!signed(p, now, str(p, "uid"))) {
                return obj("validate", false, "info", "The request could not be verified");
            }
            if (a == null || !sub.equals(deviceOwner.get(str(p, "uid")))) {
                return obj("success", true, "reason", "Your session has ended. Please log in again.");
            }
            String refusal = expired(a) ? "Your subscription has expired" : !active(a) ? "Your account is not active"
                    : premiumList && !premium(a) ? "Live channels need a premium subscription" : null;
            if (refusal != null) {
                return obj("validate", false, "info", refusal);
            }
        } else if (premiumList || !signed(p, now)) {
            return obj("validate", false, "info", "The request could not be verified");
        }
        JsonArray names = new JsonArray();
        JsonArray order = new JsonArray();
        JsonObject lists = new JsonObject();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            String prefix = str(c.getAsJsonObject(), "prefix");
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                if (prefix.equals(str(ch, "category")) && (premiumList || !premium(ch))) {
                    rows.add(obj("id", ch.get("id").getAsInt(), "title", str(ch, "title"), "logo", str(ch, "logo"), "lang", prefix));
                }
            }
            if (rows.size() > 0) {
                names.add(c.getAsJsonObject().get("name"));
                order.add(new JsonPrimitive(prefix));
                lists.add(prefix, rows);
            }
        }
        return obj("validate", true, "prefix_name", names, "prefix_order", order, "channel_list", lists);
    }

    private static JsonObject movieList(boolean all) {
        JsonArray subCats = new JsonArray();
        JsonObject content = new JsonObject();
        for (JsonElement c : data.getAsJsonArray("movie_categories")) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("movies")) {
                JsonObject m = e.getAsJsonObject();
                if (c.getAsString().equals(str(m, "category")) && (all || !premium(m))) {
                    rows.add(obj("id", m.get("id").getAsInt(), "title", str(m, "title"), "logo", str(m, "logo"),
                            "description", str(m, "description"), "sub_category_name", c.getAsString()));
                }
            }
            if (rows.size() > 0) {
                subCats.add(c);
                content.add(c.getAsString(), rows);
            }
        }
        return obj("sub_cat", subCats, "content", content);
    }

    /** A channel's or movie's link for an account; the reply carries both players' keys. */
    private static JsonObject link(String kind, String id, String userid, String dev, boolean verified) {
        // free users' ids come as "14+<id>", the "+" decoding to a space
        String sub = userid == null ? "" : userid.replaceFirst("^14[ +]", "");
        JsonObject a = find("accounts", "subscriber_id", sub);
        JsonObject item = find(kind, "id", id);
        String refusal = !verified ? "The request could not be verified"
                : a == null || !sub.equals(deviceOwner.get(dev)) ? "Please log in again"
                : expired(a) ? "Your subscription has expired"
                : !active(a) ? "Your account is not active"
                : item == null ? "This title is not available"
                : premium(item) && !premium(a) ? "This needs a premium subscription" : null;
        if (refusal != null) {
            return obj("success", false, "validate", false, "expired", a != null && expired(a), "info", refusal);
        }
        String url = str(item, "stream") + "?u=" + sub;
        return obj("success", true, "validate", true, "expired", false, "link", url, "url", url);
    }

    /** The timestamp reply's ad set: the data's, with NITV's statuses from its ad units. */
    private static JsonObject adset() {
        JsonObject adset = GSON.fromJson(data.get("adset"), JsonObject.class);
        JsonObject nitv = adset.getAsJsonObject("nitv");
        for (String unit : new String[] {"android_banner", "android_interestial"}) {
            JsonObject u = find("ad_units", "auid", str(nitv, unit));
            nitv.addProperty(unit + "_status", u != null && u.get("status").getAsBoolean());
        }
        return adset;
    }

    /** Util's signature: ts within MAX_SKEW of now and sig = hex sha-256 of "v1|...|vn|ts". */
    private static boolean signed(Map<String, String> p, long now, String... values) {
        String ts = str(p, "ts");
        List<String> parts = new ArrayList<String>();
        for (String v : values) {
            parts.add(v);
        }
        parts.add(ts);
        return Math.abs(toLong(ts) - now) <= MAX_SKEW && sha256(String.join("|", parts)).equals(p.get("sig"));
    }

    private static JsonObject find(String array, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean premium(JsonObject o) {
        JsonElement flag = o.get("premium");
        return flag != null ? flag.getAsBoolean() : "premium".equals(str(o, "type"));
    }

    private static boolean expired(JsonObject a) {
        return !str(a, "expiry").isEmpty() && LocalDate.parse(str(a, "expiry")).isBefore(LocalDate.now());
    }

    private static boolean active(JsonObject a) {
        return a.get("active").getAsBoolean();
    }

    private static String hash(JsonObject a) {
        return sha256(str(a, "subscriber_id") + "|" + str(a, "password"));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = toLong(i < x.length ? x[i] : "0") - toLong(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A small solid-colour PNG, its colour taken from the file name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Masking with 0x7f7f7f leaves each colour byte between 0x00 and 0x7f, and OR with
        // 0x404040 lifts it to between 0x40 and 0x7f; the same path always gives the same colour.
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
