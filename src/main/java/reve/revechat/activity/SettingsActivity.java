/*
 * Shows three notification switches, each mirroring a static flag in CommonVariable and storing it
 * as the string "true" or "false" under its own preference key; readSettings reads those strings
 * back into the flags. onCreate sets each switch from the current flags before attaching its
 * listener, so setting the starting state does not write the preferences again. Between onStart
 * and onStop the screen is registered with EventBus and shows or hides an indefinite no-internet
 * snackbar as NetworkConnectionEvents arrive.
 */
package reve.revechat.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;

/**
 * The notification settings: chat notifications (chat requests and agents' messages), message
 * notifications (visitors' and monitored chats' messages) and vibration. Each switch sets its
 * CommonVariable flag and is kept in the preferences, from which readSettings restores the flags
 * when the app starts.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Preference keys shared by readSettings and the switch listeners; the values stored under
     * them are String.valueOf of a boolean.
     */
    static final String KEY_CHAT_NOTIFICATION = "isChatNotificationEnabled";
    static final String KEY_MSG_NOTIFICATION = "isMsgNotificationEnabled";
    static final String KEY_NOTIFICATION_VIBRATION = "isNotificationVibrationEnabled";

    Snackbar snackbar;

    /** Restores the three notification flags from the preferences; unset ones stay on. */
    public static void readSettings(Context context) {
        // Only the exact string "false" turns a flag off: a missing key yields the default "true",
        // and since equals is case-sensitive any other stored text also leaves the flag on.
        CommonVariable.isChatNotificationEnabled = !"false".equals(Utils.readFromPreferences(context, KEY_CHAT_NOTIFICATION, "true"));
        CommonVariable.isMsgNotificationEnabled = !"false".equals(Utils.readFromPreferences(context, KEY_MSG_NOTIFICATION, "true"));
        CommonVariable.isNotificationVibrationEnabled = !"false".equals(Utils.readFromPreferences(context, KEY_NOTIFICATION_VIBRATION, "true"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The snackbar is built before registration in onStart, because onEvent uses the field
        // without a null check.
        initializeSnackBar();

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.common_setting_txt);
        }
        // The toolbar's up arrow just finishes this screen rather than navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwitchCompat switchChat = findViewById(R.id.switch_chat_notification);
        SwitchCompat switchMsg = findViewById(R.id.switch_msg_notification);
        SwitchCompat switchVibration = findViewById(R.id.switch_notification_vibration);
        // The switches are set before their listeners exist, so restoring the shown state here
        // does not save it again.
        switchChat.setChecked(CommonVariable.isChatNotificationEnabled);
        switchMsg.setChecked(CommonVariable.isMsgNotificationEnabled);
        switchVibration.setChecked(CommonVariable.isNotificationVibrationEnabled);

        switchChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag changes at once in memory and is also written out, so the new value
                // holds for this run and after the next readSettings.
                CommonVariable.isChatNotificationEnabled = isChecked;
                Utils.saveToPreferences(SettingsActivity.this, KEY_CHAT_NOTIFICATION, String.valueOf(isChecked));
            }
        });
        switchMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonVariable.isMsgNotificationEnabled = isChecked;
                Utils.saveToPreferences(SettingsActivity.this, KEY_MSG_NOTIFICATION, String.valueOf(isChecked));
            }
        });
        switchVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonVariable.isNotificationVibrationEnabled = isChecked;
                Utils.saveToPreferences(SettingsActivity.this, KEY_NOTIFICATION_VIBRATION, String.valueOf(isChecked));
            }
        });
    }

    @Override
    protected void onStart() {
        // Paired with unregister in onStop, so network events reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void initializeSnackBar() {
        // LENGTH_INDEFINITE keeps the message up until onEvent dismisses it on reconnection.
        snackbar = Snackbar.make(findViewById(R.id.activity_settings), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView snackbarTextview = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextview.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // A connected event hides the snackbar; otherwise the text is set again when the device
        // reports no network, and the snackbar is shown either way.
        if (event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
