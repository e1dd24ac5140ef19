/*
 * Stands in for the live-chat service's backend (its WebSocket side), which cannot be had: the
 * state of agents, visitors, chats, transfers, monitors, calls and history, kept in memory from
 * what the clients send. Agents speak the app's protocol (the client library's MessageFactory and
 * ResponseProcessorImpl are its reference); visitors speak the small visitor protocol described in
 * ChatServer.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Hub {

    static final int LIMIT = 5;

    static final class Agent {
        String email;
        String sha1;
        int account;
        String name;
        String role;
        String picture;
        int status = 1;
        WebSocket conn;

        boolean supervisor() {
            return "supervisor".equalsIgnoreCase(role);
        }
    }

    static final class Visitor {
        String uid;
        String sessionID;
        String uname;
        String url = "";
        String country = "";
        String cntry = "";
        String city = "";
        String browserAgent = "";
        String visitorType = "website";
        String email;
        String lat;
        String lon;
        boolean rtc;
        int account;
        long logTime;
        long queuedAt;
        String status = "idle";
        String operator = "";
        int chatType = 1;
        WebSocket conn;
        Chat chat;
        String offeredTo;
        final Set<String> declined = new HashSet<>();
        String transferFrom;
        String transferTo;
    }

    static final class Chat {
        int servingId;
        Visitor v;
        String visitorName;
        String agent;
        int account;
        int chatType;
        boolean invited;
        long start;
        long end;
        int endedBy = -1;
        String endedAgent;
        final List<JsonObject> items = new ArrayList<>();
    }

    static final class Call {
        String id;
        String a;
        String b;
        String callType;
        long start;
        long up;
    }

    static final class Offline {
        int id;
        int account;
        String visitorUid;
        String visitorName;
        String email;
        String subject;
        String message;
        String visitorType;
        long receivedTime;
        int unread = 1;
        final List<JsonObject> replies = new ArrayList<>();
    }

    final Map<String, Agent> agents = new LinkedHashMap<>();
    final Map<String, Visitor> visitors = new LinkedHashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Offline> offline = new ArrayList<>();
    final List<String[]> canned = new ArrayList<>();
    final Map<String, Call> calls = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Path dataDir;
    private final Map<WebSocket, Object> parties = new HashMap<>();
    private int visitorSeq;
    private int servingSeq = 1175;
    private int callSeq;
    private int offlineSeq;
    private int fileSeq;
    boolean stopping;

    Hub(Path agentsCsv) throws IOException {
        dataDir = agentsCsv.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(agentsCsv, StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (line.trim().isEmpty() || line.startsWith("#") || f.length < 5) {
                continue;
            }
            Agent a = new Agent();
            a.email = f[0].trim().toLowerCase(Locale.ROOT);
            a.sha1 = f[1].trim();
            a.account = Integer.parseInt(f[2].trim());
            a.name = f[3].trim();
            a.role = f[4].trim();
            String pic = a.email.substring(0, a.email.indexOf('@') < 0 ? a.email.length() : a.email.indexOf('@')) + ".png";
            a.picture = Files.exists(dataDir.resolve("avatars").resolve(pic)) ? pic : null;
            agents.put(a.email, a);
        }
        Path cannedCsv = dataDir.resolve("canned.csv");
        if (Files.exists(cannedCsv)) {
            for (String line : Files.readAllLines(cannedCsv, StandardCharsets.UTF_8)) {
                String[] f = line.split(",", 3);
                if (!line.startsWith("#") && f.length == 3) {
                    canned.add(new String[]{f[0].trim(), f[1].trim(), f[2].trim()});
                }
            }
        }
    }

    // ---------------------------------------------------------------- connections

    synchronized void closed(WebSocket c) {
        Object p = parties.remove(c);
        if (stopping) {
            return;
        }
        if (p instanceof Agent && ((Agent) p).conn == c) {
            goOffline((Agent) p);
        } else if (p instanceof Visitor) {
            Visitor v = (Visitor) p;
            v.conn = null;
            if (v.chat != null) {
                endChat(v.chat, 1, "end");
            } else {
                withdrawRequest(v);
                v.status = "leave";
                v.operator = "";
                vlist(v);
            }
            visitors.remove(v.uid);
        }
    }

    synchronized void message(WebSocket c, String text) {
        JsonObject m;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                return;
            }
            m = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        try {
            Object p = parties.get(c);
            int t = type(m);
            if (m.has("password") || (t == 16 && !(p instanceof Visitor))) {
                login(c, m);
            } else if (p instanceof Agent) {
                fromAgent((Agent) p, m);
            } else if (p instanceof Visitor) {
                fromVisitor((Visitor) p, m);
            } else if (t == 20) {
                join(c, m);
            }
        } catch (RuntimeException e) {
            System.err.println("chatserver: " + e + " on " + text);
        }
    }

    // ---------------------------------------------------------------- agents

    private void login(WebSocket c, JsonObject m) {
        String email = str(m, "from");
        String pw = str(m, "password");
        String acc = str(m, "account");
        Agent a = email == null ? null : agents.get(email.trim().toLowerCase(Locale.ROOT));
        if (a == null || pw == null || !a.sha1.equalsIgnoreCase(pw)
                || (acc != null && !acc.isEmpty() && !acc.equals(String.valueOf(a.account)))) {
            send(c, msg(16, "response", 401));
            return;
        }
        Object before = parties.get(c);
        if (before instanceof Agent && before != a && ((Agent) before).conn == c) {
            goOffline((Agent) before);
        }
        boolean wasOnline = a.conn != null;
        if (a.conn != null && a.conn != c) {
            parties.remove(a.conn);
            send(a.conn, msg(17));
        }
        a.conn = c;
        parties.put(c, a);

        JsonObject settings = new JsonObject();
        JsonObject widget = new JsonObject();
        widget.addProperty("theme", "#2196F3");
        widget.addProperty("is-video-enabled", true);
        widget.addProperty("is-voice-enabled", true);
        widget.addProperty("is-screen-sharing-enabled", true);
        settings.add("widgetSettings", widget);
        JsonObject idle = new JsonObject();
        idle.addProperty("isInactivityEnabled", false);
        idle.addProperty("inactivityPeriod", 0);
        settings.add("idleTimeoutSettings", idle);
        JsonObject ok = msg(16, "response", 200);
        ok.add("settings", settings);
        send(c, ok);
        send(c, profile(a));

        JsonArray rosters = new JsonArray();
        int in = 0;
        int out = 0;
        for (Agent b : agents.values()) {
            if (b.conn != null && b.account == a.account) {
                rosters.add(rosterItem(b, "online"));
            }
        }
        for (Chat ch : chats) {
            if (ch.end == 0 && ch.agent.equals(a.email)) {
                if (ch.chatType == 0) {
                    out++;
                } else {
                    in++;
                }
            }
        }
        JsonObject roster = msg(25, "numberOfIncomingChat", in, "numberOfOutgoingChat", out);
        roster.add("rosters", rosters);
        send(c, roster);

        JsonArray list = new JsonArray();
        for (Visitor v : visitors.values()) {
            if (v.account == a.account) {
                list.add(visitorItem(v));
            }
        }
        JsonObject vl = msg(64);
        vl.add("vlist", list);
        send(c, vl);

        for (Visitor v : visitors.values()) {
            if (v.chat != null && v.chat.agent.equals(a.email)) {
                send(c, iq(v, a, "chatSession", "resume"));
            } else if (a.email.equals(v.offeredTo)) {
                send(c, iq(v, a, "visitorAvailable", "yes"));
            } else if (a.email.equals(v.transferTo)) {
                send(c, transferIq(v, a));
            }
        }
        if (a.supervisor()) {
            JsonObject running = new JsonObject();
            for (Chat ch : chats) {
                if (ch.end == 0 && ch.account == a.account && !ch.agent.equals(a.email)) {
                    if (!running.has(ch.agent)) {
                        running.add(ch.agent, new JsonArray());
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("chatType", String.valueOf(ch.chatType));
                    item.addProperty("visitorId", ch.v.uid);
                    running.getAsJsonArray(ch.agent).add(item);
                }
            }
            JsonObject mon = msg(32, "from", "server", "to", a.email, "account", String.valueOf(a.account));
            mon.addProperty("type", "32");
            mon.add("runningChatList", running);
            send(c, mon);
        }
        if (!wasOnline) {
            JsonObject item = rosterItem(a, "online");
            item.addProperty("type", 1793);
            toAgents(a.account, item, a.email);
        }
        routeQueued(a.account);
    }

    private void goOffline(Agent a) {
        a.conn = null;
        JsonObject item = rosterItem(a, "offline");
        item.addProperty("type", 1793);
        toAgents(a.account, item, a.email);
        for (Visitor v : new ArrayList<>(visitors.values())) {
            if (a.email.equals(v.offeredTo)) {
                v.offeredTo = null;
                route(v);
            }
            if (a.email.equals(v.transferTo) || a.email.equals(v.transferFrom)) {
                cancelTransfer(v, true);
            }
        }
    }

    private void fromAgent(Agent a, JsonObject m) {
        int t = type(m);
        JsonObject st = obj(m, "stanza");
        if (st != null && st.has("header")) {
            call(a.email, m, st);
        } else if (t == 17) {
            parties.remove(a.conn);
            a.conn = null;
            for (Chat ch : new ArrayList<>(chats)) {
                if (ch.end == 0 && ch.agent.equals(a.email)) {
                    endChat(ch, 0, "end");
                }
            }
            goOffline(a);
        } else if (t == 100 || t == 263 || bool(m, "ack")) {
            send(a.conn, msg(263, "from", "server", "to", a.email));
        } else if (t == 22 && st != null) {
            support(a, st);
        } else if (t == 19) {
            Visitor v = visitors.get(str(m, "to"));
            if (v != null) {
                send(a.conn, vcard(v, a));
            }
        } else if (t == 24) {
            archive(a, m);
        } else if (t == 18 || t == 117 || t == 118) {
            agentToParty(a, m, t);
        } else if (t == 257) {
            whisper(a, m);
        }
    }

    private void support(Agent a, JsonObject st) {
        String session = str(st, "chatSession");
        String transfer = str(st, "chatTransfer");
        Visitor v = visitors.get(str(st, "to"));
        if (session != null) {
            if (v == null) {
                return;
            }
            if ("accepted".equalsIgnoreCase(session)) {
                if (v.chat != null) {
                    if (v.chat.agent.equals(a.email) && !v.chat.invited) {
                        send(a.conn, iq(v, a, "chatSession", "accepted"));
                    }
                } else if (a.email.equals(v.offeredTo) || "queue".equals(v.status)) {
                    startChat(v, a, 1, false);
                }
            } else if ("decline".equalsIgnoreCase(session) || "rejected".equalsIgnoreCase(session)) {
                if (v.chat == null && a.email.equals(v.offeredTo)) {
                    v.declined.add(a.email);
                    v.offeredTo = null;
                    route(v);
                }
            } else if ("terminate".equalsIgnoreCase(session)) {
                if (v.chat != null && v.chat.agent.equals(a.email)) {
                    endChat(v.chat, 0, "end");
                }
            } else if ("initiate".equalsIgnoreCase(session)) {
                if (v.chat == null && v.offeredTo == null && v.conn != null && a.status == 1) {
                    if ("queue".equals(v.status)) {
                        startChat(v, a, 1, false);
                    } else {
                        startChat(v, a, 0, true);
                    }
                }
            }
        } else if (transfer != null) {
            transfer(a, st, transfer);
        } else if (type(st) == 106) {
            a.status = intOf(st, "status");
            send(a.conn, profile(a));
            JsonObject item = rosterItem(a, a.status == 1 ? "online" : "offline");
            item.addProperty("type", 1793);
            toAgents(a.account, item, a.email);
            if (a.status == 1) {
                routeQueued(a.account);
            } else {
                for (Visitor w : new ArrayList<>(visitors.values())) {
                    if (a.email.equals(w.offeredTo)) {
                        w.offeredTo = null;
                        w.declined.add(a.email);
                        route(w);
                    }
                }
            }
        }
    }

    private void transfer(Agent a, JsonObject st, String what) {
        Visitor v = visitors.get(str(st, "visitor"));
        Agent b = agent(str(st, "to"));
        if (v == null || b == null || v.chat == null) {
            return;
        }
        if ("initiate".equalsIgnoreCase(what)) {
            if (b == a || b.conn == null || b.account != a.account || !v.chat.agent.equals(a.email) || v.transferTo != null) {
                return;
            }
            v.transferFrom = a.email;
            v.transferTo = b.email;
            v.status = "transfer";
            v.operator = a.email;
            send(b.conn, transferIq(v, b));
            vlist(v);
            JsonObject fwd = msg(21, "from", b.email, "to", a.email, "chatTransfer", "forward", "visitor", v.uid, "account", a.account);
            send(a.conn, fwd);
        } else if ("accepted".equalsIgnoreCase(what)) {
            if (!a.email.equals(v.transferTo) || !b.email.equals(v.transferFrom)) {
                return;
            }
            Chat ch = v.chat;
            v.transferFrom = null;
            v.transferTo = null;
            send(b.conn, msg(21, "from", a.email, "to", b.email, "chatTransfer", "accepted", "visitor", v.uid, "account", a.account));
            monitorSession(ch, "end");
            if (b.conn != null) {
                toAgents(ch.account, msg(770, "from", b.email, "with", v.uid), null);
            }
            ch.agent = a.email;
            v.status = "chatting";
            v.operator = a.email;
            toAgents(ch.account, msg(769, "from", a.email, "with", v.uid), null);
            vlist(v);
            send(v.conn, msg(21, "chatSession", "accepted", "from", a.email, "name", a.name, "transfer", true));
            monitorSession(ch, "accepted");
        } else if ("decline".equalsIgnoreCase(what)) {
            if (a.email.equals(v.transferTo) && b.email.equals(v.transferFrom)) {
                v.transferFrom = null;
                v.transferTo = null;
                send(b.conn, msg(21, "from", a.email, "to", b.email, "chatTransfer", "decline", "visitor", v.uid, "account", a.account));
                v.status = "chatting";
                vlist(v);
            }
        }
    }

    /** Ends a pending transfer of v: the target drops the request, the chat stays with its agent. */
    private void cancelTransfer(Visitor v, boolean restore) {
        Agent from = agent(v.transferFrom);
        Agent to = agent(v.transferTo);
        v.transferFrom = null;
        v.transferTo = null;
        if (to != null && from != null) {
            send(to.conn, msg(21, "from", from.email, "to", to.email, "chatTransfer", "decline", "visitor", v.uid, "account", v.account));
            send(from.conn, msg(21, "from", to.email, "to", from.email, "chatTransfer", "decline", "visitor", v.uid, "account", v.account));
        }
        if (restore && v.chat != null) {
            v.status = "chatting";
            vlist(v);
        }
    }

    private void archive(Agent a, JsonObject m) {
        int sub = intOf(m, "subType");
        if (sub == 124) {
            String vid = str(m, "visitorId");
            Visitor v = visitors.get(vid);
            JsonArray list = new JsonArray();
            if (v != null && v.chat != null) {
                for (JsonObject it : v.chat.items) {
                    JsonObject o = it.deepCopy();
                    o.addProperty("ts", String.valueOf(it.get("ts").getAsLong()));
                    list.add(o);
                }
            }
            JsonObject r = msg(24, "subType", 124, "agentId", str(m, "agentId") != null ? str(m, "agentId") : a.email, "visitorId", vid);
            r.add("message", list);
            send(a.conn, r);
        } else if (sub == 123) {
            String vid = str(m, "to");
            int sid = intOf(m, "servingId");
            for (Chat ch : chats) {
                if (ch.servingId == sid && ch.v.uid.equals(vid)) {
                    JsonArray list = new JsonArray();
                    for (JsonObject it : ch.items) {
                        if ("url".equals(str(it, "type"))) {
                            continue;
                        }
                        JsonObject o = it.deepCopy();
                        o.remove("dir");
                        o.addProperty("direction", "from".equals(str(it, "dir")) ? 1 : 0);
                        if ("file".equals(str(it, "type"))) {
                            // the client re-reads a file body from its toString(): JSON text keeps any file name
                            o.addProperty("body", it.get("body").toString());
                        }
                        list.add(o);
                    }
                    JsonObject r = msg(24, "subType", 123, "from", vid, "to", a.email, "servingId", sid,
                            "chatEndedAgentId", ch.endedAgent == null ? ch.agent : ch.endedAgent, "chatEndedBy", ch.endedBy < 0 ? 0 : ch.endedBy);
                    r.add("message", list);
                    send(a.conn, r);
                }
            }
        } else {
            String vid = str(m, "to");
            JsonArray list = new JsonArray();
            for (Chat ch : chats) {
                JsonObject last = null;
                for (JsonObject it : ch.items) {
                    if (!"url".equals(str(it, "type"))) {
                        last = it;
                    }
                }
                if (ch.end != 0 && ch.v.uid.equals(vid) && last != null) {
                    JsonObject o = last.deepCopy();
                    o.addProperty("ts", String.valueOf(o.get("ts").getAsLong()));
                    o.addProperty("servingId", String.valueOf(ch.servingId));
                    list.add(o);
                }
            }
            JsonObject r = msg(24, "subType", sub, "from", vid, "to", a.email);
            r.add("message", list);
            send(a.conn, r);
        }
    }

    /** Chat text (18), file (117) and typing (118) from an agent, to a visitor it serves or to another agent. */
    private void agentToParty(Agent a, JsonObject m, int t) {
        String to = str(m, "to");
        Visitor v = to == null ? null : visitors.get(to);
        long now = System.currentTimeMillis();
        if (v != null) {
            Chat ch = v.chat;
            if (ch == null || !ch.agent.equals(a.email)) {
                return;
            }
            JsonObject out = msg(t, "from", a.email, "to", v.uid, "userType", 0, "ftype", 0, "ttype", 1, "refer", v.uid,
                    "aname", a.name, "timestamp", now, "account", a.account);
            if (t == 118) {
                out.addProperty("status", bool(m, "status"));
            } else {
                out.add("body", fileBody(m.get("body"), t));
                item(ch, t == 18 ? "chat" : "file", "to", out.get("body"), now, a.name);
            }
            send(v.conn, out);
            JsonObject copy = out.deepCopy();
            copy.addProperty("type", 32);
            copy.addProperty("chatType", t);
            copy.addProperty("account", String.valueOf(a.account));
            toMonitors(ch, copy);
        } else {
            Agent b = agent(to);
            if (b == null || b == a || b.conn == null) {
                return;
            }
            JsonObject out = msg(t, "from", a.email, "to", b.email, "userType", 0, "ftype", 0, "ttype", 0, "refer", b.email,
                    "aname", a.name, "timestamp", now, "account", a.account);
            if (t == 118) {
                out.addProperty("status", bool(m, "status"));
            } else {
                out.add("body", fileBody(m.get("body"), t));
            }
            send(b.conn, out);
        }
    }

    private void whisper(Agent s, JsonObject m) {
        Agent a = agent(str(m, "to"));
        if (a == null || a.conn == null || a.account != s.account) {
            return;
        }
        long now = System.currentTimeMillis();
        JsonObject out = m.deepCopy();
        out.addProperty("from", s.email);
        out.addProperty("timestamp", now);
        if (!out.has("aname")) {
            out.addProperty("aname", s.name);
        }
        send(a.conn, out);
        Visitor v = visitors.get(str(m, "refer"));
        if (v != null && v.chat != null && m.get("body") != null && m.get("body").isJsonObject()) {
            item(v.chat, "whisper", "to", m.get("body"), now, s.name);
        }
    }

    // ---------------------------------------------------------------- visitors

    private void join(WebSocket c, JsonObject m) {
        Visitor v = new Visitor();
        v.uid = "V" + (++visitorSeq);
        v.sessionID = "S" + visitorSeq;
        v.uname = str(m, "name") != null ? str(m, "name") : "Visitor " + visitorSeq;
        v.url = or(str(m, "url"), "");
        v.country = or(str(m, "country"), "");
        v.cntry = or(str(m, "cntry"), "");
        v.city = or(str(m, "city"), "");
        v.browserAgent = or(str(m, "browserAgent"), "");
        v.visitorType = or(str(m, "visitorType"), "website");
        v.email = str(m, "email");
        v.lat = str(m, "lat");
        v.lon = str(m, "lon");
        v.rtc = bool(m, "isRtcSupported");
        v.account = str(m, "account") != null ? intOf(m, "account") : agents.values().iterator().next().account;
        v.logTime = System.currentTimeMillis();
        v.conn = c;
        visitors.put(v.uid, v);
        parties.put(c, v);
        send(c, msg(20, "response", 200, "uid", v.uid, "sessionID", v.sessionID, "account", v.account));
        vlist(v);
    }

    private void fromVisitor(Visitor v, JsonObject m) {
        int t = type(m);
        JsonObject st = obj(m, "stanza");
        long now = System.currentTimeMillis();
        Chat ch = v.chat;
        Agent a = ch == null ? null : agents.get(ch.agent);
        if (st != null && st.has("header")) {
            if (!m.has("to") && !st.has("to") && a != null) {
                m.addProperty("to", a.email);
            }
            call(v.uid, m, st);
        } else if (t == 22 && st != null) {
            String session = or(str(st, "chatSession"), "");
            if ("initiate".equalsIgnoreCase(session)) {
                if (ch == null && v.offeredTo == null) {
                    v.declined.clear();
                    route(v);
                }
            } else if ("accepted".equalsIgnoreCase(session)) {
                if (ch != null && ch.invited) {
                    ch.invited = false;
                    v.status = "chatting";
                    vlist(v);
                    send(a.conn, iq(v, a, "chatSession", "accepted"));
                }
            } else if ("decline".equalsIgnoreCase(session)) {
                if (ch != null && ch.invited) {
                    endChat(ch, 1, "decline");
                }
            } else if ("terminate".equalsIgnoreCase(session)) {
                if (ch != null) {
                    endChat(ch, 1, "end");
                } else {
                    withdrawRequest(v);
                }
            }
        } else if (t == 18 || t == 117 || t == 118) {
            if (a == null) {
                return;
            }
            JsonObject out = msg(t, "from", v.uid, "to", a.email, "userType", 1, "ftype", 1, "ttype", 0, "refer", a.email,
                    "timestamp", now, "vsid", v.sessionID, "account", v.account, "aname", v.uname);
            if (t == 118) {
                out.addProperty("status", bool(m, "status"));
            } else {
                out.add("body", fileBody(m.get("body"), t));
                item(ch, t == 18 ? "chat" : "file", "from", out.get("body"), now, a.name);
            }
            send(a.conn, out);
            JsonObject copy = out.deepCopy();
            copy.addProperty("type", 32);
            copy.addProperty("chatType", t);
            copy.addProperty("account", String.valueOf(v.account));
            toMonitors(ch, copy);
        } else if (t == 33) {
            String url = or(str(m, "body"), str(m, "url"));
            if (url == null) {
                return;
            }
            v.url = url;
            vlist(v);
            if (a != null) {
                send(a.conn, msg(33, "from", v.uid, "to", a.email, "body", url, "timestamp", now, "account", v.account));
                item(ch, "url", "from", new JsonPrimitive(url), now, a.name);
            }
        } else if (t == 101) {
            Offline o = new Offline();
            o.id = ++offlineSeq;
            o.account = v.account;
            o.visitorUid = v.uid;
            o.visitorName = or(str(m, "name"), v.uname);
            o.email = or(str(m, "email"), v.email);
            o.subject = or(str(m, "subject"), "");
            o.message = or(str(m, "body"), "");
            o.visitorType = "website".equalsIgnoreCase(v.visitorType) ? "WEB" : v.visitorType.toUpperCase(Locale.ROOT);
            o.receivedTime = now;
            offline.add(o);
            send(v.conn, msg(101, "response", 200, "id", String.valueOf(o.id)));
        } else if (t == 17) {
            v.conn.close();
        }
    }

    /** The visitor takes back a chat request that no agent has accepted yet. */
    private void withdrawRequest(Visitor v) {
        Agent offered = agent(v.offeredTo);
        if (offered != null) {
            send(offered.conn, msg(21, "from", v.uid, "to", offered.email, "chatSession", "decline", "account", v.account));
        }
        boolean waiting = offered != null || "queue".equals(v.status);
        v.offeredTo = null;
        v.queuedAt = 0;
        if (waiting && v.conn != null) {
            v.status = "idle";
            v.operator = "";
            vlist(v);
        }
    }

    // ---------------------------------------------------------------- chats

    private Agent pick(Visitor v) {
        Agent best = null;
        for (Agent a : agents.values()) {
            if (a.conn != null && a.account == v.account && a.status == 1 && !v.declined.contains(a.email)
                    && engaged(a) < LIMIT && (best == null || engaged(a) < engaged(best))) {
                best = a;
            }
        }
        return best;
    }

    /** Offers v's chat request to one available agent, or queues it when there is none. */
    private void route(Visitor v) {
        if (v.conn == null || v.chat != null) {
            return;
        }
        Agent a = pick(v);
        if (a == null) {
            boolean already = "queue".equals(v.status);
            v.status = "queue";
            v.operator = "";
            if (v.queuedAt == 0) {
                v.queuedAt = System.currentTimeMillis();
            }
            vlist(v);
            if (!already) {
                send(v.conn, msg(21, "chatSession", "queue"));
            }
            return;
        }
        v.offeredTo = a.email;
        v.status = "initiate";
        v.operator = a.email;
        v.chatType = 1;
        vlist(v);
        send(a.conn, iq(v, a, "visitorAvailable", "yes"));
    }

    private void routeQueued(int account) {
        for (Visitor v : new ArrayList<>(visitors.values())) {
            if (v.account == account && "queue".equals(v.status) && v.chat == null && v.offeredTo == null && pick(v) != null) {
                route(v);
            }
        }
    }

    private void startChat(Visitor v, Agent a, int chatType, boolean invited) {
        Chat ch = new Chat();
        ch.servingId = ++servingSeq;
        ch.v = v;
        ch.visitorName = v.uname;
        ch.agent = a.email;
        ch.account = v.account;
        ch.chatType = chatType;
        ch.invited = invited;
        ch.start = System.currentTimeMillis();
        chats.add(ch);
        v.chat = ch;
        v.offeredTo = null;
        v.declined.clear();
        v.queuedAt = 0;
        v.status = invited ? "initiate" : "chatting";
        v.operator = a.email;
        v.chatType = chatType;
        String session = invited ? "initiate" : "accepted";
        send(a.conn, iq(v, a, "chatSession", session));
        toAgents(v.account, msg(769, "from", a.email, "with", v.uid), null);
        vlist(v);
        send(v.conn, msg(21, "chatSession", session, "from", a.email, "name", a.name));
        monitorSession(ch, "accepted");
    }

    private void endChat(Chat ch, int endedBy, String session) {
        Visitor v = ch.v;
        if (v.transferTo != null) {
            cancelTransfer(v, false);
        }
        for (Call c : new ArrayList<>(calls.values())) {
            if (c.a.equals(v.uid) || c.b.equals(v.uid)) {
                calls.remove(c.id);
            }
        }
        ch.end = System.currentTimeMillis();
        ch.endedBy = endedBy;
        ch.endedAgent = ch.agent;
        v.chat = null;
        Agent a = agents.get(ch.agent);
        send(a.conn, msg(21, "from", v.uid, "to", a.email, "chatSession", session, "account", v.account));
        if (a.conn != null) {
            toAgents(v.account, msg(770, "from", a.email, "with", v.uid), null);
        }
        v.status = v.conn == null ? "leave" : "idle";
        v.operator = "";
        vlist(v);
        monitorSession(ch, "end");
        send(v.conn, msg(21, "chatSession", "end", "from", a.email, "endedBy", endedBy));
        if (a.conn != null) {
            routeQueued(v.account);
        }
    }

    private void item(Chat ch, String type, String dir, JsonElement body, long ts, String agentName) {
        JsonObject it = new JsonObject();
        it.addProperty("type", type);
        it.addProperty("dir", dir);
        it.add("body", body);
        it.addProperty("ts", ts);
        it.addProperty("agentName", agentName);
        it.addProperty("visitorName", ch.visitorName);
        ch.items.add(it);
    }

    // ---------------------------------------------------------------- monitoring

    private void monitorSession(Chat ch, String session) {
        toMonitors(ch, msg(32, "from", ch.agent, "account", String.valueOf(ch.account), "chatSession", session, "visitorId", ch.v.uid));
    }

    private void toMonitors(Chat ch, JsonObject m) {
        for (Agent s : agents.values()) {
            if (s.conn != null && s.supervisor() && s.account == ch.account && !s.email.equals(ch.agent)) {
                JsonObject copy = m.deepCopy();
                if (copy.has("chatSession")) {
                    copy.addProperty("to", s.email);
                }
                send(s.conn, copy);
            }
        }
    }

    // ---------------------------------------------------------------- calls (256)

    private void call(String from, JsonObject m, JsonObject st) {
        String header = or(str(st, "header"), "").toLowerCase(Locale.ROOT);
        String to = or(str(m, "to"), str(st, "to"));
        String cid = str(st, "conversationId");
        Call c = cid == null ? null : calls.get(cid);
        if ("flow_started".equals(header)) {
            if (c != null && c.up == 0) {
                c.up = System.currentTimeMillis();
            }
            return;
        }
        if ("invite".equals(header) && c == null) {
            if (to == null || party(to) == null) {
                return;
            }
            c = new Call();
            c.id = "C" + (++callSeq);
            c.a = from;
            c.b = to;
            c.callType = or(str(st, "callType"), "voice");
            c.start = System.currentTimeMillis();
            calls.put(c.id, c);
            cid = c.id;
            JsonObject trying = new JsonObject();
            trying.addProperty("header", "100 trying");
            trying.addProperty("conversationId", cid);
            trying.addProperty("from", "server");
            trying.addProperty("to", from);
            JsonObject t = msg(256, "from", "server", "to", from);
            t.add("stanza", trying);
            sendTo(from, t);
        }
        if (c == null) {
            return;
        }
        if (to == null || to.equals(from) || "server".equals(to)) {
            to = from.equals(c.a) ? c.b : c.a;
        }
        JsonObject s2 = st.deepCopy();
        s2.addProperty("conversationId", cid);
        s2.addProperty("from", from);
        s2.addProperty("to", to);
        if ("invite".equals(header)) {
            Object p = party(from);
            s2.addProperty("name", p instanceof Visitor ? ((Visitor) p).uname : ((Agent) p).name);
        }
        JsonObject out = msg(256, "from", from, "to", to);
        out.add("stanza", s2);
        sendTo(to, out);
        if (header.equals("bye") || header.equals("cancel") || header.startsWith("486")) {
            calls.remove(cid);
            Visitor v = visitors.get(c.a) != null ? visitors.get(c.a) : visitors.get(c.b);
            if (header.equals("bye") && v != null && v.chat != null) {
                long now = System.currentTimeMillis();
                JsonObject body = new JsonObject();
                body.addProperty("callType", c.callType);
                body.addProperty("duration", (int) (now - (c.up > 0 ? c.up : c.start)));
                item(v.chat, "voice", v.uid.equals(c.a) ? "from" : "to", body, now, agents.get(v.chat.agent).name);
            }
        }
    }

    // ---------------------------------------------------------------- message shapes

    private JsonObject profile(Agent a) {
        JsonObject p = msg(106, "from", "server", "to", a.email, "account", String.valueOf(a.account), "status", a.status);
        JsonObject prof = new JsonObject();
        prof.addProperty("name", a.name);
        prof.addProperty("profilePicture", a.picture);
        prof.addProperty("designation", a.supervisor() ? "Supervisor" : "Agent");
        prof.addProperty("phoneNo", "");
        p.add("profile", prof);
        return p;
    }

    private JsonObject rosterItem(Agent a, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("rosterId", a.email);
        o.addProperty("name", a.name);
        o.addProperty("status", status);
        o.addProperty("engaged", engaged(a));
        o.addProperty("limit", LIMIT);
        o.addProperty("profilePicture", a.picture);
        return o;
    }

    private JsonObject visitorItem(Visitor v) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("uid", v.uid);
        o.addProperty("uname", v.uname);
        o.addProperty("sessionID", v.sessionID);
        o.addProperty("status", v.status);
        o.addProperty("operator", v.operator);
        o.addProperty("chatType", v.chatType);
        o.addProperty("url", v.url);
        o.addProperty("country", v.country);
        o.addProperty("cntry", v.cntry);
        o.addProperty("city", v.city);
        o.addProperty("visitorType", v.visitorType);
        o.addProperty("logTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(v.logTime)));
        o.addProperty("duration", hms(now - v.logTime));
        o.addProperty("queuedDuration", v.queuedAt == 0 ? "" : hms(now - v.queuedAt));
        o.addProperty("isRtcSupported", v.rtc);
        o.addProperty("departmentId", 0);
        o.addProperty("chatRequestId", v.chat != null ? String.valueOf(v.chat.servingId) : "");
        o.addProperty("visitorCount", 1);
        o.addProperty("chatStatus", v.chat != null ? "chatting" : "");
        o.addProperty("referral", "");
        o.addProperty("browserAgent", v.browserAgent);
        return o;
    }

    private JsonObject vcard(Visitor v, Agent a) {
        JsonObject o = msg(19, "from", v.uid, "to", a.email, "name", v.uname, "vsid", v.sessionID, "url", v.url,
                "country", v.country, "city", v.city, "browserAgent", v.browserAgent);
        if (v.email != null) {
            o.addProperty("email", v.email);
        }
        if (v.lat != null && v.lon != null) {
            o.addProperty("lat", v.lat);
            o.addProperty("lon", v.lon);
        }
        return o;
    }

    private JsonObject iq(Visitor v, Agent a, String key, String value) {
        JsonObject o = msg(21, "from", v.uid, "to", a.email, key, value, "name", v.uname, "chatType", v.chatType,
                "vsid", v.sessionID, "account", v.account);
        JsonObject rtc = new JsonObject();
        rtc.addProperty("agent_browser_agent_name", "");
        rtc.addProperty("visitor_browser_agent_name", v.browserAgent);
        o.add("webrtc-settings", rtc);
        return o;
    }

    private JsonObject transferIq(Visitor v, Agent b) {
        return msg(21, "from", v.transferFrom, "to", b.email, "chatTransfer", "yes", "visitor", v.uid, "name", v.uname,
                "chatType", v.chatType, "vsid", v.sessionID, "account", v.account);
    }

    private static JsonElement fileBody(JsonElement body, int type) {
        if (type == 117 && body != null && body.isJsonObject()) {
            JsonObject o = body.getAsJsonObject().deepCopy();
            if (!o.has("isDownloaded")) {
                o.addProperty("isDownloaded", "false");
            }
            return o;
        }
        return body == null ? new JsonPrimitive("") : body;
    }

    // ---------------------------------------------------------------- helpers

    private void vlist(Visitor v) {
        JsonArray list = new JsonArray();
        list.add(visitorItem(v));
        JsonObject o = msg(64);
        o.add("vlist", list);
        toAgents(v.account, o, null);
    }

    private void toAgents(int account, JsonObject m, String except) {
        for (Agent a : agents.values()) {
            if (a.conn != null && a.account == account && !a.email.equals(except)) {
                send(a.conn, m);
            }
        }
    }

    private int engaged(Agent a) {
        int n = 0;
        for (Visitor v : visitors.values()) {
            if (v.chat != null && v.chat.agent.equals(a.email)) {
                n++;
            }
        }
        return n;
    }

    Agent agent(String id) {
        return id == null ? null : agents.get(id.trim().toLowerCase(Locale.ROOT));
    }

    private Object party(String id) {
        return visitors.containsKey(id) ? visitors.get(id) : agent(id);
    }

    private void sendTo(String id, JsonObject m) {
        Object p = party(id);
        send(p instanceof Visitor ? ((Visitor) p).conn : p instanceof Agent ? ((Agent) p).conn : null, m);
    }

    private static void send(WebSocket c, JsonObject m) {
        if (c != null && c.isOpen()) {
            c.send(m.toString());
        }
    }

    /** Checks an HTTP Basic login (e-mail and plain password) against the agents file. */
    Agent basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(java.util.Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int i = pair.indexOf(':');
        Agent a = i < 0 ? null : agent(pair.substring(0, i));
        return a != null && a.sha1.equalsIgnoreCase(sha1(pair.substring(i + 1))) ? a : null;
    }

    synchronized String storeFile(String name, byte[] data) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = "f" + (++fileSeq) + "_" + safe;
        files.put(stored, data);
        return stored;
    }

    /** An agent's reply to an offline message; it reaches the visitor if still connected. */
    synchronized Offline reply(Agent a, int id, String text) {
        for (Offline o : offline) {
            if (o.id == id && o.account == a.account) {
                JsonObject r = new JsonObject();
                r.addProperty("firstName", a.name.split(" ")[0]);
                r.addProperty("replyMessage", text);
                r.addProperty("messageReplyTime", System.currentTimeMillis());
                o.replies.add(r);
                o.unread = 0;
                Visitor v = visitors.get(o.visitorUid);
                if (v != null) {
                    JsonObject out = r.deepCopy();
                    out.addProperty("type", 101);
                    out.addProperty("id", String.valueOf(o.id));
                    out.addProperty("subject", o.subject);
                    send(v.conn, out);
                }
                return o;
            }
        }
        return null;
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject msg(int type, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object val = kv[i + 1];
            if (val instanceof Number) {
                o.addProperty((String) kv[i], (Number) val);
            } else if (val instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) val);
            } else if (val != null) {
                o.addProperty((String) kv[i], val.toString());
            }
        }
        return o;
    }

    static int type(JsonObject m) {
        return intOf(m, "type");
    }

    static int intOf(JsonObject m, String k) {
        try {
            return m.has(k) && !m.get(k).isJsonNull() ? Integer.parseInt(m.get(k).getAsString().trim()) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String str(JsonObject m, String k) {
        JsonElement e = m.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean bool(JsonObject m, String k) {
        return "true".equalsIgnoreCase(str(m, k));
    }

    private static JsonObject obj(JsonObject m, String k) {
        JsonElement e = m.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }

    private static String hms(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
