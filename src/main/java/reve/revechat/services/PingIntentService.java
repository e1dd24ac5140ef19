/*
 * Handles each intent by sending one ping over the shared WebSocket, when one exists. It then sets
 * WebSocketService's alarm again with that service's pending intent, so the alarm fires once more
 * after the chosen delay.
 */
package reve.revechat.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.PingMessageRequest;

public class PingIntentService extends IntentService {

    MessageConverter messageConverter =  MessageConverter.INSTANCE;

    public PingIntentService(){
        super("PingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PingMessageRequest messageRequest = MessageFactory.INSTANCE.createPingMessage();

        if(CommonVariable.webSocket!=null){
            Log.d("TAG", "ping request: " + messageConverter.toJson(messageRequest));
            CommonVariable.webSocket.send(messageConverter.toJson(messageRequest));
        }

        // On M and later the alarm is set 10 seconds ahead and may fire during Doze. On KitKat
        // through Lollipop an exact alarm 5 seconds ahead is used. Below KitKat nothing is set
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WebSocketService.alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, WebSocketService.pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebSocketService.alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, WebSocketService.pendingIntent);
        }
    }
}
