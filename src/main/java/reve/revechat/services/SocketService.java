/*
 * Keeps one websocket connection to the chat server alive for a logged-in agent, working in a
 * background AsyncTask started from onStartCommand and again for each reconnect. setUpWebSocket
 * opens the socket, stores it in the static CommonVariable.webSocket, clears the cached chat and
 * user lists, then logs in, first fetching the account id over HTTP when it is not yet known.
 * Incoming text frames go to the shared response processor. A failed connect retries through
 * reConnect, and a closed socket retries through the WebSocketConnectionEvent handler, unless the
 * screen is off and no charger is connected, in which case this service, PingService and
 * NotificationService are stopped. Credentials and the account id are read from and written to
 * static LoginActivity fields and preferences.
 */
package reve.revechat.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.activity.LoginActivity;
import reve.revechat.common.AccountIdResponse;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.events.WakeLockEvent;
import reve.revechat.events.WebSocketConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSdkImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.MonitoringChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AuthServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

/**
 * A started-only service. The fields below hold the SDK's shared singletons, so the lists cleared
 * here are the same ones the rest of the app reads.
 */
public class SocketService extends Service {
    private final ResponseProcessor responseProcessor = ResponseProcessorImpl.INSTANCE;
    MessageConverter messageConverter = MessageConverter.INSTANCE;
    AuthService authService = AuthServiceImpl.INSTANCE;
    AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    ChatService chatService = ChatServicImpl.INSTANCE;
    CallbackService callbackService = CallbackServiceImpl.INSTANCE;
    /**
     * Static so that a later setup run, even from a new instance of this service, can cancel a
     * connect attempt that is still pending.
     */
    public static Future<WebSocket> webSocketFuture;
    private RequestQueue requestQueue;
    MonitoringChatInfo monitoringChatInfo = MonitoringChatInfo.INSTANCE;

