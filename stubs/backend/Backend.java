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
 * shows. Times: created_at and system-message times are Unix seconds as strings, chat message
 * times are milliseconds.
 *
 * File store: the OSS Android SDK addresses an IP endpoint path-style (PUT /bucket/key); a host
 * name that is a bucket followed by a dot (virtual-host style) is accepted too. A GET of a bare
 * key (BASE_IMG + "/uploads/...", OSS_PUB_IMG?url=key) finds the object in any bucket. The SDK's
 * Authorization header is not checked.
 *
 * Test hooks (plain Java methods, no HTTP route): lastCode and markPaid.
 */
public final class Backend {
    private static final Logger LOG = Logger.getLogger("backend");
    private final MockWebServer server = new MockWebServer();
    final Store store = new Store();
    final Chat chat = new Chat(this);
    private final Api api = new Api(this);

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
        String host = String.valueOf(rq.getHeader("Host")).replaceAll(":\\d+$", "");
        synchronized (store) {
            String object = objectKey(host, path);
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
            return api.serve(r);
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
    private String objectKey(String host, String path) {
        String p = decode(path.substring(1));
        for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("buckets")) {
            String bucket = e.getAsString();
            if (host.startsWith(bucket + ".")) return bucket + "/" + p;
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
            case "PUT": {
                byte[] body = rq.getBody().readByteArray();
                store.objects.put(object, body);
                String type = rq.getHeader("Content-Type");
                store.types.put(object, type == null ? "application/octet-stream" : type);
                LOG.info("stored " + object + " (" + body.length + " bytes)");
                return new MockResponse().setHeader("ETag", etag(body)).setHeader("x-oss-request-id", id);
            }
            case "DELETE":
                store.objects.remove(object);
                return new MockResponse().setResponseCode(204).setHeader("x-oss-request-id", id);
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
                if (rq.getMethod().equals("HEAD")) return r.setHeader("Content-Length", body.length);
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

    /**
     * Test hook: the account (a person's mobile or a company's user name) sends an API path with
     * its parameters as the app would (e.g. "order/create", as ORDER_CREATE); returns the reply's
     * result as text, and throws with the reply's msg when it is refused.
     */
    public String request(String account, String path, String... params) {
        synchronized (store) {
            Req r = new Req();
            r.method = "POST";
            r.path = path;
            r.user = store.findUser("mobile", account) != null ? store.findUser("mobile", account) : store.findUser("username", account);
            for (int k = 0; k + 1 < params.length; k += 2) r.params.put(params[k], params[k + 1]);
            JsonObject o = com.google.gson.JsonParser.parseString(api.serve(r).getBody().readUtf8()).getAsJsonObject();
            if (!Store.s(o, "code").equals("200")) throw new IllegalStateException(Store.s(o, "msg"));
            return Store.s(o, "result");
        }
    }
}
