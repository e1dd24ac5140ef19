/*
 * Displays the archived messages of one visitor, newest first; the visitor is named by the VISITOR
 * intent extra. The visitor's ChatEntity is looked up through ChatService, and its archive is
 * copied and reversed into a new adapter. The list is rebuilt on every onResume. A no-internet
 * Snackbar reacts to network events between onStart and onStop.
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
import java.util.Collections;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.ChatHistoryAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.MessageReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

public class ChatHistoryActivity extends BaseActivity {
    /**
     * Overwritten in onCreate by the VISITOR extra, which is null if the launcher omits it.
     */
    String visitorId = "";
    ChatService chatService= ChatServicImpl.INSTANCE;
    ArrayList<MessageReponse> messageResponseArrayList;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        initializeSnackBar();
        visitorId = getIntent().getStringExtra("VISITOR");

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.chat_history_activity_title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatHistoryActivity.this.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered after super.onStart and unregistered in onStop, so no events are handled
        // while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume so messages archived while the screen was away are shown; the
        // divider is added to the RecyclerView on the first resume only.
        generateChatHistoryList();
        super.onResume();
    }



    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void generateChatHistoryList() {
        RecyclerView chatHistoryRecyclerView = findViewById(R.id.listview_chat_history);
        chatHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (chatHistoryRecyclerView.getItemDecorationCount() == 0) {
            chatHistoryRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        }
        // A new adapter is created on every rebuild and replaces the previous one on the
        // RecyclerView.
        ChatHistoryAdapter chatHistoryAdapter = new ChatHistoryAdapter(this);
        messageResponseArrayList=getChatHistoryList();
        // With no archived messages, the no-history image becomes the list background. Otherwise
        // the plain background colour is set again, which replaces the image once messages appear
        // between resumes.
        if (messageResponseArrayList.size() == 0) {
            chatHistoryRecyclerView.setBackgroundResource(R.mipmap.no_history);
        } else {
            chatHistoryRecyclerView.setBackgroundColor(getResources().getColor(R.color.background));

        }
        chatHistoryAdapter.setChatHistoryList(messageResponseArrayList);
        chatHistoryAdapter.notifyDataSetChanged();
        chatHistoryRecyclerView.setAdapter(chatHistoryAdapter);

    }

    // Newest messages first
    private ArrayList<MessageReponse> getChatHistoryList() {
        // If the visitor has no entity yet, an empty one is created and stored under the same id,
        // so later lookups find it.
        ChatEntity chatEntity=chatService.getChatEntity(visitorId);
        if(chatEntity==null){
            chatEntity=new ChatEntity();
            chatService.putChatEntity(visitorId,chatEntity);
        }
        LinkedList<MessageReponse> messages = chatEntity.getVisitorArchive().getMessage();
        // The messages are copied into a new list before reversing, so the entity's own LinkedList
        // keeps its order. For an archive [a, b, c], the screen gets [c, b, a].
        ArrayList<MessageReponse> arrayList = new ArrayList<>(messages);
        Collections.reverse(arrayList);
        return arrayList;
    }

    private void initializeSnackBar(){
        snackbar=Snackbar.make(findViewById(R.id.activity_chat_history), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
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

            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
