/*
 * Feeds ResponseProcessorImpl a series of raw frames and checks the shared ActiveUsersInfo agent
 * list after each one. A batch that holds an unknown type still applies its known entry, and the
 * text "null" and a cut frame change nothing. A later offline status then removes the agent.
 */
package reve.revechat.sdk;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSdkImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The client library's handling of frames it cannot use: unknown types, "null" and cut frames. */
@RunWith(RobolectricTestRunner.class)
public class ResponseProcessingTest {

    private final ResponseProcessorImpl processor = ResponseProcessorImpl.INSTANCE;
    private final ActiveUsersInfo activeUsers = ActiveUsersInfo.INSTANCE;

    @Before
    public void setUp() {
        // Both objects are singletons, so the agent list must be emptied first or an earlier
        // test's agents would break the size check below.
        TestSupport.reset();
        // the app's own callback receiver
        CallbackServiceImpl.INSTANCE.setAgentSDK(new AgentSdkImpl());
    }

    @Test
    public void unknownTypesAndMalformedFramesLeaveTheStateAlone() throws JSONException {
        // A JSON array is handled as a batch; the test expects the type-4242 entry to be passed
        // over and the 1793 entry to still add Bob.
        processor.processResponse("[{\"type\":4242,\"from\":\"x\"},"
                + "{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"name\":\"Bob Jones\",\"status\":\"online\"}]");
        assertEquals("Bob Jones", activeUsers.getAgentList().get("bob@agents.example").getName());

        processor.processResponse("null");
        try {
            // The text stops after "status":, so parsing throws JSONException out of
            // processResponse; the test requires the throw, not a silent drop.
            processor.processResponse("{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"status\":");
            fail("a cut frame is reported to the socket callback, which drops it");
        } catch (JSONException expected) {
            // the socket callbacks catch it and go on
        }
        // Still only the one agent from the batch: neither "null" nor the cut frame changed the
        // list.
        assertEquals(1, activeUsers.getAgentList().size());

        // The same rosterId with status offline takes the entry out, so the list ends empty.
        processor.processResponse("{\"type\":1793,\"rosterId\":\"bob@agents.example\",\"status\":\"offline\"}");
        assertTrue(activeUsers.getAgentList().isEmpty());
    }
}
