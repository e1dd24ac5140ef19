/*
 * Receives Firebase Cloud Messaging events. The message field of each data message is logged and
 * passed as a string to the shared push processor. Each new registration token is saved to
 * preferences under firebaseToken, and then sendRegistrationToServer is called with it.
 */
package reve.revechat.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import reve.revechat.application.App;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushHandler.PushResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushHandler.PushResponseProcessorImpl;

public class MessagingService extends FirebaseMessagingService {

    PushResponseProcessor pushResponseProcessor =  PushResponseProcessorImpl.INSTANCE;

    App app = App.getInstance();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the message key of the data payload is used; other keys are ignored, and a missing
        // key gives null.
        String stringMessage = remoteMessage.getData().get("message");
        Log.d("push_message",stringMessage);
        pushResponseProcessor.processResponse(stringMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("TAG", "Refreshed token");
        // Save it to storage
        Utils.saveToPreferences(app, "firebaseToken", s);
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
    }
}
