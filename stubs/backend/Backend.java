// Stand-in for the app's own server: HTTP endpoints, chat websocket and file store on one loopback port.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The stand-in backend. One MockWebServer serves the API (NetInfo's paths under baseUrl()), the
 * chat websocket (websocketUrl()) and the file store the OSS SDK uploads to (ossEndpoint()).
 *
 * Replies use the app's envelope {"code":"200","result":...,"msg":...}: "200" success, "400"
 * logged out (unknown or missing Authorization token), anything else an error whose msg the app
 * shows. Times: created_at is Unix seconds as a string, chat message and system-message times
 * are milliseconds.
 *
 * File store: the OSS Android SDK addresses an IP endpoint path-style (PUT /bucket/key). A GET of a bare
 * key (BASE_IMG + "/uploads/...", OSS_PUB_IMG?url=key) finds the object in any bucket. The SDK's
 * Authorization header is not checked.
 *
 * Test hooks (plain Java methods, no HTTP route): lastCode, markPaid and the ones at the end of the class.
 */
public final class Backend {
    private static final Logger LOG = Logger.getLogger("backend");
    private final MockWebServer server = new MockWebServer();
    final Store store = new Store();
    final Chat chat = new Chat(this);
    private final Api api = new Api(this);
    /** Replies that replyOnce set for the next request of a path. */
    private final Map<String, MockResponse> once = new HashMap<>();

