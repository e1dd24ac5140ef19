/*
 * Robolectric tests that run the app against a local chat server that TestServer starts fresh for
 * each test. The first signs in through DashboardDriver, opens the drawer's second row and checks
 * the profile fields and that a downloaded picture replaces the placeholder. The second turns the
 * message-notification switch off, simulates an app restart, and checks that a visitor's chat
 * request is notified while the message that follows adds no second notification. The third checks
 * the URLs that the help and login rows load into WebViewActivity. TestSupport.reset runs around
 * every test, so static app state does not leak from one test into the next.
 */
package reve.revechat.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.services.NotificationService;
import reve.revechat.services.SocketService;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's profile and settings, and the rows that open web pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private ChatServer server;
    private final DashboardDriver driver = new DashboardDriver();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Only the notification test sets these two, so tearDown destroys them only when they are
     * non-null.
     */
    private ServiceController<SocketService> socketService;
    private ServiceController<NotificationService> notificationService;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        if (notificationService != null) {
            notificationService.destroy();
        }
        if (socketService != null) {
            socketService.destroy();
        }
        // Also empties the ActivityManager running-service list that the driver filled while it
        // ran SocketService.
        driver.stopServices();
        TestSupport.reset();
        server.stop();
    }

    @Test
    public void profileShowsTheSignedInAgent() {
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);
        // signIn reports whether the attempt settled within 20000 ms, either by LoginActivity
        // finishing or by a toast appearing.
        assertTrue(driver.signIn(login.get(), "alice@agents.example", "alice123", 20000));
        driver.returnTo(main, login);

        // The activity_main id is the DrawerLayout at the root of MainActivity.
        DrawerLayout drawer = main.get().findViewById(R.id.activity_main);
        drawer.openDrawer(GravityCompat.START);
        DashboardDriver.settle();
        RecyclerView rows = main.get().findViewById(R.id.drawerlist);
        // Adapter position 1 is the row that opens EditProfileActivity, as the opened check below
        // confirms. The row is driven with touch events rather than performClick, because the list
        // reacts through its touch listener.
        tap(rows, rows.findViewHolderForAdapterPosition(1).itemView);
        EditProfileActivity profile = opened(main.get(), EditProfileActivity.class);

        assertEquals("alice@agents.example", field(profile, R.id.edittext_agent_email));
        assertEquals("Alice Smith", field(profile, R.id.edittext_agent_name));
        assertEquals("Supervisor", field(profile, R.id.edittext_agent_role));
        ImageView picture = profile.findViewById(R.id.img_profile_picture);
        // Volley's image loader hands its results over after a short delay: let the clock run.
        assertTrue(TestSupport.idleUntil(() -> {
            // Each poll first lets the looper run, so the loader's delayed delivery can reach the
            // ImageView.
            DashboardDriver.settle();
            // The poll passes only for a real bitmap that was not created from the dummy_agent
            // placeholder resource.
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null
                    && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.dummy_agent;
        }, 10000));
    }

    @Test
    public void switchTurnedOffStaysOffAfterRestartAndStopsThatNotification() throws Exception {
        // Built without signing in; by default the message switch starts checked.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchCompat messages = settings.get().findViewById(R.id.switch_msg_notification);
        assertTrue(messages.isChecked());
        messages.performClick();
        // Taken through pause, stop and destroy, as when the screen is closed.
        settings.pause().stop().destroy();

        // A restart: the static state is back at its defaults until the app reads its settings.
        TestSupport.reset();
        ((App) app).onCreate();
        // App.onCreate has read the saved setting back into CommonVariable, so the flag is off
        // again after the reset.
        assertFalse(CommonVariable.isMsgNotificationEnabled);
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_msg_notification)).isChecked());
        // Only the message switch was turned off; the chat-request switch keeps its default.
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_chat_notification)).isChecked());

        // Signed in, NotificationService turns a visitor's chat request into a notification; the
        // message that the visitor then writes raises none.
        server.stop();
        server = TestServer.startAndPointApp(); // the restart set the server's addresses back too
        // AgentChatTest.loginApp signs Alice in and returns the SocketService controller, kept
        // here so that tearDown can destroy it.
        socketService = AgentChatTest.loginApp(AgentChatTest.ALICE, "alice123");
        // Started by hand, because DashboardDriver only runs SocketService starts; start id 1 is
        // the first start of this service.
        notificationService = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        ProtocolClient visitor = ProtocolClient.visitor(server, "Carol").requestChat();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Chat-request notifications are still enabled, so Carol's request should raise
            // exactly one notification.
            assertTrue(TestSupport.idleUntil(() -> shadowOf(notifications).size() == 1, ProtocolClient.WAIT));
            // The app accepts through its own service instance; the visitor side then waits for
            // the accepted reply.
            ChatServicImpl.INSTANCE.acceptChatRequest(visitor.id);
            visitor.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
            // the message is announced with the visitor's name, which the app has once its vCard arrives
            assertTrue(TestSupport.idleUntil(() -> ChatInfo.INSTANCE.getvCard().containsKey(visitor.id), ProtocolClient.WAIT));
            visitor.say("Hello?");
            // NotificationService notes a message it handled as the last event (receiveRequest "0")
            assertTrue(TestSupport.idleUntil(() -> "0".equals(CommonVariable.receiveRequest) && !CommonVariable.visitorMessageArrived, ProtocolClient.WAIT));
            // Still one notification, because message notifications were switched off before the
            // restart.
            assertEquals(1, shadowOf(notifications).size());
            assertTrue(String.valueOf(shadowOf(shadowOf(notifications).getNotification(0)).getContentText())
                    .startsWith(app.getString(R.string.common_chat_req_txt)));
        } finally {
            // Closed in finally, so the visitor's connection is released even when an assertion
            // fails.
            visitor.close();
        }
    }

    @Test
    public void webRowsLoadTheirUrlsInTheWebView() {
        HelpGuideActivity help = Robolectric.buildActivity(HelpGuideActivity.class).setup().get();
        help.findViewById(R.id.layout_knowledge).performClick();
        // opened consumes the next recorded start, so each click is matched to its own intent.
        assertEquals(app.getString(R.string.knowledge_url), loadedUrl(opened(help, WebViewActivity.class)));
        help.findViewById(R.id.layout_schedule).performClick();
        assertEquals(app.getString(R.string.schedule_url), loadedUrl(opened(help, WebViewActivity.class)));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_forgot_password).performClick();
        assertEquals(app.getString(R.string.forget_password_url), loadedUrl(opened(login, WebViewActivity.class)));
    }

    private static String loadedUrl(WebViewActivity web) {
        // Robolectric's WebView shadow records the last URL asked for; nothing is fetched.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * A missing intent fails through assertEquals against null instead of throwing
     * NullPointerException.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        // The activity is built on the recorded intent, so that intent's extras (such as the URL
        // to load) reach it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger tap on a row, as RecyclerTouchListener's gesture detector expects it. */
    private static void tap(RecyclerView list, View row) {
        // The row's centre in the list's coordinates: a row spanning 0 to 320 horizontally gives x
        // = 160.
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
        // Lets the click handling and the activity start it posts run before the caller checks.
        DashboardDriver.settle();
    }
}
