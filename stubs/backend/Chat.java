// Stand-in for the app's own server: the chat websocket (auth, routing, acks, offline queue, kick-off).
package backend;

/*
 * Websocket protocol and cipher (the app's util.AUtil must match this exactly):
 *
 * Cipher: AES/CBC/PKCS5Padding. Key = crypt.key and IV = crypt.iv from the login reply, each 16
 * ASCII characters, used as their UTF-8 bytes (so AES-128). Plaintext is the UTF-8 JSON text; the
 * frame is the ciphertext in standard Base64 with padding (java.util.Base64.getEncoder(); Android
 * android.util.Base64.NO_WRAP gives the same). Line breaks in incoming Base64 are tolerated.
 * AUtil.e(text) = Base64(AES-CBC-encrypt(text)); AUtil.d(frame) = decrypted text, or null when
 * the frame cannot be decrypted.
 *
 * Frames:
 *  - client → server, plain (not encrypted): {"event":"auth","content":"<token>"}
 *      ok:   encrypted {"event":"auth","content":"success"}
 *      bad token: plain {"event":"kickoff"} (the app cannot decrypt it and logs out), then close.
 *  - everything after auth is encrypted both ways.
 *  - {"event":"ping"} → {"event":"pong"}.
 *  - a message {id, type, sn, from, to, time, content, attribute} (types 1 text, 2 emoji, 3 image,
 *    4 file, 5 read, 6 recall with content = server id of the recalled message): the server
 *    gives it a server id S, answers the sender {"event":"return","content":<client id>,
 *    "attribute":S} and delivers it to the other participant as {id:S, type, sn, from, to, time,
 *    content, attribute}; it stays queued for the recipient (CHAT_OFFLINE) until the recipient
 *    acknowledges it with {"event":"return","content":S}. sn "" is the customer-service chat.
 *    The server sets "from" itself and finds "to" from the order (owner ↔ lawyer).
 *  - type 7 messages (order status changed) and system pushes {push_type, push_title, content,
 *    time, attribute} come from the server.
 *  - a newer login of the same account sends the older socket {"event":"kickoff"} and closes it.
 */

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Chat {
    private final Store store;
    /** uid → open socket and the token it authenticated with. */
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<WebSocket, String[]> sessions = new HashMap<>();

    Chat(Backend backend) {
        this.store = backend.store;
    }

    static String encrypt(String text, String key, String iv) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, iv));
    }

    static String decrypt(String frame, String key, String iv) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(frame), key, iv), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] crypt(int mode, byte[] in, String key, String iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return c.doFinal(in);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    WebSocketListener listener() {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (store) {
                    receive(ws, text);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                onClosed(ws, code, reason);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (store) {
                    drop(ws);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                onClosed(ws, 0, null);
            }
        };
    }

    private void drop(WebSocket ws) {
        String[] s = sessions.remove(ws);
        if (s != null && sockets.get(s[0]) == ws) sockets.remove(s[0]);
    }

    void closeAll() {
        synchronized (store) {
            new ArrayList<>(sessions.keySet()).forEach(ws -> ws.close(1001, "server stopping"));
            sessions.clear();
            sockets.clear();
        }
    }

    private void receive(WebSocket ws, String text) {
        String[] session = sessions.get(ws);
        if (session == null) {
            auth(ws, text);
            return;
        }
        String plain = decrypt(text, session[1], session[2]);
        if (plain == null) return;
        JsonObject m = JsonParser.parseString(plain).getAsJsonObject();
        String event = Store.s(m, "event");
        if (event.equals("ping")) {
            send(session[0], event("pong", null, null));
        } else if (event.equals("return")) {
            LinkedHashMap<String, JsonObject> queue = store.pending.get(session[0]);
            if (queue != null) queue.remove(Store.s(m, "content"));
        } else if (event.isEmpty()) {
            message(session[0], m);
        }
    }

    private void auth(WebSocket ws, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            m = new JsonObject();
        }
        String[] t = Store.s(m, "event").equals("auth") ? store.tokens.get(Store.s(m, "content")) : null;
        if (t == null) {
            ws.send(event("kickoff", null, null).toString());
            ws.close(1008, "not logged in");
            return;
        }
        WebSocket older = sockets.put(t[0], ws);
        if (older != null && older != ws) {
            sessions.remove(older);
            older.close(1000, "replaced");
        }
        sessions.put(ws, t);
        send(t[0], event("auth", "success", null));
    }

    /** Kicks the open socket of an account off (a newer login took over). */
    void kick(String uid) {
        WebSocket ws = sockets.remove(uid);
        if (ws == null) return;
        String[] s = sessions.remove(ws);
        ws.send(encrypt(event("kickoff", null, null).toString(), s[1], s[2]));
        ws.close(1000, "kickoff");
    }

    private static JsonObject event(String event, String content, String attribute) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (content != null) o.addProperty("content", content);
        if (attribute != null) o.addProperty("attribute", attribute);
        return o;
    }

    /** Sends to a user when online; returns whether it went out. */
    boolean send(String uid, JsonObject payload) {
        WebSocket ws = sockets.get(uid);
        String[] s = ws == null ? null : sessions.get(ws);
        return s != null && ws.send(encrypt(payload.toString(), s[1], s[2]));
    }

    void message(String from, JsonObject m) {
        String clientId = Store.s(m, "id");
        int type = Store.i(m, "type");
        String sn = Store.s(m, "sn");
        String to = peerOf(from, sn, Store.s(m, "to"));
        if (to == null || type < 1 || type > 6) {
            send(from, event("return", clientId, ""));
            return;
        }
        if (type == 6 && !recall(from, Store.s(m, "content"))) {
            send(from, event("return", clientId, ""));
            return;
        }
        JsonObject wire = new JsonObject();
        String serverId = "m" + store.nextId();
        wire.addProperty("id", serverId);
        wire.addProperty("type", type);
        wire.addProperty("sn", sn);
        wire.addProperty("from", from);
        wire.addProperty("to", to);
        wire.addProperty("time", System.currentTimeMillis());
        wire.addProperty("content", Store.s(m, "content"));
        wire.addProperty("attribute", Store.s(m, "attribute").isEmpty() ? "{}" : Store.s(m, "attribute"));
        if (type <= 4) store.messages.add(row(wire));
        send(from, event("return", clientId, serverId));
        deliver(to, wire);
    }

    /** Whether the user's socket has signed in. */
    boolean online(String uid) {
        return sockets.containsKey(uid);
    }

    /** Queues a message for a user and pushes it when the user is online. */
    void deliver(String uid, JsonObject wire) {
        store.pending.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(Store.s(wire, "id"), wire);
        send(uid, wire);
    }

    /** A chat row as CHAT_MSG hands it out. */
    static JsonObject row(JsonObject wire) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.s(wire, "id"));
        r.addProperty("sn", Store.s(wire, "sn"));
        r.addProperty("from_id", Store.s(wire, "from"));
        r.addProperty("to_id", Store.s(wire, "to"));
        r.addProperty("type", Store.s(wire, "type"));
        r.addProperty("content", Store.s(wire, "content"));
        r.addProperty("time", Store.s(wire, "time"));
        r.addProperty("attribute", Store.s(wire, "attribute"));
        return r;
    }

    /** The other participant: order owner ↔ lawyer; sn "" is a user ↔ customer service. */
    String peerOf(String from, String sn, String to) {
        String cs = Store.s(store.seed.getAsJsonObject("cs"), "id");
        if (sn.isEmpty()) return from.equals(cs) ? (store.users.containsKey(to) ? to : null) : cs;
        JsonObject o = store.orders.get(sn);
        if (o == null || !Store.s(o, "order_status").equals("1")) return null;
        if (from.equals(Store.s(o, "uid"))) return Store.s(o, "id");
        return from.equals(Store.s(o, "id")) ? Store.s(o, "uid") : null;
    }

    /** A sender may recall an own message within two minutes. */
    private boolean recall(String from, String serverId) {
        for (JsonObject r : store.messages) {
            if (Store.s(r, "id").equals(serverId) && Store.s(r, "from_id").equals(from)
                    && System.currentTimeMillis() - Long.parseLong(Store.s(r, "time")) < 120_000) {
                JsonObject a = JsonParser.parseString(Store.s(r, "attribute")).getAsJsonObject();
                a.addProperty("isRecall", 1);
                r.addProperty("attribute", a.toString());
                return true;
            }
        }
        return false;
    }

    /** Server-made message in an order's chat (type 7: the order's status changed). */
    void orderNotice(JsonObject order, String text) {
        JsonObject wire = new JsonObject();
        wire.addProperty("id", "m" + store.nextId());
        wire.addProperty("type", 7);
        wire.addProperty("sn", Store.s(order, "order_sn"));
        wire.addProperty("from", Store.s(order, "id"));
        wire.addProperty("to", Store.s(order, "uid"));
        wire.addProperty("time", System.currentTimeMillis());
        wire.addProperty("content", text);
        JsonObject a = new JsonObject();
        a.addProperty("order_status", Store.s(order, "order_status"));
        wire.addProperty("attribute", a.toString());
        store.messages.add(row(wire));
        deliver(Store.s(order, "uid"), wire);
    }

    /** A system message: kept for CHAT_SYSTEM and pushed when the user is online. */
    void systemMessage(String uid, String title, String content, String orderSn) {
        JsonObject m = new JsonObject();
        m.addProperty("push_type", "order");
        m.addProperty("push_title", title);
        m.addProperty("content", content);
        m.addProperty("time", String.valueOf(System.currentTimeMillis()));   // milliseconds, as ChatSystemAdapter reads it
        JsonObject a = new JsonObject();
        a.addProperty("order_sn", orderSn);
        m.addProperty("attribute", a.toString());
        JsonObject kept = m.deepCopy();
        kept.addProperty("_uid", uid);
        kept.addProperty("_delivered", send(uid, m));
        store.system.add(kept);
    }
}
