/*
 * Shows one archived conversation for a visitor, chosen by the VISITORID and SERVINGID intent
 * extras. A loading frame stays visible until onArchiveDetailsReceived runs; that method hides the
 * frame and builds a RecyclerView over the message list held in the shared ChatInfo singleton. It
 * is public and moves its work onto the UI thread, so it can be called from any thread. onResume
 * also calls it when the stored list already belongs to this serving id. Between onStart and
 * onStop the activity listens on the default EventBus for network changes and shows or dismisses a
 * no-internet snackbar that stays until dismissed.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.HistoryDetailsAdapter;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public class HistoryDetailsActivity extends BaseActivity {

    /**
     * Both are process-wide singletons; this activity only reads from them.
     */
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    FrameLayout frameLoadHistoryConversation;
    /**
     * Reassigned on every list build and handed to the adapter as is.
     */
    ArrayList<ChatMessageDTO> mChatMessageDTOs;
    Snackbar snackbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);

        // The snackbar must exist before onEvent can use it; EventBus registration happens later,
        // in onStart.
        initializeSnackBar();
        String visitorId = getIntent().getStringExtra("VISITORID");
        // SERVINGID is read again in onResume to check that the stored archive belongs to this
        // screen.
        String servingId = getIntent().getStringExtra("SERVINGID");
        Log.d("TAG", "visitor id: " + visitorId + " serving id: " + servingId);

        frameLoadHistoryConversation = findViewById(R.id.frame_load_history_conversation);
        // The frame covers the list until the archive details are shown.
        frameLoadHistoryConversation.setVisibility(View.VISIBLE);

        // A visitor who has left the site is no longer listed; the toolbar then shows no name.
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(visitorId);
        String visitorName = visitor != null ? visitor.getUname() : "";

        // Set visitor name in toolbar
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(visitorName);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop limits network events to the visible
        // period; EventBus throws if the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(HistoryDetailsActivity.this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The details may have arrived before this screen came to the front, when nobody was told.
        ArrayList<ChatMessageDTO> details = chatInfo.getArchiveDetailsList();
        // The empty check keeps get(0) from throwing. String.valueOf lets a serving id of any type
        // be compared with the string extra. For example, a stored first message with serving id
        // 42 and an extra of "42" shows the list at once. A list left from another conversation
        // has a different id, so the loading frame stays.
        if (!details.isEmpty() && String.valueOf(details.get(0).getServingId()).equals(getIntent().getStringExtra("SERVINGID"))) {
            onArchiveDetailsReceived();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(HistoryDetailsActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates a new layout manager and adapter on each call, so a repeated call replaces the
     * displayed list rather than adding to it.
     */
    private void generateHistoryDetails() {
        RecyclerView recyclerView = findViewById(R.id.listView_history_details);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        HistoryDetailsAdapter archiveDetailsAdapter = new HistoryDetailsAdapter(HistoryDetailsActivity.this);
        mChatMessageDTOs = chatInfo.getArchiveDetailsList();
        archiveDetailsAdapter.setHistoryItem(mChatMessageDTOs);
        archiveDetailsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(archiveDetailsAdapter);

    }

    /**
     * Views may only be touched on the UI thread, so both the hide and the rebuild are posted
     * there.
     */
    public void onArchiveDetailsReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameLoadHistoryConversation.setVisibility(View.GONE);
                generateHistoryDetails();
            }
        });

    }

    private void initializeSnackBar() {
        // The snackbar is anchored to the root layout, and LENGTH_INDEFINITE keeps it visible
        // until onEvent dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.activity_history_details), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent ev) {
        // A connected event dismisses the snackbar. Any other event shows it. The text is first
        // reset to the same no-internet string, but only when Utils.haveNetworkConnection()
        // reports a connection.
        if (ev.isConnected()) {
            snackbar.dismiss();
        } else {
            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
