/*
 * Lets this agent read another agent's ongoing chat with a visitor and send whispers to that
 * serving agent. The visitor id from the intent keys every lookup: the visitor map in
 * ActiveUsersInfo for names and operator, and MonitoringService's chat entity for the messages.
 * onResume fills in names and rebuilds the list, and the socket-thread callbacks repeat those
 * steps on the UI thread when the roster, visitor list or monitored messages change. A sent
 * whisper is appended locally to the same entity, and once the monitored chat ends, input stays
 * disabled for the rest of the screen's life.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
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
import reve.revechat.adapter.WhisperAdapter;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.WhisperMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MonitoringService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MonitoringServiceImpl;

/**
 * A monitored chat of another agent (extras VISITOR_ID, VISITOR_NAME, AGENT_NAME; the names may be
 * empty and are then looked up). Whispers go to the serving agent only, never to the visitor.
 */
public class WhisperActivity extends BaseActivity {

    /**
     * Shared singletons: the visitor map, roster, monitoring entities and sender are the same
     * objects read and written across the app.
     */
    MonitoringService monitoringService = MonitoringServiceImpl.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;
    MessageFactory messageFactory = MessageFactory.INSTANCE;
    MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;

    private String visitorId;
    private String visitorName;
    private String agentName;
    /**
     * Set only by showChatEnded and never reset, so sendWhisper refuses to send for the rest of
     * this activity's life.
     */
    private boolean chatEnded = false;

