package reve.revechat.support;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import chatserver.ChatServer;
import reve.revechat.common.CommonVariable;

/** Starts a local chat server and points every URL setting of the app at it. */
public final class TestServer {

    private TestServer() {
    }

    /** A fresh server on free ports; CommonVariable's URLs are set the way the app appends to each. */
    public static ChatServer startAndPointApp() {
        // Uses the server's default agents file.
        return startAndPointApp(ChatServer.DEFAULT_AGENTS);
    }

    /** The same with the agents of another agents file (its avatars/ and canned.csv beside it). */
    public static ChatServer startAndPointApp(String agentsCsv) {
        // Port 0 lets the system pick a free port.
        ChatServer s = ChatServer.start(0, agentsCsv);
        String h = s.httpUrl();
        // The app uses the WebSocket URL as it is; each HTTP setting is the server's address plus
        // that endpoint's path.
        CommonVariable.baseUrl = s.wsUrl();
        CommonVariable.accountIdUrl = h + ChatServer.ACCOUNT_ID_PATH;
        CommonVariable.cannedResponseUrl = h + ChatServer.CANNED_PATH;
        CommonVariable.chatHistoryUrl = h + ChatServer.CHATS_PATH;
        CommonVariable.chatHistoryConversatioUrl = h + ChatServer.CONVERSATION_PATH;
        CommonVariable.fileDownloadUrl = h + ChatServer.FILES_PATH;
        CommonVariable.agentProfilePicUrl = h + ChatServer.AVATARS_PATH;
        CommonVariable.offlineMessageUrl = h + ChatServer.OFFLINE_PATH;
        return s;
    }

    /** A local HTTP server that answers every request with this status and HTML page, as a proxy's error page does. */
    public static HttpServer page(int status, String html) {
        try {
            // Loopback only, on a free port; backlog 0 means the system default.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", ex -> {
                byte[] body = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "text/html");
                // The exact body length is sent before the body is written.
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String url(HttpServer s) {
        // Host and port only; callers append the path.
        return "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort();
    }
}
