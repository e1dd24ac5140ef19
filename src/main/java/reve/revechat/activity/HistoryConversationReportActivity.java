/*
 * Loads the transcript of one chat and shows it in a list. onCreate reads the chat id, visitor
 * name and ender from the intent, shows a loading frame and sends one authenticated GET request
 * through the shared Volley queue. The JSON reply is parsed with Gson into a
 * HistoryConversationResponse, converted by getHistoryConversation into ChatMessageDTO rows, and
 * handed to a HistoryDetailsAdapter by generateHistoryDetails. The loading frame is hidden on both
 * success and error. While the activity is started, a no-internet snackbar follows
 * NetworkConnectionEvent.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import reve.revechat.R;
import reve.revechat.adapter.HistoryDetailsAdapter;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.UserType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ConversationHistoryDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.HistoryConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.HistoryConversationResponse;

public class HistoryConversationReportActivity extends BaseActivity {
    RequestQueue requestQueue;
    /**
     * Overlay shown while the request is in flight; both the success and the error listener hide
     * it.
     */
    FrameLayout frameLoadHistoryConversation;
    HistoryConversationResponse historyConversationResponse;
    /**
     * Built from historyConversationResponse in onResponse; generateHistoryDetails reads it, so it
     * must be assigned before that call.
     */
    ArrayList<ChatMessageDTO> historyConversation;
    Snackbar snackbar;
    String chatEnder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_conversation_report);
        // Must run after setContentView, which supplies the activity_history_conversation_report
        // anchor view.
        initializeSnackBar();

        String chatId = getIntent().getStringExtra("CHAT_ID");
        String visitorName =  getIntent().getStringExtra("VISITOR_NAME");
        chatEnder = getIntent().getStringExtra("CHAT_ENDER");

        frameLoadHistoryConversation = findViewById(R.id.frame_load_history_conversation);
        // Visible from the start, so the screen shows loading until the reply or an error arrives.
        frameLoadHistoryConversation.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The visitor name may carry HTML entities, such as &amp;, so it is unescaped before
            // it is shown as the title.
            getSupportActionBar().setTitle(StringEscapeUtils.unescapeHtml4(visitorName));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shared queue from VolleySingleton; the reply is delivered later on the main thread,
        // after onCreate has returned.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        sendHistoryConversationRequest(chatId);
    }

    @Override
    protected void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void sendHistoryConversationRequest(String chatId){
        Log.d("TAG","Url: "+CommonVariable.chatHistoryConversatioUrl+"/"+chatId);
        // A null request body makes JsonObjectRequest use GET. The URL is the history base
        // address, a slash and the chat id, for example base + "/" + "42".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(CommonVariable.chatHistoryConversatioUrl+"/"+chatId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("TAG",response.toString());
                    // Hidden before parsing, so if parsing fails the loader is still gone, but the
                    // list is never built.
                    frameLoadHistoryConversation.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    historyConversationResponse = gson.fromJson(response.toString(),HistoryConversationResponse.class);
                    historyConversation = getHistoryConversation(historyConversationResponse);
                    generateHistoryDetails();
                }catch (Exception e){
                    // Any exception in parsing or conversion, such as a null message type, ends
                    // here and the screen shows no list.
                    Log.d("TAG","Exception: "+ e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG","Offline message error:"+ error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    Log.d("TAG", "Error response status code: " + response.statusCode);
                }
                // On error nothing is rendered; the user sees the empty screen with the loader
                // removed.
                frameLoadHistoryConversation.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s",LoginActivity.getEmail(), LoginActivity.getPassword());
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // The first attempt times out after 20000 ms; Volley's default retry count and backoff
        // multiplier govern the later attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a fresh adapter on each call. An empty list leaves the recycler with no rows and the
     * no_history image as its background.
     */
    private void generateHistoryDetails(){
        RecyclerView recyclerView = findViewById(R.id.listView_history_conversation_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HistoryDetailsAdapter historyAdapter = new HistoryDetailsAdapter(this);
        historyAdapter.setHistoryItem(historyConversation);
        if(historyConversation.size() == 0) {
            recyclerView.setBackgroundResource(R.mipmap.no_history);
        }
        historyAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(historyAdapter);

    }

    /**
     * Converts the server messages into ChatMessageDTO rows for HistoryDetailsAdapter, one row per
     * message in server order, then appends one closing TEXT row. Returns an empty list when
     * messages is null or empty. Example: three messages give four rows, the last saying who ended
     * the chat.
     */
    private ArrayList<ChatMessageDTO> getHistoryConversation(HistoryConversationResponse historyConversationResponse){
        ArrayList<ChatMessageDTO> historyConversation = new ArrayList<>();
        if(historyConversationResponse.getMessages()!=null) {
            for (int i = 0; i < historyConversationResponse.getMessages().size(); i++) {
                ChatMessageDTO historyMessage = new ChatMessageDTO();

                // userType 1 marks a visitor message: direction "from", sent from the visitor id
                // to the agent email. Any other value, not just 0, is treated as an agent message
                // with direction "to" and the two addresses swapped.
                if(historyConversationResponse.getMessages().get(i).getUserType()==1){
                    historyMessage.setFtype(UserType.VISITOR.value());
                    historyMessage.setTtype(UserType.AGENT.value());
                    historyMessage.setDir("from");
                    historyMessage.setUserType(1);
                    historyMessage.setFrom(historyConversationResponse.getVisitorId());
                    historyMessage.setTo(historyConversationResponse.getAgentEmail());
                } else {
                    historyMessage.setFtype(UserType.AGENT.value());
                    historyMessage.setTtype(UserType.VISITOR.value());
                    historyMessage.setDir("to");
                    historyMessage.setUserType(0);
                    historyMessage.setFrom(historyConversationResponse.getAgentEmail());
                    historyMessage.setTo(historyConversationResponse.getVisitorId());
                }

                // Agent name, visitor name and timestamp come from the conversation, not from the
                // message, so every row carries the conversation start time.
                historyMessage.setAname(historyConversationResponse.getFirstName());
                historyMessage.setTimestamp(historyConversationResponse.getConversationStartTime());
                historyMessage.setVname(historyConversationResponse.getVisitorName());
                // Types are matched ignoring case, so "Chat" and "CHAT" both count as chat. A type
                // not listed leaves the row with no message type and no body, but the row is still
                // added; a null type throws here.
                if (historyConversationResponse.getMessages().get(i).getMessageType().equalsIgnoreCase("chat")) {
                    historyMessage.setMessagetype(ChatMessageType.CHAT);
                    // Plain chat text: the message object's toString text becomes the body as is.
                    historyMessage.setBody(historyConversationResponse.getMessages().get(i).getMessage().toString());

                } else if (historyConversationResponse.getMessages().get(i).getMessageType().equalsIgnoreCase("file")) {
                    // For file, whisper and voice rows the message object's toString text is
                    // parsed again by Gson into the matching DTO. A file row keeps the image field
                    // as its body and the whole DTO for the adapter.
                    FileUploadDTO fileUploadDTO = new Gson().fromJson(historyConversationResponse.getMessages().get(i).getMessage().toString(), FileUploadDTO.class);
                    historyMessage.setMessagetype(ChatMessageType.FILE);
                    historyMessage.setBody(fileUploadDTO.getImage());
                    historyMessage.setFileUploadDTO(fileUploadDTO);
                    Log.d("TAG","file: "+fileUploadDTO.getName());

                } else if (historyConversationResponse.getMessages().get(i).getMessageType().equalsIgnoreCase("whisper")){
                    WhisperDTO whisperDTO = new Gson().fromJson(historyConversationResponse.getMessages().get(i).getMessage().toString(),WhisperDTO.class);
                    historyMessage.setMessagetype(ChatMessageType.WHISPER);
                    historyMessage.setBody(whisperDTO.getBody());

                } else if (historyConversationResponse.getMessages().get(i).getMessageType().equalsIgnoreCase("voice")){
                    historyMessage.setMessagetype(ChatMessageType.VOICE);
                    ConversationHistoryDTO historyDTO = new Gson().fromJson(historyConversationResponse.getMessages().get(i).getMessage().toString(),ConversationHistoryDTO.class);
                    // The body is callType, then the call_call_duration text, then the formatted
                    // duration, as the live chat's voice rows are.
                    String message = historyDTO.getCallType() + getString(R.string.call_call_duration) + Utils.getDurationOnly(historyDTO.getDuration());
                    historyMessage.setBody(message);
                    // The call type is also stored as the start message, separate from the body it
                    // already leads.
                    historyMessage.setStartMessage(historyDTO.getCallType());

                } else if (historyConversationResponse.getMessages().get(i).getMessageType().equalsIgnoreCase("url")){
                    historyMessage.setMessagetype(ChatMessageType.URL);
                    historyMessage.setBody(historyConversationResponse.getMessages().get(i).getMessage().toString());
                }
                historyConversation.add(historyMessage);
            }
        }
        // The end notice is added only when there was at least one message, so an empty transcript
        // stays empty and gets the no_history background.
        if(historyConversationResponse.getMessages()!=null && historyConversationResponse.getMessages().size()>0) {
            ChatMessageDTO historyMessage = new ChatMessageDTO();
            // chatEndedBy 0 means the agent ended the chat; any other value is shown as ended by
            // the visitor.
            if (historyConversationResponse.getChatEndedBy() == 0) {
                historyMessage.setBody(getString(R.string.history_conversation_report_end_by_agent));
                historyMessage.setMessagetype(ChatMessageType.TEXT);
            } else {
                historyMessage.setBody(getString(R.string.history_conversation_report_end_by_visitor));
                historyMessage.setMessagetype(ChatMessageType.TEXT);
            }
            historyConversation.add(historyMessage);
        }
        return  historyConversation;
    }

    private void initializeSnackBar(){
        snackbar = Snackbar.make(findViewById(R.id.activity_history_conversation_report),R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView snackbarTextview = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextview.setTextColor(Color.WHITE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if (event.isConnected()) {
            snackbar.dismiss();
        }
        else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }

}
