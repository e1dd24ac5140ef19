/*
 * Runs a one-to-one chat with another agent whose id and name come from the launching intent.
 * Messages go out through the ChatService singleton, and the list is rebuilt from that agent's
 * ChatEntity after each change. onResume and onPause set and clear the current agent in ChatInfo,
 * and onStart and onStop bind the EventBus subscription for network events. Socket-thread
 * callbacks move to the UI thread with runOnUiThread and then recompute the online state and the
 * list. isTyping is the state they share with generateChatList.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import reve.revechat.adapter.AgentChatAdapter;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

/**
 * Chat with another agent (extras AGENT_ID = roster id, AGENT_NAME). While resumed, ChatInfo names
 * this agent as the one being chatted with, so the SDK routes its messages and typing here instead
 * of raising the agent-message notification.
 */
public class AgentChatActivity extends BaseActivity {

    /**
     * Shared singletons: whatever this activity writes to them is also seen by the SDK and by
     * other screens.
     */
    ChatService chatService = ChatServicImpl.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    private String agentId;
    private String agentName;
    /**
     * Set by onTyping; cleared by an incoming message or when the agent leaves the roster. Only
     * generateChatList reads it.
     */
    private boolean isTyping = false;

    private RecyclerView mChatListView;
    private AgentChatAdapter mAgentChatAdapter;
    private EditText editMessage;
    private Button buttonSend;
    private TextView textOffline;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_chat);
        initializeSnackBar();

        agentId = getIntent().getStringExtra("AGENT_ID");
        agentName = getIntent().getStringExtra("AGENT_NAME");
        // Fallback title: a missing or empty name extra is taken from the roster entry, but only
        // while the agent is online. Otherwise the title stays null or "".
        if ((agentName == null || agentName.equals("")) && activeUsersInfo.getAgentList().get(agentId) != null) {
            agentName = activeUsersInfo.getAgentList().get(agentId).getName();
        }

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(agentName);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textOffline = findViewById(R.id.text_agent_chat_offline);
        editMessage = findViewById(R.id.edit_agent_chat_msg);
        buttonSend = findViewById(R.id.button_agent_chat_send);
        mChatListView = findViewById(R.id.listview_agent_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input, even
        // when the list is short.
        linearLayoutManager.setStackFromEnd(true);
        mChatListView.setLayoutManager(linearLayoutManager);
        mAgentChatAdapter = new AgentChatAdapter(this);
        // The adapter gets an empty list so it has one before the first onResume fills it.
        mAgentChatAdapter.setChatItem(new ArrayList<ChatMessageDTO>());
        mChatListView.setAdapter(mAgentChatAdapter);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onStart() {
        // Paired with the unregister in onStop, so network events only reach this screen while it
        // is started. The two calls must stay matched.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume because onPause clears it.
        chatInfo.setCurrentlyChattingAgentId(agentId);
        chatInfo.setCurrentlyChattingAgentName(agentName);
        chatInfo.setAgentMessageArrived(false);
        // updateAgentState runs first so that an offline agent's isTyping is already false when
        // generateChatList builds the rows.
        updateAgentState();
        generateChatList();
    }

    @Override
    protected void onPause() {
        // From here on, this agent's messages raise the notification again.
        chatInfo.setCurrentlyChattingAgentId("");
        chatInfo.setCurrentlyChattingAgentName("");
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void sendMessage() {
        // Trimmed, so whitespace-only input sends nothing and stays in the field.
        String text = editMessage.getText().toString().trim();
        if (text.equals("")) {
            return;
        }
        try {
            // If ChatSessionNotFoundException is thrown, the text stays in the input for another
            // try. The list is rebuilt either way.
            chatService.sendMessageToAgent(new ChatDTO(agentId, text));
            editMessage.setText("");
        } catch (ChatSessionNotFoundException e) {
            Log.d("TAG", "Error: " + e);
        }
        generateChatList();
    }

    /**
     * Shows the messages of this agent's chat entity, followed by the typing row while the other
     * agent types.
     */
    private void generateChatList() {
        ChatEntity chatEntity = chatService.getAgentChatEntity(agentId);
        // With no entity yet, an empty one is created and stored under agentId, so this chat and
        // the SDK share one entity from then on.
        if (chatEntity == null) {
            chatEntity = new ChatEntity();
            chatService.putAgentChatEntity(agentId, chatEntity);
        }
        // A copy, so that adding the typing row never changes the entity's own message list.
        ArrayList<ChatMessageDTO> messages = new ArrayList<>(chatEntity.getMessages());
        if (isTyping) {
            // A chat-type row with no body and no start message is drawn as the typing indicator.
            ChatMessageDTO typing = new ChatMessageDTO();
            typing.setMessagetype(ChatMessageType.AGENTTOAGENT);
            typing.setFrom(agentId);
            messages.add(typing);
        }
        mAgentChatAdapter.setChatItem(messages);
        mAgentChatAdapter.notifyDataSetChanged();
        // Guarded so that an empty list never asks for position -1.
        if (messages.size() > 0) {
            mChatListView.scrollToPosition(messages.size() - 1);
        }
    }

    // An agent missing from the roster has gone offline: no messages can be sent to it.
    private void updateAgentState() {
        RosterItemResponse agent = activeUsersInfo.getAgentList().get(agentId);
        boolean online = agent != null;
        textOffline.setVisibility(online ? View.GONE : View.VISIBLE);
        editMessage.setEnabled(online);
        buttonSend.setEnabled(online);
        if (!online) {
            isTyping = false;
        }
    }

    private void initializeSnackBar() {
        // Built once with indefinite length and never shown here. onEvent shows and dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.activity_agent_chat), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // A connected event hides the bar. A disconnected one shows it, and resets its text only
        // if the device reports no network at all.
        if (event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }

    // The callbacks below come from the socket thread.

    public void onLogin() {
        // After a new sign-in the roster may have changed, so the online state is checked before
        // the list is rebuilt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAgentState();
                generateChatList();
            }
        });
    }

    public void onTyping(final boolean typing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is written on the UI thread, the same thread generateChatList reads it
                // on.
                isTyping = typing;
                generateChatList();
            }
        });
    }

    public void onAgentMessageReceived() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A message ends the other agent's typing.
                isTyping = false;
                generateChatList();
            }
        });
    }

    /**
     * A roster change can take this agent offline or bring it back, which enables or disables the
     * input and send button.
     */
    public void onAgentUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAgentState();
                generateChatList();
            }
        });
    }
}
