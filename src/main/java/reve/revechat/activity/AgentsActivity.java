/*
 * Shows the agents held in the shared ActiveUsersInfo instance and keeps a no-internet Snackbar in
 * step with network events. onCreate builds the toolbar and the list once. onAgentUpdate can be
 * called from any thread and rebuilds the list on the UI thread. The activity is subscribed to the
 * EventBus only between onStart and onStop, so network events that arrive while it is stopped are
 * not handled here.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.AgentsAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;

public class AgentsActivity extends BaseActivity {
    /**
     * Created once in onCreate with an indefinite duration, so it stays visible until a connected
     * event dismisses it.
     */
    Snackbar snackbar;

    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    TextView textOnlineAgents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agents);
        // The Snackbar must exist before any NetworkConnectionEvent can arrive, which can happen
        // once onStart registers with the EventBus.
        initializeSnackBar();
        // Looked up before generateAgentList, which changes this label's visibility.
        textOnlineAgents = findViewById(R.id.text_online_agent);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title string is upper-cased with the default locale.
            getSupportActionBar().setTitle(getString(R.string.common_agent_txt).toUpperCase());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        generateAgentList();
    }

    @Override
    protected void onStart() {
        // Paired with the unregister in onStop; EventBus throws if the same subscriber registers
        // twice without unregistering.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Rebuilds the list from scratch on every call; the divider decoration is added on the first
     * call only.
     */
    private void generateAgentList() {
        RecyclerView recyclerViewAgentsList = findViewById(R.id.listview_agents);
        recyclerViewAgentsList.setLayoutManager(new LinearLayoutManager(this));

        AgentsAdapter agentsAdapter = new AgentsAdapter(this);
        if (recyclerViewAgentsList.getItemDecorationCount() == 0) {
            recyclerViewAgentsList.addItemDecoration(new DividerItemDecoration(this));
        }
        // With an empty agent list, a placeholder image becomes the list background and the
        // online-agents label is hidden.
        if (activeUsersInfo.getAgentList().size() == 0) {
            recyclerViewAgentsList.setBackgroundResource(R.mipmap.no_available_agent);
            textOnlineAgents.setVisibility(View.GONE);
        } else {
            textOnlineAgents.setVisibility(View.VISIBLE);
            recyclerViewAgentsList.setBackgroundColor(getResources().getColor(R.color.background));

        }

        // The adapter gets the list object returned by ActiveUsersInfo; notifyDataSetChanged runs
        // before setAdapter, while the adapter has no observers yet.
        agentsAdapter.setAgentsItem(activeUsersInfo.getAgentList());
        agentsAdapter.notifyDataSetChanged();
        recyclerViewAgentsList.setAdapter(agentsAdapter);
    }

    private void initializeSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.activity_agents), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Delivered on the main thread because it changes the Snackbar, which is a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if (event.isConnected()) {
            snackbar.dismiss();
        } else {

            // When the event reports no connection, the text is reset to the no-internet message
            // only if Utils also finds no connection; the bar is shown either way.
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }

    /**
     * May be called off the main thread, so the rebuild, which touches views, is posted with
     * runOnUiThread.
     */
    public void onAgentUpdate() {
        AgentsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                generateAgentList();
            }
        });

    }
}
