/*
 * Exercises the app's background services against a local ChatServer that setUp starts after
 * wiping the app's static state. Each test either signs in through DashboardDriver or builds a
 * service directly. Services that a sign-in starts are only recorded by Robolectric, and next()
 * pulls those recorded intents so run() can build the service on them. ProtocolClient plays a
 * visitor. Waits go through TestSupport.idleUntil, which idles the paused main looper and polls a
 * condition. tearDown destroys started services and closed clients before it resets state and
 * stops the server.
 */
package reve.revechat.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.koushikdutta.async.http.WebSocket;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.DashboardDriver;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSdkImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background jobs: ping, NotificationService's notifications, connectivity, the reconnect after a
 * server-side close, push messages, InfiniteService's loop, and WebSocketService's connect and sign-in. The services that AgentSdkImpl.onLogin starts are only
 * recorded by Robolectric; the tests run them on the recorded intents, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Upper bound in ms for a sign-in or a service's own stop; idleUntil returns as soon as its
     * condition holds, so the bound only matters when a test fails.
     */
    private static final long SIGN_IN_WAIT = 20000;

    private ChatServer server;
    private final DashboardDriver driver = new DashboardDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Services built by the tests, destroyed in tearDown so their threads and sockets do not
     * outlive the test.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();
    private final List<ProtocolClient> clients = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Reset runs before anything changes, because its first call records the static values it
        // later restores. The server gets free ports, and every CommonVariable URL is pointed at
        // it.
        server = TestServer.startAndPointApp();
    }

    @After
    public void tearDown() {
        // Services and client sockets go first; reset then closes the app's socket with its close
        // callback removed, so stopping the server last cannot set off a reconnect.
        for (ServiceController<?> s : started) {
            s.destroy();
        }
        for (ProtocolClient c : clients) {
            c.close();
        }
        driver.stopServices();
        TestSupport.reset();
        server.stop();
    }

    @Test
    public void pingIsAcknowledgedAndCounted() {
        signIn("bob@agents.example", "bob123");
        // Fails unless the sign-in recorded a PingService start, then runs the service on that
        // intent.
        run(PingService.class);

        // PingService sends its first ping after sleeping 10 s; the wait ends with the reply, the bound is generous
        assertTrue("no 263 after the first ping", TestSupport.idleUntil(() -> AgentProfileInfo.INSTANCE.pingCounter < 0, 60000));
    }

    @Test
    public void secondPingStartEndsTheFirstPingThread() throws InterruptedException {
        signIn("bob@agents.example", "bob123");
        // Built on the intent the sign-in recorded and given a first start with startId 1;
        // pingThread is read straight from the service.
        ServiceController<PingService> ping = Robolectric.buildService(PingService.class, next(PingService.class)).create().startCommand(0, 1);
        started.add(ping);
        Thread first = ping.get().pingThread;

        // onLogin starts the ping service on every sign-in, also while it runs
        ping.startCommand(0, 2);
        // Waits at most 5 s, so a thread that never ends fails the assertion below instead of
        // hanging the test.
        first.join(5000);
        assertFalse("the first ping thread still runs", first.isAlive());
        // The field now holds a live thread, which must be a new one because the first is dead.
        assertTrue(ping.get().pingThread.isAlive());
    }

    @Test
    public void runningInfiniteServiceLeavesSignInToWork() {
        // InfiniteService is created and started twice before a full sign-in; the test passes when
        // signIn's own assertions hold while that service runs.
        started.add(Robolectric.buildService(InfiniteService.class).create().startCommand(0, 1).startCommand(0, 2));
        signIn("bob@agents.example", "bob123");
    }

    @Test
    public void webSocketServiceSignsInWithTheFetchedAccount() {
        // Created only for what its constructor does; the instance is not kept.
        new AgentSdkImpl();
        // An empty account id makes the service look the id up from accountIdUrl before it logs
        // in; the local server answers 1001 for this agent.
        webSocketService("bob@agents.example", "bob123", "");
        assertTrue("not signed in", TestSupport.idleUntil(AgentProfileInfo.INSTANCE::isLoggedIn, SIGN_IN_WAIT));
        assertEquals("1001", LoginActivity.getAccountId());
    }

    @Test
    public void webSocketServiceTakesTheStartOfItsOwnRetry() throws IOException {
        // Binds a free loopback port and frees it when the try block ends, so baseUrl names a port
        // nothing listens on and each connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CommonVariable.baseUrl = "ws://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/";
        }
        ServiceController<WebSocketService> service = webSocketService("bob@agents.example", "bob123", "");
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] retry = new Intent[1];
        // before a sign-in the first refused connect starts the service again at once
        assertTrue(TestSupport.idleUntil(() -> (retry[0] = next(WebSocketService.class)) != null, ProtocolClient.WAIT));
        // Delivers that retry intent to the same service as start 2; the test passes when this
        // start returns without throwing.
        service.withIntent(retry[0]).startCommand(0, 2);
    }

    @Test
    public void webSocketServiceClosesTheSocketWhenAccountLookupFails() {
        // Answers every request with 503 and an HTML body, so the account-id lookup gets no usable
        // id.
        HttpServer page = TestServer.page(503, "<html><body>Service unavailable</body></html>");
        try {
            // Only the lookup URL moves to the error page; baseUrl still names the chat server, so
            // the socket itself can open.
            CommonVariable.accountIdUrl = TestServer.url(page) + ChatServer.ACCOUNT_ID_PATH;
            ServiceController<WebSocketService> service = webSocketService("bob@agents.example", "bob123", "");
            // the worker's wait ends with the socket, and the service stops itself
            assertTrue("the socket was kept", TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), SIGN_IN_WAIT));
            assertNull(CommonVariable.webSocket);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void webSocketServiceEndsWhenTheSocketClosesSignedOut() {
        // the account id cached by an earlier sign-in: no lookup, the login goes out at once and is refused
        ServiceController<WebSocketService> service = webSocketService("bob@agents.example", "wrong-password", "1001");
        assertTrue(TestSupport.idleUntil(() -> CommonVariable.webSocket != null, ProtocolClient.WAIT));
        // Stopping the chat server closes the app's socket while no agent is signed in, because
        // the wrong password was refused.
        server.stop();
        assertTrue("the worker still waits", TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), SIGN_IN_WAIT));
        assertNull(CommonVariable.webSocket);
    }

    @Test
    public void chatRequestNotificationOpensChatActivity() {
        ActivityController<MainActivity> main = signIn("alice@agents.example", "alice123");
        // Runs the NotificationService whose start the sign-in recorded.
        run(NotificationService.class);

        // The visitor joins, then sends a type-22 frame whose stanza has chatSession "initiate".
        visitor("Vera Visitor").requestChat();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(notifications).getNotification(0) != null, ProtocolClient.WAIT));
        Notification n = shadowOf(notifications).getNotification(0);
        // The text is the chat-request string resource followed directly by the visitor's name,
        // with nothing between them.
        assertEquals(app.getString(R.string.common_chat_req_txt) + "Vera Visitor", text(n));

        // The saved intent inside the pending intent is what a tap on the notification would
        // launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        // MainActivity is paused before ChatActivity comes up, as happens when another activity
        // takes the front.
        main.pause();
        // setup() takes the tap intent through create, start and resume; the chat-request row must
        // then be visible with the same text.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_chat_request).getVisibility());
        assertEquals(app.getString(R.string.common_chat_req_txt) + "Vera Visitor",
                ((TextView) chat.findViewById(R.id.text_chat_request)).getText().toString());
    }

    @Test
    public void serverCloseReconnectsSignsInAgainAndDashboardReturns() {
        // The visitor joins before the agent signs in, so the third tab (index 2) shows "(1)" once
        // the dashboard has its visitor list.
        ProtocolClient visitor = visitor("Vera Visitor");
        ActivityController<MainActivity> main = signIn("alice@agents.example", "alice123");
        TabLayout tabs = main.get().findViewById(R.id.visitor_type);
        assertTrue(TestSupport.idleUntil(() -> String.valueOf(tabs.getTabAt(2).getText()).endsWith("(1)"), ProtocolClient.WAIT));
        // Kept to prove below that the reconnect opened a different socket object.
        WebSocket before = CommonVariable.webSocket;
        // Drains every start recorded so far, so the next(PingService) call below can only find a
        // start made by the second sign-in.
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts of the first sign-in
        }

        // A new push token set before the drop; the login sent after the reconnect must carry it.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-1");
        // The server closes alice's connection from its own side.
        server.dropAgent("alice@agents.example");

        // onLogin starts the ping service again once the new socket has signed in
        assertTrue("not signed in again", TestSupport.idleUntil(() -> next(PingService.class) != null, SIGN_IN_WAIT));
        assertNotSame(before, CommonVariable.webSocket);
        assertTrue(CommonVariable.webSocket.isOpen());
        // Type 16 is the login frame, as ProtocolClient.login builds it; some logged request body
        // must hold both that type and the new token.
        assertTrue("the new login lacks the token", ShadowLog.getLogsForTag("request body: ").stream()
                .anyMatch(l -> l.msg.contains("\"type\":16") && l.msg.contains("\"deviceToken\":\"token-1\"")));
        // After the new sign-in the visitor list holds the same uid again and the tab count is
        // back to 1.
        assertTrue(TestSupport.idleUntil(() -> ActiveUsersInfo.INSTANCE.getVisitorList().containsKey(visitor.id)
                && String.valueOf(tabs.getTabAt(2).getText()).endsWith("(1)"), ProtocolClient.WAIT));
    }

    @Test
    public void networkChangesShowAndHideLoginSnackbar() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's default network, kept so it can be restored below.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();

        // With no active network, the connectivity broadcast must show the login screen's snackbar
        // within 2 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.idleUntil(() -> snackbar(login) != null, 2000));

        // Restoring the network and broadcasting again must hide the snackbar.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.idleUntil(() -> snackbar(login) == null, 2000));
    }

    @Test
    public void chatAndCallPushesShowTheirNotifications() {
        // Built without a sign-in, so no app socket is open, which the last assertion relies on.
        MessagingService messaging = Robolectric.buildService(MessagingService.class).create().get();
        // A type-21 push with a senderId must give a chat-request notification whose tap opens
        // ChatActivity with UID set to that sender.
        messaging.onMessageReceived(push("{\"type\":21,\"senderId\":\"V7\",\"name\":\"Pia\",\"visitorAvailable\":\"yes\",\"account\":1001}"));
        Notification chat = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.common_chat_req_txt) + "Pia", text(chat));
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("V7", tap.getStringExtra("UID"));

        // A type-256 push with callType video; the test expects it to take notification id 0, so
        // the same id is read again.
        messaging.onMessageReceived(push("{\"type\":256,\"stanza\":{\"conversationId\":\"c1\",\"from\":\"V7\",\"name\":\"Pia\","
                + "\"callType\":\"video\",\"content\":{\"sdp\":\"v=0\"}}}"));
        Notification call = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.call_receive_incomming_video_call), text(call));
        tap = shadowOf(call.contentIntent).getSavedIntent();
        assertEquals(CallReceiveActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Pia", tap.getStringExtra("CALLER_NAME"));
        // with no socket the push starts SocketService to take the call
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Launches MainActivity, opens LoginActivity from it, signs in and goes back; fails when no
     * sign-in comes within SIGN_IN_WAIT or the login screen is not finishing.
     */
    private ActivityController<MainActivity> signIn(String email, String password) {
        ActivityController<MainActivity> main = driver.launch();
        ActivityController<LoginActivity> login = driver.openLogin(main);
        assertTrue(driver.signIn(login.get(), email, password, SIGN_IN_WAIT));
        assertTrue("not signed in", login.get().isFinishing());
        driver.returnTo(main, login);
        return main;
    }

    /** Runs the service whose start AgentSdkImpl.onLogin recorded. */
    private void run(Class<? extends android.app.Service> service) {
        // Fails with the service's name when the sign-in recorded no start for it.
        Intent intent = next(service);
        assertNotNull(service.getSimpleName() + " was not started", intent);
        // startCommand(0, 1) delivers the intent as the first start; the controller is kept for
        // tearDown.
        started.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
    }

    /** Starts WebSocketService with the credentials as the sign-in button leaves them; it connects on its worker thread. */
    private ServiceController<WebSocketService> webSocketService(String email, String password, String accountId) {
        // The credentials go into LoginActivity's static fields before the service is built, where
        // a sign-in button would leave them.
        LoginActivity.setEmail(email);
        LoginActivity.setPassword(password);
        LoginActivity.setAccountId(accountId);
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
        started.add(service);
        return service;
    }

    /**
     * Takes recorded starts in order and drops those of other services until one matches; dropped
     * starts cannot be read again. Returns null when none are left, for example when the service
     * was not started.
     */
    private Intent next(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private ProtocolClient visitor(String name) {
        // Joins as a visitor, blocking up to ProtocolClient.WAIT for the server's reply; the
        // client is kept so tearDown closes it.
        ProtocolClient c = ProtocolClient.visitor(server, name);
        clients.add(c);
        return c;
    }

    private static String text(Notification n) {
        // A missing notification fails with a message rather than a NullPointerException on
        // extras.
        assertNotNull("no notification 0", n);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static RemoteMessage push(String message) {
        // The JSON goes into the data bundle under the key "message", and the RemoteMessage is
        // built straight from that bundle.
        Bundle data = new Bundle();
        data.putString("message", message);
        return new RemoteMessage(data);
    }

    private static View snackbar(ActivityController<LoginActivity> login) {
        View text = login.get().getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null covers both cases, no snackbar view at all and one that is not shown.
        return text != null && text.isShown() ? text : null;
    }
}
