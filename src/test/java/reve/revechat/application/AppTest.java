package reve.revechat.application;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import reve.revechat.activity.HelpGuideActivity;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.events.WakeLockEvent;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(WakeLockEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(NetworkConnectionEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void currentAndBackgroundActivityFollowResumeAndPause() {
        App app = App.getInstance();
        ActivityController<HelpGuideActivity> first = Robolectric.buildActivity(HelpGuideActivity.class).setup();
        assertSame(first.get(), app.getCurrentActivity());

        // a second screen opens over the first
        first.pause();
        assertNull(app.getCurrentActivity());
        assertSame(first.get(), app.getBackgroundActivity());
        ActivityController<HelpGuideActivity> second = Robolectric.buildActivity(HelpGuideActivity.class).setup();
        first.stop();
        assertSame(second.get(), app.getCurrentActivity());

        // the app goes to the background
        second.pause().stop();
        assertNull(app.getCurrentActivity());
        assertSame(second.get(), app.getBackgroundActivity());

        // back again, then the top screen is closed
        second.resume();
        assertSame(second.get(), app.getCurrentActivity());
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        assertSame(first.get(), app.getCurrentActivity());
        assertSame(second.get(), app.getBackgroundActivity());
    }

    @Test
    public void systemBroadcastsReachConnectivityReceiver() {
        App app = App.getInstance();
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(HelpGuideActivity.class).setup();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertFalse(((WakeLockEvent) events.get(0)).isScreenOn());

        // network lost while an ordinary screen is in front
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertFalse(((NetworkConnectionEvent) events.get(1)).isConnected());
    }
}
