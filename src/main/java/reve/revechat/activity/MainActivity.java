package reve.revechat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.fragment.ChatterFragment;
import reve.revechat.fragment.ModifiedVisitorFragment;
import reve.revechat.fragment.NavigationDrawerFragment;
import reve.revechat.services.SocketService;

/**
 * The dashboard and launcher. Without a saved sign-in it opens LoginActivity on top of itself;
 * otherwise it starts SocketService, which signs in again with the credentials saved in the
 * preferences. It hosts the navigation drawer, the ongoing chats and the visitor lists, and passes
 * the SDK's callbacks, which arrive on the socket thread, on to them on the UI thread.
 */
public class MainActivity extends BaseActivity {

    private static final int STORAGE_REQUEST = 1;
    private ChatterFragment chatterFragment;
    private ModifiedVisitorFragment visitorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar mToolBar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolBar);
        DrawerLayout drawerLayout = findViewById(R.id.activity_main);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer_container);
        // Connects the drawer to the layout and toolbar. The fragment must exist in activity_main.
        drawerFragment.Setup(R.id.fragment_navigation_drawer_container, drawerLayout, mToolBar);
        // These fragments can be null; the update methods below check for that before use.
        chatterFragment = (ChatterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chatter_container);
        visitorFragment = (ModifiedVisitorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_visitor_container);

        // ChatAdapter downloads visitors' files only with this flag. Asked before LoginActivity opens, so that
        // the sign-in stays in front and the question shows once it finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            CommonVariable.isStoragePermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
        // The preference holds the string "true" once signed in. Any other value, including the
        // default, opens the sign-in.
        if (!"true".equals(Utils.readFromPreferences(this, "isloggedin", "false"))) {
            // LoginActivity finishes itself once signed in, which brings this screen back.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (!Utils.isMyServiceRunning(this, SocketService.class)) {
            startService(new Intent(this, SocketService.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST) {
            // An empty result, as when the request is cancelled, counts as denied.
            CommonVariable.isStoragePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_monitor) {
            startActivity(new Intent(this, ChatMonitorActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signed in (again, after a reconnect) while the dashboard is in front: both lists are
     * rebuilt from the fresh state.
     */
    public void onLogin() {
        // Visitor list first, then ongoing chats. Each is posted to the UI thread on its own.
        onVListUpdate();
        onRunningChatUpdate();
    }

    /**
     * The fragments' own update methods need the views and adapters they make when they resume,
     * so a fragment that is not resumed is left to refresh itself in its onResume.
     */
    public void onVListUpdate() {
        // Posted to the UI thread because the fragments update their views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visitorFragment != null && visitorFragment.isResumed()) {
                    visitorFragment.onVListUpdate();
                }
            }
        });
    }

    public void onRunningChatUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatterFragment != null && chatterFragment.isResumed()) {
                    chatterFragment.onRunningChatUpdate();
                }
            }
        });
    }
}
