/*
 * Opens the reporting hub. It shows a row that leads to the chat history report and a list of the
 * offline messages that visitors left. onCreate shows a loading frame and binds the adapter to a
 * field list. It then sends one Volley GET through the shared queue, which carries a Basic
 * Authorization header. On success the JSON array is parsed, the list is refilled in place and the
 * adapter is notified. An empty result puts an image behind the list. On failure an error text
 * appears instead, chosen by the HTTP status. A snackbar tracks connection events while the screen
 * is started.
 */
package reve.revechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.OfflineMessageReportAdapter;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.OfflineMessageEntity;

/**
 * Entry to the reports: a row opening the chat history report, and the list of offline messages
 * left by visitors, fetched once from CommonVariable.offlineMessageUrl with the agent's Basic auth.
 * A tap on a message opens its details and replies.
 */
public class ReportingActivity extends BaseActivity {
    RequestQueue requestQueue;
    FrameLayout frameLoadOfflineMessage;
    RecyclerView mOfflineMessageListView;
    LinearLayout layoutChatHistoryReport;
    TextView textOfflineMessageError;
    private OfflineMessageReportAdapter offlineMessageReportAdapter;
    /**
     * The one list the adapter is given; each response clears and refills it rather than replacing
     * it.
     */
    private ArrayList<OfflineMessageEntity> offlineMessageArrayList = new ArrayList<OfflineMessageEntity>();
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporting);
        initializeSnackBar();
        layoutChatHistoryReport = findViewById(R.id.layout_chat_history_report);
        frameLoadOfflineMessage = findViewById(R.id.frame_load_offline_message);
        mOfflineMessageListView = findViewById(R.id.listview_offline_message_report);
        textOfflineMessageError = findViewById(R.id.text_offline_message_error);
        // The loading frame stays visible until either the success or the error listener hides it.
        frameLoadOfflineMessage.setVisibility(View.VISIBLE);

        Toolbar mToolBar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.common_reporting_txt);
        }
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutChatHistoryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReportingActivity.this, ChatHistoryReportActivity.class));
            }
        });

        // Requests go through the app-wide queue held by VolleySingleton.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        offlineMessageReportAdapter = new OfflineMessageReportAdapter(this);
        mOfflineMessageListView.setLayoutManager(new LinearLayoutManager(this));
        mOfflineMessageListView.addItemDecoration(new DividerItemDecoration(ReportingActivity.this));
        // Until the response arrives, the adapter holds the empty list, so no rows show under the
        // loading frame.
        offlineMessageReportAdapter.setOfflineMessageList(offlineMessageArrayList);
        mOfflineMessageListView.setAdapter(offlineMessageReportAdapter);
        // This is the only call to sendOfflineMessageRequest, so the list is fetched once per
        // creation; a reconnect event does not fetch it again.
        sendOfflineMessageRequest();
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

    /** Fetches the whole offline message list (a JSON array, newest first). */
    private void sendOfflineMessageRequest() {
        Log.d("TAG", "Url: " + CommonVariable.offlineMessageUrl);
        // The constructor without a method argument makes this a GET. Volley delivers both
        // listeners on the main thread, so they can touch views directly.
        StringRequest offlineRequest = new StringRequest(CommonVariable.offlineMessageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Response: " + response);
                // The loader is hidden before parsing, so it goes away even when parsing throws.
                frameLoadOfflineMessage.setVisibility(View.GONE);
                try {
                    Type mType = new TypeToken<ArrayList<OfflineMessageEntity>>() {
                    }.getType();
                    // An exception from parsing or filling lands in the catch below, which only
                    // logs it. In that case the list keeps its earlier content and no error text
                    // is shown.
                    ArrayList<OfflineMessageEntity> messages = new Gson().fromJson(response, mType);
                    offlineMessageArrayList.clear();
                    offlineMessageArrayList.addAll(messages);
                    offlineMessageReportAdapter.setOfflineMessageList(offlineMessageArrayList);
                    offlineMessageReportAdapter.notifyDataSetChanged();
                    // A response of "[]" gives size 0, and the no_history image is set as the
                    // background of the empty list.
                    if (offlineMessageArrayList.size() == 0) {
                        mOfflineMessageListView.setBackgroundResource(R.mipmap.no_history);
                    }
                } catch (Exception e) {
                    Log.d("TAG", "Exception: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived at all, as on a timeout or
                // with no connection.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    Log.d("TAG", "Error response status code: " + response.statusCode);
                }
                frameLoadOfflineMessage.setVisibility(View.GONE);
                // A refused login (401) says so; any other failure is taken as no connection.
                textOfflineMessageError.setText(response != null && response.statusCode == 401
                        ? R.string.login_activity_wrong_credential_toast : R.string.common_no_internet_toast);
                textOfflineMessageError.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String secret = LoginActivity.getEmail() + ":" + LoginActivity.getPassword();
                // The credentials are joined as "email:password" and Base64-encoded with NO_WRAP,
                // so no line break ends up inside the header value. They are read again on each
                // call, so a retry uses the current login values.
                String authString = "Basic " + Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", authString);
                return headers;
            }
        };
        // Each attempt has 20 s. With Volley's default of one retry and a backoff multiplier of 1,
        // the retry gets 20000 + 20000 × 1 = 40000 ms before the error listener runs.
        offlineRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, //20 sec timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(offlineRequest);
    }

    private void initializeSnackBar() {
        // It is anchored to the activity_reporting root and stays up until dismissed; the message
        // text is recoloured to white.
        snackbar = Snackbar.make(findViewById(R.id.activity_reporting), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        // The same connection handling as the details screen: dismissed when connected, and shown
        // (with its text reset if still offline) otherwise.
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
