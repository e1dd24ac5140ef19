/*
 * Runs the agent's conversation with one website visitor. openChat reads the intent, in onCreate
 * and again in onNewIntent for a reused instance. It uses CommonVariable.receiveRequest to choose
 * between showing the accept/reject bar, accepting a queued visitor or accepting a transfer, then
 * calls refreshChat. refreshChat is the one place that rebuilds the message list from the
 * visitor's ChatEntity, zeroes the unseen count and picks the bottom bar, and the menu uses the
 * same isChatLive test. Socket-thread callbacks reach refreshChat through runOnUiThread, while
 * onResume and onPause publish and clear the current chatter and the static is_visible flag.
 */
package reve.revechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.ChatAdapter;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.DashboardSettingsInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.WidgetSettings;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.services.SocketService;

/**
 * Chat with one visitor, given by the UID and NAME extras. Opened on a pending request
 * (receiveRequest "1") it offers accept or reject, on a transfer ("2") it accepts it. The SDK
 * callbacks below come from the socket thread and are moved to the UI thread.
 */
public class ChatActivity extends BaseActivity {

    /**
     * True while this screen is in the foreground; an incoming call then opens the receive screen
     * at once.
     */
    public static boolean is_visible = false;
    /**
     * Read by ChatAdapter before playing a voice message. Nothing records here, so it stays null.
     */
    public static MediaRecorder mRecorder;

    /**
     * Shared singletons: the visitor list, chat entities and profile read here are the same
     * objects the SDK updates from the socket.
     */
    ChatService chatService = ChatServicImpl.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;

    /**
     * Both start as "", and openChat replaces a missing UID with "", so lookups and ChatInfo
     * always get a non-null uid.
     */
    String uid = "";
    String name = "";
    /**
     * True while this visitor's chat request waits for the agent's accept or reject.
     */
    boolean requestPending = false;
    /**
     * Set by onTyping; cleared by openChat for a new visitor and by onChatFinish.
     */
    boolean visitorTyping = false;
    /**
     * Time of the last typing notice in milliseconds. At 0 the first keystroke always passes the
     * 3000 ms check.
     */
    long lastTypingSent = 0;

    ChatAdapter chatAdapter;
    ArrayList<ChatMessageDTO> chatMessages = new ArrayList<>();
    RecyclerView recyclerViewChat;
    LinearLayout layoutChatRequest, layoutChatInput;
    TextView textChatRequest;
    EditText editChatMessage;
    Toolbar toolbar;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initializeSnackBar();

        toolbar = findViewById(R.id.app_bar);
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

        layoutChatRequest = findViewById(R.id.layout_chat_request);
        layoutChatInput = findViewById(R.id.layout_chat_input);
        textChatRequest = findViewById(R.id.text_chat_request);
        editChatMessage = findViewById(R.id.edit_chat_message);

        recyclerViewChat = findViewById(R.id.listview_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerViewChat.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this);
        // chatMessages is the one list the adapter holds; refreshChat clears and refills it in
        // place.
        chatAdapter.setChatItem(chatMessages);
        recyclerViewChat.setAdapter(chatAdapter);

