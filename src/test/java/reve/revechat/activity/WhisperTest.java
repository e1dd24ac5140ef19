package reve.revechat.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MonitoringServiceImpl;
import reve.revechat.services.SocketService;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reve.revechat.activity.AgentChatTest.loginApp;
import static reve.revechat.activity.AgentChatTest.rowWith;
import static reve.revechat.activity.AgentChatTest.servedBy;
import static reve.revechat.activity.AgentChatTest.waitShown;

/** Supervisor alice (the app) monitors bob's running chat with a visitor and whispers to bob. */
@RunWith(RobolectricTestRunner.class)
public class WhisperTest {

    private ChatServer server;
    private ServiceController<SocketService> socketService;
    private final List<ProtocolClient> clients = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Set only once supervisorSignsIn has run.
        if (socketService != null) {
            socketService.destroy();
        }
        TestSupport.reset();
        // Clients registered through keep are closed here, after the reset and before the server
        // stops.
        for (ProtocolClient c : clients) {
            c.close();
        }
        server.stop();
    }

    @Test
    public void monitorWatchAndWhisper() {
        ProtocolClient bob = keep(ProtocolClient.agent(server, AgentChatTest.BOB, "bob123"));
        ProtocolClient visitor = keep(ProtocolClient.visitor(server, "Carol"));
        monitoredBySupervisor(bob, visitor);

        // The running chat in the monitor list, with its serving agent; a tap opens it.
        ActivityController<ChatMonitorActivity> monitor = Robolectric.buildActivity(ChatMonitorActivity.class).setup();
        // Waits for the serving agent's name as well as the visitor's.
        assertTrue(waitShown(monitor.get().findViewById(R.id.activity_chat_monitor), "Carol", "Bob Jones"));
        RecyclerView list = monitor.get().findViewById(R.id.listview_monitor);
        rowWith(list, "Carol", R.id.layout_item_chat_monitor).performClick();
        Intent open = shadowOf(monitor.get()).getNextStartedActivity();
        // The extra key is a literal string, and the intents built below use the same literal.
        assertEquals(visitor.id, open.getStringExtra("VISITOR_ID"));
        monitor.pause();
        ActivityController<WhisperActivity> whisper = Robolectric.buildActivity(WhisperActivity.class, open).setup();
        View root = whisper.get().findViewById(R.id.activity_whisper);

        visitor.say("My order is late");
        assertTrue(waitShown(root, "My order is late"));

        ((EditText) whisper.get().findViewById(R.id.edit_whisper_msg)).setText("Offer free shipping");
        whisper.get().findViewById(R.id.button_whisper_send).performClick();
        // The whisper reaches bob with its text nested under body.body and refer naming the
        // visitor.
        JsonObject got = bob.await(257, ProtocolClient.WAIT);
        assertEquals("Offer free shipping", got.getAsJsonObject("body").get("body").getAsString());
        assertEquals(visitor.id, got.get("refer").getAsString());
        assertTrue(waitShown(root, "Offer free shipping"));

        // Bob ends the chat: the end is shown and whispering stops.
        bob.support("chatSession", "terminate", visitor.id);
        assertTrue(waitShown(root, whisper.get().getString(R.string.whisper_chat_ended)));
        // Once the chat has ended, the send button stays disabled.
        assertFalse(whisper.get().findViewById(R.id.button_whisper_send).isEnabled());

        // Back on the monitor list, which is rebuilt on each resume: its rows keep one divider.
        whisper.pause();
        monitor.resume();
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    // A short screen, so that the picture among the documents starts above it.
    @Config(qualifiers = "w320dp-h240dp")
    public void monitoredPictureStaysOnItsRow() throws IOException {
        ProtocolClient bob = keep(ProtocolClient.agent(server, AgentChatTest.BOB, "bob123"));
        ProtocolClient visitor = keep(ProtocolClient.visitor(server, "Carol"));
        monitoredBySupervisor(bob, visitor);
        AgentChatTest.documentsAroundAPicture(server, visitor, null, bob, 8);
        List<ChatMessageDTO> messages = MonitoringServiceImpl.INSTANCE.getMonitoringChatEntity(visitor.id).getMessages();
        // The whole history must arrive before the screen opens, so the adapter is built from all
        // 17 rows.
        assertTrue(TestSupport.idleUntil(() -> messages.size() == 17, ProtocolClient.WAIT));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WhisperActivity.class).putExtra("VISITOR_ID", visitor.id);
        RecyclerView list = Robolectric.buildActivity(WhisperActivity.class, open).setup().get().findViewById(R.id.listview_whisper);
        // getChildCount > 0 makes sure rows are laid out, not only counted.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 17 && list.getChildCount() > 0, ProtocolClient.WAIT));

        // Scrolled on while the picture loads, its row shows a document, and keeps that document's icon.
        View row = AgentChatTest.reboundWhileItsThumbnailLoads(list, messages, 0, -20);
        assertEquals(R.mipmap.document, AgentChatTest.imageOf(row, R.id.img_thumb_visitor));
    }

    @Test
    // A short screen, so that scrolling the chat recycles its rows.
    @Config(qualifiers = "w320dp-h240dp")
    public void pageVisitRowShowsNoOtherMessage() {
        ProtocolClient bob = keep(ProtocolClient.agent(server, AgentChatTest.BOB, "bob123"));
        ProtocolClient visitor = keep(ProtocolClient.visitor(server, "Carol"));
        servedBy(bob, visitor);
        // Among her messages the visitor opens another page; the chat's history holds the visit too.
        for (int i = 0; i < 20; i++) {
            // The page visit falls before the eleventh message. Bob awaits each event before the
            // next is sent, which fixes the history order.
            if (i == 10) {
                visitor.page("https://shop.example/cart");
                bob.await(33, ProtocolClient.WAIT);
            }
            visitor.say("Message " + i);
            bob.await(18, ProtocolClient.WAIT);
        }
        supervisorSignsIn(visitor);
        List<ChatMessageDTO> messages = MonitoringServiceImpl.INSTANCE.getMonitoringChatEntity(visitor.id).getMessages();
        int visit = 0;
        // Stops only at a URL entry. If the history holds none, get throws once it passes the end.
        while (messages.get(visit).getMessagetype() != ChatMessageType.URL) {
            visit++;
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WhisperActivity.class).putExtra("VISITOR_ID", visitor.id);
        RecyclerView list = Robolectric.buildActivity(WhisperActivity.class, open).setup().get().findViewById(R.id.listview_whisper);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == messages.size() && list.getChildCount() > 0, ProtocolClient.WAIT));

        // Down to the end and back to the top: wherever the visit's row is bound, it shows none of its layouts.
        for (int dy : new int[]{20, -20}) {
            // At most 500 steps of 20 px each way, ending early at either edge.
            for (int i = 0; i < 500 && list.canScrollVertically(dy); i++) {
                list.scrollBy(0, dy);
                RecyclerView.ViewHolder bound = list.findViewHolderForAdapterPosition(visit);
                // The holder is null while the visit's row is off screen, so only bound rows are
                // checked.
                for (int c = 0; bound != null && c < ((ViewGroup) bound.itemView).getChildCount(); c++) {
                    assertEquals(View.GONE, ((ViewGroup) bound.itemView).getChildAt(c).getVisibility());
                }
            }
        }
    }

    /** Bob serves the visitor; alice, a supervisor, signs in and has the chat's history to monitor. */
    private void monitoredBySupervisor(ProtocolClient bob, ProtocolClient visitor) {
        servedBy(bob, visitor);
        supervisorSignsIn(visitor);
    }

    /** Alice, a supervisor, signs in and has the history of the visitor's chat to monitor. */
    private void supervisorSignsIn(ProtocolClient visitor) {
        // Kept so that tearDown destroys the service.
        socketService = loginApp(AgentChatTest.ALICE, "alice123");
        assertTrue(TestSupport.idleUntil(() -> MonitoringServiceImpl.INSTANCE.getMonitoringChatEntity(visitor.id) != null
                && MonitoringServiceImpl.INSTANCE.getMonitoringChatEntity(visitor.id).isHistoryReceived(), ProtocolClient.WAIT));
    }

    private ProtocolClient keep(ProtocolClient c) {
        clients.add(c);
        return c;
    }
}
