/*
 * Presents a help screen with two tappable rows, each opening WebViewActivity with an address
 * taken from string resources under the "WEBVIEW_URL" extra. The toolbar's up arrow finishes the
 * screen and the title is left empty. While started, the activity listens on the default EventBus
 * for NetworkConnectionEvent and shows or hides an indefinite no-internet snackbar built in
 * onCreate.
 */
package reve.revechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;

public class HelpGuideActivity extends BaseActivity {

    LinearLayout layoutKnowledge, layoutSchedule;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_guide);
        // Called after setContentView because it looks up activity_help_guide as the snackbar's
        // anchor; it also runs before onStart, when events can begin to arrive.
        initializeSnackBar();

        layoutKnowledge = findViewById(R.id.layout_knowledge);
        layoutSchedule = findViewById(R.id.layout_schedule);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // An empty string keeps the action bar from showing any title text next to the up
            // arrow.
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The knowledge and schedule rows differ only in the string resource passed as the
                // address.
                startActivity(new Intent(HelpGuideActivity.this, WebViewActivity.class)
                        .putExtra("WEBVIEW_URL", getString(R.string.knowledge_url)));
            }
        });

        layoutSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HelpGuideActivity.this, WebViewActivity.class)
                        .putExtra("WEBVIEW_URL", getString(R.string.schedule_url)));
            }
        });
    }

    @Override
    protected void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; EventBus throws if the same subscriber is
        // registered twice, so each start needs a matching unregister.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void initializeSnackBar(){
        snackbar = Snackbar.make(findViewById(R.id.activity_help_guide),R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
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
