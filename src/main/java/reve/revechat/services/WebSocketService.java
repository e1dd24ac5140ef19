/*
 * Runs the websocket connection as an IntentService: each start intent is handled on its single
 * worker thread, where onHandleIntent connects when no shared socket exists. It then logs in,
 * starts NotificationService and PingService, and busy-waits until CommonVariable.webSocket is set
 * back to null by the close callback or the account-id error path, then stops PingService. Retries
 * work by starting this service again. Because an IntentService handles intents one at a time, a
 * retry queued while the worker is busy runs only after the current one returns.
 */
package reve.revechat.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import reve.revechat.activity.LoginActivity;
import reve.revechat.application.App;
import reve.revechat.common.AccountIdResponse;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.events.WebSocketConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AuthServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

/**
 * Shares the static CommonVariable socket and the SDK singletons with the rest of the app, so only
 * one connection is meant to be held at a time.
 */
public class WebSocketService extends IntentService {
    private final ResponseProcessor responseProcessor = ResponseProcessorImpl.INSTANCE;
    /**
     * Static and reassigned on every handled intent. This class only sets them and never uses them
     * itself.
     */
    public static PendingIntent pendingIntent;
    public static AlarmManager alarm;
    MessageConverter messageConverter = MessageConverter.INSTANCE;
    AuthService authService = AuthServiceImpl.INSTANCE;
    AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    ChatService chatService = ChatServicImpl.INSTANCE;

    private RequestQueue requestQueue;

    /**
     * The name is given to the IntentService worker thread.
     */
    public WebSocketService() {
        super("WebSocketService");
    }

    @Override
    public void onStart(Intent intent,int startId){
        // onStart runs again on every start while the service is running, as the retries do, so the
        // registration is guarded. Registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart(intent, startId);
    }

    /**
     * Runs on the worker thread after a 1-second pause. If a shared socket already exists, nothing
     * is connected and the intent only refreshes the alarm fields.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        // A service PendingIntent for PingIntentService with request code 0 and no flags.
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, PingIntentService.class), 0);
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        if(CommonVariable.webSocket == null){
            setUpWebSocket();
            // wait until the socket has been dropped
            while (true){
                // If the connect failed, the reference is still null and the loop exits at once.
                // Otherwise it spins until one of the two null assignments shown in this class
                // runs. While it spins, queued start intents cannot be handled.
                if(CommonVariable.webSocket == null){
                    break;
                }
            }
            // Two seconds after the socket is dropped, PingService is stopped. That is the last
            // step before the next queued intent is handled.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("TAG", "web socket is null");
            stopService(new Intent(this, PingService.class));
        }
    }

    @Override
    public void onDestroy() {
        // Every onStart registers this instance, so a started instance is registered when it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        Log.d("TAG", "WebSocket Service Destroyed");
        super.onDestroy();
    }

    /**
     * Unlike SocketService, no device token is sent with the login.
     */
    private void sendLoginRequest() {
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setAccount(LoginActivity.getAccountId());
        loginDTO.setFrom(LoginActivity.getEmail());
        loginDTO.setName("Agent");
        loginDTO.setPassword(LoginActivity.getPassword());
        authService.login(loginDTO);
    }

