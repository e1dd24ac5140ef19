/*
 * Runs a voice call with the peer whose id arrives in the "VISITOR" intent extra, keeping all call
 * state in the shared WebRTCHandler singleton. When no video call is running, onCreate starts
 * SetupPeerConnection in the background. That task initializes WebRTC, builds a factory with a
 * Java audio device module, creates the local audio track and stream, and then creates the peer
 * connection. The public callbacks (status, start, flow start, ended, screen-sharing invite)
 * update views on the UI thread or close the screen. endCall sends a bye or reject message over
 * the shared web socket, may record a "VoiceCallEnded" chat entry, restores normal audio routing,
 * disposes the peer connection, resets the handler and finishes.
 */
package reve.revechat.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.AudioDeviceModule;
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

public class VoiceCallActivity extends BaseActivity {

    /**
     * Singleton whose public fields (audio manager, local track and stream, peer connection, tone
     * generator) this activity reads and writes directly, so every change here is seen by any
     * other code holding WebRTCHandler.INSTANCE.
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
     * Assigned only in onCreate when no video call is running; otherwise it stays null, which
     * endCall checks before cancelling.
     */
    SetupPeerConnection setupPeerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);

        // The peer id is the key into the visitor and agent lists and the target of bye and reject
        // messages; it is final so the end-call listener uses the same value.
        final String visitor = getIntent().getStringExtra("VISITOR");

        conversationInfo.setCaller(visitor);

        imgEndCall = findViewById(R.id.img_end_call);
        imgSpeaker = findViewById(R.id.img_speaker);
        imgMic = findViewById(R.id.img_mic);

        textCallerName = findViewById(R.id.text_caller_name);
        textCallStatus = findViewById(R.id.text_call_status);
        textCallDuration = findViewById(R.id.text_call_duration);

        // The visitor list is checked first, so an id present in both lists shows the visitor's
        // uname; an id in neither list leaves the layout's text unchanged.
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

        // With a video call already running, no setup task starts, so the mic toggle and endCall
        // act on whatever peer connection and audio track the handler already holds.
        if (!conversationInfo.isVideoCallRunning()) {
            setupPeerConnection = new SetupPeerConnection();
            setupPeerConnection.execute();
        }
    }

    @Override
    protected void onStart() {
        // An originator of -1 is treated as no call: this screen closes and MainActivity is
        // brought up with CLEAR_TOP and NEW_TASK before the rest of onStart runs.
        if (conversationInfo.getCallOriginator() == -1) {
            finish();
            startActivity(new Intent(this, MainActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status text is refreshed from the handler on every resume, except when it reads
        // "Disconnected" (any case); the previous text is then kept.
        if (!conversationInfo.getCallStatus().equalsIgnoreCase("Disconnected")) {
            textCallStatus.setText(conversationInfo.getCallStatus());
        }

        // Play a ringback tone while an outgoing call is waiting to be answered
        if (!conversationInfo.isVideoCallRunning() && conversationInfo.getCallOriginator() == 0) {
            // Volume 80 is on ToneGenerator's 0 to 100 scale. endCall stops and releases this
            // generator on the branch where the call is not running, or when no socket is open.
            // The generator of an earlier resume is released first, so only one tone plays.
            if (conversationInfo.dtmfGenerator != null) {
                conversationInfo.dtmfGenerator.release();
            }
            conversationInfo.dtmfGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
            conversationInfo.dtmfGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }

        // With no open web socket nothing can be signalled, so the call is torn down at once;
        // endCall("") then takes the branch that only releases the tone generator, and any
        // exception is ignored.
        if (CommonVariable.webSocket == null || !CommonVariable.webSocket.isOpen()) {
            try {
                endCall("");
            } catch (Exception e) {

            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only closes the screen; unlike endCall it does not restore audio mode, dispose the peer
     * connection or reset the handler.
     */
    public void onVoiceCallEnded() {
        finish();
    }

    /**
     * runOnUiThread lets this be called from any thread; the view is also made visible in case it
     * is hidden.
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

    /**
     * Shows the duration string the handler holds at this moment; each call refreshes it once, so
     * a ticking display needs repeated calls.
     */
    public void onCallStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCallDuration.setVisibility(View.VISIBLE);
                textCallDuration.setText(conversationInfo.getCallDuration());
            }
        });
    }

    /**
     * A flow-started message for the current conversation is sent only when the originator is 1 or
     * 2; with 0 or -1 nothing is sent.
     */
    public void onFlowStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversationInfo.getCallOriginator() == 1 || conversationInfo.getCallOriginator() == 2) {
                    ConversationMessage conversationMessage = messageFactory
                            .createFlowStartedMessage(conversationInfo
                                    .getConversationId());
                    messageSenderService.send(conversationMessage);
                }
            }
        });
    }

    /**
     * The empty override disables the back key, so this screen is left only through end call,
     * onStart's redirect or a callback that finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Closes the screen without tearing down the call state held in the handler.
     */
    public void onScreenSharingInvite() {
        finish();
    }

    /**
     * Flips the local audio track's enabled flag off the UI thread and swaps the icon on it.
     * Enabled becomes disabled with the mute_on icon, and disabled becomes enabled with mute_off.
     * With no track (setup not finished or failed), nothing changes.
     */
    public void changeMic() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                if (conversationInfo.localAudioTrack != null) {
                    if (conversationInfo.localAudioTrack.enabled()) {
                        conversationInfo.localAudioTrack.setEnabled(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgMic.setImageResource(R.mipmap.mute_on);
                            }
                        });
                    } else {
                        conversationInfo.localAudioTrack.setEnabled(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgMic.setImageResource(R.mipmap.mute_off);
                            }
                        });
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Flips the system speakerphone state read from AudioManager rather than tracking it locally,
     * then shows loudspeaker_on or loudspeaker_off to match the new state; the manager is also
     * stored in the handler for endCall.
     */
    public void changeSpeaker() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                conversationInfo.audioManager = (AudioManager) app
                        .getSystemService(Context.AUDIO_SERVICE);

                if (conversationInfo.audioManager.isSpeakerphoneOn()) {
                    conversationInfo.audioManager.setSpeakerphoneOn(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgSpeaker.setImageResource(R.mipmap.loudspeaker_off);
                        }
                    });
                } else {
                    conversationInfo.audioManager.setSpeakerphoneOn(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgSpeaker.setImageResource(R.mipmap.loudspeaker_on);
                        }
                    });
                }

                return null;
            }
        }.execute();

    }

    /**
     * Runs the whole teardown on a background AsyncTask; the visitor id selects the message target
     * and the chat entity that records the end of a running call.
     */
    public void endCall(final String visitor) {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                try {

                    // With an open socket, a running call gets a bye message plus a history entry,
                    // while a call not yet running stops the ringback tone and gets a reject
                    // message.
                    if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
                        if (conversationInfo.isVideoCallRunning()) {
                            ConversationMessage conversationMessage = messageFactory
                                    .createByeMessage(visitor,
                                            conversationInfo
                                                    .getConversationId());

                            messageSenderService.send(conversationMessage);

                            ChatEntity chatEntity = null;

                            // Agent ids use the agent chat map and every other id uses the regular
                            // one; a missing entity is created and stored first so the ended-call
                            // record is not lost.
                            if (activeUsersInfo.getAgentList().containsKey(visitor)) {
                                chatEntity = chatService
                                        .getAgentChatEntity(visitor);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putAgentChatEntity(visitor,
                                            chatEntity);
                                }
                            } else {
                                chatEntity = chatService.getChatEntity(visitor);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putChatEntity(visitor, chatEntity);
                                }
                            }

                            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                            chatMessageDTO.setStartMessage("VoiceCallEnded");

                            // Visitors get CHAT and agents get AGENTTOAGENT; an id in neither list
                            // leaves the type unset. Because the visitor list is checked first
                            // here but the agent list above, an id in both lists gets a CHAT
                            // message stored in its agent entity.
                            if (activeUsersInfo.getVisitorList().containsKey(
                                    visitor)) {
                                chatMessageDTO
                                        .setMessagetype(ChatMessageType.CHAT);
                            } else if (activeUsersInfo.getAgentList().containsKey(
                                    visitor)) {
                                chatMessageDTO
                                        .setMessagetype(ChatMessageType.AGENTTOAGENT);
                            }

                            // The duration is copied before reset runs below, while the handler
                            // still holds it.
                            chatMessageDTO.setCallDuration(conversationInfo.getCallDuration());

                            chatEntity.getMessages().add(chatMessageDTO);
                            callbackService.onChatStart(System.currentTimeMillis());
                        } else {
                            if (conversationInfo.dtmfGenerator != null) {
                                conversationInfo.dtmfGenerator.stopTone();
                                conversationInfo.dtmfGenerator.release();
                            }
                            ConversationMessage message = messageFactory
                                    .createRejectMessage(
                                            visitor,
                                            conversationInfo
                                                    .getConversationId());

                            messageSenderService.send(message);
                        }
                    } else if (conversationInfo.dtmfGenerator != null) {
                        // Nothing can be sent, but the ringback tone still ends with the call.
                        conversationInfo.dtmfGenerator.release();
                    }

                    // Undoes SetupPeerConnection's MODE_IN_COMMUNICATION and turns the speaker
                    // off, even when setup never ran.
                    conversationInfo.audioManager = (AudioManager) app
                            .getSystemService(Context.AUDIO_SERVICE);
                    conversationInfo.audioManager
                            .setMode(AudioManager.MODE_NORMAL);
                    conversationInfo.audioManager.setSpeakerphoneOn(false);

                    // Kept in its own try so a null peer connection, stream or track (setup
                    // skipped or failed) is only logged and disposal and reset still happen.
                    try {
                        conversationInfo.peerConnection
                                .removeStream(conversationInfo.localMediaStream);
                        conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
                    } catch (Exception ex) {
                        Log.d("TAG", "error: " + ex);
                    }

                    if (conversationInfo.peerConnection != null) {
                        conversationInfo.peerConnection.dispose();
                    }

                    // If any earlier step in the outer try throws, reset is skipped, but the task
                    // still cancels setup and finishes.
                    conversationInfo.reset();
                } catch (Exception ex) {
                    Log.d("TAG", "End Call Error: " + ex);
                }

                // Not created when the activity opened during a running video call
                if (setupPeerConnection != null) {
                    setupPeerConnection.cancel(true);
                }

                // Reached after both success and a caught error, so the screen closes in either
                // case.
                finish();

                return null;
            }
        }.execute();
    }

    /**
     * The steps depend on order. initialize must come before PeerConnectionFactory.builder, the
     * factory before the audio source and track, and the track must be in the local stream before
     * createPeerConnection. An exception is logged and skips the remaining steps, leaving later
     * handler fields as they were.
     */
    private class SetupPeerConnection extends AsyncTask {

        SetupPeerConnection() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                // Process-wide WebRTC setup with empty field trials and the internal tracer on; it
                // must precede building any factory.
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(VoiceCallActivity.this)
                        .setFieldTrials("")
                        .setEnableInternalTracer(true)
                        .createInitializationOptions());

                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

                AudioDeviceModule audioDeviceModule = this.createJavaAudioDevice();

                // The factory is stored in the handler because the audio source, track, stream and
                // createPeerConnection below all read it from there.
                WebRTCHandler.INSTANCE.peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(audioDeviceModule).createPeerConnectionFactory();

                // MODE_IN_COMMUNICATION with the speaker off puts the call on the earpiece;
                // changeSpeaker toggles from this state and endCall returns to MODE_NORMAL.
                conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                conversationInfo.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                conversationInfo.audioManager.setSpeakerphoneOn(false);

                // Empty constraints leave the audio source at WebRTC's defaults.
                MediaConstraints audioConstraints = new MediaConstraints();
                conversationInfo.localAudioSource = conversationInfo.peerConnectionFactory.createAudioSource(audioConstraints);
                // The track starts enabled so the mic is live at call start, which matches
                // changeMic's first tap muting it.
                conversationInfo.localAudioTrack = conversationInfo.peerConnectionFactory.createAudioTrack("audio", conversationInfo.localAudioSource);
                conversationInfo.localAudioTrack.setEnabled(true);
                conversationInfo.localMediaStream = conversationInfo.peerConnectionFactory.createLocalMediaStream("localstream");
                conversationInfo.localMediaStream.addTrack(conversationInfo.localAudioTrack);

                // Called last so the peer connection can use the local stream already stored in
                // the handler; endCall later removes that stream from it.
                conversationInfo.createPeerConnection();
            } catch (Exception ex) {
                Log.d("TAG", "Voice Call Setup Error: " + ex);
            }

            return null;
        }

        /**
         * Requests hardware echo cancelling and noise suppression, logs record and playback errors
         * under "PeerConnectionManager", and ignores recorded samples.
         */
        AudioDeviceModule createJavaAudioDevice() {
            // Set audio record error callbacks.
            JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                @Override
                public void onWebRtcAudioRecordInitError(String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioRecordInitError: " + errorMessage);
                }

                @Override
                public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                }

                @Override
                public void onWebRtcAudioRecordError(String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioRecordError: " + errorMessage);
                }
            };

            JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                @Override
                public void onWebRtcAudioTrackInitError(String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioTrackInitError: " + errorMessage);
                }

                @Override
                public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                }

                @Override
                public void onWebRtcAudioTrackError(String errorMessage) {
                    Log.e("PeerConnectionManager", "onWebRtcAudioTrackError: " + errorMessage);
                }
            };

            return JavaAudioDeviceModule.builder(VoiceCallActivity.this)
                    .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                        @Override
                        public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
                            // no op
                        }
                    })
                    .setUseHardwareAcousticEchoCanceler(true)
                    .setUseHardwareNoiseSuppressor(true)
                    .setAudioRecordErrorCallback(audioRecordErrorCallback)
                    .setAudioTrackErrorCallback(audioTrackErrorCallback)
                    .createAudioDeviceModule();
        }
    }
}
