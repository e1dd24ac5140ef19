/*
 * Collects an agent's email and password, filled in from preferences, and starts a login. When no
 * web socket exists yet it starts SocketService; otherwise it sends a LoginDTO through AuthService
 * over the open socket. The credentials and account id live in static fields that other code can
 * read through the static getters. Results come back through the public onLogin and onWrongAccount
 * callbacks, which may run off the UI thread and clear the shared
 * CommonVariable.loginButtonClicked flag that blocks repeat taps. Pressing back, or stopping while
 * a login is pending, stops the service, closes the socket and finishes the activity stack. While
 * started, network changes toggle a no-internet snackbar.
 */
package reve.revechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AuthServiceImpl;
import reve.revechat.services.SocketService;

public class LoginActivity extends BaseActivity {


    /**
     * These static fields outlive any one activity instance. Starting them as empty strings means
     * the getters never return null before onCreate fills them.
     */
    private static String accountId = "";
    private static String email = "";
    private static String password = "";

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String accountId) {
        LoginActivity.accountId = accountId;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        LoginActivity.password = password;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        LoginActivity.email = email;
    }

    public boolean isProtected;
    ProgressBar progressLogin;
    Snackbar snackbar;

    /**
     * Shared singletons: agentInfo reports login state, and authService sends the login over the
     * existing socket.
     */
    private final AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
    AuthService authService = AuthServiceImpl.INSTANCE;

    public AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        // Without this reset, a true value left in the shared flag would make the sign-in button
        // ignore every tap.
        CommonVariable.loginButtonClicked = false;

        // Reads the EMAIL and PASSWORD preferences, with an empty string when none is saved; these
        // values fill the text fields below.
        setEmail(Utils.readFromPreferences(LoginActivity.this, "EMAIL", ""));
        setPassword(Utils.readFromPreferences(LoginActivity.this, "PASSWORD", ""));

        CommonVariable.isBackButtonPressed = false;

        initializeSnackBar();

        final EditText editTextEmail = findViewById(R.id.edittext_email);
        final EditText editTextPassword = findViewById(R.id.edittext_password);
        LinearLayout layoutForgotPass = findViewById(R.id.layout_forgot_password);
        final ImageView imgEmail = findViewById(R.id.img_email);
        final ImageView imgPassword = findViewById(R.id.img_password);
        progressLogin = findViewById(R.id.progress_login);
        Button buttonSignIn = findViewById(R.id.button_login);

        editTextEmail.setText(getEmail());
        editTextPassword.setText(getPassword());


        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set just before a request starts. onLogin, onWrongAccount, onStop
                // and onBackPressed clear it; until then further taps do nothing.
                if (!CommonVariable.loginButtonClicked) {
                    if (Utils.haveNetworkConnection()) {

                        CommonVariable.isLoggedout = false;

                        setEmail(editTextEmail.getText().toString().trim());
                        setPassword(editTextPassword.getText().toString().trim());
                        // The account id is stored in preferences under a key equal to the email,
                        // and is empty if nothing was saved for that address.
                        setAccountId(Utils.readFromPreferences(LoginActivity.this, getEmail(), ""));

                        // Both fields must be non-empty before the email format is checked.
                        // Otherwise the message depends on which field is missing. For example, an
                        // empty email with password "x" gives the email-required toast, and both
                        // empty give the combined toast.
                        if (!getEmail().equalsIgnoreCase("") && !getPassword().equalsIgnoreCase("")) {
                            if (Utils.isValidEmail(email)) {
                                // With no socket, this branch only starts SocketService and marks
                                // it alive; no login message is sent here.
                                if (CommonVariable.webSocket == null) {
                                    CommonVariable.loginButtonClicked = true;//to avoid serverlogin button click multiple times, service is called again & again
                                    CommonVariable.webSocketServiceAlive = true;
                                    LoginActivity.this.startService(new Intent(LoginActivity.this, SocketService.class));
                                } else {
                                    CommonVariable.loginButtonClicked = true;
                                    // With a socket already open, the login message is built from
                                    // the static fields and the saved firebaseToken preference,
                                    // which is empty when none is stored.
                                    LoginDTO loginDTO = new LoginDTO();
                                    loginDTO.setAccount(accountId);
                                    loginDTO.setFrom(email);
                                    loginDTO.setName("Jordan");
                                    loginDTO.setPassword(password);
                                    loginDTO.setDeviceToken(Utils.readFromPreferences(LoginActivity.this, "firebaseToken", ""));
                                    authService.login(loginDTO);
                                }

                                // The progress bar shows for both branches and is hidden again by
                                // onLogin or onWrongAccount.
                                progressLogin.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(LoginActivity.this, R.string.login_activity_invalid_email_toast, Toast.LENGTH_LONG).show();
                            }
                        } else if (getEmail().equalsIgnoreCase("") && getPassword().equalsIgnoreCase("")) {
                            Toast.makeText(LoginActivity.this, R.string.login_activity_email_password_req, Toast.LENGTH_SHORT).show();
                        } else if (getEmail().equalsIgnoreCase("")) {
                            Toast.makeText(LoginActivity.this, R.string.login_activity_email_req, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.login_activity_password_req, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        layoutForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forgot-password address comes from string resources and opens inside
                // WebViewActivity.
                Intent web = new Intent(LoginActivity.this, WebViewActivity.class);
                web.putExtra("WEBVIEW_URL", getString(R.string.forget_password_url));
                startActivity(web);
            }
        });

        // Swaps the field icon between focused and unfocused versions; the password field below
        // does the same.
        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    imgEmail.setImageResource(R.mipmap.ic_email);
                } else {
                    imgEmail.setImageResource(R.mipmap.ic_email_off_focused);
                }
            }
        });

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    imgPassword.setImageResource(R.mipmap.ic_password);
                } else {
                    imgPassword.setImageResource(R.mipmap.ic_password_off_focused);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Events sent while the activity was stopped were missed, so the snackbar is set from the
        // current connectivity here.
        EventBus.getDefault().register(LoginActivity.this);

        if (!Utils.haveNetworkConnection()) {
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // An agent who is already logged in never sees this screen on resume; it closes itself.
        if (agentInfo.isLoggedIn()) {
            this.finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(LoginActivity.this);

        // The teardown runs only while a login is pending. It also fires when another activity
        // covers this one mid-login, such as the forgot-password web view.
        if (CommonVariable.loginButtonClicked) {
            CommonVariable.loginButtonClicked = false;
            CommonVariable.isBackButtonPressed = true;
            //stop service
            LoginActivity.this.stopService(new Intent(LoginActivity.this, SocketService.class));
            //close web socket
            if (CommonVariable.webSocket != null) {
                Log.d("TAG", "web socket null in onStop() of LoginActivity.java");
                CommonVariable.webSocket.close();
                CommonVariable.webSocket = null;
            }
            // close app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                System.runFinalizersOnExit(true);
                System.exit(1);
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. The teardown after it runs whether or not a login is
        // pending.
        super.onBackPressed();

        CommonVariable.loginButtonClicked = false;
        CommonVariable.isBackButtonPressed = true;
        //stop service
        LoginActivity.this.stopService(new Intent(LoginActivity.this, SocketService.class));
        //close web socket
        if (CommonVariable.webSocket != null) {
            Log.d("TAG", "web socket null in onBackPressed() of LoginActivity.java");
            CommonVariable.webSocket.close();
            CommonVariable.webSocket = null;
        }
        // close app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            System.runFinalizersOnExit(true);
            System.exit(1);
        }
    }


    /**
     * Clears the tap flag at once on the calling thread, and posts the progress-bar hide to the UI
     * thread. On success it just finishes. On failure it stores "false" under isloggedin, drops
     * the socket, and shows the wrong-credential toast on the UI thread.
     */
    public void onLogin() {

        CommonVariable.loginButtonClicked = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLogin.setVisibility(View.GONE);
            }
        });

        if (agentInfo.isLoggedIn()) {
            Log.d("TAG", "is Logged in: " + agentInfo.isLoggedIn());
            finish();
        } else {
            Utils.saveToPreferences(LoginActivity.this, "isloggedin", "false");
            // Setting the socket to null makes the next sign-in tap take the startService branch
            // instead of sending over a closed socket.
            if (CommonVariable.webSocket != null) {
                Log.d("TAG", "web socket null in onLogin() of LoginActivity.java");
                CommonVariable.webSocket.close();
                CommonVariable.webSocket = null;
                Log.e("test", "web socket null");
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("Test", "this called");
                    Toast.makeText(LoginActivity.this, R.string.login_activity_wrong_credential_toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Handles a rejected account the same way as a failed login, except that the tap flag is
     * cleared inside the UI-thread runnable rather than on the calling thread.
     */
    public void onWrongAccount() {
        Utils.saveToPreferences(LoginActivity.this, "isloggedin", "false");
        if (CommonVariable.webSocket != null) {
            Log.d("TAG", "web socket null in onWrongAccount() of LoginActivity.java");
            CommonVariable.webSocket.close();
            CommonVariable.webSocket = null;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressLogin.setVisibility(View.GONE);
                CommonVariable.loginButtonClicked = false;
                Toast.makeText(LoginActivity.this, R.string.login_activity_wrong_credential_toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initializeSnackBar() {
        String message = getString(R.string.common_no_internet_toast);
        // The snackbar stays until dismissed; onStart and onEvent decide when it shows.
        snackbar = Snackbar.make(findViewById(R.id.activity_login_new), message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent ev) {
        Log.d("TAG", "network changed to: " + ev.isConnected());
        // A connected event hides the snackbar. Otherwise it is shown, and the text is reset first
        // only if Utils still reports a connection.
        if (ev.isConnected()) {
            snackbar.dismiss();
        } else {
            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
