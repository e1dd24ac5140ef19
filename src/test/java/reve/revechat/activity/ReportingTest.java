/*
 * Robolectric tests for the reporting screens, run against a local chat server started per test.
 * Data is seeded over the chat protocol with ProtocolClient: an agent and visitors play out ended
 * chats, visitors leave offline messages, and a reply is posted over HTTP with basic auth. One
 * test signs in through DashboardDriver and goes from the drawer to Reporting, then to the paged
 * history report, then to one conversation. The others set LoginActivity's static credentials and
 * build the screens directly. Helpers read adapter counts and row texts, and read the history
 * report's private pageNumber by reflection to tell when paging has ended.
 */
package reve.revechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Reporting screen: the paged chat history report, one conversation, the offline messages. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    /**
     * Upper bound in milliseconds for each idleUntil poll in these tests.
     */
    private static final long WAIT = 10000;
    private static final String ALICE = "alice@agents.example";

    private ChatServer server;
    private final DashboardDriver driver = new DashboardDriver();

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Services go first, then static state, and only then the server they talk to.
        driver.stopServices();
        TestSupport.reset();
        server.stop();
    }

    @Test
    // A short screen, so that the first page does not already reach the load-more threshold.
    @Config(qualifiers = "w320dp-h240dp")
    public void historyReportPagesToItsEndAndOpensAConversation() {
        // Twelve chats fill a first page of 10 and leave 2 for a second load.
        endedChats(12);
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);
        assertTrue(driver.signIn(login.get(), ALICE, "alice123", 20000));
        driver.returnTo(main, login);

        DrawerLayout drawer = main.get().findViewById(R.id.activity_main);
        drawer.openDrawer(GravityCompat.START);
        DashboardDriver.settle();
        RecyclerView rows = main.get().findViewById(R.id.drawerlist);
        // findViewHolderForAdapterPosition returns null for rows that have no view, which is
        // likely on the short 240dp screen, so the row is scrolled in first.
        rows.scrollToPosition(2);
        DashboardDriver.settle();
        // Position 2 is the drawer row that opens ReportingActivity.
        tap(rows, rows.findViewHolderForAdapterPosition(2).itemView);
        Activity reporting = opened(main.get(), ReportingActivity.class).get();
        reporting.findViewById(R.id.layout_chat_history_report).performClick();
        ChatHistoryReportActivity report = opened(reporting, ChatHistoryReportActivity.class).get();
        RecyclerView list = report.findViewById(R.id.listview_chat_history_report);

        // Waits for the first page and for the loading frame to be hidden, so the later count is
        // not read mid-load.
        assertTrue(TestSupport.idleUntil(() -> count(list) == 10
                && report.findViewById(R.id.frame_load_chat_history).getVisibility() == View.GONE, WAIT));
        DashboardDriver.settle();
        assertEquals(10, count(list));

        // Reaching the last row of the first page makes the report load the next page, bringing
        // the count to 12.
        list.scrollToPosition(9);
        assertTrue(TestSupport.idleUntil(() -> count(list) == 12, WAIT));
        list.scrollToPosition(11);
        // Scrolling to the end again asks for more; the test expects that request to find nothing,
        // leaving pageNumber at -1 and the load-more spinner hidden.
        assertTrue(TestSupport.idleUntil(() -> pageNumber(report) == -1
                && report.findViewById(R.id.progress_load_more).getVisibility() == View.GONE, WAIT));
        assertEquals(12, count(list));
        // Every row is scrolled into view and read; 12 distinct visitor names show that the two
        // pages share no chat, and Bob is the agent on every row because he accepted them all.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            list.scrollToPosition(i);
            DashboardDriver.settle();
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.text_visitor_name));
            assertEquals("Bob", text(list.findViewHolderForAdapterPosition(i).itemView, R.id.text_agent_name));
        }
        assertEquals(12, names.size());

        list.scrollToPosition(0);
        DashboardDriver.settle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String visitor = text(first, R.id.text_visitor_name);
        // Here a plain click on the row opens the conversation; no touch events are needed.
        first.performClick();
        HistoryConversationReportActivity conversation = opened(report, HistoryConversationReportActivity.class).get();
        RecyclerView messages = conversation.findViewById(R.id.listView_history_conversation_report);
        // Two entries: the visitor's question and the note that the visitor ended the chat.
        assertTrue(TestSupport.idleUntil(() -> count(messages) == 2, WAIT));
        assertTrue(shown(messages, 0).contains("Question from " + visitor));
        assertTrue(shown(messages, 1).contains(conversation.getString(R.string.history_conversation_report_end_by_visitor)));
        assertEquals(visitor, conversation.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void offlineMessagesListAndOneMessagesReplies() throws Exception {
        // Olga's id is kept so Bob's reply can be posted to her message.
        String olga = offlineMessage("Olga", "Invoice", "Please send my invoice");
        offlineMessage("Paul", "Hours", "When are you open?");
        // Bob replies over the HTTP API, which should make Olga's row show as replied.
        post(server.httpUrl() + ChatServer.OFFLINE_PATH + "/" + olga + "/reply", "bob@agents.example:bob123", "{\"replyMessage\":\"Sent it today\"}");
        // Static credentials that the reporting screens use, set directly instead of signing in.
        LoginActivity.setEmail(ALICE);
        LoginActivity.setPassword("alice123");

        ReportingActivity reporting = Robolectric.buildActivity(ReportingActivity.class).setup().get();
        RecyclerView list = reporting.findViewById(R.id.listview_offline_message_report);
        assertTrue(TestSupport.idleUntil(() -> count(list) == 2, WAIT));
        DashboardDriver.settle();
        // Paul, whose message was left after Olga's, is expected at position 0.
        View paul = list.findViewHolderForAdapterPosition(0).itemView;
        View olgaRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Paul", text(paul, R.id.text_visitor_name));
        assertEquals(reporting.getString(R.string.offline_report_adapter_unread), text(paul, R.id.text_message_status));
        assertEquals("Invoice", text(olgaRow, R.id.text_message_subject));
        assertEquals(reporting.getString(R.string.offline_report_adapter_replied), text(olgaRow, R.id.text_message_status));

        olgaRow.performClick();
        OfflineMessageDetailsActivity details = opened(reporting, OfflineMessageDetailsActivity.class).get();
        DashboardDriver.settle();
        assertEquals("Please send my invoice", text(details.findViewById(R.id.activity_offline_message_details), R.id.text_message_body));
        RecyclerView replies = details.findViewById(R.id.listview_offline_reply);
        // No polling here: the replies are expected to be in place once settle has run.
        assertEquals(1, count(replies));
        View reply = replies.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", text(reply, R.id.text_agent_name));
        assertEquals("Sent it today", text(reply, R.id.text_replied_message));
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheErrorShown() {
        LoginActivity.setEmail(ALICE);
        // A wrong password, so the server should refuse the report requests.
        LoginActivity.setPassword("wrong-password");

        ReportingActivity reporting = Robolectric.buildActivity(ReportingActivity.class).setup().get();
        TextView error = reporting.findViewById(R.id.text_offline_message_error);
        // The error text stays hidden until the refusal arrives.
        assertTrue(TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE, WAIT));
        assertEquals(reporting.getString(R.string.login_activity_wrong_credential_toast), error.getText().toString());
        assertEquals(View.GONE, reporting.findViewById(R.id.frame_load_offline_message).getVisibility());

        // The chat history report shows its empty-history picture and no rows.
        ChatHistoryReportActivity report = Robolectric.buildActivity(ChatHistoryReportActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.listview_chat_history_report);
        // The list gets a background only once the report has answered; the check waits for that
        // first.
        assertTrue(TestSupport.idleUntil(() -> list.getBackground() != null, WAIT));
        assertEquals(R.mipmap.no_history, shadowOf(list.getBackground()).getCreatedFromResId());
        assertEquals(0, count(list));
        // A page number of 1 means no page was loaded.
        assertEquals(1, pageNumber(report));
    }

    /** n chats that Bob took and the visitor ended, each visitor asking one question. */
    private void endedChats(int n) {
        // Bob stays connected for all n chats, and each visitor takes part in only one.
        ProtocolClient bob = ProtocolClient.agent(server, "bob@agents.example", "bob123");
        try {
            for (int i = 1; i <= n; i++) {
                ProtocolClient v = ProtocolClient.visitor(server, "Visitor " + i);
                v.requestChat();
                // Each step waits for the other side's message before going on, so the chats
                // happen strictly one after another and in order.
                bob.await(m -> m.get("type").getAsInt() == 21 && m.has("visitorAvailable") && v.id.equals(m.get("from").getAsString()), ProtocolClient.WAIT);
                bob.accept(v.id);
                v.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
                // The text matches what the conversation test later expects: "Question from " plus
                // the visitor's name.
                v.say("Question from Visitor " + i);
                bob.await(m -> m.get("type").getAsInt() == 18 && v.id.equals(m.get("from").getAsString()), ProtocolClient.WAIT);
                // The visitor ends the session, which the conversation report should show as ended
                // by the visitor.
                v.session("terminate");
                v.awaitIq("chatSession", "end", ProtocolClient.WAIT);
                v.close();
            }
        } finally {
            bob.close();
        }
    }

    /** A visitor leaves an offline message; returns its id. */
    private String offlineMessage(String name, String subject, String body) {
        ProtocolClient v = ProtocolClient.visitor(server, name);
        try {
            // The offline message is sent as a type 101 message carrying subject and body; the
            // server's type 101 answer carries the new id.
            v.send(ProtocolClient.msg(101, "subject", subject, "body", body));
            return v.await(101, ProtocolClient.WAIT).get("id").getAsString();
        } finally {
            v.close();
        }
    }

    private static void post(String url, String credentials, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Basic auth: the "user:password" string, Base64-encoded after the "Basic " prefix.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode is the call that completes the exchange; anything other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * Unlike ProfileSettingsTest's opened, this returns the controller; callers call get on it.
     */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so an early poll fails its comparison instead of
        // throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts that row i of the list shows, once scrolled into view. */
    private static String shown(RecyclerView list, int i) {
        // The row gets a view holder only once it has been scrolled in and laid out.
        list.scrollToPosition(i);
        DashboardDriver.settle();
        StringBuilder out = new StringBuilder();
        collect(list.findViewHolderForAdapterPosition(i).itemView, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Hidden and gone views are skipped along with their children, so only visible text is
        // collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Each TextView adds its text and a newline, so callers can look for a substring
            // anywhere in the row.
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static int pageNumber(ChatHistoryReportActivity report) {
        try {
            // pageNumber is a private field, so reflection is needed; a lookup failure becomes an
            // AssertionError.
            Field f = ChatHistoryReportActivity.class.getDeclaredField("pageNumber");
            f.setAccessible(true);
            return f.getInt(report);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger tap on a row, as RecyclerTouchListener's gesture detector expects it. */
    private static void tap(RecyclerView list, View row) {
        // The row's centre in the list's coordinates, where the touch is dispatched.
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down, well under Android's long-press timeout, so it
        // reads as a single tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        DashboardDriver.settle();
    }
}
