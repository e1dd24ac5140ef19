/*
 * Shows a remote image full screen and offers to download it. The IMG_URL extra is a path appended
 * to CommonVariable.fileDownloadUrl to form the address that Volley's shared ImageLoader fetches.
 * The raw path and the IMG_NAME extra are kept for the download. HttpUtils.downloadFile runs that
 * download after the user confirms in a dialog opened from the toolbar menu. While started, the
 * activity listens on EventBus for network changes and shows or hides a no-internet snackbar.
 */
package reve.revechat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.file.HttpUtils;

public class ImageFileActivity extends BaseActivity {

    ImageView imgFile;
    Snackbar snackbar;
    /**
     * These empty defaults are replaced in onCreate by the intent extras, which can be null.
     */
    String name = "";
    String imageUrl = "";
    /**
     * Holds the path exactly as received. The viewer loads the full imageUrl, while the download
     * is given this relative path.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_file);

        url = getIntent().getStringExtra("IMG_URL");
        // This is plain string concatenation, so the base must supply any separator the path
        // lacks. A null extra would add the literal text null.
        imageUrl = CommonVariable.fileDownloadUrl + url;
        name = getIntent().getStringExtra("IMG_NAME");

        initializeSnackBar();

        // Set image name in toolbar
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(name);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgFile = findViewById(R.id.img_file);

        // When the image is not cached, Volley's ImageLoader first calls onResponse with
        // isImmediate true and a null bitmap, then again with the loaded bitmap. The first call
        // just leaves the view empty.
        VolleySingleton.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imgFile.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load is only logged, and the image view stays blank.
                Log.d("TAG", error.toString());

            }
        });

    }

    @Override
    protected void onStart() {
        // Paired with the unregister in onStop, so network events arrive only while the screen is
        // started.
        EventBus.getDefault().register(ImageFileActivity.this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(ImageFileActivity.this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the download action handled below.
        getMenuInflater().inflate(R.menu.menu_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by touching outside it; the user must pick Yes or
            // Cancel.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(name);
            alertDialog.setMessage(R.string.common_download_permission_txt);
            alertDialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the relative path and the display name from the intent, not the full
                    // imageUrl.
                    HttpUtils.downloadFile(ImageFileActivity.this, url, name);
                }
            });

            alertDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
        // The download branch also falls through to super, so its return value decides whether the
        // item counts as handled.
        return super.onOptionsItemSelected(item);
    }

    private void initializeSnackBar() {
        // Anchored to the root layout; it stays until onEvent dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.activity_image_file), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent ev) {
        // A connected event hides the snackbar. Otherwise the text is reset when Utils confirms
        // there is no connection, and the snackbar is shown either way.
        if (ev.isConnected()) {
            snackbar.dismiss();
        } else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
