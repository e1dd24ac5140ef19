package reve.revechat.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import reve.revechat.activity.AgentChatActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.application.App;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void emailCheck() {
        assertTrue(Utils.isValidEmail("alice@agents.example"));
        assertFalse(Utils.isValidEmail("alice@"));
        assertFalse(Utils.isValidEmail("alice agents.example"));
        assertFalse(Utils.isValidEmail(""));
        assertFalse(Utils.isValidEmail(null));
    }

    @Test
    public void durationAndDateFormats() {
        assertEquals("00:00:00", Utils.getDurationOnly(0));
        assertEquals("00:01:05", Utils.getDurationOnly(65000));
        assertEquals("01:02:03", Utils.getDurationOnly(3723999L));
        assertEquals("27:46:40", Utils.getDurationOnly(100000000L));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long ts = 1700000000000L; // 14 Nov 2023 22:13:20 UTC
            assertEquals("14 Nov, 10:13 PM", Utils.getDate(ts));
            assertEquals("14 Nov 2023, 10:13 PM", Utils.getCurrentDateTime(ts));
            assertEquals("14 Nov 2023", Utils.getCurrentDate(ts));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void preferenceRoundTrip() {
        App app = App.getInstance();
        assertEquals("none", Utils.readFromPreferences(app, "alice@agents.example", "none"));
        Utils.saveToPreferences(app, "alice@agents.example", "1001");
        assertEquals("1001", Utils.readFromPreferences(app.getApplicationContext(), "alice@agents.example", "none"));
        // AgentSdkImpl saves with the current activity, which is null in the background
        Utils.saveToPreferences(null, "isloggedin", "false");
        assertEquals("false", Utils.readFromPreferences(app, "isloggedin", "true"));
    }

    @Test
    public void notificationOpensTheScreenOfTheEvent() {
        Context app = App.getInstance();
        CommonVariable.receiveRequest = "1";
        assertEquals(ChatActivity.class.getName(), notified(() -> Utils.buildNotification(app, "V1", "John"))
                .getComponent().getClassName());
        CommonVariable.receiveRequest = "4";
        Intent call = notified(() -> Utils.buildNotification(app, "V1", "John"));
        assertEquals(CallReceiveActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("John", call.getStringExtra("CALLER_NAME"));
        CommonVariable.receiveRequest = "8";
        CommonVariable.agentName = "Bob Jones";
        Intent monitor = notified(() -> Utils.buildNotification(app, "V1", ""));
        assertEquals(WhisperActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals("V1", monitor.getStringExtra("VISITOR_ID"));
        assertEquals("Bob Jones", monitor.getStringExtra("AGENT_NAME"));
        Intent agent = notified(() -> Utils.buildAgentMessageNotification(app, "bob@agents.example", "Bob Jones"));
        assertEquals(AgentChatActivity.class.getName(), agent.getComponent().getClassName());
        assertEquals("bob@agents.example", agent.getStringExtra("AGENT_ID"));
    }

    /** Runs the action and returns the intent of the notification it posted (id 0, as every cancel expects). */
    private static Intent notified(Runnable action) {
        action.run();
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
