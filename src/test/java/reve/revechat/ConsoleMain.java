package reve.revechat;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import chatserver.ChatServer;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ConnectionState;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.SocketService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ConnectionServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.test.Main;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

/**
 * The console command (not part of the default test run, see README): starts the local chat server and
 * runs the client library's console driver (sdk/.../test/Main) under Robolectric on this process's
 * standard input and output, signed in as -Demail/-Dpassword/-Daccount (default alice). With
 * -Dvisitors=Name1,Name2 such visitors first join the server and ask for a chat. Ends after "logout".
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleMain {

    /**
     * Runs the single test through JUnitCore so that the Robolectric runner sets up Android. Each
     * failure's trace goes to stderr, and the process exits with 0 only if the test passed.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(ConsoleMain.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        TestSupport.reset();
        ChatServer server = TestServer.startAndPointApp();
        List<ProtocolClient> visitors = new ArrayList<>();
        try {
            // An unset property splits into one empty name, which the check below skips. Names are
            // trimmed, so "Ann, Ben" gives Ann and Ben.
            for (String name : System.getProperty("visitors", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    visitors.add(ProtocolClient.visitor(server, name.trim()).requestChat());
                    System.out.println("visitor " + name.trim() + ": " + visitors.get(visitors.size() - 1).id);
                }
            }
            // The arguments are, in order: socket URL, email, password, account.
            Main.main(new String[] {server.wsUrl(), System.getProperty("email", "alice@agents.example"),
                    System.getProperty("password", "alice123"), System.getProperty("account", "1001")});
            Thread loop = commandLoop(20000);
            if (loop == null) {
                throw new AssertionError("no connection to " + server.wsUrl());
            }
            // Waits in 60 s slices, so there is no overall time limit. The console ends only when
            // the command-loop thread dies.
            while (!TestSupport.idleUntil(() -> !loop.isAlive(), 60000)) {
                // the command loop runs until "logout"
            }
        } finally {
            // Runs on failure too. The client socket and the visitors are closed and shared state
            // is reset before the server stops.
            closeConnection();
            for (ProtocolClient v : visitors) {
                v.close();
            }
            TestSupport.reset();
            server.stop();
        }
    }

    /** The thread running Main's command loop (started once the socket is open), or null after ms. */
    public static Thread commandLoop(long ms) {
        Thread[] found = new Thread[1];
        TestSupport.idleUntil(() -> {
            // Matches the first thread with any frame from a class nested in Main, such as an
            // inner or anonymous class (names start with "Main$").
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement f : t.getValue()) {
                    if (f.getClassName().startsWith(Main.class.getName() + "$")) {
                        found[0] = t.getKey();
                        return true;
                    }
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    /** Stops the ping and closes the socket that Main's TestSDK opened through ConnectionServiceImpl. */
    public static void closeConnection() {
        ConnectionServiceImpl.INSTANCE.stopPing();
        SocketService socket = ConnectionServiceImpl.INSTANCE.getSocketServcie();
        if (socket != null) {
            socket.disconnect();
            // Waits at most 5 s for DISCONNECTED. The result is ignored, so cleanup goes on even
            // if the state never arrives.
            TestSupport.idleUntil(() -> ConnectionServiceImpl.INSTANCE.getConnectionState() == ConnectionState.DISCONNECTED, 5000);
        }
    }
}
