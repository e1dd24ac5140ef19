package reve.revechat.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.VolleySingleton;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.services.NotificationService;
import reve.revechat.services.SocketService;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agents list and agent-to-agent chat: alice in the app, bob as a second agent client. */
@RunWith(RobolectricTestRunner.class)
public class AgentChatTest {

    /**
     * Shared with CallTest. These ids must match entries in the server's agents file.
     */
    static final String ALICE = "alice@agents.example";
    static final String BOB = "bob@agents.example";

    private ChatServer server;
    private ServiceController<SocketService> socketService;
    private ServiceController<NotificationService> notificationService;
    private final List<ProtocolClient> clients = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Null when a test failed or ended before creating the service.
        if (socketService != null) {
            socketService.destroy();
        }
        if (notificationService != null) {
            notificationService.destroy();
        }
        TestSupport.reset();
        for (ProtocolClient c : clients) {
            c.close();
        }
        server.stop();
    }

    @Test
    public void rosterThenChatWithAnotherAgent() {
        ProtocolClient bob = keep(ProtocolClient.agent(server, BOB, "bob123"));
        ProtocolClient visitor = keep(ProtocolClient.visitor(server, "Carol"));
        // Bob takes Carol's chat, so the roster shows him at "(1/5)" and alice at "(0/5)".
        servedBy(bob, visitor);
        socketService = loginApp(ALICE, "alice123");

        // The roster: both agents online, bob engaged in one chat.
        ActivityController<AgentsActivity> agents = Robolectric.buildActivity(AgentsActivity.class).setup();
        View agentsRoot = agents.get().findViewById(R.id.activity_agents);
        assertTrue(waitShown(agentsRoot, "Bob Jones", "(1/5)", "Alice Smith", "(0/5)"));

        // A tap on bob's row opens the chat with him.
        RecyclerView list = agents.get().findViewById(R.id.listview_agents);
        rowWith(list, "Bob Jones", R.id.layout_item_agents).performClick();
        Intent open = shadowOf(agents.get()).getNextStartedActivity();
        // The row click starts AgentChatActivity with the agent's id as AGENT_ID.
        assertEquals(BOB, open.getStringExtra("AGENT_ID"));
        // The list is paused before the chat is built, as it would be when the chat opens over it.
        agents.pause();
        ActivityController<AgentChatActivity> chat = Robolectric.buildActivity(AgentChatActivity.class, open).setup();
        assertEquals(BOB, ChatInfo.INSTANCE.getCurrentlyChattingAgentId());

        View root = chat.get().findViewById(R.id.activity_agent_chat);
        ((EditText) chat.get().findViewById(R.id.edit_agent_chat_msg)).setText("Hello Bob");
        chat.get().findViewById(R.id.button_agent_chat_send).performClick();
        // Waits for the typed text to reach bob as a type-18 message. Its "from" must be alice's
        // id.
        JsonObject got = bob.await(m -> m.get("type").getAsInt() == 18 && "Hello Bob".equals(m.get("body").getAsString()), ProtocolClient.WAIT);
        assertEquals(ALICE, got.get("from").getAsString());
        assertTrue(waitShown(root, "Hello Bob"));

        bob.sayTo(ALICE, "Hi Alice", false);
        assertTrue(waitShown(root, "Hi Alice"));
        // The reply arrives while his chat is open, so the arrival flag stays down.
        assertFalse(ChatInfo.INSTANCE.isAgentMessageArrived());

        // Chat closed: NotificationService turns bob's next message into a notification, which opens his chat.
        chat.pause().stop().destroy();
        notificationService = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        bob.sayTo(ALICE, "Still there?", false);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(notifications).size() > 0, ProtocolClient.WAIT));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification, for the single message sent after the chat closed.
        assertEquals(1, posted.size());
        Intent fromNotification = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(AgentChatActivity.class.getName(), fromNotification.getComponent().getClassName());
        assertEquals(BOB, fromNotification.getStringExtra("AGENT_ID"));
        assertEquals("Bob Jones", fromNotification.getStringExtra("AGENT_NAME"));

        ActivityController<AgentChatActivity> reopened = Robolectric.buildActivity(AgentChatActivity.class, fromNotification).setup();
        View reopenedRoot = reopened.get().findViewById(R.id.activity_agent_chat);
        // The reopened chat shows all three lines, the earlier ones included, so the history
        // outlives the destroyed activity.
        assertTrue(waitShown(reopenedRoot, "Hello Bob", "Hi Alice", "Still there?"));

        // Bob signs out: the open chat says he is offline and takes no more messages.
        bob.send(ProtocolClient.msg(17));
        assertTrue(waitShown(reopenedRoot, reopened.get().getString(R.string.agent_chat_agent_offline)));
        // Besides the offline note, the send button is disabled.
        assertFalse(reopened.get().findViewById(R.id.button_agent_chat_send).isEnabled());
    }

    @Test
    // A short screen, so that the picture among the documents starts above it.
    @Config(qualifiers = "w320dp-h240dp")
    public void pictureFromAnotherAgentStaysOnItsRow() throws IOException {
        ProtocolClient bob = keep(ProtocolClient.agent(server, BOB, "bob123"));
        socketService = loginApp(ALICE, "alice123");
        // The roster, with bob, puts the start note first in his chat; his files follow it.
        assertTrue(TestSupport.idleUntil(() -> ActiveUsersInfo.INSTANCE.getAgentList().containsKey(BOB), ProtocolClient.WAIT));
        // No receiver, so nothing waits on bob's side. With n = 8 that is 8 documents, the
        // picture, then 8 more: 17 files.
        documentsAroundAPicture(server, bob, ALICE, null, 8);
        // 18 = the start note + 17 files. The picture is then message 9: the note, then document0
        // to document7.
        assertTrue(TestSupport.idleUntil(() -> ChatServicImpl.INSTANCE.getAgentChatEntity(BOB) != null
                && ChatServicImpl.INSTANCE.getAgentChatEntity(BOB).getMessages().size() == 18, ProtocolClient.WAIT));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AgentChatActivity.class).putExtra("AGENT_ID", BOB);
        RecyclerView list = Robolectric.buildActivity(AgentChatActivity.class, open).setup().get().findViewById(R.id.listview_agent_chat);
        // Needs both the full adapter and at least one laid-out row before scrolling.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 18 && list.getChildCount() > 0, ProtocolClient.WAIT));

        // Scrolled on while the picture loads, its row shows a document, and keeps that document's icon.
        View row = reboundWhileItsThumbnailLoads(list, ChatServicImpl.INSTANCE.getAgentChatEntity(BOB).getMessages(), 0, -20);
        // The late thumbnail must not overwrite the recycled row. It keeps the document icon of
        // the message it now shows.
        assertEquals(R.mipmap.document, imageOf(row, R.id.img_thumb_agent));
    }

    @Test
    // A short screen, so that scrolling the eight agents recycles rows.
    @Config(qualifiers = "w320dp-h240dp")
    public void rowsScrolledBackShowTheirOwnAgentsPictures() throws IOException {
        // Replaces the default server with one that reads an eight-agent file with pictures.
        server.stop();
        server = TestServer.startAndPointApp(agentsWithPictures(8));
        // agent1 to agent7 sign in. With alice that makes the 8 roster entries waited for below.
        for (int i = 1; i < 8; i++) {
            keep(ProtocolClient.agent(server, "agent" + i + "@agents.example", "pass123"));
        }
        socketService = loginApp(ALICE, "alice123");
        assertTrue(TestSupport.idleUntil(() -> ActiveUsersInfo.INSTANCE.getAgentList().size() == 8, ProtocolClient.WAIT));
        ActivityController<AgentsActivity> agents = Robolectric.buildActivity(AgentsActivity.class).setup();
        RecyclerView list = agents.get().findViewById(R.id.listview_agents);
        assertTrue(idleUntilDrawn(() -> list.getChildCount() > 0 && rightPictures(list)));

        // The other agents' pictures are asked for (and held) here too, so each download ends however the rows go.
        ImageLoader loader = VolleySingleton.getInstance().getImageLoader();
        Set<String> pending = new HashSet<>();
        for (RosterItemResponse agent : ActiveUsersInfo.INSTANCE.getAgentList().values()) {
            String url = CommonVariable.agentProfilePicUrl + agent.getProfilePicture();
            // Size 0, 0 is the cache key for an unscaled image, the same key that rightPictures
            // checks.
            if (!loader.isCached(url, 0, 0)) {
                pending.add(url);
                loader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The listener may first be called with a null bitmap. Only a real bitmap
                        // counts as the download having ended.
                        if (response.getBitmap() != null) {
                            pending.remove(url);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        }
        // At least one download must still be pending, or the scroll below would race nothing.
        assertFalse(pending.isEmpty());
        // Down to the end and back to the top before any of those downloads is taken in.
        int step = list.getChildAt(0).getHeight() / 2;
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, step);
        }
        for (int i = 0; i < 100 && list.canScrollVertically(-1); i++) {
            list.scrollBy(0, -step);
        }
        // First every pending download is delivered, then each visible row must hold its own
        // agent's bitmap.
        assertTrue(idleUntilDrawn(pending::isEmpty));
        assertTrue(rightPictures(list));
    }

    /** An agents file (under target/) of n agents of alice's account, alice first, the others agentN (password pass123), each with a picture. */
    private static String agentsWithPictures(int n) throws IOException {
        // Created under target/ relative to the working directory. Creation fails if that folder
        // does not exist.
        Path dir = Files.createTempDirectory(Paths.get("target"), "agents");
        Files.createDirectory(dir.resolve("avatars"));
        byte[] png = Files.readAllBytes(Paths.get("stubs/chatserver/avatars/alice.png"));
        // CSV columns: email, SHA-1 of the password, account, display name, role. Alice comes
        // first, as supervisor.
        StringBuilder csv = new StringBuilder(ALICE + "," + ProtocolClient.sha1("alice123") + ",1001,Alice Smith,supervisor\n");
        Files.write(dir.resolve("avatars/alice.png"), png);
        for (int i = 1; i < n; i++) {
            csv.append("agent").append(i).append("@agents.example,").append(ProtocolClient.sha1("pass123")).append(",1001,Agent ").append(i).append(",agent\n");
            // Every agent gets a copy of the same PNG, so each picture differs only by URL.
            Files.write(dir.resolve("avatars/agent" + i + ".png"), png);
        }
        Files.write(dir.resolve("agents.csv"), csv.toString().getBytes(StandardCharsets.UTF_8));
        return dir.resolve("agents.csv").toString();
    }

    /** Takes in nothing: asking the image loader with it only reads a cached picture. */
    private static final ImageLoader.ImageListener IGNORED = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /** Whether every row of the agents list shows the picture the image cache holds for its agent. */
    private static boolean rightPictures(RecyclerView list) {
        ImageLoader loader = VolleySingleton.getInstance().getImageLoader();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.text_agent_name)).getText().toString();
            String url = null;
            for (RosterItemResponse agent : ActiveUsersInfo.INSTANCE.getAgentList().values()) {
                // If several agents share the name, the last one wins. If none matches, url stays
                // null and the row fails the check.
                if (agent.getName().equals(name)) {
                    url = CommonVariable.agentProfilePicUrl + agent.getProfilePicture();
                }
            }
            Drawable shown = ((ImageView) row.findViewById(R.id.img_agent_picture)).getDrawable();
            if (url == null || !loader.isCached(url, 0, 0) || !(shown instanceof BitmapDrawable)
                    || ((BitmapDrawable) shown).getBitmap() != loader.get(url, IGNORED).getBitmap()) {
                return false;
            }
        }
        return true;
    }

    /** Idles, letting frames and Volley's batched image answers through, until cond holds. */
    private static boolean idleUntilDrawn(BooleanSupplier cond) {
        return TestSupport.idleUntil(() -> {
            // Volley's ImageLoader posts batched responses to the main thread after a delay. That
            // only passes when the looper clock moves, so each check advances it by 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, ProtocolClient.WAIT);
    }

    private ProtocolClient keep(ProtocolClient c) {
        clients.add(c);
        return c;
    }

    /** The visitor asks for a chat and agent takes it. */
    static void servedBy(ProtocolClient agent, ProtocolClient visitor) {
        visitor.requestChat();
        agent.awaitIq("visitorAvailable", "yes", ProtocolClient.WAIT);
        agent.accept(visitor.id);
        agent.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
    }

    /** Logs the app in through its SocketService, as the login screen starts it; destroy the service after. */
    static ServiceController<SocketService> loginApp(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // The SDK's callback holder keeps the first AgentSdkImpl made, which holds an earlier test's App.
        CallbackServiceImpl.INSTANCE.setAgentSDK(null);
        LoginActivity.setEmail(email);
        LoginActivity.setPassword(password);
        // An empty account id, as the login screen would pass when none is entered.
        LoginActivity.setAccountId("");
        CommonVariable.isLoggedout = false;
        CommonVariable.loginButtonClicked = true;
        // Reports SocketService as running to ActivityManager, as it would be once started. App
        // code that looks for the running service then finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SocketService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Flags 0, start id 1.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        // Done only when alice is logged in and her own entry is in the roster. Allows up to 20 s.
        assertTrue(TestSupport.idleUntil(() -> AgentProfileInfo.INSTANCE.isLoggedIn()
                && ActiveUsersInfo.INSTANCE.getAgentList().containsKey(email), 20000));
        return service;
    }

    /** Idles (letting frames draw) until every text is shown under root. */
    static boolean waitShown(View root, String... wanted) {
        return TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<String> shown = shownTexts(root);
            for (String w : wanted) {
                if (!shown.contains(w)) {
                    return false;
                }
            }
            return true;
        }, ProtocolClient.WAIT);
    }

    static List<String> shownTexts(View v) {
        List<String> out = new ArrayList<>();
        // EditTexts are left out so that typed, unsent text does not count as shown. isShown also
        // requires every ancestor to be visible.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Sends n documents, a picture and n more documents from one party to another; receiver, if any, takes each. */
    static void documentsAroundAPicture(ChatServer server, ProtocolClient from, String to, ProtocolClient receiver, int n) throws IOException {
        byte[] picture = Files.readAllBytes(Paths.get("stubs/chatserver/avatars/bob.png"));
        // The bound is inclusive, so 2n + 1 files are sent and the picture is at i == n. For n =
        // 8, the picture is the 9th of 17.
        for (int i = 0; i <= 2 * n; i++) {
            // Each document is 2000 zero bytes.
            from.sendFile(server, i == n ? "photo.png" : "document" + i + ".pdf", i == n ? picture : new byte[2000], to);
            if (receiver != null) {
                // With a receiver, each file must be taken in before the next one is sent, which
                // keeps the order.
                receiver.await(117, ProtocolClient.WAIT);
            }
        }
    }

    /**
     * Scrolls list by dy a step at a time, the main looper held, until the row that showed the first picture among
     * messages from index picture on (its thumbnail still loading) is bound to another message; then lets the
     * thumbnail arrive. Returns that row.
     */
    static View reboundWhileItsThumbnailLoads(RecyclerView list, List<ChatMessageDTO> messages, int picture, int dy) {
        // Walks forward to the first message with a thumbnail. It throws if none has one.
        while (messages.get(picture).getFileUploadDTO() == null || messages.get(picture).getFileUploadDTO().getThumb() == null) {
            picture++;
        }
        String url = CommonVariable.fileDownloadUrl + messages.get(picture).getFileUploadDTO().getThumb();
        // The picture's row must start unbound, or it would have no pending load to catch.
        assertNull(list.findViewHolderForAdapterPosition(picture));
        View row = null;
        // Stops once the captured row has left the list or shows another position. Gives up after
        // 500 steps.
        for (int step = 0; step < 500 && (row == null || row.getParent() != list || list.getChildAdapterPosition(row) == picture); step++) {
            list.scrollBy(0, dy);
            RecyclerView.ViewHolder bound = list.findViewHolderForAdapterPosition(picture);
            if (row == null && bound != null) {
                row = bound.itemView;
            }
        }
        assertTrue(row != null && row.getParent() == list && list.getChildAdapterPosition(row) != picture);
        ImageLoader images = VolleySingleton.getInstance().getImageLoader();
        assertTrue(TestSupport.idleUntil(() -> images.isCached(url, 0, 0), ProtocolClient.WAIT));
        // One more second lets the image loader's delayed delivery reach the recycled view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    /** The resource an image view was last given, -1 for a bitmap. */
    static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The view with id clickId in the row of list that shows text. */
    static View rowWith(RecyclerView list, String text, int clickId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shownTexts(row).contains(text)) {
                // The row itself may be the click target.
                return row.getId() == clickId ? row : row.findViewById(clickId);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + shownTexts(list));
    }
}
