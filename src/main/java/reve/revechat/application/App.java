package reve.revechat.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import reve.revechat.activity.SettingsActivity;
import reve.revechat.receivers.ConnectivityReceiver;

/**
 * The application. Knows which activity is in front (through BaseActivity) and feeds
 * ConnectivityReceiver with the system broadcasts it turns into events.
 */
public class App extends Application {

    private static App mInstance;

    /** The resumed activity; null while the app is in the background. */
    private Activity currentActivity = null;
    /** The activity paused last. */
    private Activity backgroundActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, as Utils, Flag and VolleySingleton reach the application through
        // getInstance(), which returns null until this line has run.
        mInstance = this;
        SettingsActivity.readSettings(this);

        // Screen on/off can only be received by a receiver registered at run time, so all of
        // ConnectivityReceiver's broadcasts are registered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        // The receiver stays registered for the life of the process; the application has no later
        // callback that unregisters it.
        registerReceiver(new ConnectivityReceiver(), filter);
    }

    /**
     * Null before onCreate; after that, always the process's one App.
     */
    public static synchronized App getInstance() {
        return mInstance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getBackgroundActivity() {
        return backgroundActivity;
    }

    public void setBackgroundActivity(Activity backgroundActivity) {
        this.backgroundActivity = backgroundActivity;
    }
}
