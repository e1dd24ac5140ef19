/*
 * Sends a ping message over the shared WebSocket every ten seconds from a thread of its own.
 * onStartCommand starts that thread, and interrupting it stops it. requestPingFromThread sends one
 * extra ping through a Handler on the thread that created the service.
 */
package reve.revechat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.PingMessageRequest;

public class PingService extends Service implements Runnable {
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private final Handler pingHandler = new Handler();

    Thread pingThread;

    MessageConverter messageConverter =  MessageConverter.INSTANCE;

    AgentProfileInfo agentInfo =  AgentProfileInfo.INSTANCE;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d("TAG", "ping service started");
        // Each start makes a new thread and only the last is kept, so the earlier one is
        // interrupted first; onDestroy then interrupts the one left.
        if (pingThread != null) {
            pingThread.interrupt();
        }
        pingThread = new Thread(this);
        pingThread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        Log.d("TAG", "onDestroy() of ping service is called");

        // If no start ever happened, pingThread is null; the exception is caught and logged, so
        // destroy still reaches the base class.
        try{
            pingThread.interrupt();
        }
        catch (Exception e){
            Log.d("TAG", "Ping Service: " + e);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void run() {
        while (true){
            try{
                // The sleep comes first, so the first ping goes out ten seconds after the start.
                // An interrupt during the sleep breaks the loop and ends the thread, and this is
                // the only way out.
                Thread.sleep(10000);

            }catch (Exception e){
                break;
            }

            try{

                // Send failures, including a missing socket, are logged and the loop keeps going.
                PingMessageRequest messageRequest = MessageFactory.INSTANCE.createPingMessage();
                CommonVariable.webSocket.send(messageConverter.toJson(messageRequest));
            }catch (Exception e){
                Log.e("ping exception",e.toString());
            }
        }

    }

    public void requestPingFromThread() {
        pingHandler.post(pingRunnable);
    }

    private Runnable pingRunnable = new Runnable() {
        public void run() {
            try {
                PingMessageRequest messageRequest = MessageFactory.INSTANCE.createPingMessage();
                CommonVariable.webSocket.send(messageConverter.toJson(messageRequest));

            } catch (Exception e) {
                Log.d("TAG", "Ping message error: "+e);
            }
        }

    };

}
