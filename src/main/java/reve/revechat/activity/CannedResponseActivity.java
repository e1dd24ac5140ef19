/*
 * Lists the canned responses stored in the shared ChatInfo and filters them as the user types in a
 * search box in the toolbar. The list is built once in onCreate. Each keystroke builds a new
 * filtered list from ChatInfo and passes it to the adapter's setFilter. A no-internet Snackbar
 * follows NetworkConnectionEvents while the activity is started, and onCannedResponseSelected
 * closes the screen.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.CannedResponseAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.CannedResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;

public class CannedResponseActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Created in onCreate and replaced in generateCannedResponseList. onQueryTextChange works on
     * the instance set last, which is the one attached to the RecyclerView.
     */
    CannedResponseAdapter mCannedResponseAdapter;
    /**
     * After the list is built, this holds the list object returned by ChatInfo rather than a copy
     * of it.
     */
    ArrayList<CannedResponse> cannedResponseArrayList = new ArrayList<>();
    Snackbar snackbar;
    CallbackService callbackService=CallbackServiceImpl.INSTANCE;
    ChatInfo chatInfo=ChatInfo.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canned_response);
        initializeSnackBar();
        mCannedResponseAdapter = new CannedResponseAdapter(this);
        //adding toolbar to the activity
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.canned_response_activity_title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        generateCannedResponseList();
    }

    @Override
    protected void onStart() {
        // Paired with the unregister in onStop, so events reach only a started activity.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_canned_response, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // This activity listens for the search text; onQueryTextChange does the filtering.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void generateCannedResponseList() {
        RecyclerView recyclerViewCannedList = findViewById(R.id.listView_canned_response);
        recyclerViewCannedList.setLayoutManager(new LinearLayoutManager(this));
        // A new divider is added on each call. The list is built only once, from onCreate, so a
        // single divider is present.
        recyclerViewCannedList.addItemDecoration(new DividerItemDecoration(this));
        mCannedResponseAdapter = new CannedResponseAdapter(this);
        cannedResponseArrayList = chatInfo.getCannedResponseList();
        mCannedResponseAdapter.setCannedResponseList(cannedResponseArrayList);
        mCannedResponseAdapter.notifyDataSetChanged();
        recyclerViewCannedList.setAdapter(mCannedResponseAdapter);
    }

    private void initializeSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.activity_canned_response), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<CannedResponse> filteredCannedResponseList = new ArrayList<>();
        // Matching is case-insensitive and checks the key only. For example, "HEL" becomes "hel"
        // and keeps a response whose key is "Hello". Empty text matches every key, so clearing the
        // box restores the full list.
        newText = newText.toLowerCase();
        for (CannedResponse cannedResponse : chatInfo.getCannedResponseList()) {
            String key = cannedResponse.getKey().toLowerCase();
            if (key.contains(newText)) {
                filteredCannedResponseList.add(cannedResponse);
            }
        }
        mCannedResponseAdapter.setFilter(filteredCannedResponseList);
        return true;
    }

    /**
     * Only closes the screen.
     */
    public void onCannedResponseSelected() {
        finish();
    }
}
