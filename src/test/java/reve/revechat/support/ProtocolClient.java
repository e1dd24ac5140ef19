package reve.revechat.support;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import chatserver.ChatServer;

/**
 * A test-side client of the local chat server's protocol, to play a visitor or a second agent: every
 * frame received is kept in order, and await(...) takes the first one not taken yet that matches,
 * waiting at most the given time.
 */
public final class ProtocolClient {

    public static final long WAIT = 20000;

    /**
     * Messages handed out by await move here; they are kept only for the failure message.
     */
    private final List<JsonObject> inbox = new ArrayList<>();
    private final List<JsonObject> taken = new ArrayList<>();
    private final WebSocketClient socket;
    /** The visitor's uid or the agent's e-mail once joined or logged in. */
    public String id;
    public String sessionId;

    public ProtocolClient(String wsUrl) {
        socket = new WebSocketClient(URI.create(wsUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // A frame may be a JSON array of messages; each one is queued on its own, in
                // order.
                JsonElement e = JsonParser.parseString(message);
                // The same lock as await's; notifyAll wakes a waiting await to scan the new
                // messages.
                synchronized (inbox) {
                    if (e.isJsonArray()) {
                        for (JsonElement x : e.getAsJsonArray()) {
                            inbox.add(x.getAsJsonObject());
                        }
                    } else {
                        inbox.add(e.getAsJsonObject());
                    }
                    inbox.notifyAll();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            // The constructor returns only with an open connection.
            if (!socket.connectBlocking()) {
                throw new IllegalStateException("cannot connect to " + wsUrl);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects and joins as a visitor named name; id is then its uid. */
    public static ProtocolClient visitor(ChatServer server, String name) {
        ProtocolClient c = new ProtocolClient(server.wsUrl());
        JsonObject join = msg(20, "userType", 1, "name", name, "url", "https://shop.example/", "country", "Germany",
                "cntry", "DE", "city", "Berlin", "browserAgent", "Chrome", "isRtcSupported", true);
        c.send(join);
        // The join reply is type 20 and carries uid and sessionID.
        JsonObject ok = c.await(20, WAIT);
        c.id = ok.get("uid").getAsString();
        c.sessionId = ok.get("sessionID").getAsString();
        return c;
    }

    /** Connects and logs in as an agent, as the app does (SHA-1 hex of the password); fails on a refused login. */
    public static ProtocolClient agent(ChatServer server, String email, String password) {
        ProtocolClient c = new ProtocolClient(server.wsUrl());
        c.send(login(email, password));
        // A type-16 reply with response 200 means accepted; the agent's id then arrives as "to" of
        // a type-106 message.
        JsonObject r = c.await(16, WAIT);
        if (r.get("response").getAsInt() != 200) {
            c.close();
            throw new AssertionError("login refused for " + email + ": " + r);
        }
        c.id = c.await(106, WAIT).get("to").getAsString();
        return c;
    }

    public static JsonObject login(String email, String password) {
        // The password goes out as the SHA-1 hex of its UTF-8 bytes.
        return msg(16, "from", email, "password", sha1(password), "name", "Agent", "browser", "ANDROID_APP", "userType", 0);
    }

    public void send(JsonObject m) {
        socket.send(m.toString());
    }

    public void send(String json) {
        socket.send(json);
    }

    /** The first message of that type not taken yet. */
    public JsonObject await(int type, long ms) {
        // Types are compared as strings, so 16 and "16" both match.
        return await(m -> m.has("type") && m.get("type").getAsString().equals(String.valueOf(type)), ms);
    }

    /** The first message not taken yet that matches; an AssertionError after ms. */
    public JsonObject await(Predicate<JsonObject> p, long ms) {
        // The deadline is fixed once; each wait uses only what is left, so wake-ups do not stretch
        // the total time.
        long end = System.currentTimeMillis() + ms;
        synchronized (inbox) {
            while (true) {
                for (JsonObject m : inbox) {
                    if (p.test(m)) {
                        // Removing inside the loop is fine because the method returns at once.
                        inbox.remove(m);
                        taken.add(m);
                        return m;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no such message within " + ms + " ms; received: " + taken + " " + inbox);
                }
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A type-21 message whose key has that value, e.g. iq("chatSession", "accepted"). */
    public JsonObject awaitIq(String key, String value, long ms) {
        return await(m -> m.get("type").getAsInt() == 21 && m.has(key) && value.equals(m.get(key).getAsString()), ms);
    }

    // ------------------------------------------------------------ visitor side

    public ProtocolClient requestChat() {
        return session("initiate");
    }

    /** "accepted" / "decline" an agent's invitation, "terminate" the chat. */
    public ProtocolClient session(String chatSession) {
        JsonObject stanza = new JsonObject();
        stanza.addProperty("chatSession", chatSession);
        JsonObject m = msg(22);
        m.add("stanza", stanza);
        send(m);
        return this;
    }

    /** Chat text from a visitor to its agent. */
    public ProtocolClient say(String text) {
        send(msg(18, "body", text));
        return this;
    }

    public ProtocolClient typing(boolean on) {
        send(msg(118, "status", on));
        return this;
    }

    public ProtocolClient page(String url) {
        send(msg(33, "body", url));
        return this;
    }

    /** Uploads a file as a visitor does (POST /upload, no login) and sends it (type 117); returns its stored name. */
    public String sendFile(ChatServer server, String name, byte[] data) throws IOException {
        return sendFile(server, name, data, null);
    }

    /** The same, to a party (an agent's file goes to its visitor or to another agent). */
    public String sendFile(ChatServer server, String name, byte[] data, String to) throws IOException {
        // The file name is URL-encoded into the query.
        String url = server.httpUrl() + ChatServer.UPLOAD_PATH + "?name=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        // A null "to" is dropped by msg, so a visitor's file message has no "to".
        JsonObject m = msg(117, "to", to);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // The upload's JSON answer becomes the body unchanged; its "image" field is the stored
            // name.
            m.add("body", JsonParser.parseReader(in));
        }
        send(m);
        return m.getAsJsonObject("body").get("image").getAsString();
    }

    // ------------------------------------------------------------ agent side

    /** Accepts the chat request of visitor uid, as the app's ChatService does. */
    public ProtocolClient accept(String visitorUid) {
        return support("chatSession", "accepted", visitorUid);
    }

    /** Chat text from an agent to a visitor (ttype 1) or another agent (ttype 0). */
    public ProtocolClient sayTo(String to, String text, boolean toVisitor) {
        // "from" is id, so this works only after agent() has set it.
        send(msg(18, "from", id, "to", to, "refer", to, "ftype", 0, "ttype", toVisitor ? 1 : 0, "body", text, "userType", 0));
        return this;
    }

    public ProtocolClient support(String key, String value, String to) {
        // msg builds the stanza's fields; its "type" is then removed, as only the outer message
        // has one.
        JsonObject stanza = msg(0, key, value, "to", to, "from", id, "userType", 0);
        stanza.remove("type");
        JsonObject m = msg(22);
        m.add("stanza", stanza);
        send(m);
        return this;
    }

    /** Closes, waiting at most WAIT for the close to complete. */
    public void close() {
        socket.close();
        long end = System.currentTimeMillis() + WAIT;
        // Polls every 10 ms until closed or WAIT runs out; an interrupt keeps its flag and ends
        // the wait.
        while (!socket.getConnection().isClosed() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static JsonObject msg(int type, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        // kv holds key, value pairs; keys must be Strings. A trailing key with no value is
        // ignored, null values are skipped, and other values go in as their toString().
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    public static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %040x pads back to 40 digits; a digest
            // starting 0x0a would otherwise print 39.
            return String.format("%040x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
