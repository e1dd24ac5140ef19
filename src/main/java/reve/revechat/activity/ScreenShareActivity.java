/*
 * Runs the agent side of a screen-share call over WebRTC. State lives in three places: static
 * fields that MediaProjectionService reads and writes, the WebRTCHandler singleton holding the
 * factory, tracks, stream and peer connection, and the SDK's message and chat singletons. Setup
 * runs in an AsyncTask, and capture start comes back through a Messenger bound to the main looper.
 * The SDK calls the public on… callbacks to update the UI. Any heavy work or signalling, such as
 * muting, speaker toggling and hanging up, runs on AsyncTask threads. endCall is the common
 * teardown: it signals when the socket is open, releases capture, audio and the peer connection,
 * resets WebRTCHandler and closes the screen.
 */
package reve.revechat.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.audio.JavaAudioDeviceModule;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;
import reve.revechat.services.MediaProjectionService;

/**
 * Screen for an accepted screen-share call: the agent's screen goes to the visitor (or agent)
 * given by the "VISITOR" extra, with audio both ways. The order is: the factory and the audio
 * track are set up, the screen capture permission is asked, MediaProjectionService starts the
 * capturer (vc) with the stored permission result, and on its "start" message the video track is
 * added and the peer connection answers the offer held in WebRTCHandler.
 */
public class ScreenShareActivity extends BaseActivity {

    /**
     * onActivityResult acts only on this request code.
     */
    private static final int SCREEN_CAPTURE_REQUEST = 1;

    /** The screen capturer; made and started by MediaProjectionService, stopped here. */
    public static VideoCapturer vc;
    /** Set here before MediaProjectionService starts; it gives the capture thread its context. */
    public static EglBase rootEglBase;
    /** The screen capture permission result, read by MediaProjectionService. */
    public static int mMediaProjectionPermissionResultCode;
    /**
     * Stored together with the result code, even when the user refuses. Being static, both outlive
     * this activity for the service to read.
     */
    public static Intent mMediaProjectionPermissionResultData;

    /**
     * Shared singletons: conversationInfo carries the call's WebRTC objects and status between
     * this screen, the service and the SDK.
     */
    WebRTCHandler conversationInfo = WebRTCHandler.INSTANCE;
    MessageFactory messageFactory = MessageFactory.INSTANCE;
    MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    ChatService chatService = ChatServicImpl.INSTANCE;
    CallbackService callbackService = CallbackServiceImpl.INSTANCE;

    ImageView imgEndCall, imgSpeaker, imgMic;
    TextView textCallerName, textCallStatus, textCallDuration;

    /**
     * Kept as a field so endCall can cancel it if it is still running.
     */
    SetupPeerConnection setupPeerConnection;

    /** MediaProjectionService reports here, on the main thread, that capture has begun. */
    final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getBoolean defaults to false, so any message without a true "start" flag is ignored.
            if (msg.getData().getBoolean("start")) {
                onCaptureStarted();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_screen_share);

        final String visitor = getIntent().getStringExtra("VISITOR");
        // The caller is stored first, so a refused permission in onActivityResult can end the call
        // with getCaller().
        conversationInfo.setCaller(visitor);

        imgEndCall = findViewById(R.id.img_end_call);
        imgSpeaker = findViewById(R.id.img_speaker);
        imgMic = findViewById(R.id.img_mic);
        textCallerName = findViewById(R.id.text_caller_name);
        textCallStatus = findViewById(R.id.text_call_status);
        textCallDuration = findViewById(R.id.text_call_duration);

        // The visitor list is checked before the agent list; if the id is in neither, the layout's
        // default name stays.
        if (activeUsersInfo.getVisitorList().containsKey(visitor)) {
            textCallerName.setText(activeUsersInfo.getVisitorList().get(visitor).getUname());
        } else if (activeUsersInfo.getAgentList().containsKey(visitor)) {
            textCallerName.setText(activeUsersInfo.getAgentList().get(visitor).getName());
        }

        imgSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeaker();
            }
        });
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMic();
            }
        });
        imgEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall(visitor);
            }
        });

        // The EglBase must exist before SetupPeerConnection runs, because its encoder and decoder
        // factories take its context.
        rootEglBase = EglBase.create();
        setupPeerConnection = new SetupPeerConnection();
        // Setup runs off the main thread; its onPostExecute then asks for the capture permission.
        setupPeerConnection.execute();
    }

    @Override
    protected void onStart() {
        // No call to show (-1): back to MainActivity, as the other call screens do.
        if (conversationInfo.getCallOriginator() == -1) {
            finish();
            // CLEAR_TOP with NEW_TASK brings MainActivity forward and removes the activities above
            // it.
            startActivity(new Intent(this, MainActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // super.onStart still runs after finish, as the framework requires.
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "Disconnected" status is not shown on resume; any other status is refreshed, since it
        // may have changed while paused. getCallStatus must not return null here.
        if (!conversationInfo.getCallStatus().equalsIgnoreCase("Disconnected")) {
            textCallStatus.setText(conversationInfo.getCallStatus());
        }
        // Without an open socket nothing can be signalled: the call ends locally.
        if (CommonVariable.webSocket == null || !CommonVariable.webSocket.isOpen()) {
            // An empty caller is passed; with the socket closed no message is sent, so only the
            // local teardown runs.
            endCall("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes get only the super handling.
        if (requestCode != SCREEN_CAPTURE_REQUEST) {
            return;
        }
        mMediaProjectionPermissionResultCode = resultCode;
        mMediaProjectionPermissionResultData = data;
        if (resultCode == RESULT_OK) {
            // startForegroundService lets the service run capture in the foreground on newer
            // Android versions. The messenger travels with the intent so the service can report
            // back through it.
            ContextCompat.startForegroundService(this, new Intent(this, MediaProjectionService.class)
                    .putExtra("messenger", messenger)
                    .putExtra("service_flag", 1));
        } else {
            // Capture refused: the call is turned down.
            endCall(conversationInfo.getCaller());
        }
    }

    /**
     * The capturer runs: its video track joins the local stream, and the peer connection sets the
     * visitor's offer and sends the answer (200 ok).
     */
    void onCaptureStarted() {
        // A start message that arrives after finishing began, for example after endCall, is
        // dropped, so no track is added to a released stream.
        if (isFinishing()) {
            return;
        }
        // The track wraps conversationInfo.localVideoSource, which this class never sets; it has
        // to be in place before the start message arrives.
        conversationInfo.localVideoTrack = conversationInfo.peerConnectionFactory.createVideoTrack("video", conversationInfo.localVideoSource);
        conversationInfo.localVideoTrack.setEnabled(true);
        conversationInfo.localMediaStream.addTrack(conversationInfo.localVideoTrack);
        // The peer connection is made only after the video track joined the stream, so the answer
        // covers both audio and video.
        conversationInfo.createPeerConnection();
    }

    /** The call was ended by the other side or by the SDK, which also does the signalling. */
    public void onScreenSharingEnd() {
        // Capture is stopped before finish, so neither the capturer nor the service outlives the
        // screen.
        stopScreenCapture();
        finish();
    }

    /** The visitor's stream carries their audio; nothing of it is shown here. */
    public void onRemoteMediaStreamArrived(MediaStream mediaStream) {
        Log.d("TAG", "remote media arrived: " + mediaStream);
    }

    /**
     * The SDK may call this from another thread; the view update is posted to the UI thread.
     */
    public void onCallStatusChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCallStatus.setVisibility(View.VISIBLE);
                textCallStatus.setText(conversationInfo.getCallStatus());
            }
        });
    }

    public void onCallStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCallDuration.setVisibility(View.VISIBLE);
                // The duration string comes from conversationInfo, and the view is made visible
                // before the first value is shown.
                textCallDuration.setText(conversationInfo.getCallDuration());
            }
        });
    }

    public void onFlowStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flow-started message is sent only for originator 1 or 2; any other value, -1
                // included, sends nothing.
                if (conversationInfo.getCallOriginator() == 1 || conversationInfo.getCallOriginator() == 2) {
                    ConversationMessage conversationMessage = messageFactory
                            .createFlowStartedMessage(conversationInfo.getConversationId());
                    messageSenderService.send(conversationMessage);
                }
            }
        });
    }

    /**
     * super is not called, so Back does nothing; the screen closes only through endCall or
     * onScreenSharingEnd.
     */
    @Override
    public void onBackPressed() {
    }

    public void changeMic() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // With no audio track, as when setup failed, the tap changes nothing.
                if (conversationInfo.localAudioTrack != null) {
                    // mute holds the state before the toggle. If the track was enabled, it is
                    // disabled and the icon becomes mute_on; if it was disabled, it is re-enabled
                    // and the icon becomes mute_off.
                    final boolean mute = conversationInfo.localAudioTrack.enabled();
                    conversationInfo.localAudioTrack.setEnabled(!mute);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgMic.setImageResource(mute ? R.mipmap.mute_on : R.mipmap.mute_off);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    public void changeSpeaker() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                // on is the new speaker state, and the icon follows it: loudspeaker_on when
                // switched on.
                final boolean on = !conversationInfo.audioManager.isSpeakerphoneOn();
                conversationInfo.audioManager.setSpeakerphoneOn(on);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgSpeaker.setImageResource(on ? R.mipmap.loudspeaker_on : R.mipmap.loudspeaker_off);
                    }
                });
                return null;
            }
        }.execute();
    }

    /** Stops the capturer and MediaProjectionService. */
    void stopScreenCapture() {
        try {
            // vc is null when capture never started or was already stopped. It is set to null
            // afterwards, so a second call skips straight to stopService.
            if (vc != null) {
                vc.stopCapture();
                vc.dispose();
                vc = null;
            }
        } catch (Exception e) {
            Log.d("TAG", "stop capture error: " + e);
        }
        // The service stop is requested in every case, even when the capturer was never made.
        stopService(new Intent(this, MediaProjectionService.class));
    }

    /**
     * Hangs up: bye for a running call (with a call-ended line in the chat), otherwise a reject;
     * then capture, audio and the peer connection are released and the screen closes.
     */
    public void endCall(final String visitor) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // Signalling needs an open socket; without one, the code goes straight to the
                    // local teardown.
                    if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
                        // A running call is ended with bye and a call-ended chat line; one not yet
                        // running is declined with reject.
                        if (conversationInfo.isVideoCallRunning()) {
                            messageSenderService.send(messageFactory.createByeMessage(visitor, conversationInfo.getConversationId()));

                            ChatEntity chatEntity;
                            // The chat line goes to the agent chat map when the peer is an agent,
                            // and to the visitor map otherwise. A missing entity is created and
                            // stored first, so the line is never dropped.
                            if (activeUsersInfo.getAgentList().containsKey(visitor)) {
                                chatEntity = chatService.getAgentChatEntity(visitor);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putAgentChatEntity(visitor, chatEntity);
                                }
                            } else {
                                chatEntity = chatService.getChatEntity(visitor);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putChatEntity(visitor, chatEntity);
                                }
                            }
                            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                            chatMessageDTO.setStartMessage("CallEnded");
                            // The message type follows the same agent check: AGENTTOAGENT for
                            // agents, CHAT for visitors.
                            chatMessageDTO.setMessagetype(activeUsersInfo.getAgentList().containsKey(visitor)
                                    ? ChatMessageType.AGENTTOAGENT : ChatMessageType.CHAT);
                            chatMessageDTO.setCallDuration(conversationInfo.getCallDuration());
                            chatEntity.getMessages().add(chatMessageDTO);
                            // callbackService is notified with the current time in milliseconds
                            // after the line is added.
                            callbackService.onChatStart(System.currentTimeMillis());
                        } else {
                            messageSenderService.send(messageFactory.createRejectMessage(visitor, conversationInfo.getConversationId()));
                        }
                    }

                    stopScreenCapture();

                    // This undoes setup's communication mode: normal mode, speaker off.
                    conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
                    conversationInfo.audioManager.setSpeakerphoneOn(false);

                    // These removals have their own try, so a missing stream, track or peer
                    // connection does not skip the dispose and reset below.
                    try {
                        conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);
                        conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
                        conversationInfo.localMediaStream.removeTrack(conversationInfo.localVideoTrack);
                        conversationInfo.localVideoSource.dispose();
                    } catch (Exception ex) {
                        Log.d("TAG", "error: " + ex);
                    }

                    // The peer connection exists only if capture started, hence the null check.
                    if (conversationInfo.peerConnection != null) {
                        conversationInfo.peerConnection.dispose();
                    }
                    // The shared call state is cleared, so the next call starts from fresh
                    // WebRTCHandler values.
                    conversationInfo.reset();
                } catch (Exception ex) {
                    Log.d("TAG", "End Screen Share Error: " + ex);
                }
                // This sits outside the try, so the setup task is cancelled and the screen closes
                // even when teardown threw.
                setupPeerConnection.cancel(true);
                finish();
                return null;
            }
        }.execute();
    }

    /**
     * Makes the factory (stored on WebRTCHandler, where MediaProjectionService takes it) and the
     * local audio stream off the main thread, then asks for the screen capture permission.
     */
    private class SetupPeerConnection extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The library must be initialized once before a factory can be built.
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(ScreenShareActivity.this)
                        .setFieldTrials("")
                        .setEnableInternalTracer(true)
                        .createInitializationOptions());

                // The factory is stored on the singleton, so MediaProjectionService and
                // onCaptureStarted use the same one.
                WebRTCHandler.INSTANCE.peerConnectionFactory = PeerConnectionFactory.builder()
                        .setOptions(new PeerConnectionFactory.Options())
                        .setAudioDeviceModule(JavaAudioDeviceModule.builder(ScreenShareActivity.this)
                                .setUseHardwareAcousticEchoCanceler(true)
                                .setUseHardwareNoiseSuppressor(true)
                                .createAudioDeviceModule())
                        .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, false))
                        .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                        .createPeerConnectionFactory();

                conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                // Communication mode suits two-way voice; the speaker starts off, and
                // changeSpeaker toggles it.
                conversationInfo.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                conversationInfo.audioManager.setSpeakerphoneOn(false);

                conversationInfo.localAudioSource = conversationInfo.peerConnectionFactory.createAudioSource(new MediaConstraints());
                conversationInfo.localAudioTrack = conversationInfo.peerConnectionFactory.createAudioTrack("audio", conversationInfo.localAudioSource);
                conversationInfo.localAudioTrack.setEnabled(true);
                conversationInfo.localMediaStream = conversationInfo.peerConnectionFactory.createLocalMediaStream("localstream");
                // The stream starts with audio only; onCaptureStarted adds the video track.
                conversationInfo.localMediaStream.addTrack(conversationInfo.localAudioTrack);
            } catch (Exception ex) {
                // A setup failure is only logged; onPostExecute still asks for the capture
                // permission.
                Log.d("TAG", "Screen Share Setup Error: " + ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // If the screen is already closing, as after an early endCall, no permission is
            // requested.
            if (isFinishing()) {
                return;
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The system consent dialog answers through onActivityResult with
            // SCREEN_CAPTURE_REQUEST.
            startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
        }
    }
}
