/*
 * Shows one offline message that a visitor left, with the agents' replies listed below it. The
 * message comes in as a serialized entity in the launching intent. Its HTML-escaped text is
 * unescaped for display, and its unread flag and channel are mapped to a coloured status word and
 * an icon. The replies are handed to an OfflineReplyAdapter in a vertical list. While the screen
 * is started, it listens on EventBus for connection changes and shows or hides a persistent
 * no-internet snackbar.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.OfflineReplyAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.OfflineMessageEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.ReplyMessage;

/**
 * One offline message, passed in the "OFFLINE_MESSAGE" extra: the visitor, channel, subject, text,
 * time and status, and below it the agents' replies.
 */
public class OfflineMessageDetailsActivity extends BaseActivity {
    /**
     * Built once in initializeSnackBar; onEvent is the only place that shows or dismisses it.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_message_details);
        // Built before anything else, so the snackbar exists by the time onStart registers for
        // events and onEvent can use it.
        initializeSnackBar();

        // The extra is required: every field shown below is read straight from this entity.
        OfflineMessageEntity offlineMessage = (OfflineMessageEntity) getIntent().getSerializableExtra("OFFLINE_MESSAGE");

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // unescapeHtml4 turns entities back into characters, so a name sent as "Tom &amp; Co"
            // shows as "Tom & Co".
            getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml4(offlineMessage.getVisitorName()));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textSubject = findViewById(R.id.text_message_subject);
        TextView textMessage = findViewById(R.id.text_message_body);
        TextView textDate = findViewById(R.id.text_message_date);
        TextView textStatus = findViewById(R.id.text_message_status);
        ImageView imgVisitorType = findViewById(R.id.img_visitor_type);

        textSubject.setText(StringEscapeUtils.unescapeHtml4(offlineMessage.getSubject()));
        textMessage.setText(StringEscapeUtils.unescapeHtml4(offlineMessage.getMessage()));
        textDate.setText(Utils.getCurrentDateTime(offlineMessage.getReceivedTime()));
        // Same status and channel marks as the list row.
        if (offlineMessage.getUnread() == 1) {
            // Only an unread value of exactly 1 reaches this branch; any other value, 0 or 2
            // alike, shows the green replied label.
            textStatus.setText(R.string.offline_report_adapter_unread);
            textStatus.setTextColor(Color.RED);
        } else {
            textStatus.setText(R.string.offline_report_adapter_replied);
            textStatus.setTextColor(Color.parseColor("#00e676"));
        }
        // Matching ignores case, so "facebook" or "Viber" also match; a null or unknown type gets
        // the web icon.
        if ("FACEBOOK".equalsIgnoreCase(offlineMessage.getVisitorType())) {
            imgVisitorType.setImageResource(R.mipmap.report_facebook);
        } else if ("VIBER".equalsIgnoreCase(offlineMessage.getVisitorType())) {
            imgVisitorType.setImageResource(R.mipmap.report_viber);
        } else {
            imgVisitorType.setImageResource(R.mipmap.report_web);
        }

        // OfflineReplyAdapter needs its list before the first layout.
        ArrayList<ReplyMessage> replies = offlineMessage.getReplies() == null
                ? new ArrayList<ReplyMessage>() : offlineMessage.getReplies();
        RecyclerView recyclerView = findViewById(R.id.listview_offline_reply);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        OfflineReplyAdapter offlineReplyAdapter = new OfflineReplyAdapter(this);
        // A null replies list was swapped for an empty one above, so the adapter always gets a
        // list and an empty thread shows no rows.
        offlineReplyAdapter.setOfflineReplyList(replies);
        recyclerView.setAdapter(offlineReplyAdapter);
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop keeps the pair balanced; EventBus
        // refuses a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void initializeSnackBar() {
        // LENGTH_INDEFINITE keeps the bar up until onEvent dismisses it; it is anchored to the
        // screen's root layout.
        snackbar = Snackbar.make(findViewById(R.id.activity_offline_message_details), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        // snackbar_text is the Material snackbar's message view; its colour is set to white here.
        TextView snackbarTextview = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextview.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // This runs on the main thread because of ThreadMode.MAIN. When offline, the text is reset
        // only if Utils still reports no network, and the bar is shown in either case.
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