    private RecyclerView mWhisperListView;
    private WhisperAdapter mWhisperAdapter;
    /**
     * Reassigned to a fresh copy of the entity's messages on each refresh, so the adapter never
     * holds the entity's own list.
     */
    private ArrayList<ChatMessageDTO> mMessages = new ArrayList<>();
    private EditText editWhisper;
    private Button buttonWhisper;
    private TextView textChatEnded;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whisper);
        initializeSnackBar();

        // Any of these may be null or empty; updateNames fills the names in from live data during
        // onResume.
        visitorId = getIntent().getStringExtra("VISITOR_ID");
        visitorName = getIntent().getStringExtra("VISITOR_NAME");
        agentName = getIntent().getStringExtra("AGENT_NAME");

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textChatEnded = findViewById(R.id.text_whisper_chat_ended);
        editWhisper = findViewById(R.id.edit_whisper_msg);
        buttonWhisper = findViewById(R.id.button_whisper_send);
        mWhisperListView = findViewById(R.id.listview_whisper);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the last items, the newest messages, in view when the list
        // opens.
        linearLayoutManager.setStackFromEnd(true);
        mWhisperListView.setLayoutManager(linearLayoutManager);
        mWhisperAdapter = new WhisperAdapter(this);
        // The adapter starts on the empty list; the real messages arrive in generateMessageList
        // during onResume.
        mWhisperAdapter.setChatItem(mMessages);
        mWhisperListView.setAdapter(mWhisperAdapter);

        buttonWhisper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhisper();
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
        super.onResume();
        // Runs on every resume, so names and messages are read afresh from the shared data each
        // time the screen comes back.
        updateNames();
        generateMessageList();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Empty extras (a notification opens this screen without names) are filled from the visitor
     * list and the roster; the serving agent is the visitor's operator.
     */
    private void updateNames() {
        // A visitor missing from the map leaves both names as they came in the intent.
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(visitorId);
        if (visitor != null) {
            if (visitorName == null || visitorName.equals("")) {
                // The visitor name is only filled in when the extra left it empty, whereas the
                // agent name below is replaced whenever the roster holds the operator, even if the
                // extra gave one.
                visitorName = visitor.getUname();
            }
            // A null operator is checked first, so the roster map is never queried with null.
            RosterItemResponse agent = visitor.getOperator() == null ? null : activeUsersInfo.getAgentList().get(visitor.getOperator());
            if (agent != null) {
                agentName = agent.getName();
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(visitorName);
            getSupportActionBar().setSubtitle(agentName);
        }
    }

    /**
     * Shows the monitoring entity's messages. Once the chat has ended its entity is gone, so the
     * list shown last stays.
     */
    private void generateMessageList() {
        ChatEntity entity = monitoringService.getMonitoringChatEntity(visitorId);
        if (entity != null) {
            // Copying separates the displayed list from the entity, which sendWhisper and the
            // socket side append to.
            mMessages = new ArrayList<>(entity.getMessages());
        }
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(visitorId);
        if (visitor != null) {
            // Viewing the chat clears the visitor's unseen count, which the dashboard adapters
            // show as a badge.
            visitor.setUnseenMsgCount(0);
        }
        mWhisperAdapter.setChatItem(mMessages);
        mWhisperAdapter.notifyDataSetChanged();
        // Skipped on an empty list, where size - 1 would be -1.
        if (mMessages.size() > 0) {
            mWhisperListView.scrollToPosition(mMessages.size() - 1);
        }
    }

    private void sendWhisper() {
        String text = editWhisper.getText().toString().trim();
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(visitorId);
        // Empty or whitespace-only text, an ended chat or a visitor no longer in the map drops the
        // send silently, and the text stays in the box.
        if (text.equals("") || chatEnded || visitor == null) {
            return;
        }
        // The whisper goes to the visitor's operator as read at send time, with the visitor id
        // alongside.
        WhisperMessage whisperMessage = messageFactory.createWhisperMessage(visitor.getOperator(), visitorId, text);
        messageSenderService.send(whisperMessage);

        // The server does not echo a whisper to its sender, so it is added to the monitored chat here.
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setMessagetype(ChatMessageType.WHISPER);
        // The local copy records this agent's account as sender and the serving agent as
        // recipient, stamped with the device clock.
        chatMessageDTO.setFrom(agentProfileInfo.getAccountId());
        chatMessageDTO.setTo(visitor.getOperator());
        chatMessageDTO.setAname(agentProfileInfo.getName());
        chatMessageDTO.setBody(text);
        chatMessageDTO.setTimestamp(System.currentTimeMillis());
        ChatEntity entity = monitoringService.getMonitoringChatEntity(visitorId);
        // With no entity yet, one is created and registered, so the whisper still appears in the
        // list rebuilt below.
        if (entity == null) {
            entity = new ChatEntity();
            monitoringService.putMonitoringChatEntity(visitorId, entity);
        }
        entity.getMessages().add(chatMessageDTO);

        editWhisper.setText("");
        // Rebuilding reads the entity again, so the new whisper shows at the bottom and the unseen
        // count is cleared.
        generateMessageList();
    }

    // Shows the end and stops whispering; the transcript stays readable.
    private void showChatEnded() {
        chatEnded = true;
        textChatEnded.setVisibility(View.VISIBLE);
        editWhisper.setEnabled(false);
        buttonWhisper.setEnabled(false);
    }

    private void initializeSnackBar() {
        // Created first in onCreate, because onEvent dereferences the field without a check.
        snackbar = Snackbar.make(findViewById(R.id.activity_whisper), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // A connected event hides the snackbar; a disconnected one shows it, setting its text
        // again when the device has no network.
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
        // Reloads the messages on the UI thread, since generateMessageList touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                generateMessageList();
            }
        });
    }

    public void onVListUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Roster and visitor-list changes only affect the title and subtitle, not the
                // message list.
                updateNames();
            }
        });
    }

    public void onAgentUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNames();
            }
        });
    }

    public void onMonitorListUpdate(final String visitorUid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only updates for this screen's visitor trigger a reload; the ids compare without
                // case, and a null visitorId matches nothing.
                if (visitorId != null && visitorId.equalsIgnoreCase(visitorUid)) {
                    generateMessageList();
                }
            }
        });
    }

    public void onMonitoringChatEnd(final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applies the same id match as onMonitorListUpdate, so another visitor's chat
                // ending leaves this screen usable.
                if (visitorId != null && visitorId.equalsIgnoreCase(uid)) {
                    showChatEnded();
                }
            }
        });
    }
}
