/*
 * Checks how App tracks screens as activities resume, pause, stop and are destroyed.
 * getCurrentActivity holds the resumed activity and is null while none is resumed;
 * getBackgroundActivity holds the activity paused most recently. The steps follow Android's real
 * order, in which one screen pauses before the next resumes and stops after it.
 */
package reve.revechat.application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import reve.revechat.activity.HelpGuideActivity;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void currentAndBackgroundActivityFollowResumeAndPause() {
        App app = App.getInstance();
        ActivityController<HelpGuideActivity> first = Robolectric.buildActivity(HelpGuideActivity.class).setup();
        assertSame(first.get(), app.getCurrentActivity());

        // a second screen opens over the first
        first.pause();
        // Pausing alone clears the current activity, before any other screen resumes.
        assertNull(app.getCurrentActivity());
        assertSame(first.get(), app.getBackgroundActivity());
        ActivityController<HelpGuideActivity> second = Robolectric.buildActivity(HelpGuideActivity.class).setup();
        // Stopping the covered screen after the new one resumed leaves current unchanged.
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
        // Destroying the paused screen still leaves it as the background activity.
        second.stop().destroy();
        assertSame(first.get(), app.getCurrentActivity());
        assertSame(second.get(), app.getBackgroundActivity());
    }
}
