/*
 * Shows the URL messages ChatService holds for the visitor whose id comes in the UID extra, in a
 * RecyclerView fed by UrlMessageAdapter. loadUrlMessages re-reads the whole list from the service
 * each time: once in onCreate and again whenever updateListView receives a message from the same
 * visitor, which it moves onto the UI thread. Between onStart and onStop the screen also listens
 * on EventBus for network changes and toggles an indefinite no-internet snackbar.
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.UrlMessageAdapter;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

/**
 * Lists the pages the visitor given by the UID extra has opened; a new one is added as it
 * arrives.
 */
public class UrlMessageActivity extends BaseActivity {

    ChatService chatService = ChatServicImpl.INSTANCE;
    UrlMessageAdapter urlMessageAdapter;
    /**
     * Starts empty but is overwritten from the UID extra in onCreate, which gives null when the
     * extra is absent.
     */
    String uid = "";
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_message);
        initializeSnackBar();
        // Read before loadUrlMessages below, which queries the service with this id.
        uid = getIntent().getStringExtra("UID");

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.url_message_activity_title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.listview_url_message);
        // Laid out top to bottom; the adapter has no data until loadUrlMessages gives it some.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        urlMessageAdapter = new UrlMessageAdapter();
        recyclerView.setAdapter(urlMessageAdapter);
        loadUrlMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * getUrlMessages returns null for a visitor with no URL message yet.
     */
    private void loadUrlMessages() {
        List<UrlMessageDTO> urlMessages = chatService.getUrlMessages(uid);
        // Substituting an empty list means the adapter always receives a non-null list.
        urlMessageAdapter.setData(urlMessages == null ? new ArrayList<UrlMessageDTO>() : urlMessages);
    }

    /**
     * Called from the socket thread after the message is stored.
     */
    public void updateListView(UrlMessageDTO data) {
        // Messages from other visitors are ignored; the id comparison ignores case, and a null
        // sender never matches.
        if (data.getFrom() != null && data.getFrom().equalsIgnoreCase(uid)) {
            // The reload touches the adapter, so it is posted to the UI thread instead of running
            // on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrlMessages();
                }
            });
        }
    }

    private void initializeSnackBar() {
        // Built in onCreate, before registration in onStart, since onEvent uses the field
        // directly.
        snackbar = Snackbar.make(findViewById(R.id.activity_url_message), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // A connected event hides the snackbar; any other event shows it.
        if (event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
