/*
 * Presents an incoming-call screen driven by the shared WebRTCHandler state. It shows the caller
 * name from the intent, picks the accept icon and label from the call type, and plays the default
 * ringtone. Rejecting stops the ringtone, sends a reject message built by MessageFactory through
 * MessageSenderService, and resets the handler. Accepting stops the ringtone and opens the video,
 * voice or screen-share activity that matches the call type. If no call is pending, the screen
 * redirects to MainActivity or closes itself.
 */
package reve.revechat.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import reve.revechat.R;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

public class CallReceiveActivity extends BaseActivity {


    /**
     * Shared call state. It also holds the ringtone, so either button handler can stop the same
     * ringtone.
     */
    WebRTCHandler conversationInfo=WebRTCHandler.INSTANCE;
    MessageFactory messageFactory=MessageFactory.INSTANCE;
    MessageSenderService messageSenderService= MessageSenderServiceImpl.INSTANCE;

    ImageView imgCallAccept, imgCallEnd;
    TextView textCallerName, textCallType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test","onCreate: ");
        // A call originator of -1 is treated as no call in progress. The user is sent to
        // MainActivity, with the activities above it cleared, instead of seeing this screen.
        if (conversationInfo.getCallOriginator() == -1) {
            finish();
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            Log.d("TAG", "CallReceiveActivity:");
            // These window flags let the incoming call show over the lock screen, wake the display
            // and keep it on while the phone rings.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            setContentView(R.layout.activity_call_receive);

            // Null if the launcher omits the extra; TextView.setText with null then shows an empty
            // label.
            String callerName = getIntent().getStringExtra("CALLER_NAME");
            Log.d("TAG", "callerName:"+callerName);

            initiateUiComponents();
            textCallerName.setText(callerName);

            // Call type comparisons ignore case, so "Video" selects the video icon. Any type other
            // than voice, screen or video keeps the layout's default icon and gets the voice label
            // below.
            if (conversationInfo.getCallType().equalsIgnoreCase("voice") || conversationInfo.getCallType().equalsIgnoreCase("screen")) {
                imgCallAccept.setImageResource(R.mipmap.btn_accept_voice_call_normal);
            } else if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
                imgCallAccept.setImageResource(R.mipmap.btn_accept_video_call_normal);
            }

            if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
                textCallType.setText(R.string.call_receive_incomming_video_call);
            } else if (conversationInfo.getCallType().equalsIgnoreCase("screen")) {
                textCallType.setText(R.string.call_receive_incomming_screen_share);
            } else {
                textCallType.setText(R.string.call_receive_incomming_voice_call);
            }

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // Stored on the shared handler rather than in a local variable so that the reject
            // handler and acceptCall can stop the same ringtone. getRingtone can return null,
            // hence the check.
            conversationInfo.ringtone  = RingtoneManager.getRingtone(this, notification);
            if (conversationInfo.ringtone != null) {
                conversationInfo.ringtone.play();
            }

            imgCallEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //stop the ringtone
                    if (conversationInfo.ringtone != null && conversationInfo.ringtone.isPlaying()) {
                        conversationInfo.ringtone.stop();
                    }
                    // The caller and conversation id are read for the reject message before reset
                    // is called on the handler.
                    ConversationMessage message= messageFactory.createRejectMessage(conversationInfo.getCaller(), conversationInfo.getConversationId());
                    messageSenderService.send(message);
                    conversationInfo.reset();
                    finish();
                }
            });

            imgCallAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptCall();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // An empty caller means there is no call to answer, so the screen closes.
        if (conversationInfo.getCaller().equalsIgnoreCase("")) {
            finish();
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Applies a slide transition whenever the screen leaves the foreground.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onPause();
    }

    /**
     * Back is swallowed, so the call has to be answered or rejected with the buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Each of these three callbacks only closes the screen.
     */
    public void onVideoCallEnded() {
        finish();

    }

    public void onVideoCallBusy() {
        finish();
    }

    public void onVoiceCallEnded() {
        finish();
    }

    private void initiateUiComponents() {
        imgCallAccept = findViewById(R.id.img_call_accept);
        imgCallEnd = findViewById(R.id.img_call_end);
        textCallerName = findViewById(R.id.text_caller_name);
        textCallType = findViewById(R.id.text_call_type);
    }

    public void acceptCall() {
        // The ringtone is stopped on a background thread through AsyncTask, so starting the call
        // activity does not wait for it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (conversationInfo.ringtone  != null && conversationInfo.ringtone .isPlaying()) {
                    conversationInfo.ringtone .stop();
                }

                return null;
            }
        };
        task.execute();

        // Each call type opens its own activity, with the caller passed as the VISITOR extra. An
        // unknown type opens nothing, but the screen still finishes.
        if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
            startActivity(new Intent(this, VideoCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VISITOR", conversationInfo.getCaller()));
        } else if (conversationInfo.getCallType().equalsIgnoreCase("voice")) {
            startActivity(new Intent(this, VoiceCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VISITOR", conversationInfo.getCaller()));
        } else if (conversationInfo.getCallType().equalsIgnoreCase("screen")) {
            startActivity(new Intent(this, ScreenShareActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VISITOR", conversationInfo.getCaller()));
        }

        finish();
    }
}
