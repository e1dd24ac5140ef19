package reve.revechat.activity;

import androidx.appcompat.app.AppCompatActivity;

import reve.revechat.application.App;

/**
 * Superclass of the app's activities. Tells App which activity is in front and which one was
 * paused last.
 */
public class BaseActivity extends AppCompatActivity {

    protected App app = App.getInstance();

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // The paused activity is recorded before the current slot is cleared.
        app.setBackgroundActivity(this);
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    private void clearReferences() {
        // The slot is cleared only while it still holds this activity, so a screen that has
        // already resumed keeps its registration.
        if (this.equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }
}
