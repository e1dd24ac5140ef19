/*
 * Gathers static helpers: string preferences kept in one private file, checks of network, charger,
 * screen and running services, English date and duration formats, and local notifications.
 * buildNotification and buildAgentMessageNotification pick a text and a target screen, then both
 * hand over to showNotification, which sets up the channel, the tap intent and vibration before
 * posting. The choice in buildNotification reads CommonVariable.receiveRequest at call time, so
 * that field must already hold the event's kind when it is called.
 */
package reve.revechat.common;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import reve.revechat.R;
import reve.revechat.activity.AgentChatActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.application.App;

/**
 * Helpers used all over the app: preferences, device state, formats and the local notifications.
 */
public class Utils {

    /**
     * Both preference methods open this one file in private mode, so a value written by
     * saveToPreferences is read back by readFromPreferences under the same name.
     */
    private static final String PREF_FILE_NAME = "chat_agent_pref";

    /**
     * The notification id of the app's local notifications; every cancel in the app cancels this
     * id.
     */
    private static final int NOTIFICATION_ID = 0;

    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        // AgentSdkImpl passes the current activity, which is null while the app is in the
        // background; the preferences are the application's anyway.
        if (context == null) {
            context = App.getInstance();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after already sees the new value.
        editor.apply();
    }

    /**
     * Unlike saveToPreferences, this takes no fallback context; it returns defaultValue when the
     * name was never saved.
     */
    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    public static boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and a network that is still
        // connecting is not counted as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty input is rejected before the pattern runs; matches() requires the whole
        // text to fit Android's e-mail pattern, not just a part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True while the device is plugged in (AC, USB or wireless). */
    public static boolean isChargerConnected(Context context) {
        // Registering a null receiver only returns the last sticky battery broadcast without
        // subscribing; EXTRA_PLUGGED is 0 on battery and a plug type otherwise, and a missing
        // broadcast counts as unplugged.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** True while the screen is on. */
    public static boolean isScreenAwake(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 on; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name of each running service with the given class;
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Time of a chat message or history row, e.g. "05 Mar, 02:30 PM". */
    public static String getDate(long timeStamp) {
        // Locale.ENGLISH keeps month names and AM/PM in English whatever the device language; hh
        // is the 12-hour clock, so 14:30 prints as 02:30 PM, in the device's time zone.
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(new Date(timeStamp));
    }

    /** Date and time of a report row, e.g. "05 Mar 2024, 02:30 PM". */
    public static String getCurrentDateTime(long timeStamp) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(timeStamp));
    }

    /** Date only, e.g. "05 Mar 2024". */
    public static String getCurrentDate(long timeStamp) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(timeStamp));
    }

    /** A duration in milliseconds as "HH:mm:ss". */
    public static String getDurationOnly(long millis) {
        long seconds = millis / 1000;
        // Example: 3,725,000 ms is 3725 s, giving 01:02:05; the part below a second is dropped,
        // and hours are not wrapped, so 100 hours prints as 100:00:00.
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Posts the notification of the last event, whose kind CommonVariable.receiveRequest tells
     * (see there); tapping it opens the screen for that event.
     *
     * @param uid  the visitor it is about
     * @param name that visitor's name
     */
    public static void buildNotification(Context context, String uid, String name) {
        String message;
        Intent intent;
        // The switch compares strings; any value other than "1" to "8", "0" included, falls to the
        // new-message text with ChatActivity.
        switch (CommonVariable.receiveRequest) {
            case "1":
                message = context.getString(R.string.common_chat_req_txt) + name;
                intent = new Intent(context, ChatActivity.class).putExtra("UID", uid).putExtra("NAME", name);
                break;
            case "2":
                message = context.getString(R.string.push_response_processor_chat_transfer_req_arrive);
                intent = new Intent(context, ChatActivity.class).putExtra("UID", uid).putExtra("NAME", name);
                break;
            // For voice, video and screen share the uid is not passed on; CallReceiveActivity gets
            // only the caller's name.
            case "3":
                message = context.getString(R.string.call_receive_incomming_voice_call);
                intent = new Intent(context, CallReceiveActivity.class).putExtra("CALLER_NAME", name);
                break;
            case "4":
                message = context.getString(R.string.call_receive_incomming_video_call);
                intent = new Intent(context, CallReceiveActivity.class).putExtra("CALLER_NAME", name);
                break;
            case "5":
                message = context.getString(R.string.call_receive_incomming_screen_share);
                intent = new Intent(context, CallReceiveActivity.class).putExtra("CALLER_NAME", name);
                break;
            case "6":
                // a queued visitor: the dashboard lists the queue
                message = name + context.getString(R.string.utils_visitor_in_queue);
                intent = new Intent(context, MainActivity.class);
                break;
            case "7":
                message = context.getString(R.string.push_response_processor_impl_new_monitor_chat_start);
                // The monitor screens also take CommonVariable.agentName as it stands when the
                // notification is built.
                intent = new Intent(context, WhisperActivity.class).putExtra("VISITOR_ID", uid)
                        .putExtra("VISITOR_NAME", name).putExtra("AGENT_NAME", CommonVariable.agentName);
                break;
            case "8":
                message = context.getString(R.string.push_response_processor_impl_new_monitor_msg);
                intent = new Intent(context, WhisperActivity.class).putExtra("VISITOR_ID", uid)
                        .putExtra("VISITOR_NAME", name).putExtra("AGENT_NAME", CommonVariable.agentName);
                break;
            default:
                message = context.getString(R.string.push_response_processor_impl_new_msg_arrive);
                intent = new Intent(context, ChatActivity.class).putExtra("UID", uid).putExtra("NAME", name);
                break;
        }
        showNotification(context, message, intent);
    }

    /** Notification of a message from another agent; tapping it opens the chat with that agent. */
    public static void buildAgentMessageNotification(Context context, String agentId, String agentName) {
        String message = context.getString(R.string.push_response_processor_impl_new_msg_arrive);
        // This does not read receiveRequest; the text is always the new-message one.
        Intent intent = new Intent(context, AgentChatActivity.class).putExtra("AGENT_ID", agentId).putExtra("AGENT_NAME", agentName);
        showNotification(context, message, intent);
    }

    private static void showNotification(Context context, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on and this runs for every notification; calling it again
        // with the same id does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("REVECHAT_APPS", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setDescription("Chat requests and messages");
            notificationManager.createNotificationChannel(channel);
        }

        // NEW_TASK lets the intent start an activity from a service or the application context;
        // CLEAR_TOP finishes the activities above the target when it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // a unique action keeps the PendingIntents of different notifications apart
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // PendingIntents are matched on the intent without its extras, and FLAG_UPDATE_CURRENT
        // would put new extras into an earlier match; the unique action set above keeps each
        // notification's own visitor.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "REVECHAT_APPS")
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (CommonVariable.isNotificationVibrationEnabled) {
            // The first value is a wait, then on and off alternate: wait 1 s, vibrate 1 s, pause 1
            // s, vibrate 1 s, pause 1 s; on Android 8 and later the channel's vibration setting
            // applies instead.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }
        // With one fixed id, each new notification replaces the one shown, so only the latest
        // event stays visible.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        Log.d("TAG", "notification: " + message);
    }
}
