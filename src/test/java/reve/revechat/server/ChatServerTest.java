package reve.revechat.server;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import chatserver.ChatServer;
import reve.revechat.support.ProtocolClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local chat server through its own protocol, as the tests' visitors and second agents use it. */
public class ChatServerTest {

    private static final long WAIT = ProtocolClient.WAIT;
    private ChatServer server;

    @Before
    public void start() {
        server = ChatServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginIsCheckedAgainstTheAgentsFile() {
        ProtocolClient wrong = new ProtocolClient(server.wsUrl());
        wrong.send(ProtocolClient.login("bob@agents.example", "not-his"));
        assertEquals(401, wrong.await(16, WAIT).get("response").getAsInt());
        wrong.close();

        ProtocolClient bob = new ProtocolClient(server.wsUrl());
        bob.send(ProtocolClient.login("bob@agents.example", "bob123"));
        assertEquals(200, bob.await(16, WAIT).get("response").getAsInt());
        JsonObject profile = bob.await(106, WAIT);
        assertEquals("bob@agents.example", profile.get("to").getAsString());
        assertEquals("Bob Jones", profile.getAsJsonObject("profile").get("name").getAsString());
        assertTrue(bob.await(25, WAIT).toString().contains("\"rosterId\":\"bob@agents.example\""));
        bob.await(64, WAIT);
        bob.send(ProtocolClient.msg(100, "from", bob.id, "to", bob.id, "ack", true));
        bob.await(263, WAIT);
        bob.close();
    }

    @Test
    public void visitorRequestReachesAnAgentAndTextRelaysBothWays() {
        ProtocolClient bob = ProtocolClient.agent(server, "bob@agents.example", "bob123");
        ProtocolClient john = ProtocolClient.visitor(server, "John");
        bob.await(m -> m.get("type").getAsInt() == 64 && m.toString().contains(john.id), WAIT);

        john.requestChat();
        JsonObject request = bob.awaitIq("visitorAvailable", "yes", WAIT);
        assertEquals(john.id, request.get("from").getAsString());
        assertEquals("John", request.get("name").getAsString());

        bob.accept(john.id);
        bob.awaitIq("chatSession", "accepted", WAIT);
        assertEquals("bob@agents.example", john.awaitIq("chatSession", "accepted", WAIT).get("from").getAsString());

        john.say("I need help");
        JsonObject in = bob.await(18, WAIT);
        assertEquals("I need help", in.get("body").getAsString());
        assertEquals(1, in.get("ftype").getAsInt());
        bob.sayTo(john.id, "Glad to help", true);
        assertEquals("Glad to help", john.await(18, WAIT).get("body").getAsString());
        john.close();
        bob.close();
    }

    @Test
    public void accountIdLookupAnswersKnownAndUnknownEmails() throws Exception {
        assertEquals("({\"data\":{\"account_id\":\"1001\"}})",
                get(server.httpUrl() + ChatServer.ACCOUNT_ID_PATH + "alice@agents.example/?callback="));
        assertTrue(get(server.httpUrl() + ChatServer.ACCOUNT_ID_PATH + "nobody@agents.example/?callback=").contains("error"));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
