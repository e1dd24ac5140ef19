/*
 * Robolectric tests that drive ChatActivity, and the screens its menu opens, against a ChatServer
 * started fresh for each test, with ProtocolClient connections acting as visitors and as a second
 * agent. A typical test signs the app in with loginApp, gets a visitor's request, accepts it
 * through openOnRequest or acceptedChat, and then plays both sides: the app through view clicks
 * and menu items, the clients through messages they send and await. The app keeps its state in
 * shared singletons (ChatInfo, ActiveUsersInfo, ChatServicImpl) and in CommonVariable fields, so
 * setUp and tearDown reset them around every test. The helpers open and back stand in for the
 * activity stack by pausing, resuming and destroying controllers by hand. Waits poll through
 * TestSupport.idleUntil or waitShown, bounded by ProtocolClient.WAIT, and the assertions check
 * their boolean result.
 */
package reve.revechat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.services.SocketService;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static reve.revechat.activity.AgentChatTest.ALICE;
import static reve.revechat.activity.AgentChatTest.BOB;
import static reve.revechat.activity.AgentChatTest.loginApp;
import static reve.revechat.activity.AgentChatTest.rowWith;
import static reve.revechat.activity.AgentChatTest.waitShown;

/** Alice chats with a visitor in ChatActivity; the visitor (and bob, a second agent) are protocol clients. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Started in setUp and stopped last in tearDown, after every kept client has closed.
     */
    private ChatServer server;
    /**
     * Holds the service that loginApp returns so that tearDown can destroy it; it stays null in a
     * test that never signs the app in.
     */
    private ServiceController<SocketService> socketService;
    /**
     * Only clients passed through keep are closed in tearDown; agents that a test closes itself
     * partway through are not added.
     */
    private final List<ProtocolClient> clients = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before the server starts, so the new server and app never see singleton state left
        // by an earlier test.
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Guards the tests that never call loginApp.
        if (socketService != null) {
            socketService.destroy();
        }
        // is_visible is a static flag, so it would otherwise carry over into the next test's
        // ChatActivity.
        ChatActivity.is_visible = false;
        // A second reset clears whatever this test's activities left in the shared state.
        TestSupport.reset();
        for (ProtocolClient c : clients) {
            c.close();
        }
        server.stop();
    }

    @Test
    public void requestAcceptedTextBothWaysWithTypingThenClosed() {
        // keep registers the visitor for closing in tearDown and passes it straight back.
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        socketService = loginApp(ALICE, "alice123");
        // Returns with the request screen already set up; openOnRequest has waited for the request
        // to reach ChatInfo.
        ActivityController<ChatActivity> chat = openOnRequest(carol);
        View root = chat.get().findViewById(R.id.activity_chat);
        assertTrue(waitShown(root, "Chat request from Carol", "Accept", "Reject"));

        chat.get().findViewById(R.id.btn_accept_chat).performClick();
        // Confirms on the visitor's side that the server got the accept before any UI checks run.
        carol.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
        assertTrue(waitShown(root, "Chat started", "Send"));
        // After the accept, ChatInfo's current chatter is the visitor's id.
        assertEquals(carol.id, ChatInfo.INSTANCE.getCurrentChatterUid());

        // Typing goes to the visitor, then the text.
        ((EditText) chat.get().findViewById(R.id.edit_chat_message)).setText("Hello Carol");
        // Setting the text, with no click, must already make the app send the visitor a message of
        // type 118 whose status is true, and that message must arrive before Send is pressed.
        carol.await(m -> m.get("type").getAsInt() == 118 && m.get("status").getAsBoolean(), ProtocolClient.WAIT);
        chat.get().findViewById(R.id.btn_send_chat).performClick();
        // The visitor's next type 18 message carries the signed-in agent's id in its from field.
        assertEquals(ALICE, carol.await(18, ProtocolClient.WAIT).get("from").getAsString());
        assertTrue(waitShown(root, "Hello Carol"));

        // The visitor types (the typing row shows), then writes.
        carol.typing(true);
        // typingRows counts only the rows on screen, so this waits until at least one of them
        // shows the indicator.
        assertTrue(TestSupport.idleUntil(() -> typingRows(chat.get()) > 0, ProtocolClient.WAIT));
        carol.typing(false).say("Hi Alice");
        assertTrue(waitShown(root, "Hi Alice"));
        // Once the visitor's message has arrived, the indicator is gone from every visible row.
        assertTrue(TestSupport.idleUntil(() -> typingRows(chat.get()) == 0, ProtocolClient.WAIT));

        shadowOf(chat.get()).clickMenuItem(R.id.action_end_chat);
        // str returns null for a missing chatSession key, so a type 21 message without it fails
        // the match instead of throwing.
        carol.await(m -> m.get("type").getAsInt() == 21 && "end".equals(str(m, "chatSession")), ProtocolClient.WAIT);
        assertTrue(waitShown(root, "Chat ended"));
        // Once the chat has ended the input area is hidden, so no more text can be sent.
        assertFalse(chat.get().findViewById(R.id.layout_chat_input).isShown());
    }

    @Test
    public void resumedChatShowsTypingOnTheLastRowOnly() {
        // Bob's chat with Carol runs on while he is away; the app signs in as bob and resumes it, with her messages.
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        // Not kept, because it is closed below before the app signs in as the same agent.
        ProtocolClient bob = ProtocolClient.agent(server, BOB, "bob123");
        AgentChatTest.servedBy(bob, carol);
        carol.say("Hello");
        // Waiting after each message makes sure the server has stored it before the next one is
        // sent and before the agent disconnects.
        bob.await(18, ProtocolClient.WAIT);
        carol.say("Are you there?");
        bob.await(18, ProtocolClient.WAIT);
        // Closed before loginApp so that the app's session is the only one for BOB.
        bob.close();
        socketService = loginApp(BOB, "bob123");
        // Launched directly with the visitor's id because there is no pending request to open on;
        // NAME is left empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UID", carol.id).putExtra("NAME", "");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        View root = chat.get().findViewById(R.id.activity_chat);
        // The resumed chat shows the messages the visitor sent while the agent was away.
        assertTrue(waitShown(root, "Hello", "Are you there?"));

        // She types, then writes while typing on: rows are rebound as the list grows, and only the last shows typing.
        carol.typing(true);
        // Exactly one row, not just at least one, shows typing once she starts.
        assertTrue(TestSupport.idleUntil(() -> typingRows(chat.get()) == 1, ProtocolClient.WAIT));
        carol.say("One moment");
        assertTrue(waitShown(root, "One moment"));
        // Checked straight after the new message shows: the rebound rows still hold the indicator
        // on one row only.
        assertEquals(1, typingRows(chat.get()));
    }

    @Test
    public void requestRejected() {
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        socketService = loginApp(ALICE, "alice123");
        ActivityController<ChatActivity> chat = openOnRequest(carol);

        chat.get().findViewById(R.id.btn_reject_chat).performClick();
        // No other agent is online, so the visitor is queued.
        carol.awaitIq("chatSession", "queue", ProtocolClient.WAIT);
        // Rejecting closes the chat screen.
        assertTrue(chat.get().isFinishing());
        // The visitor's id is also taken out of ChatInfo's pending requests.
        assertFalse(ChatInfo.INSTANCE.getChatRequest().containsKey(carol.id));
    }

    @Test
    public void requestAskedForAgainCancelsTheFirstAutoRejectTimer() {
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        socketService = loginApp(ALICE, "alice123");
        carol.requestChat();
        // A Timer is stored per visitor id when the request arrives.
        assertTrue(TestSupport.idleUntil(() -> ChatInfo.INSTANCE.getTimer().containsKey(carol.id), ProtocolClient.WAIT));
        // Keeps the first Timer object so that it can be compared by identity after the second
        // request.
        Timer first = ChatInfo.INSTANCE.getTimer().get(carol.id);

        // She withdraws her request and asks again: the first request's timer can no longer reject the new one.
        carol.session("terminate").requestChat();
        // Uses != on purpose: the map must hold a new Timer object, not merely any Timer for the
        // same id.
        assertTrue(TestSupport.idleUntil(() -> ChatInfo.INSTANCE.getTimer().get(carol.id) != first, ProtocolClient.WAIT));
        try {
            // java.util.Timer throws IllegalStateException from schedule once it has been
            // cancelled, so a successful schedule proves the first timer is still live; the 60
            // second delay keeps the empty task from running during the test.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            // fail throws an AssertionError, which the catch below does not swallow.
            fail("the first request's timer still runs");
        } catch (IllegalStateException cancelled) {
            // as a cancelled Timer refuses new tasks
        }
    }

    @Test
    public void cannedResponseUrlMessagesAndMap() {
        // The location goes out as the strings 52.52 and 13.405, and the map marker must turn them
        // into those doubles.
        ProtocolClient dana = keep(visitorAt("Dana", "52.52", "13.405"));
        socketService = loginApp(ALICE, "alice123");
        ActivityController<ChatActivity> chat = acceptedChat(dana);
        // The canned responses arrive after the accept, so the list must be filled before the
        // screen that shows it opens.
        assertTrue(TestSupport.idleUntil(() -> !ChatInfo.INSTANCE.getCannedResponseList().isEmpty(), ProtocolClient.WAIT));

        // A canned response goes into the input.
        ActivityController<CannedResponseActivity> canned = open(chat, R.id.action_canned_response, CannedResponseActivity.class);
        RecyclerView cannedList = canned.get().findViewById(R.id.listView_canned_response);
        assertTrue(waitShown(cannedList, "hello"));
        rowWith(cannedList, "hello", R.id.layout_canned_response).performClick();
        // Picking a row finishes CannedResponseActivity by itself; back then returns to the chat.
        assertTrue(canned.get().isFinishing());
        back(canned, chat);
        // The input gets the full text of the response, not the short label the row was found by.
        assertEquals("Hello! How can I help you today?",
                ((EditText) chat.get().findViewById(R.id.edit_chat_message)).getText().toString());

        // The pages the visitor opened, and one more while the list is shown.
        dana.page("https://shop.example/cart");
        // The URL messages for this visitor exist only after her first page report arrives.
        assertTrue(TestSupport.idleUntil(() -> ChatServicImpl.INSTANCE.getUrlMessages(dana.id) != null, ProtocolClient.WAIT));
        ActivityController<UrlMessageActivity> urls = open(chat, R.id.action_url_messages, UrlMessageActivity.class);
        View urlRoot = urls.get().findViewById(R.id.activity_url_message);
        assertTrue(waitShown(urlRoot, "https://shop.example/cart"));
        // Sent while UrlMessageActivity is on top, so the check below shows the list updating
        // while it is open.
        dana.page("https://shop.example/checkout");
        assertTrue(waitShown(urlRoot, "https://shop.example/cart", "https://shop.example/checkout"));
        back(urls, chat);

        // The visitor's location on the map.
        ActivityController<GoogleMapActivity> map = open(chat, R.id.action_visitor_location, GoogleMapActivity.class);
        // The map screen gets the visitor's id in its MAP extra.
        assertEquals(dana.id, map.get().getIntent().getStringExtra("MAP"));
        SupportMapFragment fragment = (SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback lambda hand the map back, since a lambda can only
        // capture an effectively final local.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(m -> ready[0] = m);
        // Waits both for the map callback and for the marker that the activity adds.
        assertTrue(TestSupport.idleUntil(() -> ready[0] != null && !ready[0].getMarkers().isEmpty(), ProtocolClient.WAIT));
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("Dana", marker.getTitle());
        // The 1e-9 tolerance compares the doubles parsed from the strings sent in visitorAt.
        assertEquals(52.52, marker.getPosition().latitude, 1e-9);
        assertEquals(13.405, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void historyAndOneConversation() {
        // Carol's first chat is with bob, who then leaves.
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        // Not kept, since the agent closes it before the app signs in.
        ProtocolClient bob = ProtocolClient.agent(server, BOB, "bob123");
        AgentChatTest.servedBy(bob, carol);
        carol.say("Where is my parcel?");
        bob.await(18, ProtocolClient.WAIT);
        // The agent, not the visitor, ends this chat, so the history does not report the visitor
        // as the one who ended it.
        bob.support("chatSession", "terminate", carol.id);
        carol.awaitIq("chatSession", "end", ProtocolClient.WAIT);
        bob.close();

        // false: the visitor stays connected while the past chat is opened.
        ActivityController<HistoryDetailsActivity> conversation = pastConversation(carol, "Where is my parcel?", false);
        assertTrue(waitShown(conversation.get().findViewById(R.id.listView_history_details), "Where is my parcel?"));
    }

    @Test
    public void pastChatEndedByTheVisitorOpensAfterSheLeft() {
        // Carol ends her first chat, with bob, herself.
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        ProtocolClient bob = ProtocolClient.agent(server, BOB, "bob123");
        AgentChatTest.servedBy(bob, carol);
        carol.say("Where is my parcel?");
        bob.await(18, ProtocolClient.WAIT);
        // This time the visitor ends the session herself.
        carol.session("terminate");
        carol.awaitIq("chatSession", "end", ProtocolClient.WAIT);
        bob.close();

        // She has left the site when alice opens that chat from her history; it says who ended it.
        ActivityController<HistoryDetailsActivity> conversation = pastConversation(carol, "Where is my parcel?", true);
        // Besides the message, the details list shows the string that reports the visitor as the
        // one who ended the chat.
        assertTrue(waitShown(conversation.get().findViewById(R.id.listView_history_details), "Where is my parcel?",
                conversation.get().getString(R.string.history_conversation_report_end_by_visitor)));
    }

    @Test
    // A short screen, so that the picture among the documents starts below it.
    @Config(qualifiers = "w320dp-h240dp")
    public void historyPictureStaysOnItsRow() throws IOException {
        // Carol's first chat, with bob: each sends documents with a picture among them.
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        ProtocolClient bob = ProtocolClient.agent(server, BOB, "bob123");
        AgentChatTest.servedBy(bob, carol);
        // Called once in each direction; the third argument is null when the visitor sends, and
        // the visitor's id when the agent sends to her.
        AgentChatTest.documentsAroundAPicture(server, carol, null, bob, 8);
        AgentChatTest.documentsAroundAPicture(server, bob, carol.id, carol, 8);
        bob.support("chatSession", "terminate", carol.id);
        carol.awaitIq("chatSession", "end", ProtocolClient.WAIT);
        bob.close();

        // History rows are found by the localized file-sent text rather than by a message body.
        ActivityController<HistoryDetailsActivity> conversation = pastConversation(carol,
                RuntimeEnvironment.getApplication().getString(R.string.chat_history_adapter_file_sent), false);
        RecyclerView rows = conversation.get().findViewById(R.id.listView_history_details);
        // The files, then the closing note.
        assertTrue(TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 35, ProtocolClient.WAIT));

        // Scrolled on while a picture loads, its row shows a document, and keeps that document's icon.
        View row = AgentChatTest.reboundWhileItsThumbnailLoads(rows, ChatInfo.INSTANCE.getArchiveDetailsList(), 0, 20);
        assertEquals(R.mipmap.document, AgentChatTest.imageOf(row, R.id.img_thumb_visitor));
        row = AgentChatTest.reboundWhileItsThumbnailLoads(rows, ChatInfo.INSTANCE.getArchiveDetailsList(), 17, 20);
        assertEquals(R.mipmap.document, AgentChatTest.imageOf(row, R.id.img_thumb_agent));
    }

    @Test
    public void transferAcceptedBySecondAgent() {
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        socketService = loginApp(ALICE, "alice123");
        ActivityController<ChatActivity> chat = acceptedChat(carol);
        // Kept because this client stays open until the test ends.
        ProtocolClient bob = keep(ProtocolClient.agent(server, BOB, "bob123"));
        // The transfer screen lists the agents that are online, so it opens only once BOB is in
        // the agent list and the visitor's status reads chatting.
        assertTrue(TestSupport.idleUntil(() -> ActiveUsersInfo.INSTANCE.getAgentList().containsKey(BOB)
                && "chatting".equals(ActiveUsersInfo.INSTANCE.getVisitorList().get(carol.id).getStatus()), ProtocolClient.WAIT));

        ActivityController<ChatTransferActivity> transfer = open(chat, R.id.action_transfer_chat, ChatTransferActivity.class);
        // The transfer screen gets the visitor's id in its TRANSFER_UID extra.
        assertEquals(carol.id, transfer.get().getIntent().getStringExtra("TRANSFER_UID"));
        assertTrue(waitShown(transfer.get().findViewById(R.id.spinner), "Bob Jones"));
        // The spinner's selection is what stores BOB in chatTransferRosterId, which the transfer
        // button then sends.
        assertTrue(TestSupport.idleUntil(() -> BOB.equals(CommonVariable.chatTransferRosterId), ProtocolClient.WAIT));
        transfer.get().findViewById(R.id.img_transfer).performClick();
        // The second agent receives a chatTransfer query with the value yes.
        bob.awaitIq("chatTransfer", "yes", ProtocolClient.WAIT);
        back(transfer, chat);

        // Bob takes the chat; it leaves alice, whose input closes.
        JsonObject stanza = ProtocolClient.msg(0, "chatTransfer", "accepted", "to", ALICE, "visitor", carol.id, "name", "Bob Jones");
        stanza.remove("type");
        JsonObject accept = ProtocolClient.msg(22);
        accept.add("stanza", stanza);
        bob.send(accept);
        // The visitor's message with a transfer key now comes from BOB.
        assertEquals(BOB, carol.await(m -> m.has("transfer"), ProtocolClient.WAIT).get("from").getAsString());
        View root = chat.get().findViewById(R.id.activity_chat);
        assertTrue(waitShown(root, "Chat transfer accepted"));
        assertFalse(chat.get().findViewById(R.id.layout_chat_input).isShown());
        // The visitor's operator in ActiveUsersInfo switches to BOB.
        assertEquals(BOB, ActiveUsersInfo.INSTANCE.getVisitorList().get(carol.id).getOperator());
    }

    @Test
    public void whisperFromSupervisorShown() {
        ProtocolClient carol = keep(ProtocolClient.visitor(server, "Carol"));
        // Here the app is BOB and the other agent is the protocol client that sends the whisper.
        socketService = loginApp(BOB, "bob123");
        ActivityController<ChatActivity> chat = acceptedChat(carol);
        ProtocolClient alice = keep(ProtocolClient.agent(server, ALICE, "alice123"));

        // Built like the transfer stanza: the type field that msg adds is dropped before the
        // object is nested as the body of a type 257 message.
        JsonObject body = ProtocolClient.msg(0, "to", BOB, "from", ALICE, "body", "Offer free shipping", "name", "Alice Smith", "visitorId", carol.id);
        body.remove("type");
        JsonObject whisper = ProtocolClient.msg(257, "from", ALICE, "to", BOB, "refer", carol.id, "ftype", 0, "ttype", 0);
        whisper.add("body", body);
        alice.send(whisper);
        // The chat shows the sender's display name from the nested body, along with its text.
        assertTrue(waitShown(chat.get().findViewById(R.id.activity_chat), "Whispered by Alice Smith", "Offer free shipping"));
    }

    @Test
    public void visitorFileDownloadedWithStoragePermission() throws Exception {
        String stored = yesOnVisitorFile(true);
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // Exactly one download is queued for the tapped file.
        assertEquals(1, downloads.getRequestCount());
        // The download URI is fileDownloadUrl followed by the stored name that sendFile returned.
        assertEquals(CommonVariable.fileDownloadUrl + stored, shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void visitorFileNotDownloadedWithStoragePermissionRefused() throws Exception {
        yesOnVisitorFile(false);
        // Without the permission, saying Yes queues no download at all.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)).getRequestCount());
    }

    /**
     * The host grants the storage permission, or not, before the dashboard starts (and asks for it when not granted);
     * alice accepts Omar's chat, Omar sends a PDF, alice taps it and says Yes. Returns the file's stored name.
     */
    private String yesOnVisitorFile(boolean granted) throws IOException {
        // Granted before MainActivity is set up, because that is where the permission is checked.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity asks for the permission exactly when it was not granted; otherwise no
        // request is recorded.
        assertEquals(!granted, shadowOf(main.get()).getLastRequestedPermission() != null);
        ProtocolClient omar = keep(ProtocolClient.visitor(server, "Omar"));
        socketService = loginApp(ALICE, "alice123");
        ActivityController<ChatActivity> chat = acceptedChat(omar);
        // The 1000 zero bytes make the row show the size label 1 KB, which is how the row is found
        // below.
        String stored = omar.sendFile(server, "invoice-2026.pdf", new byte[1000]);
        RecyclerView list = chat.get().findViewById(R.id.listview_chat);
        assertTrue(waitShown(list, "1 KB"));
        rowWith(list, "1 KB", R.id.img_thumb_visitor).performClick();
        // Presses the positive button of the dialog that the tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper until idle so that whatever the Yes click posts has run before the
        // caller checks the DownloadManager.
        shadowOf(Looper.getMainLooper()).idle();
        return stored;
    }

    // ------------------------------------------------------------------ helpers

    private ProtocolClient keep(ProtocolClient c) {
        // Adds the client to the list that tearDown closes, then returns it so calls can be
        // chained.
        clients.add(c);
        return c;
    }

    private static String str(JsonObject m, String k) {
        // Returns null when the key is absent, so callers can compare with equals without a has
        // check.
        return m.has(k) ? m.get(k).getAsString() : null;
    }

    /** A visitor who shares a location. */
    private ProtocolClient visitorAt(String name, String lat, String lon) {
        // Connects directly to the server's websocket URL instead of using ProtocolClient.visitor,
        // so the first message can carry lat and lon.
        ProtocolClient c = new ProtocolClient(server.wsUrl());
        c.send(ProtocolClient.msg(20, "userType", 1, "name", name, "url", "https://shop.example/", "lat", lat, "lon", lon));
        // The client's id is the uid field of the first type 20 reply; later awaits and extras all
        // depend on it being set here.
        c.id = c.await(20, ProtocolClient.WAIT).get("uid").getAsString();
        return c;
    }

    /** The visitor asks for a chat; ChatActivity opens on it as the visitor list's "enter chat" does. */
    private static ActivityController<ChatActivity> openOnRequest(ProtocolClient visitor) {
        visitor.requestChat();
        // Opening before ChatInfo has recorded the request would show no request screen.
        assertTrue(TestSupport.idleUntil(() -> ChatInfo.INSTANCE.getChatRequest().containsKey(visitor.id), ProtocolClient.WAIT));
        // Set to "1" before launch, as the visitor list's enter-chat action does.
        CommonVariable.receiveRequest = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("UID", visitor.id).putExtra("NAME", "");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Setting up ChatActivity resets the flag to "0"; the assertion checks that it consumed
        // it.
        assertEquals("0", CommonVariable.receiveRequest);
        return chat;
    }

    private static ActivityController<ChatActivity> acceptedChat(ProtocolClient visitor) {
        ActivityController<ChatActivity> chat = openOnRequest(visitor);
        chat.get().findViewById(R.id.btn_accept_chat).performClick();
        // The input area showing is the sign that the accept has taken effect.
        assertTrue(TestSupport.idleUntil(() -> chat.get().findViewById(R.id.layout_chat_input).isShown(), ProtocolClient.WAIT));
        return chat;
    }

    /**
     * Signs alice in, takes the visitor's chat, and opens the past conversation whose history row shows this text;
     * if visitorLeaves, after the visitor has left the site.
     */
    private ActivityController<HistoryDetailsActivity> pastConversation(ProtocolClient visitor, String rowText, boolean visitorLeaves) {
        socketService = loginApp(ALICE, "alice123");
        ActivityController<ChatActivity> chat = acceptedChat(visitor);
        // The past chats come with the accept.
        assertTrue(TestSupport.idleUntil(() -> ChatServicImpl.INSTANCE.getChatEntity(visitor.id) != null
                && !ChatServicImpl.INSTANCE.getChatEntity(visitor.id).getVisitorArchive().getMessage().isEmpty(), ProtocolClient.WAIT));
        ActivityController<ChatHistoryActivity> history = open(chat, R.id.action_chat_history, ChatHistoryActivity.class);
        // The history screen gets the visitor's id in its VISITOR extra.
        assertEquals(visitor.id, history.get().getIntent().getStringExtra("VISITOR"));
        RecyclerView list = history.get().findViewById(R.id.listview_chat_history);
        assertTrue(waitShown(list, rowText));
        if (visitorLeaves) {
            visitor.close();
            // Waits until the visitor has left ActiveUsersInfo's list, so the details screen opens
            // with no live visitor entry.
            assertTrue(TestSupport.idleUntil(() -> !ActiveUsersInfo.INSTANCE.getVisitorList().containsKey(visitor.id), ProtocolClient.WAIT));
        }

        rowWith(list, rowText, R.id.layout_item_chat_history).performClick();
        // getNextStartedActivity returns the intent that the row click started, which is then
        // launched by hand.
        Intent details = shadowOf(history.get()).getNextStartedActivity();
        // Paused like the chat in open, so the history screen sits under the details screen.
        history.pause();
        return Robolectric.buildActivity(HistoryDetailsActivity.class, details).setup();
    }

    /** The rows that show the typing indicator. */
    private static int typingRows(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.listview_chat);
        // Counts only the views attached to the RecyclerView, so rows scrolled out of view are not
        // counted; every row layout must contain layout_typing, or findViewById returns null and
        // the call throws.
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.layout_typing).isShown()) {
                rows++;
            }
        }
        return rows;
    }

    /** Opens the screen the chat's menu item starts, over the chat. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<ChatActivity> chat, int item, Class<T> type) {
        shadowOf(chat.get()).clickMenuItem(item);
        // Consumes the intent that the menu item started; the assertion checks that it targets the
        // expected class.
        Intent next = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Pausing the chat first mirrors Android's order, where the lower activity pauses before
        // the new one is created.
        chat.pause();
        // The new screen is built with the same intent, so it sees the extras the chat put in.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Leaves the screen for the chat under it. */
    private static void back(ActivityController<? extends Activity> top, ActivityController<ChatActivity> chat) {
        // The top screen is paused before the chat resumes, and is stopped and destroyed only
        // after that, following Android's order for going back.
        top.pause();
        chat.resume();
        top.stop().destroy();
    }
}
