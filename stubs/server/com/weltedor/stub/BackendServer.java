package com.weltedor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replaces the app's backend (the real service behind the api_url string resource): an HTTP server
 * on 127.0.0.1:8090 that keeps users, profiles, push tokens and crash reports in memory and answers
 * every call of data.network.ApiService, plus the social and support pages and the profiles'
 * pictures (a plain square in a colour worked out from the pid, at the "photo" URL of each profile).
 * <p>
 * Calls come as form POSTs (GET queries work too); the path is the last part of the call's URL. A
 * user is found by userId and uhash, else by identifierForVendor; only /user creates one. The hash
 * param is not checked. Licence and purchase calls always refuse, and the licence expiry is always 0.
 * When a profile was online is known only from addOnline calls made by a test or a try.
 * <p>
 * Data files, read from stubs/server under the working directory (the project's root): agreement.md
 * (first line "version: N", then the markdown text), filterlist.json and products.json.
 */
public final class BackendServer {

    public static final int PORT = 8090;

    /** A followed profile as the server keeps it. */
    public static final class Profile {
        public int pid;
        public int userId;
        public String network;
        public String profileId;
        public String name;
        public boolean needPush;

        Profile copy() {
            Profile p = new Profile();
            p.pid = pid;
            p.userId = userId;
            p.network = network;
            p.profileId = profileId;
            p.name = name;
            p.needPush = needPush;
            return p;
        }
    }

    private static final class User {
        int userId;
        String uhash;
        String device;
        Map<String, String> deviceInfo = new HashMap<>();
        String pushToken;
        String packageName;
    }

    private static final class ApiException extends Exception {
        final int code;
        final String header;

        ApiException(int code, String header, String message) {
            super(message);
            this.code = code;
            this.header = header;
        }
    }

    // The JDK's HttpServer class is shared by every Robolectric sandbox of the JVM, while this class
    // is loaded once per sandbox: the running server is kept here, and a sandbox takes the port over.
    private static final String RUNNING = "com.weltedor.stub.BackendServer.running";
    private static final Path DATA = Paths.get("stubs", "server");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static BackendServer instance;

    private HttpServer server;
    private int nextUserId = 1;
    private int nextPid = 1;
    private int nextReportId = 1;
    private int lastUserId;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    private final Map<Integer, List<long[]>> sessions = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    private BackendServer() {
    }

    /** Starts the server on its first call in this JVM, then returns the same one. */
    public static synchronized BackendServer get() {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.claimPort();
        return instance;
    }

    private void claimPort() {
        Object running = System.getProperties().get(RUNNING);
        if (running == server && server != null) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        // Started from a daemon thread, so that its own thread is a daemon and the JVM can exit.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.getProperties().put(RUNNING, server);
    }

    /** Stops answering, as a server that cannot be reached, until the next get(); the state is kept. */
    public synchronized void stop() {
        server.stop(0);
        System.getProperties().remove(RUNNING);
        server = null;
    }

    /** Forgets every user, profile, online session, request and report. */
    public synchronized void reset() {
        users.clear();
        profiles.clear();
        sessions.clear();
        requests.clear();
        reports.clear();
        lastUserId = 0;
    }

    /** The id of the user created last, 0 when none was. */
    public synchronized int lastUserId() {
        return lastUserId;
    }

    /** Adds a profile to a user; network is "telegram", "whatsapp" or "vk". Returns its pid. */
    public synchronized int addProfile(int userId, String network, String profileId, String name) {
        Profile p = new Profile();
        p.pid = nextPid++;
        p.userId = userId;
        p.network = network;
        p.profileId = profileId;
        p.name = name;
        profiles.put(p.pid, p);
        return p.pid;
    }

    /** Records that a profile was online from begin to end (Unix seconds; end 0: still online). */
    public synchronized void addOnline(int pid, long beginSeconds, long endSeconds) {
        sessions.computeIfAbsent(pid, k -> new ArrayList<>()).add(new long[]{beginSeconds, endSeconds});
    }

    /** A copy of the profile, null when there is none with this pid. */
    public synchronized Profile profile(int pid) {
        Profile p = profiles.get(pid);
        return p == null ? null : p.copy();
    }

    /** Copies of the user's profiles, by pid. */
    public synchronized List<Profile> profiles(int userId) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values()) {
            if (p.userId == userId) {
                list.add(p.copy());
            }
        }
        return list;
    }

    /** The params of every request received on a path ("profiles" or "/profiles"), in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        return new ArrayList<>(requests.getOrDefault(name, new ArrayList<>()));
    }

    /** The texts (data1) of the crash reports received, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String html = null;
        byte[] image = null;
        JsonObject json;
        synchronized (this) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            if (path.equals("social") || path.equals("support")) {
                html = page(path);
                json = null;
            } else if (path.equals("photo")) {
                image = photo(params.get("pid"));
                json = null;
            } else {
                try {
                    json = answer(path, params);
                } catch (ApiException e) {
                    json = new JsonObject();
                    json.addProperty("status", "error");
                    json.addProperty("errorCode", e.code);
                    json.addProperty("errorHeader", e.header);
                    json.addProperty("errorMsg", e.getMessage());
                }
            }
        }
        if (image != null) {
            send(exchange, 200, "image/png", image);
        } else if (html != null) {
            send(exchange, 200, "text/html; charset=utf-8", html);
        } else if (json == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found: /" + path);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json));
        }
    }

    /** The JSON answer of a call, null for an unknown path. */
    private JsonObject answer(String path, Map<String, String> params) throws ApiException, IOException {
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        switch (path) {
            case "user": {
                User user = findUser(params);
                if (user == null) {
                    user = new User();
                    user.userId = nextUserId++;
                    user.uhash = UUID.randomUUID().toString().replace("-", "");
                    user.device = params.get("identifierForVendor");
                    users.put(user.userId, user);
                    lastUserId = user.userId;
                }
                for (String key : new String[]{"name", "systemName", "systemVersion", "version",
                        "buildType", "firstCountry", "firstLang"}) {
                    if (params.containsKey(key)) {
                        user.deviceInfo.put(key, params.get(key));
                    }
                }
                out.addProperty("userId", user.userId);
                out.addProperty("uhash", user.uhash);
                out.add("license", license());
                return out;
            }
            case "profiles": {
                User user = requireUser(params);
                long now = System.currentTimeMillis() / 1000;
                JsonArray list = new JsonArray();
                for (Profile p : profiles.values()) {
                    if (p.userId != user.userId) {
                        continue;
                    }
                    boolean online = false;
                    long lastOnline = 0;
                    for (long[] s : sessions.getOrDefault(p.pid, new ArrayList<>())) {
                        online |= s[1] == 0;
                        lastOnline = Math.max(lastOnline, s[1]);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("pid", p.pid);
                    item.addProperty("needPush", p.needPush ? 1 : 0);
                    item.addProperty("network", p.network);
                    item.addProperty("profileId", p.profileId);
                    item.addProperty("name", p.name);
                    item.addProperty("photo", "http://127.0.0.1:" + PORT + "/photo?pid=" + p.pid);
                    item.addProperty("online", online ? 1 : 0);
                    item.addProperty("lastOnline", online ? now : lastOnline);
                    if (online) {
                        JsonObject color = new JsonObject();
                        color.addProperty("alpha", "255");
                        color.addProperty("red", "76");
                        color.addProperty("green", "175");
                        color.addProperty("blue", "80");
                        item.add("onlineStatusColor", color);
                    } else {
                        item.add("onlineStatusColor", JsonNull.INSTANCE);
                    }
                    list.add(item);
                }
                out.add("response", list);
                return out;
            }
            case "addTelegram":
            case "addVk":
            case "addWhatsApp": {
                User user = requireUser(params);
                String profileId = params.getOrDefault("profileId", "").trim();
                if (profileId.isEmpty()) {
                    throw new ApiException(1000, "No profile", "Enter the number or the id of the profile.");
                }
                if (!"1".equals(params.get("acceptedAgreement"))) {
                    throw new ApiException(1000, "Agreement", "Accept the licence agreement first.");
                }
                String network = path.equals("addTelegram") ? "telegram" : path.equals("addVk") ? "vk" : "whatsapp";
                out.addProperty("pid", addProfile(user.userId, network, profileId, profileId));
                return out;
            }
            case "setNickname": {
                Profile p = requireProfile(params);
                String nickname = params.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty()) {
                    throw new ApiException(1000, "No name", "Enter a name for the profile.");
                }
                p.name = nickname;
                return out;
            }
            case "deleteProfile": {
                Profile p = requireProfile(params);
                profiles.remove(p.pid);
                sessions.remove(p.pid);
                return out;
            }
            case "pushSwitch": {
                Profile p = requireProfile(params);
                String needPush = params.get("needPush");
                if (!"0".equals(needPush) && !"1".equals(needPush)) {
                    throw new ApiException(1000, "Bad request", "needPush must be 0 or 1.");
                }
                p.needPush = needPush.equals("1");
                return out;
            }
            case "deleteAccount": {
                User user = requireUser(params);
                users.remove(user.userId);
                for (Profile p : profiles(user.userId)) {
                    profiles.remove(p.pid);
                    sessions.remove(p.pid);
                }
                return out;
            }
            case "online": {
                Profile p = requireProfile(params);
                List<long[]> list = new ArrayList<>(sessions.getOrDefault(p.pid, new ArrayList<>()));
                list.sort(Comparator.comparingLong(s -> s[0]));
                JsonArray ranges = new JsonArray();
                for (long[] s : list) {
                    JsonObject range = new JsonObject();
                    range.addProperty("begin", s[0]);
                    range.addProperty("end", s[1]);
                    ranges.add(range);
                }
                out.add("ranges", ranges);
                return out;
            }
            case "pushToken":
            case "sendPush": {
                // A token may come before the device has a user; it is then kept in the log only.
                User user = findUser(params);
                if (user != null) {
                    user.pushToken = params.getOrDefault("pushToken", user.pushToken);
                    user.packageName = params.getOrDefault("packageName", user.packageName);
                }
                return out;
            }
            case "report": {
                reports.add(params.getOrDefault("data1", ""));
                out.addProperty("id", String.valueOf(nextReportId++));
                return out;
            }
            case "agreement": {
                String text = read("agreement.md");
                int lineEnd = text.indexOf('\n');
                out.addProperty("agreementVersion", text.substring(0, lineEnd).replace("version:", "").trim());
                out.addProperty("agreement", text.substring(lineEnd + 1).trim());
                return out;
            }
            case "filterList":
                return merge(out, "filterlist.json");
            case "androidProducts":
                out.add("license", license());
                return merge(out, "products.json");
            case "purchaseAccess":
            case "purchase":
            case "paymentAndroid":
            case "restoreAndroidPayment":
                throw new ApiException(1102, "Purchases unavailable",
                        "Subscriptions cannot be bought or restored on this server.");
            default:
                return null;
        }
    }

    private User findUser(Map<String, String> params) {
        try {
            User user = users.get(Integer.parseInt(params.getOrDefault("userId", "")));
            if (user != null && user.uhash.equals(params.get("uhash"))) {
                return user;
            }
        } catch (NumberFormatException ignored) {
            // no usable userId: try the device
        }
        String device = params.get("identifierForVendor");
        for (User user : users.values()) {
            if (device != null && device.equals(user.device)) {
                return user;
            }
        }
        return null;
    }

    private User requireUser(Map<String, String> params) throws ApiException {
        User user = findUser(params);
        if (user == null) {
            throw new ApiException(1000, "Unknown user", "This device has no account on the server.");
        }
        return user;
    }

    private Profile requireProfile(Map<String, String> params) throws ApiException {
        User user = requireUser(params);
        Profile p = null;
        try {
            p = profiles.get(Integer.parseInt(params.getOrDefault("pid", "")));
        } catch (NumberFormatException ignored) {
            // not a pid
        }
        if (p == null || p.userId != user.userId) {
            throw new ApiException(1000, "Unknown profile", "There is no such profile in your list.");
        }
        return p;
    }

    private static JsonObject license() {
        JsonObject license = new JsonObject();
        license.addProperty("licenseExpires", 0);
        return license;
    }

    private static JsonObject merge(JsonObject out, String file) throws IOException {
        JsonObject data = GSON.fromJson(read(file), JsonObject.class);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }

    private static String page(String path) {
        String title = path.equals("social") ? "Weltedor in social networks" : "Weltedor support";
        String text = path.equals("social")
                ? "News about the app are posted in the app's own channels."
                : "Describe your problem and send it with the crash report screen of the app.";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** The picture of a profile that exists, else null. */
    private byte[] photo(String pid) throws IOException {
        Profile p = null;
        try {
            p = profiles.get(Integer.parseInt(pid));
        } catch (NumberFormatException ignored) {
            // not a pid
        }
        if (p == null) {
            return null;
        }
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(p.pid * 0.618034f % 1f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
