/*
 * Drives the app under Robolectric against a local ChatServer that each test starts fresh: setUp
 * resets shared state and points the app at the server, and tearDown stops the driver's services,
 * resets again and stops the server. Most tests reach the dashboard through signedInDashboard,
 * which launches MainActivity, opens LoginActivity, signs in and returns to the main screen. The
 * tests then act on the dashboard's views and check stored preferences, the AgentProfileInfo
 * singleton and CommonVariable statics. ProtocolClient connections play visitors and other agents
 * on the same server, and asynchronous results are polled with TestSupport.idleUntil under a
 * timeout rather than assumed to be ready.
 */
package reve.revechat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher through LoginActivity and SocketService to the dashboard, and out again. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Timeout handed to driver.signIn for sign-ins that go through the server;
     * badEmailAndNoNetworkAreRefused passes only 1000, because its refusals come before any
     * connection.
     */
    private static final long SIGN_IN_WAIT = 20000;

    private ChatServer server;
    /**
     * JUnit 4 makes a new test instance for each test, so every test gets its own driver, and
     * tearDown stops that driver's services.
     */
    private final DashboardDriver driver = new DashboardDriver();
    /**
     * Application context used both to read preferences and to resolve the expected toast and
     * dialog strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset runs both here and in tearDown, so every test starts from, and leaves behind,
        // whatever state reset establishes.
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // The order matters here: the driver's services are stopped first, the shared state is
        // reset next, and the server is stopped last.
        driver.stopServices();
        TestSupport.reset();
        server.stop();
    }

    /**
     * Fails the test unless signIn completes within SIGN_IN_WAIT and LoginActivity is finishing;
     * returnTo then brings the main screen back, whose controller is returned for further driving.
     */
    private ActivityController<MainActivity> signedInDashboard(String email, String password) {
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);
        assertTrue(driver.signIn(login.get(), email, password, SIGN_IN_WAIT));
        // signIn returns true for refused attempts too, so the finishing login screen is what
        // actually marks success here.
        assertTrue("LoginActivity should finish once signed in", login.get().isFinishing());
        driver.returnTo(main, login);
        return main;
    }

    @Test
    public void rightPasswordShowsDashboardWithServersVisitors() {
        // The visitor connects before the app signs in, so the dashboard has to pick up visitors
        // already on the server.
        ProtocolClient visitor = ProtocolClient.visitor(server, "Vera Visitor");
        try {
            ActivityController<MainActivity> main = signedInDashboard("alice@agents.example", "alice123");

            assertEquals("true", Utils.readFromPreferences(app, "isloggedin", ""));
            assertEquals("alice@agents.example", Utils.readFromPreferences(app, "EMAIL", ""));
            TabLayout tabs = main.get().findViewById(R.id.visitor_type);
            // Polls until the title of the tab at index 2 ends in a count of one, e.g. a title
            // ending "(1)", since the visitor list arrives asynchronously after sign-in.
            assertTrue(TestSupport.idleUntil(() -> String.valueOf(tabs.getTabAt(2).getText()).endsWith("(1)"), ProtocolClient.WAIT));
            tabs.getTabAt(2).select();
            String screen = DashboardDriver.screen(main.get());
            // The dumped screen text is the assertion message, so a failure shows what was
            // actually on screen.
            assertTrue(screen, screen.contains("\"Vera Visitor\""));
            assertEquals(View.VISIBLE, main.get().findViewById(R.id.visitor_list).getVisibility());
        } finally {
            visitor.close();
        }
    }

    @Test
    public void wrongPasswordShowsWrongCredentialToast() {
        refusedWithWrongCredentialToast("wrong-password");
        // The default here is "false", not the "" used elsewhere, so this check passes both when
        // the key was never written and when it holds "false".
        assertEquals("false", Utils.readFromPreferences(app, "isloggedin", "false"));
    }

    @Test
    public void accountLookupAnsweredByAnErrorPageShowsWrongCredentialToast() {
        HttpServer page = TestServer.page(200, "<html><body>Service unavailable</body></html>");
        try {
            CommonVariable.accountIdUrl = TestServer.url(page) + ChatServer.ACCOUNT_ID_PATH;
            refusedWithWrongCredentialToast("alice123");
        } finally {
            // With a delay of 0, HttpServer.stop closes the page server without waiting for open
            // exchanges.
            page.stop(0);
        }
    }

    /** Signs alice in with this password: the sign-in screen stays, with the wrong-credential toast, and no one is signed in. */
    private void refusedWithWrongCredentialToast(String password) {
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);

        // A true result only means the attempt completed in time; the assertions below show that
        // it was refused.
        assertTrue(driver.signIn(login.get(), "alice@agents.example", password, SIGN_IN_WAIT));

        assertEquals(app.getString(R.string.login_activity_wrong_credential_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());
        assertFalse(AgentProfileInfo.INSTANCE.isLoggedIn());
    }

    @Test
    public void signOutFromDrawerReturnsToLogin() {
        ActivityController<MainActivity> main = signedInDashboard("bob@agents.example", "bob123");
        DrawerLayout drawer = main.get().findViewById(R.id.activity_main);
        drawer.openDrawer(GravityCompat.START);
        RecyclerView rows = main.get().findViewById(R.id.drawerlist);
        // Scrolls so the row at adapter position 7, the row this test taps to sign out, is laid
        // out; otherwise findViewHolderForAdapterPosition could return null.
        rows.scrollToPosition(7);
        DashboardDriver.settle();

        // Uses a synthetic touch rather than performClick, because the drawer rows react through a
        // touch listener.
        tap(rows, rows.findViewHolderForAdapterPosition(7).itemView);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DashboardDriver.settle();

        // Signing out must start LoginActivity, write "false" to the stored flag, clear the
        // profile's logged-in state and drop the socket.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", Utils.readFromPreferences(app, "isloggedin", ""));
        assertFalse(AgentProfileInfo.INSTANCE.isLoggedIn());
        assertNull(CommonVariable.webSocket);
    }

    @Test
    public void availabilityToggleTellsServerAndOtherAgents() {
        // This second agent connects before the app signs in, so it receives the app agent's
        // changes from the start.
        ProtocolClient bob = ProtocolClient.agent(server, "bob@agents.example", "bob123");
        // Matches messages of type 1793 whose rosterId is the app agent's account; each await
        // below waits for the next message that passes this test.
        Predicate<JsonObject> aliceChange = m -> m.get("type").getAsInt() == 1793
                && "alice@agents.example".equals(m.get("rosterId").getAsString());
        try {
            ActivityController<MainActivity> main = signedInDashboard("alice@agents.example", "alice123");
            assertEquals("online", bob.await(aliceChange, ProtocolClient.WAIT).get("status").getAsString());
            DrawerLayout drawer = main.get().findViewById(R.id.activity_main);
            // Opens the drawer without animation, and settle lets row 0, which holds the
            // availability toggle, lay out.
            drawer.openDrawer(GravityCompat.START, false);
            DashboardDriver.settle();
            RecyclerView rows = main.get().findViewById(R.id.drawerlist);
            TriStateToggleButton toggle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toggle_button_availability);
            assertEquals("on", toggle.getContentDescription());

            // Each click flips availability: online, then offline, then online again. After each
            // change the other agent must see the status, and the local profile status must become
            // 0 or 1.
            toggle.performClick();
            assertEquals("offline", bob.await(aliceChange, ProtocolClient.WAIT).get("status").getAsString());
            assertTrue(TestSupport.idleUntil(() -> AgentProfileInfo.INSTANCE.getStatus() == 0, ProtocolClient.WAIT));
            toggle.performClick();
            assertEquals("online", bob.await(aliceChange, ProtocolClient.WAIT).get("status").getAsString());
            assertTrue(TestSupport.idleUntil(() -> AgentProfileInfo.INSTANCE.getStatus() == 1, ProtocolClient.WAIT));
        } finally {
            bob.close();
        }
    }

    @Test
    public void secondLoginElsewhereShowsRemoteLoginDialog() {
        signedInDashboard("alice@agents.example", "alice123");
        // A second connection with the same account as the app; the app must then show the
        // remote-login alert, store "false" and drop its socket.
        ProtocolClient elsewhere = ProtocolClient.agent(server, "alice@agents.example", "alice123");
        try {
            // Checks that alert is non-null before calling isShowing, because the alert does not
            // exist until the server's notice arrives.
            assertTrue(TestSupport.idleUntil(() -> CommonVariable.alert != null && CommonVariable.alert.isShowing(), ProtocolClient.WAIT));
            assertEquals(app.getString(R.string.remote_login_message), shadowOf(CommonVariable.alert).getMessage());
            assertEquals("false", Utils.readFromPreferences(app, "isloggedin", ""));
            assertNull(CommonVariable.webSocket);
        } finally {
            elsewhere.close();
        }
    }

    @Test
    public void tapOnRunningChatOpensChatActivity() {
        ProtocolClient bob = ProtocolClient.agent(server, "bob@agents.example", "bob123");
        ProtocolClient visitor = ProtocolClient.visitor(server, "Carl Chatter");
        try {
            // Sets up a running chat between the bob client and the visitor; closing bob's client
            // afterwards leaves the chat for the app to pick up when it signs in with the same
            // account.
            AgentChatTest.servedBy(bob, visitor);
            bob.close();
            // The app signs in as bob and resumes his chat.
            ActivityController<MainActivity> main = signedInDashboard("bob@agents.example", "bob123");
            RecyclerView chats = main.get().findViewById(R.id.listview_chatter);
            assertTrue(TestSupport.idleUntil(() -> chats.getAdapter().getItemCount() == 1, ProtocolClient.WAIT));
            DashboardDriver.settle();
            // The list was rebuilt on each resume (before and after the sign-in); its rows keep one divider.
            assertEquals(1, chats.getItemDecorationCount());

            // Clicks the inner layout_chatter view, which carries the click handling, rather than
            // the row itself.
            chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_chatter).performClick();
            Intent open = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
            // Both extras are keyed by string resources: the visitor's id under the uid key and
            // the visitor name under the name key.
            assertEquals(visitor.id, open.getStringExtra(app.getString(R.string.key_uid_chat_activity)));
            assertEquals("Carl Chatter", open.getStringExtra(app.getString(R.string.key_name_chat_activity)));
        } finally {
            visitor.close();
        }
    }

    @Test
    public void transferAcceptedAfterTheVisitorLeftSaysUnavailable() {
        ProtocolClient bob = ProtocolClient.agent(server, "bob@agents.example", "bob123");
        ProtocolClient visitor = ProtocolClient.visitor(server, "Tina Transfer");
        try {
            AgentChatTest.servedBy(bob, visitor);
            ActivityController<MainActivity> main = signedInDashboard("alice@agents.example", "alice123");
            // Bob hands the chat to alice: it waits in her chat-request tab.
            JsonObject stanza = ProtocolClient.msg(0, "chatTransfer", "initiate", "to", "alice@agents.example", "visitor", visitor.id);
            // msg puts a type field in the stanza; it is removed so only the outer message built
            // with msg(22) carries a type.
            stanza.remove("type");
            JsonObject transfer = ProtocolClient.msg(22);
            transfer.add("stanza", stanza);
            bob.send(transfer);
            RecyclerView visitors = main.get().findViewById(R.id.visitor_list);
            assertTrue(AgentChatTest.waitShown(visitors, "Tina Transfer"));
            // The list ignores a tap within a second of the last one, the first counted from the clock's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The first click on the row makes its enter-chat control available, and settle lets
            // that happen before the second click, which opens the confirmation dialog.
            AgentChatTest.rowWith(visitors, "Tina Transfer", R.id.layout_visitor).performClick();
            DashboardDriver.settle();
            AgentChatTest.rowWith(visitors, "Tina Transfer", R.id.layout_visitor_enter_chat).performClick();
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(asked.isShowing());

            // The visitor leaves while the dialog is open; alice then accepts.
            visitor.close();
            // Waits until ActiveUsersInfo has dropped the visitor, so the accept is processed
            // after the app knows the visitor left.
            assertTrue(TestSupport.idleUntil(() -> !ActiveUsersInfo.INSTANCE.getVisitorList().containsKey(visitor.id), ProtocolClient.WAIT));
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DashboardDriver.settle();
            assertEquals(app.getString(R.string.common_visitor_unavailable), ShadowToast.getTextOfLatestToast());
        } finally {
            // Both clients are closed in finally whatever path the test took, even though the
            // visitor was already closed above.
            visitor.close();
            bob.close();
        }
    }

    @Test
    public void badEmailAndNoNetworkAreRefused() {
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);

        // The address lacks an '@', so it is refused with the invalid-email toast.
        assertTrue(driver.signIn(login.get(), "alice.agents.example", "alice123", 1000));
        assertEquals(app.getString(R.string.login_activity_invalid_email_toast), ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts, so the next check sees only the toast from the second attempt.
        ShadowToast.reset();
        // Setting a null active network makes the app see no connection for the second attempt.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(driver.signIn(login.get(), "alice@agents.example", "alice123", 1000));
        assertEquals(app.getString(R.string.common_no_internet_toast), ShadowToast.getTextOfLatestToast());

        // Neither refusal may leave the login flag set or a socket open.
        assertFalse(CommonVariable.loginButtonClicked);
        assertNull(CommonVariable.webSocket);
    }

    /** A finger tap on a row, as RecyclerTouchListener's gesture detector expects it. */
    private static void tap(RecyclerView list, View row) {
        // The row's bounds are relative to the list, so this is the row's centre in the
        // coordinates the list dispatches events in.
        float x = (row.getLeft() + row.getRight()) / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The UP event comes 50 ms after DOWN at the same point, a short press without movement
        // that a gesture detector reads as a single tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Events from MotionEvent.obtain are returned to the pool once dispatched; settle then
        // lets the tap's handling run.
        down.recycle();
        up.recycle();
        DashboardDriver.settle();
    }
}