    /**
     * Each start command creates an AgentSdkImpl and launches a new connection attempt.
     * Registration is guarded because a service can receive several start commands, and EventBus
     * throws if the same subscriber is registered twice. START_NOT_STICKY means the system will
     * not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AgentSdkImpl();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        new WebSocketConnection().execute();
        return START_NOT_STICKY;
    }

    /**
     * Binding is not supported, so any bindService call fails with this exception.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("TAG", "onBind() socket service");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from delivering reconnect events to a destroyed instance.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Moves setUpWebSocket off the main thread, since it sleeps and blocks on the connect future.
     * execute() uses AsyncTask's default serial executor, so a reconnect queued while an earlier
     * run is still blocked waits for that run to finish.
     */
    private class WebSocketConnection extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            setUpWebSocket();
            return null;
        }
    }

    /**
     * Builds the login message from the static LoginActivity credentials and hands it to
     * authService. It must only be called once CommonVariable.webSocket is open, as both callers
     * ensure.
     */
    private void sendLoginRequest() {
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setAccount(LoginActivity.getAccountId());
        loginDTO.setFrom(LoginActivity.getEmail());
        loginDTO.setName("Agent");
        loginDTO.setPassword(LoginActivity.getPassword());
        // If no Firebase token was ever saved, "" is sent as the device token.
        String deviceToken = Utils.readFromPreferences(SocketService.this, "firebaseToken","");
        loginDTO.setDeviceToken(deviceToken);
        authService.login(loginDTO);
    }

    /**
     * Looks up the account id with a Volley GET. On success the id is cached under the email key,
     * and login follows only if parsing produced a non-empty id. On failure the login flag is
     * cleared and the shared socket is closed. Once the agent is logged out, a later
     * WebSocketConnectionEvent then makes onEvent stop the service instead of reconnecting.
     */
    private void getAccountId(final Context context, String url) {

        StringRequest stringRequest = new StringRequest(url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("TAG", response);
                    LoginActivity.setAccountId(getAccountId(response));
                    Log.e("TAG", "account id in getAccountId 1 of Socket Service: "+LoginActivity.getAccountId());
                    // The preference key is the email itself, which is why setUpWebSocket can
                    // later restore the id with readFromPreferences(this, email, "").
                    Utils.saveToPreferences(context, LoginActivity.getEmail(), LoginActivity.getAccountId());
                    if(!LoginActivity.getAccountId().equalsIgnoreCase("")){
                        sendLoginRequest();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("TAG", "Account Id error:"+error.getMessage());
                    CommonVariable.loginButtonClicked = false;
                    NetworkResponse response = error.networkResponse;
                    if(response != null){
                        Log.d("TAG","Error response status code: "+ response.statusCode);
                    }

                    if(CommonVariable.webSocket != null){
                        Log.d("TAG", "web socket null in getAccountId() of SocketService.java");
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
        // Keeps the text from the first "{" through the last "}". For f({"a":1}); indexOf gives 2,
        // lastIndexOf gives 8, and substring(2, 9) yields {"a":1}. A body without braces makes
        // substring throw, and getAccountId catches that.
        return  response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
    }

    /**
     * Any failure while reading the response or the field, such as a body without braces, invalid
     * JSON or a null data object, is reported as a wrong account and turned into "".
     */
    private String getAccountId(String response){
        String account_id;
        try{
            String jsonResponse = getAccountIdResponse(response);
            AccountIdResponse accountIdResponse = messageConverter.fromJson(jsonResponse, AccountIdResponse.class);
            account_id = accountIdResponse.getData().getAccount_id();
        } catch (Exception e){
            callbackService.onWrongAccount();
            account_id = "";
        }
        return account_id;
    }

    /**
     * Empties every cached per-session list, including monitoring chats and canned responses. It
     * runs only after a successful connect and before login, so the server's replies rebuild the
     * lists without stale entries from the previous connection.
     */
    private void clearLists(){
        activeUsersInfo.getVisitorList().clear();
        activeUsersInfo.getAgentList().clear();
        chatService.getAllChatEntity().clear();
        chatService.getOngoingChat().clear();
        chatInfo.getCannedResponseList().clear();
        chatInfo.getRequestQueue().clear();

        monitoringChatInfo.getMonitoringChatEntity().clear();
        monitoringChatInfo.getMonitoringOngoingChat().clear();

    }

    /**
     * Each call queues a fresh AsyncTask that runs setUpWebSocket from the start, including its
     * 2-second pause.
     */
    private void reConnect(){
        Log.e("test", "reConnecting....");
        new WebSocketConnection().execute();
    }


    private void setUpWebSocket(){
        // When the shared socket is already open, this run only closes it, clears the reference
        // and returns without opening a new connection.
        if(CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()){
            Log.d("TAG", "web socket null in setUpWebSocket() of SocketService.java");
            CommonVariable.webSocket.close();
            CommonVariable.webSocket = null;
            return;
        }
        Log.e("TAG", "creating web socket service");
        // A connect that is still pending from an earlier run is cancelled, so only the new
        // attempt goes on.
        if(webSocketFuture != null){
            if(!webSocketFuture.isCancelled()){
                webSocketFuture.cancel();
            }
        }

        try {
            // Combined with the 5-second sleep in the failure callback, a logged-in agent whose
            // connects keep failing retries about every 7 seconds plus the connect time.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("base url...", CommonVariable.baseUrl);
        String serverUrl = CommonVariable.baseUrl.replace("ws://", "http://");
        serverUrl = serverUrl.replace("wss://", "https://");
        AsyncHttpGet asyncHttpGet = new AsyncHttpGet(serverUrl);

        // The connect request is given up after 30000 ms, which reaches the callback below as a
        // failure.
        asyncHttpGet.setTimeout(30000);
        webSocketFuture = AsyncHttpClient.getDefaultInstance().websocket(asyncHttpGet, (String) null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                Log.e("Test ws", "ws initialized.. ");
                // On a failed connect, a device with the screen off and no charger shuts the
                // socket services down. Otherwise a logged-in agent retries after 5 seconds. A
                // logged-out agent who has not pressed back retries at once on the first failure
                // and after 5 seconds on each later one. For example, a third consecutive failure
                // makes the counter 3 and sleeps first. The counter is reset to 0 only after a
                // successful connect.
                if(ex != null){
                    EventBus.getDefault().post(new NetworkConnectionEvent(false));
                    if((!Utils.isChargerConnected(SocketService.this)) && (!Utils.isScreenAwake(SocketService.this))){
                        stopService(new Intent(SocketService.this, PingService.class));
                        stopService(new Intent(SocketService.this, NotificationService.class));
                        stopSelf();
                    } else {
                        if(agentInfo.isLoggedIn()){
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            reConnect();
                        } else {
                            if(!CommonVariable.isBackButtonPressed){
                                CommonVariable.reconnectionCounter ++;
                                if(CommonVariable.reconnectionCounter == 1){
                                    reConnect();
                                } else {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    reConnect();
                                }
                            }

                        }
                    }
                    // Returning here keeps callbacks from being attached to the null socket of a
                    // failed attempt.
                    return;
                }

                Log.d("TAG", "web socket created");
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        // frequent message types are not logged
                        if(!s.contains("type\":263" )&& !(s.contains("type\":1793"))) {
                            Log.d("TAG", "message: " + s);
                        }
                        // The exception is caught so that one message that cannot be processed
                        // does not stop handling of the next ones.
                        try{
                            responseProcessor.processResponse(s);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // On close, a device with the screen off and no charger stops the socket services.
                // Otherwise WebSocketConnectionEvent(true) is posted, and onEvent in this class
                // handles it by reconnecting. The notification with id 0 is also cancelled.
                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        Log.d("TAG", "charger connection 2: "+Utils.isChargerConnected(SocketService.this));
                        if(!Utils.isScreenAwake(SocketService.this) && !Utils.isChargerConnected(SocketService.this)){
                            stopService(new Intent(SocketService.this, PingService.class));
                            stopService(new Intent(SocketService.this, NotificationService.class));
                            stopSelf();
                        } else {
                            Log.d("TAG", "Connection closed suddenly because of: " + ex );
                            EventBus.getDefault().post(new WebSocketConnectionEvent(true));
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                        }
                    }
                });

            }
        });

        try {
            // get() blocks this background thread until the connect completes. If it fails, the
            // catch only logs, and CommonVariable.webSocket keeps whatever value it had on entry.
            CommonVariable.webSocket = webSocketFuture.get();
            clearLists();

            EventBus.getDefault().post(new NetworkConnectionEvent(true));
            CommonVariable.reconnectionCounter = 0;
        } catch (Exception e){
            Log.d("TAG", "web socket initialization error: "+e);
        }
        // If Utils reports this service is no longer running by the time the connect finished, the
        // new socket is closed and dropped instead of being used for login.
        if(!Utils.isMyServiceRunning(this, SocketService.class)){
            if(CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()){
                Log.d("TAG", "web socket null after setUpWebSocket() of SocketService.java");
                CommonVariable.webSocket.close();
                CommonVariable.webSocket = null;
            }
        }
        if(CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()){
            String url;
            // An empty in-memory email means the credentials are restored from preferences, using
            // the keys "EMAIL" and "PASSWORD" and the email itself as the key for the cached
            // account id.
            if(LoginActivity.getEmail().equalsIgnoreCase("")){
                LoginActivity.setEmail(Utils.readFromPreferences(this, "EMAIL",""));
                LoginActivity.setPassword(Utils.readFromPreferences(this, "PASSWORD",""));
                LoginActivity.setAccountId(Utils.readFromPreferences(this, LoginActivity.getEmail(),""));
                url = CommonVariable.accountIdUrl+LoginActivity.getEmail()+"/?callback=";
            } else {
                url = CommonVariable.accountIdUrl + LoginActivity.getEmail() + "/?callback=";
            }
            Log.d("TAG",url);
            // A known account id skips the HTTP lookup and logs in straight away. Otherwise login
            // waits for getAccountId's response.
            if(LoginActivity.getAccountId().equalsIgnoreCase("")) {
                getAccountId(this, url);
            } else {
                sendLoginRequest();
            }
        }
    }

    /**
     * BACKGROUND mode keeps the 5-second sleeps off the main thread. A close event stops ping and
     * notifications and then reconnects if the agent is logged in or a login is in progress,
     * waiting first when the screen is off and no charger is connected. If neither applies, the
     * service stops itself.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketConnectionEvent event){
        if(event.isSocketConnected()){
            Log.e("on socket connection..", "web socket closed");
            stopService(new Intent(SocketService.this, PingService.class));
            stopService(new Intent(SocketService.this, NotificationService.class));
            if(agentInfo.isLoggedIn()){
                if(!Utils.isScreenAwake(this) && !Utils.isChargerConnected(this)){
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                reConnect();
            } else {
                if(CommonVariable.loginButtonClicked){
                    if(!Utils.isScreenAwake(this) && !Utils.isChargerConnected(this)){
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    reConnect();
                } else {
                    stopSelf();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WakeLockEvent wakeLockEvent){

    }

    /**
     * Removing the app's task is only logged here and does not stop the socket.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("TAG", "on task finished");
    }

}