    /**
     * Looks up the account id over HTTP and caches it under the email key. sendLoginRequest runs
     * with whatever id was parsed, including "".
     */
    private void getAccountId(final Context context, String url) {

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG", response);
                        LoginActivity.setAccountId(getAccountId(response));
                        Utils.saveToPreferences(context, LoginActivity.getEmail(), LoginActivity.getAccountId());
                        sendLoginRequest();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("TAG", "Account Id error:"+error.getMessage());
                        // Without an account id the socket cannot be used, so it is closed and the
                        // shared reference cleared, which also ends the wait in onHandleIntent.
                        if(CommonVariable.webSocket != null){
                            CommonVariable.webSocket.close();
                            CommonVariable.webSocket = null;
                        }
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    // extracts the JSON object from the callback-wrapped response
    private String getAccountIdResponse(String response){
        // For f({"a":1}); this returns {"a":1}. Without braces substring throws, and the caller
        // turns that into "".
        return  response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
    }

    private String getAccountId(String response){
        String account_id;
        try{
            String jsonResponse = getAccountIdResponse(response);
            AccountIdResponse accountIdResponse = messageConverter.fromJson(jsonResponse, AccountIdResponse.class);
            account_id = accountIdResponse.getData().getAccount_id();
        } catch (Exception e){
            // Any failure to read the response or the field yields "". Unlike SocketService, no
            // wrong-account callback is made here.
            account_id = "";
        }
        return account_id;
    }

    /**
     * Clears chat requests as well, but leaves canned responses and monitoring chats untouched,
     * unlike SocketService.
     */
    private void clearLists(){
        activeUsersInfo.getVisitorList().clear();
        activeUsersInfo.getAgentList().clear();
        chatService.getAllChatEntity().clear();
        chatService.getOngoingChat().clear();
        chatService.getChatRequests().clear();
        chatInfo.getRequestQueue().clear();
    }


    /**
     * Connects to baseUrl as given, with no scheme rewrite, pause or explicit timeout. It then
     * blocks until the attempt ends.
     */
    private void setUpWebSocket(){
        Log.d("TAG", "creating web socket service");
        Future<WebSocket> webSocketFuture = AsyncHttpClient.getDefaultInstance().websocket(CommonVariable.baseUrl, (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // A failed connect leaves the shared socket null, so onHandleIntent's loop ends at
                // once and the restart intent queued here runs after the 2-second wait and the
                // next 1-second pause. That makes a logged-in retry roughly every 3 seconds plus
                // the connect time.
                if(ex != null){
                    EventBus.getDefault().post(new NetworkConnectionEvent(false));
                    Log.d("TAG", "web socket error: "+ex);
                    if(agentInfo.isLoggedIn()){
                        startService(new Intent(WebSocketService.this, WebSocketService.class));
                    } else {

                            // For a logged-out agent the first failure retries at once. From the
                            // second failure on, a visible LoginActivity is marked logged out and
                            // told through onLogin, then the retry waits 5 seconds.
                            CommonVariable.reconnectionCounter ++;
                            if(CommonVariable.reconnectionCounter == 1){
                                startService(new Intent(WebSocketService.this, WebSocketService.class));
                            } else {
                                        Activity activity = App.getInstance().getCurrentActivity();
                                        if (activity instanceof LoginActivity) {
                                            agentInfo.setLoggedIn(false);
                                            CommonVariable.isloggedin = "false";
                                            ((LoginActivity) activity).onLogin();
                                        }

                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    startService(new Intent(WebSocketService.this, WebSocketService.class));
                            }

                    }
                    return;
                }

                // Passes every text frame to the response processor, catching its exceptions so
                // the callback keeps working.
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        if(!s.contains("type\":263")) {
                            Log.d("TAG", "message: " + s);
                        }
                        try{
                            responseProcessor.processResponse(s);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        Log.d("TAG", "Connection closed suddenly because of: " + ex );
                        EventBus.getDefault().post(new WebSocketConnectionEvent(true));
                        stopService(new Intent(WebSocketService.this, NotificationService.class));
                        // The shared socket is cleared, which also releases the busy-wait in
                        // onHandleIntent. Only a logged-in agent restarts the service.
                        if(agentInfo.isLoggedIn()){
                            // The 5-second wait applies only when the screen is off and no charger
                            // is connected. Both branches then clear the reference and queue a
                            // restart.
                            if(!Utils.isScreenAwake(WebSocketService.this) && !Utils.isChargerConnected(WebSocketService.this)){
                                try {
                                    Thread.sleep(5000);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CommonVariable.webSocket = null;
                                startService(new Intent(WebSocketService.this, WebSocketService.class));
                            } else {
                                CommonVariable.webSocket = null;
                                startService(new Intent(WebSocketService.this, WebSocketService.class));
                            }

                        } else {
                            CommonVariable.webSocket = null;
                        }
                    }
                });

            }
        });

        // On success, the cached lists are cleared before login, the counter and login flag are
        // reset, and NetworkConnectionEvent(true) is posted.
        try {
            CommonVariable.webSocket = webSocketFuture.get();
            clearLists();
            EventBus.getDefault().post(new NetworkConnectionEvent(true));
            CommonVariable.reconnectionCounter = 0;
            CommonVariable.loginButtonClicked = false;
            Log.d("TAG","initialize web socket connection: "+CommonVariable.webSocket.isOpen());
        } catch (Exception e){
            Log.d("TAG", "web socket initialization error: "+e);
        }
        // A known account id logs in directly, otherwise the lookup sends the login when it
        // returns.
        if(CommonVariable.webSocket != null){
            String url = CommonVariable.accountIdUrl+LoginActivity.getEmail()+"/?callback=";
            if(LoginActivity.getAccountId().equalsIgnoreCase("")) {
                getAccountId(this, url);
            } else {
                sendLoginRequest();
            }
        }
        // Notification and ping services are started only once a socket has been stored.
        if(CommonVariable.webSocket != null){
            startService(new Intent(this, NotificationService.class));
            Log.d("from web socket service", "starting ping service");
            startService(new Intent(this, PingService.class));
        }
    }

    /**
     * Default POSTING mode delivers on the poster's thread. Here the close event is only logged,
     * since the close callback itself queues the restart.
     */
    @Subscribe
    public void onEvent(WebSocketConnectionEvent event){
        if(event.isSocketConnected()){
            Log.d("TAG", "web socket closed");
        }
    }
}
