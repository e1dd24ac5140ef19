/*
 * Lists the chats this agent is monitoring by looking up each monitored visitor uid in the shared
 * ActiveUsersInfo visitor map and showing the results in a RecyclerView. onResume rebuilds the
 * layout manager and creates a fresh adapter each time the screen comes back. onMonitorListUpdate
 * refreshes the existing adapter from any thread by posting the work to the UI thread. An empty
 * result swaps in a no-chats background image. Network events from EventBus drive an indefinite
 * snackbar while the activity is started.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import reve.revechat.adapter.ChatMonitorAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MonitoringService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MonitoringServiceImpl;

public class ChatMonitorActivity extends BaseActivity {

    /**
     * Process-wide singletons: the monitoring service supplies the monitored uids, and
     * activeUsersInfo maps uids to visitors.
     */
    MonitoringService monitoringService = MonitoringServiceImpl.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    ChatMonitorAdapter mChatMonitorAdapter;
    private RecyclerView mMonitorListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_monitor);
        initializeSnackBar();

        mMonitorListView = findViewById(R.id.listview_monitor);

        Toolbar mToolBar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.chat_monitor_title);
        }

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume so that monitoring changes made while the screen was away show
        // up. onMonitorListUpdate relies on this having run once, because it uses
        // mChatMonitorAdapter.
        generateChatMonitorList();
        super.onResume();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }






    private void generateChatMonitorList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mMonitorListView.setLayoutManager(linearLayoutManager);
        // A new adapter is made on each call, and it replaces the one attached on the previous
        // resume.
        mChatMonitorAdapter = new ChatMonitorAdapter(this);
        // Added on the first resume only, so the dividers do not stack.
        if (mMonitorListView.getItemDecorationCount() == 0) {
            mMonitorListView.addItemDecoration(new DividerItemDecoration(this));
        }

        ArrayList<VisitorResponse> mChatMonitorArrayList = getChatMonitorList();

        // The image marks an empty list. Otherwise the plain background colour is set, because the
        // same view may be showing the image from an earlier empty state.
        if(mChatMonitorArrayList.size() == 0) {
            mMonitorListView.setBackgroundResource(R.mipmap.no_available_chat);
        }else {
            mMonitorListView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        mChatMonitorAdapter.setChatMonitorList(mChatMonitorArrayList);
        mChatMonitorAdapter.notifyDataSetChanged();
        mMonitorListView.setAdapter(mChatMonitorAdapter);
    }

    /**
     * Builds one entry per uid, in the order getMonitoringOngoingChat returns them, each taken
     * from the shared visitor map.
     */
    private ArrayList<VisitorResponse> getChatMonitorList() {
        ArrayList<VisitorResponse> mChatMonitorArrayList = new ArrayList<>();
        for (String monitorVisitorUId: monitoringService.getMonitoringOngoingChat()) {
            mChatMonitorArrayList.add(activeUsersInfo.getVisitorList().get(monitorVisitorUId));
        }

        return mChatMonitorArrayList;
    }

    Snackbar snackbar;
    private void initializeSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.activity_chat_monitor), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }
    /**
     * May be called off the main thread, so runOnUiThread moves the view and adapter work onto it.
     * Unlike generateChatMonitorList, it keeps the current adapter and layout manager and only
     * swaps the data.
     */
    public void onMonitorListUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VisitorResponse> mChatMonitorArrayList = getChatMonitorList();
                if(mChatMonitorArrayList.size() == 0) {
                    mMonitorListView.setBackgroundResource(R.mipmap.no_available_chat);
                }else {
                    mMonitorListView.setBackgroundColor(getResources().getColor(R.color.background));
                }
                mChatMonitorAdapter.setChatMonitorList(mChatMonitorArrayList);
                mChatMonitorAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Runs on the main thread. A connected event hides the snackbar. A disconnected event shows
     * it, and resets the text only when Utils reports a connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if(event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }


}
