/*
 * Stands in for the live-chat service's HTTP endpoints, which cannot be had: the account-id lookup,
 * canned responses, chat history reports, offline messages, file upload and download, and agent
 * profile pictures, all answered from the Hub's state and the data files beside agents.csv.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpApi {

    static final int PAGE = 10;
    static final String NO_RECORD = "{\"error\":\"No Record found for this page.\"}";

    private final Hub hub;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "chatserver-http");
        t.setDaemon(true);
        return t;
    });

    HttpApi(Hub hub, int port) throws IOException {
        this.hub = hub;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.replaceAll("^/+|/+$", "").split("/+");
            String method = ex.getRequestMethod();
            if (path.startsWith(ChatServer.ACCOUNT_ID_PATH) && p.length == 3) {
                accountId(ex, URLDecoder.decode(p[2], "UTF-8"));
            } else if (path.startsWith(ChatServer.FILES_PATH) && p.length == 2 && method.equals("GET")) {
                byte[] data;
                synchronized (hub) {
                    data = hub.files.get(p[1]);
                }
                reply(ex, data == null ? 404 : 200, type(p[1]), data == null ? new byte[0] : data);
            } else if (path.startsWith(ChatServer.AVATARS_PATH) && p.length == 2) {
                Path f = hub.dataDir.resolve("avatars").resolve(p[1]).normalize();
                boolean ok = f.getParent().equals(hub.dataDir.resolve("avatars").normalize()) && Files.isRegularFile(f);
                reply(ex, ok ? 200 : 404, type(p[1]), ok ? Files.readAllBytes(f) : new byte[0]);
            } else if (path.startsWith(ChatServer.UPLOAD_PATH) && method.equals("POST")) {
                upload(ex);
            } else {
                Hub.Agent a = hub.basicAuth(ex.getRequestHeaders().getFirst("Authorization"));
                if (a == null) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"chat\"");
                    json(ex, 401, "{\"error\":\"Unauthorized\"}");
                } else if (path.startsWith(ChatServer.CANNED_PATH)) {
                    canned(ex, a);
                } else if (path.startsWith(ChatServer.CHATS_PATH) && p.length == 3) {
                    chats(ex, a, Integer.parseInt(p[2]));
                } else if (path.startsWith(ChatServer.CONVERSATION_PATH) && p.length == 3) {
                    conversation(ex, a, p[2]);
                } else if (path.startsWith(ChatServer.OFFLINE_PATH) && p.length == 4 && p[3].equals("reply") && method.equals("POST")) {
                    offlineReply(ex, a, Integer.parseInt(p[2]));
                } else if (path.startsWith(ChatServer.OFFLINE_PATH) && p.length <= 3) {
                    offline(ex, a, p.length == 3 ? Integer.parseInt(p[2]) : 0);
                } else {
                    json(ex, 404, "{\"error\":\"Not found\"}");
                }
            }
        } catch (NumberFormatException e) {
            json(ex, 404, "{\"error\":\"Not found\"}");
        } catch (RuntimeException e) {
            json(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** JSONP-style: callback({"data":{"account_id":"1001"}}), or an error and no data for an unknown e-mail. */
    private void accountId(HttpExchange ex, String email) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String callback = "";
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("callback=")) {
                    callback = kv.substring(9);
                }
            }
        }
        Hub.Agent a = hub.agent(email);
        String body = a == null ? "{\"error\":\"No account found for this e-mail.\"}"
                : "{\"data\":{\"account_id\":\"" + a.account + "\"}}";
        reply(ex, 200, "application/javascript", (callback + "(" + body + ")").getBytes(StandardCharsets.UTF_8));
    }

    private void canned(HttpExchange ex, Hub.Agent a) throws IOException {
        JsonArray list = new JsonArray();
        for (String[] c : hub.canned) {
            if (c[0].equals(String.valueOf(a.account))) {
                JsonObject o = new JsonObject();
                o.addProperty("key", c[1]);
                o.addProperty("value", c[2]);
                list.add(o);
            }
        }
        json(ex, 200, list.toString());
    }

    /** One page (from 1) of the account's ended chats, newest first; past the last page the "no record" body. */
    private void chats(HttpExchange ex, Hub.Agent a, int page) throws IOException {
        JsonArray rows = new JsonArray();
        synchronized (hub) {
            List<Hub.Chat> ended = new ArrayList<>();
            for (Hub.Chat ch : hub.chats) {
                if (ch.end != 0 && ch.account == a.account) {
                    ended.add(0, ch);
                }
            }
            for (int i = (page - 1) * PAGE; page > 0 && i < ended.size() && i < page * PAGE; i++) {
                rows.add(row(ended.get(i)));
            }
        }
        json(ex, 200, rows.size() == 0 ? NO_RECORD : rows.toString());
    }

    private JsonObject row(Hub.Chat ch) {
        Hub.Agent agent = hub.agents.get(ch.agent);
        JsonObject o = new JsonObject();
        o.addProperty("chatId", String.valueOf(ch.servingId));
        o.addProperty("visitorName", ch.visitorName);
        o.addProperty("conversationStartTime", ch.start);
        o.addProperty("firstName", agent.name.split(" ")[0]);
        o.addProperty("visitorType", "website".equalsIgnoreCase(ch.v.visitorType) ? "WEB" : ch.v.visitorType.toUpperCase(Locale.ROOT));
        o.addProperty("chatEndedBy", ch.endedBy);
        return o;
    }

    private void conversation(HttpExchange ex, Hub.Agent a, String chatId) throws IOException {
        JsonObject o = null;
        synchronized (hub) {
            for (Hub.Chat ch : hub.chats) {
                if (String.valueOf(ch.servingId).equals(chatId) && ch.account == a.account) {
                    o = row(ch);
                    o.addProperty("visitorId", ch.v.uid);
                    o.addProperty("agentEmail", ch.agent);
                    JsonArray messages = new JsonArray();
                    for (JsonObject it : ch.items) {
                        JsonObject m = new JsonObject();
                        m.addProperty("userType", "from".equals(Hub.str(it, "dir")) ? 1 : 0);
                        m.addProperty("messageType", Hub.str(it, "type"));
                        JsonElement body = it.get("body");
                        // the app re-reads object bodies from their toString(): JSON text parses back whole
                        m.add("message", body.isJsonObject() ? new JsonPrimitive(body.toString()) : body);
                        messages.add(m);
                    }
                    o.add("messages", messages);
                }
            }
        }
        if (o == null) {
            json(ex, 404, "{\"error\":\"No conversation found.\"}");
        } else {
            json(ex, 200, o.toString());
        }
    }

    /** The account's offline messages with their replies, newest first; all of them, or page n (from 1). */
    private void offline(HttpExchange ex, Hub.Agent a, int page) throws IOException {
        JsonArray rows = new JsonArray();
        synchronized (hub) {
            List<Hub.Offline> mine = new ArrayList<>();
            for (Hub.Offline o : hub.offline) {
                if (o.account == a.account) {
                    mine.add(0, o);
                }
            }
            for (int i = page > 0 ? (page - 1) * PAGE : 0; i < mine.size() && (page == 0 || i < page * PAGE); i++) {
                rows.add(offlineJson(mine.get(i)));
            }
        }
        json(ex, 200, rows.size() == 0 && page > 0 ? NO_RECORD : rows.toString());
    }

    private void offlineReply(HttpExchange ex, Hub.Agent a, int id) throws IOException {
        String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject() && e.getAsJsonObject().has("replyMessage")) {
                text = e.getAsJsonObject().get("replyMessage").getAsString();
            }
        } catch (RuntimeException notJson) {
            // a plain-text body is the reply itself
        }
        Hub.Offline o = hub.reply(a, id, text);
        if (o == null) {
            json(ex, 404, "{\"error\":\"No offline message found.\"}");
        } else {
            synchronized (hub) {
                json(ex, 200, offlineJson(o).toString());
            }
        }
    }

    private static JsonObject offlineJson(Hub.Offline o) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(o.id));
        r.addProperty("visitorName", o.visitorName);
        r.addProperty("email", o.email);
        r.addProperty("subject", o.subject);
        r.addProperty("message", o.message);
        r.addProperty("receivedTime", o.receivedTime);
        r.addProperty("unread", o.unread);
        r.addProperty("visitorType", o.visitorType);
        JsonArray replies = new JsonArray();
        for (JsonObject rep : o.replies) {
            replies.add(rep.deepCopy());
        }
        r.add("replies", replies);
        return r;
    }

    /** POST /upload?name=photo.png with the raw bytes, no login (visitors upload before type 117): answers FileUploadDTO fields. */
    private void upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String name = "file";
        if (query != null && query.startsWith("name=")) {
            name = URLDecoder.decode(query.substring(5), "UTF-8");
        }
        byte[] data = read(ex.getRequestBody());
        String stored = hub.storeFile(name, data);
        String lower = stored.toLowerCase(Locale.ROOT);
        boolean preview = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".mp3");
        JsonObject o = new JsonObject();
        o.addProperty("image", stored);
        o.addProperty("thumb", preview ? stored : null);
        o.addProperty("name", name);
        o.addProperty("size", Math.max(1, (data.length + 1023) / 1024));
        o.addProperty("isDownloaded", "false");
        json(ex, 200, o.toString());
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
