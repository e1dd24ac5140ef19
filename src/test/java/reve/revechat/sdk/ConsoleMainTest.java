/*
 * Runs the console driver in-process against a local ChatServer: System.in is replaced by a pipe
 * the test writes commands into, and System.out by a buffer the test searches. The visitor
 * requests a chat before Main.main signs in, so the request is waiting for the agent.
 * ConsoleMain.commandLoop returns the thread reading commands, and each step types one command,
 * then waits either for expected console output or for the visitor's side of the protocol. The
 * finally block restores both streams, echoes the captured output to the real stdout, closes the
 * connection and the visitor, resets state and stops the server.
 */
package reve.revechat.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import chatserver.ChatServer;
import reve.revechat.ConsoleMain;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.test.Main;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The console driver (test/Main) typed at, against the local chat server: sign-in, visitors, accept, send, logout. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleMainTest {

    /**
     * Collects everything the program prints; type polls it for expected text.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Writing end of the pipe behind System.in, kept in a field so type can write commands to it.
     */
    private PipedOutputStream typed;

    @Test
    public void typedCommandsReachTheVisitor() throws Exception {
        TestSupport.reset();
        ChatServer server = TestServer.startAndPointApp();
        ProtocolClient visitor = ProtocolClient.visitor(server, "Vera").requestChat();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        typed = new PipedOutputStream();
        System.setIn(new PipedInputStream(typed));
        // Autoflush pushes each println into the buffer at once, so polling sees output promptly.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[] {server.wsUrl(), "alice@agents.example", "alice123", "1001"});
            // The assertion message treats a null result as the loop never starting once
            // connected.
            Thread loop = ConsoleMain.commandLoop(10000);
            assertNotNull("the command loop starts once connected", loop);
            // the server offers the visitor's chat request to the agent once signed in
            assertTrue(TestSupport.idleUntil(() -> ChatServicImpl.INSTANCE.getChatRequests().containsKey(visitor.id), 10000));
            assertTrue(type("profile", "id alice@agents.example name Alice Smith"));

            assertTrue(type("printvisitors", "Visitor  Name :Vera . userid :" + visitor.id));

            // accept takes its argument on the following line, so a newline separates the command
            // from the visitor id; nothing is printed to wait for, so progress is checked on the
            // visitor's side instead.
            type("accept\n" + visitor.id, null);
            visitor.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
            // sendMsg needs the library's own chat session, recorded when the server's answer reaches it
            assertTrue(TestSupport.idleUntil(() -> ChatServicImpl.INSTANCE.getChatEntity(visitor.id) != null, ProtocolClient.WAIT));

            type("sendMsg\n" + visitor.id + "\nHello Vera", null);
            assertEquals("Hello Vera", visitor.await(18, ProtocolClient.WAIT).get("body").getAsString());

            type("logout", null);
            // The command loop's thread ending is the sign that logout finished the program.
            assertTrue("logout ends the program", TestSupport.idleUntil(() -> !loop.isAlive(), 5000));
            visitor.awaitIq("chatSession", "end", ProtocolClient.WAIT);
            // Fails if the word "exception" appears anywhere in the console output.
            assertFalse(out.toString().contains("exception"));
        } finally {
            // Closing the pipe ends the program's input before the real streams are restored.
            typed.close();
            System.setIn(stdin);
            System.setOut(stdout);
            // Replays the captured console output on the real stdout, so it appears in the test
            // log.
            stdout.print(out);
            ConsoleMain.closeConnection();
            visitor.close();
            TestSupport.reset();
            server.stop();
        }
    }

    /** Types the lines; with expect, waits until the console has printed it. */
    private boolean type(String lines, String expect) throws IOException {
        // Each call ends the text with a newline and flushes, so the reading end gets complete
        // lines; with a null expect it returns true without waiting, otherwise it polls for up to
        // 5000.
        typed.write((lines + "\n").getBytes(StandardCharsets.UTF_8));
        typed.flush();
        return expect == null || TestSupport.idleUntil(() -> out.toString().contains(expect), 5000);
    }
}
