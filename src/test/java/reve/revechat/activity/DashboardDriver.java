package reve.revechat.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reve.revechat.R;
import reve.revechat.services.SocketService;
import reve.revechat.support.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the launcher and the sign-in under Robolectric the way the system would: started activities
 * are built on the recorded intents, and SocketService, which Robolectric only records when started,
 * is run and listed as running (its own isMyServiceRunning check closes the socket otherwise). The
 * ping and notification services loop forever and are not needed for the screens, so they stay
 * recorded only. Also prints a screen as its view tree.
 */
public final class DashboardDriver {

    /**
     * One controller per SocketService start that was run. stopServices destroys each one and
     * empties this list.
     */
    private final List<ServiceController<SocketService>> services = new ArrayList<>();

    /** Launches MainActivity as the launcher does. */
    public ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume. Anything MainActivity starts in them is only
        // recorded until it is run below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        return main;
    }

    /** The LoginActivity that the given activity opened, shown over it. */
    public ActivityController<LoginActivity> openLogin(ActivityController<? extends Activity> under) {
        // This takes the recorded start off the queue, so a second call does not see the same
        // intent again.
        Intent next = shadowOf(under.get()).getNextStartedActivity();
        if (next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("LoginActivity was not opened: " + next);
        }
        // Pause the old activity, create the new one, then stop the old one, matching the order
        // the system uses when one activity opens over another.
        under.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        under.stop();
        return login;
    }

    /** Types the credentials, taps sign in, and runs what that starts until the attempt is settled. */
    public boolean signIn(LoginActivity login, String email, String password, long ms) {
        ((EditText) login.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // The click may start SocketService. It has to run before the wait below, or no connection
        // would exist to settle the attempt.
        runStartedServices();
        // Settled when LoginActivity finishes (signed in) or shows a toast (refused, or a field check).
        return TestSupport.idleUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, ms);
    }

    /** Brings the dashboard back once LoginActivity has finished, and lets the lists fill. */
    public void returnTo(ActivityController<MainActivity> main, ActivityController<LoginActivity> login) {
        // This reverses openLogin's order: pause the finished screen, bring the dashboard back,
        // then stop and destroy the sign-in screen.
        login.pause();
        main.restart().resume();
        login.stop().destroy();
        settle();
    }

    /** Runs every SocketService start recorded so far. */
    public void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // This drains every recorded start. Starts of other services are taken off the queue and
        // dropped, so they never run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!SocketService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // The service is listed as running before it is created, because its own
            // isMyServiceRunning check would otherwise close the socket. setServices replaces the
            // whole list, so it always holds this one entry.
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, SocketService.class);
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setServices(Collections.singletonList(info));
            // Start ids count up from 1: the first run gets 1, the second gets 2.
            services.add(Robolectric.buildService(SocketService.class, intent).create().startCommand(0, services.size() + 1));
        }
    }

    public void stopServices() {
        for (ServiceController<SocketService> s : services) {
            s.destroy();
        }
        services.clear();
        // Empty the running list as well, so a later isMyServiceRunning check finds nothing.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(new ArrayList<>());
    }

    /** Lets posted work and layout passes run. */
    public static void settle() {
        // This advances the main looper's clock by 5 × 20 ms = 100 ms, running whatever comes due
        // at each step.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The screen as text: one line per view with its id, class, visibility and text. */
    public static String screen(Activity activity) {
        settle();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        print(activity.findViewById(android.R.id.content), "", out);
        return out.toString();
    }

    private static void print(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids that have no resource entry, such as ones generated at runtime, throw here.
                // The numeric id is printed instead.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(v.getId());
            }
        }
        if (v.getVisibility() != View.VISIBLE) {
            out.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                // Masks one character for one character, so "abc" prints as "***". The length
                // stays visible but the password does not.
                text = text.replaceAll(".", "*");
            }
            out.append(" \"").append(text).append('"');
            if (text.isEmpty() && t.getHint() != null) {
                out.append(" hint=\"").append(t.getHint()).append('"');
            }
        }
        if (!(v instanceof TextView) && v.getContentDescription() != null) {
            out.append(" (").append(v.getContentDescription()).append(')');
        }
        out.append('\n');
        // Children of a gone or invisible group are not printed, since none of them are on screen.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
