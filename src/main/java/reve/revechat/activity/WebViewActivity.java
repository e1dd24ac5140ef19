/*
 * Loads the URL from the "WEBVIEW_URL" extra into a WebView with JavaScript and zoom enabled, and
 * shows a "Loading..." dialog while a page is loading. The isRedirected flag marks the span
 * between page start and page finish, and only in that span can a resource load open the dialog.
 * Network changes arrive as EventBus events while the activity is between onStart and onStop. They
 * show an indefinite no-internet snackbar or dismiss it.
 */
package reve.revechat.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;

/**
 * Activity that renders a webview.
 * It captures the url and loads into the webview
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Starts true, becomes false in onPageStarted and true again in onPageFinished, so resource
     * loads outside a page load never open a dialog.
     */
    private boolean isRedirected = true;
    FrameLayout frameWebView;
    ProgressBar progressBar;
    Snackbar snackbar;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_web_view);
        // Must follow setContentView because the snackbar anchors to the activity_web_view view
        // from that layout.
        initializeSnackBar();

        initializeUiComponents();

        String url = getIntent().getStringExtra("WEBVIEW_URL");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isRedirected = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!isRedirected) {
                    // onLoadResource fires once per resource, so the null check keeps it to one
                    // dialog per page load.
                    if (progressDialog == null) {
                        Log.d("TAG", "onLoadResource");
                        progressDialog = new ProgressDialog(
                                WebViewActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    isRedirected = true;
                    // A dialog cancelled with back is no longer showing; it is dropped all the same
                    // so the next load shows a new one.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop limits network events to the time the
        // activity is visible.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only with no history left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initializeUiComponents() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress_webview);
        frameWebView = findViewById(R.id.frame_webView);
    }

    /**
     * Initialize the snackbar to notify the user in case of network connectivity changes
     */
    private void initializeSnackBar() {
        snackbar = Snackbar.make(findViewById(R.id.activity_web_view), R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent networkConnectionEvent) {
        // A connected event hides the snackbar. Otherwise connectivity is checked again, the
        // no-internet text is reset only if that check also fails, and the snackbar stays until a
        // connected event arrives.
        if (networkConnectionEvent.isConnected()) {
            snackbar.dismiss();
        } else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