    private Backend() {
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        Backend b = new Backend();
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return b.handle(request);
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "failed: " + request.getPath(), e);
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        try {
            b.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public String websocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    public String ossEndpoint() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() {
        chat.closeAll();
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS or e-mail code sent to the address, or null. */
    public String lastCode(String mobileOrEmail) {
        synchronized (store) {
            return store.codes.get(mobileOrEmail);
        }
    }

    /** Marks an unpaid order as paid by the payment service, as the wallet's notice would. */
    public void markPaid(String orderSn) {
        synchronized (store) {
            JsonObject o = store.orders.get(orderSn);
            if (o == null) throw new IllegalArgumentException("no order " + orderSn);
            api.paid(o);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("base_url " + b.baseUrl());
        System.out.println("websocket_url " + b.websocketUrl());
        System.out.println("oss_endpoint " + b.ossEndpoint());
        System.out.println("-Dwanchang.base_url=" + b.baseUrl() + " -Dwanchang.websocket_url=" + b.websocketUrl()
                + " -Dwanchang.oss_endpoint=" + b.ossEndpoint());
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    /** One request: its path without query, merged parameters, uploaded files and the caller. */
    static final class Req {
        String method;
        String path;
        String token;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject user;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private MockResponse handle(RecordedRequest rq) {
        String target = rq.getPath();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.equals("/ws") || "websocket".equalsIgnoreCase(rq.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(chat.listener());
        }
        synchronized (store) {
            String object = objectKey(path);
            if (object != null) return files(rq, object);
            Req r = new Req();
            r.method = rq.getMethod();
            r.path = decode(path.substring(1));
            r.token = rq.getHeader("Authorization");
            if (q >= 0) form(target.substring(q + 1), r.params);
            byte[] body = rq.getBody().readByteArray();
            String type = String.valueOf(rq.getHeader("Content-Type")).toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/")) multipart(body, type, r);
            else if (body.length > 0 && !type.contains("json")) form(new String(body, StandardCharsets.UTF_8), r.params);
            r.user = store.userOfToken(r.token);
            MockResponse set = once.remove(r.path);
            return set != null ? set : api.serve(r);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void multipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name.group(1), bytes);
            else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static MockResponse reply(String code, JsonElement result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("result", result == null ? new JsonPrimitive("") : result);
        o.addProperty("msg", msg);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    static MockResponse html(int status, String title, String content) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><div class=\"content\">" + content + "</div></body></html>";
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/html; charset=utf-8").setBody(page);
    }

    // ---- the file store ----

    /** "bucket/key" when the request is for the file store, else null. */
    private String objectKey(String path) {
        String p = decode(path.substring(1));
        for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("buckets")) {
            String bucket = e.getAsString();
            if (p.startsWith(bucket + "/")) return p;
        }
        return null;
    }

    /** Finds an object by its key in whichever bucket holds it (used for relative links). */
    byte[] objectByKey(String key) {
        for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("buckets")) {
            byte[] b = store.objects.get(e.getAsString() + "/" + key);
            if (b != null) return b;
        }
        return null;
    }

    String typeOf(String key) {
        for (Map.Entry<String, String> e : store.types.entrySet()) if (e.getKey().endsWith("/" + key)) return e.getValue();
        return "application/octet-stream";
    }

    private MockResponse files(RecordedRequest rq, String object) {
        String id = Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
        switch (rq.getMethod()) {
            // A Content-MD5 header is not compared with the body here, whereas OSS refuses the
            // upload with InvalidDigest when the two differ.
            case "PUT": {
                byte[] body = rq.getBody().readByteArray();
                store.objects.put(object, body);
                String type = rq.getHeader("Content-Type");
                store.types.put(object, type == null ? "application/octet-stream" : type);
                LOG.info("stored " + object + " (" + body.length + " bytes)");
                return new MockResponse().setHeader("ETag", etag(body)).setHeader("x-oss-request-id", id);
            }
            // Every method other than PUT is answered as a read of the whole object. A DELETE
            // returns the object and leaves it stored, and a Range header is ignored. OSS instead
            // removes the object on DELETE and answers a satisfiable Range with 206 and only the
            // requested bytes.
            default: {
                byte[] body = store.objects.get(object);
                if (body == null) {
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist."
                            + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>";
                    return new MockResponse().setResponseCode(404).setHeader("Content-Type", "application/xml")
                            .setHeader("x-oss-request-id", id).setBody(xml);
                }
                MockResponse r = new MockResponse().setHeader("ETag", etag(body)).setHeader("x-oss-request-id", id)
                        .setHeader("Content-Type", store.types.get(object));
                return r.setBody(new okio.Buffer().write(body));
            }
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder b = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(body)) b.append(String.format("%02X", x));
            return b.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- test hooks (plain methods, no HTTP route); an account is a person's mobile or a user name ----

    private JsonObject user(String login) {
        return store.findUser("mobile", login) != null ? store.findUser("mobile", login) : store.findUser("username", login);
    }

    /** The person or the company (of a main or child account) a VIP level or quota belongs to. */
    private JsonObject holder(String login) {
        JsonObject u = user(login);
        return store.companyOf(u) != null ? store.companyOf(u) : u;
    }

    /** Test hook: gives the person or company a VIP level ("0": none) for a year from now. */
    public void setVip(String login, String level) {
        synchronized (store) {
            holder(login).addProperty("vip", level);
            holder(login).addProperty("vip_expired", String.valueOf(Store.now() + 365 * 86400L));
        }
    }

    /** Test hook: sets a quota: a person's "quantity", a company's consult/file/meet/train_number (-1 unlimited). */
    public void setQuota(String login, String key, int n) {
        synchronized (store) {
            holder(login).addProperty(key, String.valueOf(n));
        }
    }

    /** Test hook: a copy of the account with this user name, its company under "_co"; null when none. */
    public JsonObject account(String username) {
        synchronized (store) {
            JsonObject u = store.findUser("username", username);
            if (u == null) return null;
            JsonObject o = u.deepCopy();
            if (store.companyOf(u) != null) o.add("_co", store.companyOf(u).deepCopy());
            return o;
        }
    }

    /** Test hook: forgets every login token, as when they expire: a call with one is answered 400. */
    public void expireTokens() {
        synchronized (store) {
            store.tokens.clear();
        }
    }

    /** Test hook: the stored file that the company registered as username names as its licence (pic_up), or null. */
    public byte[] licenceOf(String username) {
        synchronized (store) {
            JsonObject u = store.findUser("username", username);
            return u == null ? null : objectByKey(Store.s(store.companyOf(u), "pic_up"));
        }
    }

    /** Test hook: a person account as registration (PUB_REG) makes it; returns its id. */
    public String addPerson(String mobile, String password) {
        synchronized (store) {
            JsonObject u = store.newUser("person");
            u.addProperty("mobile", mobile);
            u.addProperty("_password", password);
            return Store.s(u, "id");
        }
    }

    /** Test hook: the person loses the mobile, as an account made by a third-party sign-in has none. */
    public void dropMobile(String mobile) {
        synchronized (store) {
            store.findUser("mobile", mobile).addProperty("mobile", "");
        }
    }

    /** Test hook: adds a child account to the company of the main account companyUser. */
    public void addChild(String companyUser, String username, String password) {
        synchronized (store) {
            JsonObject u = store.newUser("child");
            u.addProperty("username", username);
            u.addProperty("nickname", username);
            u.addProperty("_password", password);
            u.addProperty("_company", Store.s(store.findUser("username", companyUser), "id"));
        }
    }

    /** Test hook: the server publishes a newer version of the app, which PUB_VERSION then names. */
    public void addVersion(int code, String version) {
        synchronized (store) {
            JsonObject v = store.seed.getAsJsonObject("version").deepCopy();
            v.addProperty("code", code);
            v.addProperty("version", version);
            v.addProperty("content", "版本 " + version);
            store.seed.add("version", v);
        }
    }

    /** Test hook: the feedback the server holds (USER_FEEDBACK), as JSON. */
    public String feedback() {
        synchronized (store) {
            return store.gson.toJson(store.feedback);
        }
    }

    /** Test hook: whether the user's chat socket is open and signed in. */
    public boolean online(String uid) {
        synchronized (store) {
            return chat.online(uid);
        }
    }

    /** Test hook: customer service writes a text to the user (chat sn ""), as its agent does from the service desk. */
    public void csSays(String uid, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("type", 1);
        m.addProperty("to", uid);
        m.addProperty("content", text);
        synchronized (store) {
            chat.message(Store.s(store.seed.getAsJsonObject("cs"), "id"), m);
        }
    }

    /**
     * Test hook: the account makes an API request (POST path with params) as from another device
     * of its own, e.g. ORDER_CREATE; returns the reply's result as text.
     */
    public String request(String account, String path, String... params) {
        synchronized (store) {
            Req r = new Req();
            r.method = "POST";
            r.path = path;
            r.user = user(account);
            for (int k = 0; k + 1 < params.length; k += 2) r.params.put(params[k], params[k + 1]);
            JsonElement result = com.google.gson.JsonParser.parseString(api.serve(r).getBody().readUtf8()).getAsJsonObject().get("result");
            return result.isJsonPrimitive() ? result.getAsString() : result.toString();
        }
    }

    /** Test hook: the order's lawyer sends a chat message (types 1-6) as the lawyer's app would. */
    public void lawyerSends(String orderSn, int type, String content, String attribute) {
        synchronized (store) {
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.addProperty("sn", orderSn);
            m.addProperty("content", content);
            m.addProperty("attribute", attribute);
            chat.message(Store.s(store.orders.get(orderSn), "id"), m);
        }
    }

    /** Test hook: the next request for path (e.g. "services/list/6") gets this result (JSON), or HTTP 500 when it is null. */
    public void replyOnce(String path, String result) {
        synchronized (store) {
            once.put(path, result == null ? new MockResponse().setResponseCode(500)
                    : reply("200", com.google.gson.JsonParser.parseString(result), "success"));
        }
    }

    /** Test hook: the order as ORDER_VIEW hands it out (JSON), or null. */
    public String order(String orderSn) {
        synchronized (store) {
            return store.orders.containsKey(orderSn) ? Store.pub(store.orders.get(orderSn)).toString() : null;
        }
    }
}
