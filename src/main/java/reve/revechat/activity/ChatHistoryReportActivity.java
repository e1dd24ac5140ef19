/*
 * Shows a paged report of the signed-in agent's past chats, fetched over HTTP with Volley and
 * shown in a RecyclerView. onCreate wires up the list, adapter and scroll listener, then requests
 * page 1. Each successful response is parsed with Gson and merged into one shared list, which is
 * kept newest-first by conversation start time and handed back to the adapter. The scroll listener
 * asks for the next page while pageNumber is not -1, the value that marks the end of the server's
 * pages. An indefinite snackbar reacts to network events that arrive through EventBus between
 * onStart and onStop.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.ChatHistoryReportAdapter;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.EndlessRecyclerViewScrollListener;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.ChatHistoryReportResponse;

public class ChatHistoryReportActivity extends BaseActivity {
    RequestQueue requestQueue;
    ProgressBar progressBar;
    FrameLayout frameLoadChatHistory;
    RecyclerView mChatHistoryListView;
    private ChatHistoryReportAdapter chatHistoryReportAdapter;
    /**
     * Grows with every page loaded, and the adapter is given this same list, so it is the only
     * source of the rows on screen.
     */
    private ArrayList<ChatHistoryReportResponse> chatHistoryReportResponseArrayList = new ArrayList<ChatHistoryReportResponse>();
    /**
     * Next page to request, starting at 1. It becomes -1 once the server returns its no-record
     * body or a 404, and from then on onLoadMore stops asking for pages.
     */
    private int pageNumber = 1;
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_report);
        initializeSnackBar();
        frameLoadChatHistory = findViewById(R.id.frame_load_chat_history);
        mChatHistoryListView = findViewById(R.id.listview_chat_history_report);
        progressBar = findViewById(R.id.progress_load_more);
        // The full-screen loading frame stays up until the first response or error hides it.
        frameLoadChatHistory.setVisibility(View.VISIBLE);
        Toolbar mToolBar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.chat_history_report_title);
        }

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Requests go through the app-wide Volley queue held by VolleySingleton.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        chatHistoryReportAdapter = new ChatHistoryReportAdapter(this);
        // Empties the shared list before the first page, so it holds only results fetched in this
        // activity.
        chatHistoryReportResponseArrayList.clear();
        // The list and adapter are wired before the request goes out, so the response listener
        // finds the adapter ready to refresh.
        generateChatHistoryList();
        sendChatHistoryRequest();
    }

    Snackbar snackbar;

    @Override
    protected void onStart() {
        // Registered only while started, so onEvent receives no network events while the activity
        // is stopped.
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

    private void sendChatHistoryRequest() {
        // The page number is appended directly to the base URL; page 3, for example, gives
        // chatHistoryUrl followed by "3".
        Log.d("TAG","Url: "+CommonVariable.chatHistoryUrl + pageNumber);
        StringRequest historyRequest = new StringRequest(CommonVariable.chatHistoryUrl + pageNumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Response: " + response);
                // Both the first-load frame and the bottom load-more bar are hidden on every
                // response, whichever of them was showing.
                frameLoadChatHistory.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {

                    // The server marks the end of the data with this exact JSON body, compared
                    // ignoring case. Any other body is parsed as an array of records. Only a page
                    // that parses moves pageNumber forward, so if parsing throws, the exception is
                    // logged below and the next scroll asks for the same page again.
                    if(!response.equalsIgnoreCase("{\"error\":\"No Record found for this page.\"}")){
                        setChatHistoryList(response);
                        chatHistoryReportAdapter.setChatHistoryReportList(chatHistoryReportResponseArrayList);
                        chatHistoryReportAdapter.notifyDataSetChanged();
                        pageNumber++;
                    }else{
                        // -1 makes onLoadMore skip all further requests.
                        pageNumber = -1;
                    }
                } catch (Exception e) {
                    Log.d("TAG","Exception: "+e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse response = error.networkResponse;
                if(response != null)
                    Log.d("TAG", "Error response status code: " + response.statusCode);

                // A 404 also ends paging. Other failures leave pageNumber as it is, so a later
                // scroll retries the same page.
                if (response != null && response.statusCode == 404) {
                    pageNumber = -1;
                }
                frameLoadChatHistory.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The empty-history image is shown only when nothing has loaded yet, so a failed
                // later page leaves the rows already shown.
                if(chatHistoryReportResponseArrayList.size() == 0) {
                    mChatHistoryListView.setBackgroundResource(R.mipmap.no_history);
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                Log.d("TAG","");
                // Builds HTTP Basic credentials from the login email and password. Email "e" and
                // password "p" give "Basic " followed by the Base64 of "e:p". NO_WRAP keeps the
                // encoded value on a single line, as a header value needs.
                String secret = LoginActivity.getEmail()+":"+LoginActivity.getPassword();
                String authString = "Basic "+ Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP);

                headers.put("Content-Type", "application/json");
                headers.put("Authorization", authString);
                return headers;
            }
        };
        // 20 second initial timeout, with Volley's default retry count and backoff multiplier.
        historyRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, //20 sec timeout
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(historyRequest);
    }

    /**
     * Parses one page and merges it into the shared list. The whole list is then sorted ascending
     * by start time and reversed, so rows end up newest-first whichever page they came from. For
     * example, existing start times [30, 20] plus a page of [25, 10] become [30, 25, 20, 10]. A
     * body that is not valid JSON makes fromJson throw, and the response listener catches that.
     */
    private void setChatHistoryList(String response) {
        Gson gson = new Gson();
        Type mType = new TypeToken<ArrayList<ChatHistoryReportResponse>>() {
        }.getType();
        ArrayList<ChatHistoryReportResponse> tempChatHistoryReportList = gson.fromJson(response, mType);

        Collections.sort(tempChatHistoryReportList,new CustomComparator());
        Collections.reverse(tempChatHistoryReportList);

        chatHistoryReportResponseArrayList.addAll(tempChatHistoryReportList);
        Collections.sort(chatHistoryReportResponseArrayList,new CustomComparator());
        Collections.reverse(chatHistoryReportResponseArrayList);

        // Clears only this page's own list; the shared list already holds the parsed records.
        tempChatHistoryReportList.clear();

    }


    // Inner Comparator Class
    public class CustomComparator implements Comparator<ChatHistoryReportResponse> {

        /**
         * Orders records by conversation start time, ascending, through compareTime.
         */
        @Override
        public int compare(ChatHistoryReportResponse object1, ChatHistoryReportResponse object2) {
            return compareTime(object1.getConversationStartTime(), object2.getConversationStartTime());
        }
    }

    // Compares two conversation start times in ascending order
    public int compareTime(long startTime1, long startTime2) {

        // Uses explicit comparisons instead of subtraction, so very far apart long values cannot
        // overflow into the wrong sign. Equal times give 0.
        return (startTime1 < startTime2 ? -1 :
                (startTime1 > startTime2 ? 1 : 0));
    }


    /**
     * Sets up the layout manager, endless-scroll paging, dividers and the adapter bound to the
     * shared list. It is called once from onCreate, so the listener and the divider are each added
     * once.
     */
    private void generateChatHistoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mChatHistoryListView.setLayoutManager(linearLayoutManager);
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                Log.d("TAG","page: "+page);
                // Paging depends on pageNumber, not on the page argument the listener supplies. A
                // non-null webSocket is taken as the sign of a connection before the bottom
                // progress bar is shown and the next page is requested.
                if(pageNumber != -1) {
                    if(CommonVariable.webSocket != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        sendChatHistoryRequest();
                    }else {
                        Toast.makeText(ChatHistoryReportActivity.this, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };


        //adds the scroll listener to RecyclerView
        mChatHistoryListView.addOnScrollListener(endlessRecyclerViewScrollListener);
        mChatHistoryListView.addItemDecoration(new DividerItemDecoration(ChatHistoryReportActivity.this));
        // The adapter gets the shared list now, while it is still empty, so later merges need only
        // notifyDataSetChanged.
        chatHistoryReportAdapter.setChatHistoryReportList(chatHistoryReportResponseArrayList);
        chatHistoryReportAdapter.notifyDataSetChanged();
        mChatHistoryListView.setAdapter(chatHistoryReportAdapter);




    }

    private void initializeSnackBar() {
        // Indefinite, so the bar stays until onEvent dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.activity_chat_history_report), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Runs on the main thread. A connected event hides the snackbar. A disconnected event shows
     * it, and resets the text to the no-internet string only when Utils reports no connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if(event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