        findViewById(R.id.btn_accept_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptChat();
            }
        });
        findViewById(R.id.btn_reject_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectChat();
            }
        });
        findViewById(R.id.btn_send_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        // The visitor is told at most once every 3 s that the agent is typing.
        editChatMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with lastTypingSent at 10000, a keystroke at 12000 sends nothing (2000
                // ms), and one at 13500 sends a notice and moves the mark to 13500. It also needs
                // non-empty text, a live chat and an open socket.
                if (s.length() > 0 && isChatLive() && CommonVariable.webSocket != null
                        && System.currentTimeMillis() - lastTypingSent > 3000) {
                    lastTypingSent = System.currentTimeMillis();
                    chatService.sendTypingNotification(uid);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        openChat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one, not the
        // first.
        setIntent(intent);
        openChat(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after super.onStart and unregistered in onStop, so the network snackbar only
        // updates while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_visible = true;
        // Published again on each resume because onPause clears both values. openChat also sets
        // them when it switches visitor.
        chatInfo.setCurrentChatterUid(uid);
        chatInfo.setCurrentChatterName(name);
        // A canned response chosen in CannedResponseActivity goes into the input.
        if (CommonVariable.cannedResponse != null && !CommonVariable.cannedResponse.isEmpty()) {
            editChatMessage.append(CommonVariable.cannedResponse);
            // Reset to "" so the same canned response is appended only once, even if the screen
            // resumes again.
            CommonVariable.cannedResponse = "";
        }
        refreshChat();
    }

    @Override
    protected void onPause() {
        is_visible = false;
        chatInfo.setCurrentChatterUid("");
        chatInfo.setCurrentChatterName("");
        // Stops any voice message the adapter is playing once the screen leaves the foreground.
        ChatAdapter.stopPlaying();
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Takes the visitor and the entry mode; receiveRequest is read once and set back to "0".
     */
    private void openChat(Intent intent) {
        uid = intent.getStringExtra("UID");
        name = intent.getStringExtra("NAME");
        if (uid == null) {
            uid = "";
        }
        if (name == null || name.isEmpty()) {
            // The name falls back to visitorName when the extra is missing or empty, and becomes
            // "" if that finds nothing either.
            name = visitorName();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
        chatInfo.setCurrentChatterUid(uid);
        chatInfo.setCurrentChatterName(name);
        // Reset for every visitor, so that a reused instance carries no typing row, request bar or
        // draft text from the previous one.
        visitorTyping = false;
        requestPending = false;
        editChatMessage.setText("");

        // From a push the socket may be down: the request is accepted once it arrives again.
        if ("true".equals(intent.getStringExtra("PUSH"))) {
            // These flags are only ever set to true in this class, never cleared here.
            chatInfo.setPushChatRequestClicked(true);
        }
        if ("true".equals(intent.getStringExtra("PUSH_TRANSFER"))) {
            chatInfo.setPushTransferRequestClicked(true);
        }
        if (chatInfo.isPushChatRequestClicked() || chatInfo.isPushTransferRequestClicked()) {
            // The service is started only when it is not already running, so a second start is
            // avoided.
            if (!Utils.isMyServiceRunning(this, SocketService.class)) {
                startService(new Intent(this, SocketService.class));
            }
        }

        String mode = CommonVariable.receiveRequest;
        // The mode is taken once: after the reset, a later onCreate (for example after recreation)
        // or onNewIntent sees "0" and runs neither branch unless it is set again.
        CommonVariable.receiveRequest = "0";
        Log.d("TAG", "chat with " + uid + " mode " + mode);
        // Mode "1": if the SDK still holds a request from this visitor, the bar is shown.
        // Otherwise a visitor in the request queue is accepted at once, and if neither applies
        // nothing happens.
        if ("1".equals(mode)) {
            if (chatService.getChatRequest(uid) != null) {
                requestPending = true;
            } else if (chatInfo.getRequestQueue().containsKey(uid)) {
                // A queued visitor picked from the list is taken at once.
                acceptChat();
            }
        } else if ("2".equals(mode)) {
            // Mode "2": if the transfer accept throws, a toast is shown and the screen stays open.
            // refreshChat below then shows whatever state is left.
            try {
                chatService.acceptTransferChatRequest(uid);
            } catch (Exception e) {
                Log.d("TAG", "Transfer accept error: " + e);
                Toast.makeText(this, R.string.common_visitor_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
        refreshChat();
    }

    private String visitorName() {
        // Name lookup order: the visitor list's uname, then the vCard name, then "".
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(uid);
        if (visitor != null && visitor.getUname() != null) {
            return visitor.getUname();
        }
        VcardReponse vcard = chatInfo.getvCard().get(uid);
        if (vcard != null && vcard.getName() != null) {
            return vcard.getName();
        }
        return "";
    }

    private void acceptChat() {
        // Cleared before the call, so even a failed accept hides the request bar. refreshChat then
        // shows the input only if isChatLive holds.
        requestPending = false;
        try {
            chatService.acceptChatRequest(uid);
        } catch (Exception e) {
            Log.d("TAG", "Accept error: " + e);
            Toast.makeText(this, R.string.common_visitor_unavailable, Toast.LENGTH_SHORT).show();
        }
        refreshChat();
    }

    private void rejectChat() {
        // The screen finishes even when the reject call throws; the error is only logged.
        requestPending = false;
        try {
            chatService.rejectChatSession(uid);
        } catch (Exception e) {
            Log.d("TAG", "Reject error: " + e);
        }
        finish();
    }

    private void sendMessage() {
        String text = editChatMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // With no socket the message is not sent, and the text stays in the input.
        if (CommonVariable.webSocket == null) {
            Toast.makeText(this, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The input is cleared only on success. On an exception the text is kept and a toast
            // is shown.
            chatService.sendMessage(new ChatDTO(uid, text));
            editChatMessage.setText("");
        } catch (Exception e) {
            Log.d("TAG", "Send error: " + e);
            Toast.makeText(this, R.string.common_visitor_unavailable, Toast.LENGTH_SHORT).show();
        }
        refreshChat();
    }

    /**
     * The chat runs while this agent is the visitor's operator and the visitor is in the ongoing
     * list; an ended chat sets the operator back to "".
     */
    private boolean isChatLive() {
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(uid);
        // Example: accountId "A1" with operator "a1" matches because equalsIgnoreCase is used, yet
        // the chat is still not live if uid is missing from getOngoingChat. A null accountId
        // always gives false.
        return visitor != null && agentProfileInfo.getAccountId() != null
                && agentProfileInfo.getAccountId().equalsIgnoreCase(visitor.getOperator())
                && chatService.getOngoingChat().contains(uid);
    }

    /**
     * Reloads the messages from the visitor's chat entity, with the typing row last while the
     * visitor types, and shows the request bar or the input.
     */
    private void refreshChat() {
        // The pending flag drops as soon as getChatRequest no longer returns the request, so the
        // bar disappears without user action.
        if (requestPending && chatService.getChatRequest(uid) == null) {
            requestPending = false;
        }
        chatMessages.clear();
        // The list is rebuilt from the entity on every call. With no entity the list stays empty.
        ChatEntity entity = chatService.getChatEntity(uid);
        if (entity != null) {
            chatMessages.addAll(entity.getMessages());
        }
        if (visitorTyping) {
            // The typing placeholder is an otherwise empty message with dir "from" and type CHAT.
            // It is added last so it sits under the newest message.
            ChatMessageDTO typing = new ChatMessageDTO();
            typing.setDir("from");
            typing.setMessagetype(ChatMessageType.CHAT);
            chatMessages.add(typing);
        }
        chatAdapter.setChatItem(chatMessages);
        chatAdapter.notifyDataSetChanged();
        if (chatMessages.size() > 0) {
            recyclerViewChat.scrollToPosition(chatMessages.size() - 1);
        }
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(uid);
        if (visitor != null) {
            // The unseen count goes to 0 on every refresh, since the messages are on screen.
            visitor.setUnseenMsgCount(0);
        }

        // A pending request shows the request bar and hides the input. Otherwise the input is
        // shown only while the chat is live, and neither bar is shown after an ended chat.
        if (requestPending) {
            // The label is the string resource followed directly by the name, with no separator
            // added here.
            textChatRequest.setText(getString(R.string.common_chat_req_txt) + name);
            layoutChatRequest.setVisibility(View.VISIBLE);
            layoutChatInput.setVisibility(View.GONE);
        } else {
            layoutChatRequest.setVisibility(View.GONE);
            layoutChatInput.setVisibility(isChatLive() ? View.VISIBLE : View.GONE);
        }
        // Forces onPrepareOptionsMenu to run again so the menu items follow the state just
        // refreshed.
        invalidateOptionsMenu();
    }

    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChat();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A chat still waiting for accept counts as not live, so the chat actions stay hidden.
        boolean live = isChatLive() && !requestPending;
        VisitorResponse visitor = activeUsersInfo.getVisitorList().get(uid);
        // Calls are offered only in a live chat with a visitor whose client supports RTC, and only
        // while no video call is running.
        boolean rtc = live && visitor != null && visitor.isRtcSupported()
                && !WebRTCHandler.INSTANCE.isVideoCallRunning();
        // With no dashboard settings, widgetSettings is null and both call items stay hidden.
        WidgetSettings widgetSettings = DashboardSettingsInfo.INSTANCE.getSettings() == null ? null
                : DashboardSettingsInfo.INSTANCE.getSettings().getWidgetSettings();
        menu.findItem(R.id.action_canned_response).setVisible(live);
        menu.findItem(R.id.action_transfer_chat).setVisible(live);
        menu.findItem(R.id.action_end_chat).setVisible(live);
        // Location depends only on a vCard being present, not on the chat being live.
        menu.findItem(R.id.action_visitor_location).setVisible(chatInfo.getvCard().get(uid) != null);
        // Boolean.TRUE.equals treats a null setting as false.
        menu.findItem(R.id.action_voice_call).setVisible(rtc && widgetSettings != null
                && Boolean.TRUE.equals(widgetSettings.getVoiceCallEnabled()));
        menu.findItem(R.id.action_video_call).setVisible(rtc && widgetSettings != null
                && Boolean.TRUE.equals(widgetSettings.getVideoCallEnabled()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_canned_response) {
            startActivity(new Intent(this, CannedResponseActivity.class));
        } else if (id == R.id.action_transfer_chat) {
            startActivity(new Intent(this, ChatTransferActivity.class).putExtra("TRANSFER_UID", uid));
        } else if (id == R.id.action_chat_history) {
            startActivity(new Intent(this, ChatHistoryActivity.class).putExtra("VISITOR", uid));
        } else if (id == R.id.action_visitor_location) {
            startActivity(new Intent(this, GoogleMapActivity.class).putExtra("MAP", uid));
        } else if (id == R.id.action_url_messages) {
            startActivity(new Intent(this, UrlMessageActivity.class).putExtra("UID", uid));
        } else if (id == R.id.action_voice_call) {
            startCall("voice", VoiceCallActivity.class);
        } else if (id == R.id.action_video_call) {
            startCall("video", VideoCallActivity.class);
        } else if (id == R.id.action_end_chat) {
            try {
                // Failures are only logged; the screen stays open here.
                chatService.closeChatSession(uid);
            } catch (Exception e) {
                Log.d("TAG", "Close error: " + e);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        // true marks the item as handled; unknown ids go to the superclass.
        return true;
    }

    /**
     * Outgoing call: originator 0 makes the call screen ring and send the offer.
     */
    private void startCall(String callType, Class<?> callActivity) {
        WebRTCHandler.INSTANCE.setCallOriginator(0);
        // The call screen is started with only the VISITOR extra, so caller and call type are put
        // into WebRTCHandler first.
        WebRTCHandler.INSTANCE.setCaller(uid);
        WebRTCHandler.INSTANCE.setCallType(callType);
        startActivity(new Intent(this, callActivity).putExtra("VISITOR", uid));
    }

    public void onLogin() {
        refreshOnUiThread();
    }

    public void onVListUpdate() {
        refreshOnUiThread();
    }

    public void onTyping(final boolean isTyping) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Written on the UI thread, the thread refreshChat reads visitorTyping on.
                visitorTyping = isTyping;
                refreshChat();
            }
        });
    }

    public void onMessageReceived() {
        refreshOnUiThread();
    }

    public void onChatStart() {
        refreshOnUiThread();
    }

    public void onChatFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visitorTyping = false;
                refreshChat();
                // Set after refreshChat so the input is hidden even if isChatLive still holds at
                // this moment.
                layoutChatInput.setVisibility(View.GONE);
            }
        });
    }

    public void onChatStatusInitiated() {
        refreshOnUiThread();
    }

    public void onChatStatusAccepted() {
        refreshOnUiThread();
    }

    public void onRunningMsgResponse() {
        refreshOnUiThread();
    }

    /**
     * The chat now belongs to the agent who took the transfer.
     */
    public void onChatTransferAccepted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChat();
                // Hidden after refreshChat for the same reason as in onChatFinish: the lists may
                // still show this agent as operator.
                layoutChatInput.setVisibility(View.GONE);
            }
        });
    }

    public void refreshMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the menu is rebuilt; the messages and bars stay as they are.
                invalidateOptionsMenu();
            }
        });
    }

    private void initializeSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.activity_chat), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // Any disconnect event shows the indefinite snackbar, and a connect event dismisses it.
        // The text is reset only when Utils reports a network.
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
