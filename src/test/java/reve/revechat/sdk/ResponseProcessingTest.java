package reve.revechat.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import chatserver.ChatServer;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSdkImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.DashboardSettingsInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The client library's side of the login: the server's frames parsed into the SDK state, and requests as sent. */
@RunWith(RobolectricTestRunner.class)
public class ResponseProcessingTest {

    private static final String ALICE = "alice@agents.example";

    private final ResponseProcessorImpl processor = ResponseProcessorImpl.INSTANCE;
    private final AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
    private final ActiveUsersInfo activeUsers = ActiveUsersInfo.INSTANCE;
    private final List<String> callbacks = new ArrayList<>();
    private final List<ProtocolClient> clients = new ArrayList<>();
    private ChatServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
        // The app's own callback receiver, noting which callbacks arrive.
        CallbackServiceImpl.INSTANCE.setAgentSDK(new AgentSdkImpl() {
            @Override
            public void onLogin() {
                callbacks.add("login");
                super.onLogin();
            }

            @Override
            public void onAgentProfile(AgentProfileResponse profile) {
                callbacks.add("profile " + profile.getName());
            }

            @Override
            public void onAgentUpdate() {
                callbacks.add("agents");
                super.onAgentUpdate();
            }

            @Override
            public void onVlistUpdate(Map<String, VisitorResponse> visitors) {
                callbacks.add("visitors");
                super.onVlistUpdate(visitors);
            }
        });
    }

    @After
    public void tearDown() {
        for (ProtocolClient c : clients) {
            c.close();
        }
        server.stop();
        // so that the next AgentSdkImpl the app makes registers itself again
        CallbackServiceImpl.INSTANCE.setAgentSDK(null);
        TestSupport.reset();
    }

    private ProtocolClient connect(ProtocolClient c) {
        clients.add(c);
        return c;
    }

    @Test
    public void loginFramesFillProfileAgentsAndVisitors() throws JSONException {
        ProtocolClient visitor = connect(ProtocolClient.visitor(server, "John"));
        ProtocolClient alice = connect(new ProtocolClient(server.wsUrl()));
        alice.send(ProtocolClient.login(ALICE, "alice123"));

        for (int type : new int[] {16, 106, 25, 64}) {
            processor.processResponse(alice.await(type, ProtocolClient.WAIT).toString());
        }

        assertEquals(ALICE, agentInfo.getAccountId());
        assertEquals("1001", agentInfo.getAccount());
        assertEquals("Alice Smith", agentInfo.getName());
        assertEquals(1, agentInfo.getStatus());
        assertTrue(agentInfo.isLoggedIn());
        assertNotNull(DashboardSettingsInfo.INSTANCE.getSettings());
        assertEquals("Alice Smith", activeUsers.getAgentList().get(ALICE).getName());
        assertEquals("John", activeUsers.getVisitorList().get(visitor.id).getUname());
        assertEquals("[login, profile Alice Smith, agents, visitors]", callbacks.toString());
    }

    @Test
    public void requestsFromTheFactoryCarryTheirTypeAndKeys() {
        ProtocolClient bob = connect(ProtocolClient.agent(server, "bob@agents.example", "bob123"));
        agentInfo.setAccountId(bob.id);
        agentInfo.setAccount("1001");

        String ping = MessageConverter.INSTANCE.toJson(MessageFactory.INSTANCE.createPingMessage());
        JsonObject json = JsonParser.parseString(ping).getAsJsonObject();
        assertEquals(100, json.get("type").getAsInt());
        assertEquals(bob.id, json.get("from").getAsString());
        assertEquals(bob.id, json.get("to").getAsString());
        assertEquals("1001", json.get("account").getAsString());
        assertEquals(agentInfo.getSid(), json.get("sid").getAsString());
        assertTrue(json.get("ack").getAsBoolean());
        bob.send(ping);
        bob.await(263, ProtocolClient.WAIT);

        JsonObject offline = JsonParser.parseString(MessageConverter.INSTANCE.toJson(
                MessageFactory.INSTANCE.createAvailabilityMessage(0))).getAsJsonObject();
        assertEquals(22, offline.get("type").getAsInt());
        JsonObject stanza = offline.getAsJsonObject("stanza");
        assertEquals(106, stanza.get("type").getAsInt());
        assertEquals(0, stanza.get("status").getAsInt());
        assertEquals(bob.id, stanza.get("to").getAsString());
        assertFalse("unset chat type left out", stanza.has("chatType"));
        assertEquals("null", MessageConverter.INSTANCE.toJson(null));
    }

    @Test
    public void unknownTypesAndMalformedFramesLeaveTheStateAlone() throws JSONException {
        processor.processResponse("[{\"type\":4242,\"from\":\"x\"},"
                + "{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"name\":\"Bob Jones\",\"status\":\"online\"}]");
        assertEquals("Bob Jones", activeUsers.getAgentList().get("bob@agents.example").getName());

        processor.processResponse("null");
        try {
            processor.processResponse("{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"status\":");
            fail("a cut frame is reported to the socket callback, which drops it");
        } catch (JSONException expected) {
            // the socket callbacks catch it and go on
        }
        assertEquals(1, activeUsers.getAgentList().size());

        processor.processResponse("{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"status\":\"offline\"}");
        assertTrue(activeUsers.getAgentList().isEmpty());
    }
}
