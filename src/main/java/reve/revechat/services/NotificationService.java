/*
 * Turns event flags set elsewhere into notifications by polling them once a second on the
 * IntentService worker thread. A pass does its work only while the shared WebSocket exists and is
 * open. For each raised flag in CommonVariable or ChatInfo, the flag is cleared, a request code is
 * written to CommonVariable.receiveRequest and Utils builds the notification. onDestroy sets
 * destroyed, which ends the loop at its next check.
 */
package reve.revechat.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;

public class NotificationService extends IntentService {

    ChatInfo chatInfo = ChatInfo.INSTANCE;
    /**
     * Volatile because onDestroy writes it on the main thread while the worker loop reads it.
     */
    private volatile boolean destroyed;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Polls until the service is stopped. A second start while it polls only queues an intent,
        // which the stop drops, so one loop runs at a time.
        while (!destroyed) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // While the socket is null or closed, the flags stay set and are handled on the first
            // pass after it opens.
            if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
                if (CommonVariable.chatRequestArrived) {
                    Log.d("TAG", "Chat Request Arrived");
                    // Each flag is cleared before its notification is built, so one raised flag
                    // gives at most one notification. It is cleared even when the matching setting
                    // is off, so nothing is shown for it later.
                    CommonVariable.chatRequestArrived = false;

                    if (CommonVariable.isChatNotificationEnabled) {
                        // The chat request code is written only when chat notifications are on,
                        // whereas the visitor message code below is written whatever the setting.
                        CommonVariable.receiveRequest = "1";
                        Utils.buildNotification(getApplicationContext(), chatInfo.getRequesterId(), chatInfo.getRequesterName());
                    }
                }
                // Several flags can be handled in one pass. If a visitor message and a video call
                // both arrived, receiveRequest becomes "0", then "4", and ends as "4".
                if (CommonVariable.visitorMessageArrived) {
                    CommonVariable.visitorMessageArrived = false;
                    CommonVariable.receiveRequest = "0";
                    if (CommonVariable.isMsgNotificationEnabled) {
                        Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, CommonVariable.visitorName);
                    }
                }
                // Voice, video, screen share and transfer events notify without checking either
                // enabled setting.
                if (CommonVariable.voiceCallArrived) {
                    CommonVariable.voiceCallArrived = false;
                    CommonVariable.receiveRequest = "3";
                    Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, CommonVariable.visitorName);
                }
                if (CommonVariable.videoCallArrived) {
                    CommonVariable.videoCallArrived = false;
                    CommonVariable.receiveRequest = "4";
                    Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, CommonVariable.visitorName);
                }
                if (CommonVariable.screenShareArrived) {
                    CommonVariable.screenShareArrived = false;
                    CommonVariable.receiveRequest = "5";
                    Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, CommonVariable.visitorName);
                }
                if (CommonVariable.chatTransferRequestArrived) {
                    CommonVariable.chatTransferRequestArrived = false;
                    CommonVariable.receiveRequest = "2";
                    Utils.buildNotification(getApplicationContext(), CommonVariable.transferredUid, CommonVariable.transferredName);
                }
                if (CommonVariable.monitorChatArrived) {
                    CommonVariable.monitorChatArrived = false;
                    CommonVariable.receiveRequest = "7";
                    if (CommonVariable.isMsgNotificationEnabled)
                        Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, "");
                }
                if (CommonVariable.monitorMsgArrived) {
                    CommonVariable.monitorMsgArrived = false;
                    CommonVariable.receiveRequest = "8";
                    if (CommonVariable.isMsgNotificationEnabled)
                        Utils.buildNotification(getApplicationContext(), CommonVariable.visitorUid, "");
                }

                // Agent messages use a separate builder with the chatting agent's id and name, and
                // they follow the chat setting rather than the message setting.
                if (chatInfo.isAgentMessageArrived()) {
                    chatInfo.setAgentMessageArrived(false);

                    if (CommonVariable.isChatNotificationEnabled)
                        Utils.buildAgentMessageNotification(getApplicationContext(),
                                chatInfo.getChattingAgentId(), chatInfo.getChattingAgentName());
                }
            }
        }
    }
}
