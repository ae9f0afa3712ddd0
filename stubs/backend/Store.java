// Stand-in for the app's own server: the in-memory state (accounts, tokens, orders, chat, files) and the seed.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. All access goes through the Backend's lock, so nothing here is
 * synchronised on its own. Records are gson JsonObjects whose member names are the JSON field
 * names the app reads; members starting with "_" are private to the server and stripped on the
 * way out (see {@link #pub}).
 *
 * The seed (catalogue plus a demo person and company) is seed.json next to this class: read with
 * Backend.class.getResourceAsStream("seed.json"), or, when stubs/ is not on the class path, from
 * the file stubs/backend/seed.json relative to the working directory.
 */
final class Store {
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    /** uid → account: persons (_kind person), company main accounts (main) and child accounts (child). */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** main account uid → company info (CompanyInfo fields). */
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    /** token → {uid, key, iv}: key and iv are the websocket cipher handed out at login. */
    final Map<String, String[]> tokens = new HashMap<>();
    /** mobile or e-mail → last code sent. */
    final Map<String, String> codes = new HashMap<>();
    /** order_sn → order: services (_kind service), bookings (booking) and VIP / question packs (vip). */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** chat rows as CHAT_MSG hands them out (ChatMsg fields). */
    final List<JsonObject> messages = new ArrayList<>();
    /** uid → server message id → wire message not yet acknowledged by that user. */
    final Map<String, LinkedHashMap<String, JsonObject>> pending = new HashMap<>();
    /** system messages (ChatSystem.DataBean fields plus _uid and _delivered). */
    final List<JsonObject> system = new ArrayList<>();
    final Map<String, JsonObject> invoiceHeads = new HashMap<>();
    final List<JsonObject> invoices = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> mails = new ArrayList<>();
    /** "bucket/key" → object bytes; types holds each object's Content-Type. */
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> types = new HashMap<>();
    final Map<String, Integer> views = new HashMap<>();
    private int seq = 100000;

    Store() {
        seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("persons")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject u = newUser("person");
            u.addProperty("mobile", s(p, "mobile"));
            u.addProperty("nickname", s(p, "nickname"));
            u.addProperty("_password", s(p, "password"));
        }
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            newCompany(s(c, "co_username"), s(c, "co_email"), s(c, "password"), s(c, "name"));
        }
        placeholders();
    }

    /**
     * The images the seed names (sliders, avatars, VIP icons) and the default avatar: a small
     * one-colour PNG each in the first bucket, each its own colour.
     */
    private void placeholders() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("uploads/[\\w/.-]+\\.png")
                .matcher(seed + " uploads/avatar/default.png");
        String bucket = seed.getAsJsonArray("buckets").get(0).getAsString();
        while (m.find()) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            java.util.Arrays.fill(pixels, java.awt.Color.HSBtoRGB((m.group().hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            img.setRGB(0, 0, 64, 64, pixels, 0, 64);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            objects.put(bucket + "/" + m.group(), png.toByteArray());
            types.put(bucket + "/" + m.group(), "image/png");
        }
    }

    private static JsonObject loadSeed() {
        try (InputStream in = open()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found on the class path nor at stubs/backend/seed.json", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream("stubs/backend/seed.json");
    }

    // ---- small helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A copy without the server's private members. */
    static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, s(o, k));
        return r;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String nextSn() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq % 100000);
    }

    String randomText(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    String newCode(String address, String kind) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, code);
        System.out.println(kind + " code for " + address + ": " + code);
        return code;
    }

    /** Checks a code sent to the address; a used code is spent unless keep is set. */
    boolean checkCode(String address, String code, boolean keep) {
        boolean ok = !code.isEmpty() && code.equals(codes.get(address));
        if (ok && !keep) codes.remove(address);
        return ok;
    }

    // ---- accounts ----

    JsonObject newUser(String kind) {
        JsonObject u = new JsonObject();
        String id = nextId();
        u.addProperty("id", id);
        for (String k : new String[]{"username", "nickname", "mobile", "email", "address", "recommend_id"}) u.addProperty(k, "");
        u.addProperty("avatar", "uploads/avatar/default.png");
        u.addProperty("sex", "0");
        u.addProperty("vip", "0");
        u.addProperty("vip_expired", "0");
        u.addProperty("quantity", "0");
        u.addProperty("_kind", kind);
        users.put(id, u);
        return u;
    }

    JsonObject newCompany(String username, String email, String password, String name) {
        JsonObject u = newUser("main");
        u.addProperty("username", username);
        u.addProperty("nickname", name);
        u.addProperty("email", email);
        u.addProperty("_password", password);
        u.addProperty("_company", s(u, "id"));
        JsonObject c = new JsonObject();
        c.addProperty("uid", s(u, "id"));
        c.addProperty("name", name);
        for (String k : new String[]{"business", "address", "position", "contact_name", "contact_phone", "contact_email", "recommend_id"}) c.addProperty(k, "");
        c.addProperty("vip", "0");
        c.addProperty("vip_expired", "0");
        for (String k : new String[]{"consult_number", "file_number", "meet_number", "train_number"}) c.addProperty(k, "0");
        c.addProperty("co_username", username);
        c.addProperty("co_email", email);
        c.addProperty("auth_status", "0");
        companies.put(s(u, "id"), c);
        return u;
    }

    JsonObject findUser(String field, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equalsIgnoreCase(s(u, field))) return u;
        return null;
    }

    /** The company an account belongs to (main or child), or null for a person. */
    JsonObject companyOf(JsonObject user) {
        return user == null ? null : companies.get(s(user, "_company"));
    }

    /** Hands out a new token with its websocket cipher; older tokens of the account stop working. */
    String[] login(JsonObject user) {
        String uid = s(user, "id");
        List<String> old = new ArrayList<>();
        for (Map.Entry<String, String[]> e : tokens.entrySet()) if (e.getValue()[0].equals(uid)) old.add(e.getKey());
        old.forEach(tokens::remove);
        String[] t = {uid, randomText(16), randomText(16), randomText(32)};
        tokens.put(t[3], t);
        return t;
    }

    JsonObject userOfToken(String token) {
        String[] t = token == null ? null : tokens.get(token);
        return t == null ? null : users.get(t[0]);
    }

    /** A person's or company's VIP level, "0" once it has expired. */
    static String activeVip(JsonObject holder) {
        String vip = s(holder, "vip");
        if (vip.isEmpty() || vip.equals("0")) return "0";
        return Long.parseLong(s(holder, "vip_expired").isEmpty() ? "0" : s(holder, "vip_expired")) > now() ? vip : "0";
    }

    JsonObject plan(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject service(String id) {
        for (JsonElement e : seed.getAsJsonArray("services")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A lawyer, the customer-service account or any user, as {id, name, avatar}. */
    JsonObject peer(String id) {
        JsonObject cs = seed.getAsJsonObject("cs");
        if (s(cs, "id").equals(id)) return pick(cs, "id", "name", "avatar");
        for (JsonElement e : seed.getAsJsonArray("lawyers")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return pick(e.getAsJsonObject(), "id", "name", "avatar");
        }
        JsonObject u = users.get(id);
        if (u == null) return null;
        JsonObject r = pick(u, "id", "avatar");
        r.addProperty("name", s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname"));
        return r;
    }

    /** The lawyer with the fewest open orders takes a new one. */
    String assignLawyer() {
        String best = null;
        int bestCount = Integer.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("lawyers")) {
            String id = s(e.getAsJsonObject(), "id");
            int n = 0;
            for (JsonObject o : orders.values()) if (id.equals(s(o, "id")) && s(o, "order_status").equals("1")) n++;
            if (n < bestCount) {
                best = id;
                bestCount = n;
            }
        }
        return best;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
