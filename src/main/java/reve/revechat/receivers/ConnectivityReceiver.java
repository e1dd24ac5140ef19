/*
 * Turns system broadcasts into EventBus events: connectivity changes become
 * NetworkConnectionEvent, screen on and off become WakeLockEvent, and device idle changes are only
 * logged. Which connectivity events get posted depends on the activity that App reports as
 * current.
 */
package reve.revechat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.application.App;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.events.WakeLockEvent;

public class ConnectivityReceiver extends BroadcastReceiver {
    private EventBus bus = EventBus.getDefault();
    private App app = App.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {


        // A lost network is posted as false unless MainActivity is current. A regained network is
        // posted as true only while LoginActivity is current, so no other screen hears about
        // reconnection from here.
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
            if(!Utils.haveNetworkConnection()){
                if(!(app.getCurrentActivity() instanceof MainActivity)) {
                    NetworkConnectionEvent event = new NetworkConnectionEvent(false);
                    bus.post(event);
                }
            }else {
                if (app.getCurrentActivity() instanceof LoginActivity) {
                    NetworkConnectionEvent event = new NetworkConnectionEvent(true);
                    bus.post(event);
                }
            }
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){

            Log.d("TAG", "Screen is off");
            // EventBus.getDefault() is the same default bus held in the bus field, so screen
            // events reach the same subscribers as the network events.
            WakeLockEvent event = new WakeLockEvent(false);
            EventBus.getDefault().post(event);
        }
        else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            Log.d("TAG", "Screen is on");
            WakeLockEvent event = new WakeLockEvent(true);
            EventBus.getDefault().post(event);
        }
        else if(intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
            // isDeviceIdleMode and isIgnoringBatteryOptimizations exist only from API 23, hence
            // the version check; both results are only logged, the second for the package
            // reve.revechat.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Log.d("TAG", "idle mode changed: " + powerManager.isDeviceIdleMode());
                Log.d("TAG", "idle mode: " + powerManager.isIgnoringBatteryOptimizations("reve.revechat"));

            }
        }
    }
}
