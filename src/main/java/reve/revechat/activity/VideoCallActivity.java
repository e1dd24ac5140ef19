/*
 * Runs the video call screen. It looks up the caller's display name, then builds the WebRTC
 * factory and the local audio and camera tracks on a background task, and finally has the shared
 * WebRTCHandler singleton create the peer connection. That singleton holds the call state: peer
 * connection, tracks, audio manager, ringtone generator, status and originator. The public
 * callbacks (onRemoteMediaStreamArrived, onCallStatusChanged, onCallStart, onVideoCallEnded and
 * the others) let other code update this screen. Local video first fills the main view; once
 * remote media arrives, the local track moves to the small overlay view and the remote track takes
 * the main view. Ending the call sends a bye or reject message over the shared web socket, records
 * the call in chat history, tears the media down and resets the singleton before the screen
 * closes.
 */
package reve.revechat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraDevice;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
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
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

public class VideoCallActivity extends BaseActivity {

    /**
     * Process-wide call state shared with the rest of the program; this screen both reads and
     * writes its media objects, so a reset there affects every screen.
     */
    WebRTCHandler conversationInfo = WebRTCHandler.INSTANCE;
    ImageView imgEndCall, imgSpeaker, imgMic, imgswitch;
    TextView textCallerName, textCallStatus, textCallDuration;
    SurfaceViewRenderer videoView;
    SurfaceViewRenderer pipView;
    private EglBase rootEglBase;
    VideoSink localRendered;
    VideoSink renderer;
    VideoSink otherPeerRenderer;
    SetupPeerConnection setupPeerConnection;
    /**
     * Static, so it outlives this screen: true once local video has been moved to the overlay and
     * remote video routed to the main view. It stops onStart from swapping the views a second
     * time, and endCall clears it.
     */
    public static boolean isVideoScreenSeen;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    MessageFactory messageFactory = MessageFactory.INSTANCE;
    MessageSenderService messageSenderService=MessageSenderServiceImpl.INSTANCE;
    CallbackService callbackService= CallbackServiceImpl.INSTANCE;
    ChatService chatService=ChatServicImpl.INSTANCE;

    /**
     * Capture request of 1280 by 720 at 15 frames per second, passed to startCapture in the setup
     * task.
     */
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int VIDEO_PREFERRED_FPS = 15;
    private CameraVideoCapturer videoCapturer;
    private CameraDevice mCameraDevice;

    BroadcastReceiver broadcastReceiver;

    /**
     * Guard for camera switching: false while a switch task runs, so taps on the switch button
     * meanwhile are ignored.
     */
    private boolean switched=true;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These flags let the call screen show over the lock screen, wake the display and keep it
        // on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_video_call);

        Intent intent = getIntent();
        // The caller id comes from the "VISITOR" extra and is stored in the singleton. Below, the
        // name is taken from the visitor list first, then from the agent list; if the id is in
        // neither, the name view keeps its layout text.
        final String callerId = intent.getStringExtra("VISITOR");

        conversationInfo.setCaller(callerId);


        imgEndCall = findViewById(R.id.img_end_call);
        textCallerName = findViewById(R.id.text_caller_name);
        imgSpeaker = findViewById(R.id.img_speaker);
        imgMic = findViewById(R.id.img_mic);
        imgswitch = findViewById(R.id.img_switch);
        textCallStatus = findViewById(R.id.text_call_status);
        textCallDuration = findViewById(R.id.text_call_duration);


         //set callerName to textview

        if(activeUsersInfo.getVisitorList().containsKey(callerId)){
            VisitorResponse visitorResponse=activeUsersInfo.getVisitorList().get(callerId);
            textCallerName.setText(visitorResponse.getUname());
        }else if(activeUsersInfo.getAgentList().containsKey(callerId)){
            RosterItemResponse rosterItemResponse=activeUsersInfo.getAgentList().get(callerId);
            textCallerName.setText(rosterItemResponse.getName());
        }





        imgSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSpeaker();
            }
        });


        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMic();
            }
        });

        imgEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall(callerId);
            }
        });
        // A tap only starts a switch when no earlier switch is still running.
        imgswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(switched){
                    switchCam();
                }
            }
        });

        videoView = findViewById(R.id.glview_call);
        pipView = findViewById(R.id.pipView_call);


        // One EGL context is shared by both renderers and by the encoder, decoder and capture
        // texture made in the setup task. That is why it must exist before the task starts and is
        // released only in onDestroy.
        rootEglBase = EglBase.create();
        videoView.init(rootEglBase.getEglBaseContext(), null);
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        videoView.setEnableHardwareScaler(true);


        pipView.init(rootEglBase.getEglBaseContext(), null);
        pipView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // The overlay view is drawn above the main surface, so the small picture stays visible
        // over the full-screen one.
        pipView.setZOrderMediaOverlay(true);
        pipView.setEnableHardwareScaler(true);


        // The setup runs off the main thread because factory initialisation and opening the camera
        // block. Its result is kept so onSwitchCam and endCall can cancel it.
        setupPeerConnection = new SetupPeerConnection();
        setupPeerConnection.execute();


    }

    @Override
    protected void onStart() {
        // The receiver of an earlier start stays registered while the screen is stopped, so a
        // restart replaces it and each broadcast runs one setup.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // A "finish_activity" broadcast calls onSwitchCam, which cancels the current setup task
        // and runs a fresh one that rebuilds the factory, tracks, camera and peer connection.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")) {
                    onSwitchCam();
                }
            }

        };
        registerReceiver(broadcastReceiver, new IntentFilter("finish_activity"));

        // An originator of -1 means there is no call for this screen, so it closes and brings
        // MainActivity to the front, clearing the activities above it.
        if (conversationInfo.getCallOriginator() == -1) {
            finish();
            startActivity(new Intent(VideoCallActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

       
        // When returning to a call whose peer connection already exists but whose views were never
        // swapped, this does the same swap as onRemoteMediaStreamArrived. For remote video it uses
        // the stream kept in the singleton.
        if (conversationInfo.peerConnection != null && !isVideoScreenSeen) {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    conversationInfo.localVideoTrack.removeSink(localRendered);
                    localRendered = null;
                    try {

                        // This fails (and is only logged) when the remote stream is not there yet
                        // or has no video track. Even then the flag below is set, so onStart does
                        // not try again.
                        conversationInfo.remoteMediaStream.videoTracks.get(0).addSink(otherPeerRenderer);
                        conversationInfo.localVideoTrack.addSink(renderer);

                    } catch (Exception e) {
                        Log.d("TAG", "error: " + e);
                    }
                    isVideoScreenSeen = true;
                }
            });

        }

        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status text is shown for any state except "Disconnected", compared without regard to
        // case.
        if (!conversationInfo.getCallStatus().equalsIgnoreCase("Disconnected")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textCallStatus.setText(conversationInfo.getCallStatus());
                }
            });
        }

        // Without an open web socket no signalling is possible, so the receiver is dropped and the
        // call is ended with an empty caller id. An exception here, for example from unregistering
        // a receiver that is not registered, is swallowed.
        if (CommonVariable.webSocket == null || !CommonVariable.webSocket.isOpen()) {
            try {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
                endCall("");
            } catch (Exception e) {

            }

        }

        // Originator 0 with no running call means an outgoing call not yet answered, so a ringtone
        // plays at volume 80 of 100 on the voice-call stream; not when the call was just ended
        // above for want of a socket. The generator of an earlier resume is released first, so
        // only one tone plays.
        if (!conversationInfo.isVideoCallRunning() && conversationInfo.getCallOriginator() == 0
                && CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
            if (conversationInfo.dtmfGenerator != null) {
                conversationInfo.dtmfGenerator.release();
            }
            conversationInfo.dtmfGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            conversationInfo.dtmfGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }

    }

    /**
     * No teardown happens when the screen stops or pauses; media keeps running until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * However the call ended (endCall, the other side's bye or cancel) or the screen went, its
     * camera, renderers, EGL context and receiver are let go here.
     */
    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // The capturer is stopped before it is disposed so the camera is closed. stopCapture can
        // be interrupted; that is only logged, and disposal still runs.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.d("TAG", "error: " + e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        // The renderers are released before the EGL context they were initialised with.
        videoView.release();
        pipView.release();
        rootEglBase.release();
        super.onDestroy();
    }

    /**
     * Builds the whole local media side in one pass. Any exception at any step is logged by the
     * outer catch and skips every remaining step, including creating the peer connection.
     */
    private class SetupPeerConnection extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                // PeerConnectionFactory.initialize is called on every run, including rebuilds
                // started by onSwitchCam. The field trial string enables the Intel VP8 encoder
                // trial.
                PeerConnectionFactory.InitializationOptions initializationOptions =
                        PeerConnectionFactory.InitializationOptions.builder(VideoCallActivity.this)
                                .setFieldTrials("WebRTC-IntelVP8/Enabled/")
                                .setEnableInternalTracer(true)
                                .createInitializationOptions();
                PeerConnectionFactory.initialize(initializationOptions);

                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

                AudioDeviceModule adm = createJavaAudioDevice();

                final VideoEncoderFactory encoderFactory;
                final VideoDecoderFactory decoderFactory;

                // The encoder factory gets the shared EGL context with the Intel VP8 flag on and
                // H.264 high profile off. The decoder factory uses the same context for hardware
                // decoding into textures.
                encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, false);
                decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());


                WebRTCHandler.INSTANCE.peerConnectionFactory = PeerConnectionFactory.builder()
                        .setOptions(options)
                        .setAudioDeviceModule(adm)
                        .setVideoEncoderFactory(encoderFactory)
                        .setVideoDecoderFactory(decoderFactory)
                        .createPeerConnectionFactory();

                // Communication mode with the speakerphone off routes call audio to the earpiece
                // at the start; changeSpeaker flips this later.
                conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                conversationInfo.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                conversationInfo.audioManager.setSpeakerphoneOn(false);

                conversationInfo.localAudioSource = conversationInfo.peerConnectionFactory.createAudioSource(new MediaConstraints());
                conversationInfo.localAudioTrack = conversationInfo.peerConnectionFactory.createAudioTrack("audio", conversationInfo.localAudioSource);
                conversationInfo.localAudioTrack.setEnabled(true);


                Log.d("TAG", "capturing local video");
                // A rebuild (onSwitchCam) first stops and lets go of the earlier setup's camera, so
                // the new capturer can open it.
                if (videoCapturer != null) {
                    videoCapturer.stopCapture();
                    videoCapturer.dispose();
                }
                // Always asks for the front camera first; createCameraCapturer falls back to
                // another camera when no front one can be opened.
                videoCapturer = createVideoCapturer("front");

                // Frames are captured on a "CaptureThread" into textures of the shared EGL context
                // and fed to the video source through its capturer observer.
                SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                conversationInfo.localVideoSource = conversationInfo.peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(surfaceTextureHelper, VideoCallActivity.this, conversationInfo.localVideoSource.getCapturerObserver());
                videoCapturer.startCapture(HD_VIDEO_WIDTH, HD_VIDEO_HEIGHT, VIDEO_PREFERRED_FPS);


                // The track ids "audio" and "video" and the stream id "localstream" are fixed; a
                // rebuild replaces the singleton's references with new objects carrying the same
                // ids.
                conversationInfo.localVideoTrack = conversationInfo.peerConnectionFactory.createVideoTrack("video", conversationInfo.localVideoSource);
                conversationInfo.localVideoTrack.setEnabled(true);

                conversationInfo.localMediaStream = conversationInfo.peerConnectionFactory.createLocalMediaStream("localstream");
                conversationInfo.localMediaStream.addTrack(conversationInfo.localAudioTrack);
                conversationInfo.localMediaStream.addTrack(conversationInfo.localVideoTrack);

                try {
                    // At first local video fills the main view. The remote sink is the same main
                    // view, and the overlay is kept for the local track once remote media arrives.
                    localRendered = videoView;
                    otherPeerRenderer = videoView;
                    renderer = pipView;
                    conversationInfo.localVideoTrack.addSink(localRendered);
                    Log.d("TAG", "setting local renderer");
                } catch (Exception e) {
                    Log.d("TAG", "local render error: " + e);
                }

                // Only called after the local stream is complete, so the singleton can attach it
                // to the new connection.
                conversationInfo.createPeerConnection();

            } catch (Exception e) {
                Log.d("TAG", "End Call Error: " + e);
            }

            return null;
        }
    }

    /**
     * Runs on a new single-thread executor. It removes the local track from the main view,
     * attaches the first remote video track if the stream has one, and adds local video to the
     * overlay. Failures inside are logged and leave the views as they were at that step.
     */
    public void onRemoteMediaStreamArrived(MediaStream mediaStream) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("TAG", "remote media arrived");
                        // Set first so a later onStart does not repeat the swap, even if the rest
                        // of this task fails.
                        isVideoScreenSeen = true;



                        conversationInfo.localVideoTrack.removeSink(localRendered);
                        localRendered = null;



                        if (mediaStream.videoTracks.size() > 0)
                            mediaStream.videoTracks.get(0).addSink(otherPeerRenderer);
                        conversationInfo.localVideoTrack.addSink(renderer);

                    } catch (Exception e) {
                        Log.e("big issue", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.d("TAG", "Remote Media Arrival Error: " + e);
        }
    }

    /**
     * Closing the screen leads to onDestroy, which releases the camera, renderers, EGL context and
     * receiver. The peer connection is not disposed here.
     */
    public void onVideoCallEnded() {
        finish();
    }

    /**
     * Callers may be on any thread, so the status view is updated on the UI thread and made
     * visible in case the layout hides it.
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
     * Shows the duration string the singleton holds at the moment of the call; the view changes
     * only when this is called again.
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
     * Sends the flow-started message for the current conversation only when the originator is 1 or
     * 2. For 0, the unanswered outgoing case onResume rings for, and for -1 nothing is sent.
     */
    public void onFlowStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversationInfo.getCallOriginator() == 1 ||
                        conversationInfo.getCallOriginator() == 2) {
                    ConversationMessage flowStartedMessage = messageFactory.createFlowStartedMessage(
                            conversationInfo.getConversationId()
                    );
                    messageSenderService.send(flowStartedMessage);
                }
            }
        });
    }


    /**
     * A screen-sharing invite closes the video screen the same way a remote hang-up does.
     */
    public void onScreenSharingInvite() {
        finish();
    }

    /**
     * Builds the audio device module with hardware echo cancelling and noise suppression. The
     * error callbacks only log, so audio failures do not end the call. The samples callback is
     * left empty.
     */
    AudioDeviceModule createJavaAudioDevice() {


        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e("PeerConnectionManager", "onWebRtcAudioRecordInitError: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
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
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e("PeerConnectionManager", "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.e("PeerConnectionManager", "onWebRtcAudioTrackError: " + errorMessage);
            }
        };

        return JavaAudioDeviceModule.builder(this)
                .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                    @Override
                    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
                        /** this callback may be used to pass audio samples to other processing logic like waveform visualizers **/
                    }
                })
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();

    }

    /**
     * Empty, so the back key does not leave the call; the end-call button is the way out.
     */
    @Override
    public void onBackPressed() {
        // nothing to do here
    }


    /**
     * Uses the Camera2 API when the device supports it, otherwise Camera1. captureToTexture
     * mirrors useCamera2, so the Camera2 branch passes its check and Camera1 runs with texture
     * capture off. The result is null when no camera yields a capturer.
     */
    private CameraVideoCapturer createVideoCapturer(String cameraFacing) {
        final CameraVideoCapturer videoCapturer;
        if (useCamera2()) {
            if (!captureToTexture()) {

                return null;
            }

            Logging.d("TAG", "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this), cameraFacing);
        } else {
            Logging.d("TAG", "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()), cameraFacing);
        }
        if (videoCapturer == null) {

            return null;
        }
        return videoCapturer;
    }


    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(this);
    }

    private boolean captureToTexture() {
        return useCamera2();
    }

    /**
     * For "front", the first front camera that yields a capturer wins, then any non-front camera.
     * Every other value looks only at back cameras, with no fallback. The facing is recorded only
     * on a front or back match, so the non-front fallback leaves it unchanged.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator, String cameraFacing) {
        final String[] deviceNames = enumerator.getDeviceNames();

        if (cameraFacing.equals("front")) {
            Logging.d("TAG", "Looking for front facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Logging.d("TAG", "Creating front facing camera capturer." + deviceName);
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        currentCameraorientation = "front";
                        return videoCapturer;
                    }
                }
            }

            Logging.d("TAG", "Looking for other cameras.");
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    Logging.d("TAG", "Creating other camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }
        else {
            Logging.d("TAG", "Looking for back facing cameras.");

            for (String deviceName : deviceNames) {
                if (enumerator.isBackFacing(deviceName)) {
                    Logging.d("TAG", "Creating back facing camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        currentCameraorientation = "back";
                        return videoCapturer;
                    }
                }
            }

        }

        // Reached when no camera of the wanted facing gave a capturer, or the device lists none.
        return null;
    }

    /**
     * cancel(true) only interrupts the running task; the new task then stops and disposes of the
     * previous capturer before opening the camera again.
     */
    public void onSwitchCam() {
        setupPeerConnection.cancel(true);
        setupPeerConnection = new SetupPeerConnection();
        setupPeerConnection.execute();
    }

    /**
     * Holds "front" or "back" for the camera last chosen by createCameraCapturer; null until one
     * is found.
     */
    private String currentCameraorientation;

    /**
     * Switches between the device's cameras in the background. onPostExecute runs on the UI
     * thread, so the guard is set back to true there and the button accepts taps again.
     */
    public void switchCam() {
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                // Cleared at the start of the task so a second tap before it finishes does
                // nothing; if the task never runs, switching stays disabled.
                switched=false;
                // Null when setup has not made a capturer (yet); there is no camera to switch.
                if (videoCapturer != null) {
                    videoCapturer.switchCamera(null);
                }
                Log.d("Switch check",""+switched);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                switched=true;
            }
        }.execute();
    }

    /**
     * Runs in the background. It first signals the other side, then frees local media, disposes of
     * the peer connection, clears the static view flag and resets the singleton. Any exception
     * skips the remaining cleanup, but setup is still cancelled and the screen still closes.
     */
    public void endCall(final String callerId) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {

                    if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {

                        // With a running call the other side is sent a bye and the call is logged
                        // in chat. Otherwise the call was still ringing: the ringtone is stopped
                        // and freed, and a reject is sent instead.
                        if (conversationInfo.isVideoCallRunning()) {
                            ConversationMessage byeMessage = messageFactory.createByeMessage(
                                    callerId, conversationInfo.getConversationId()
                            );
                            messageSenderService.send(byeMessage);

                            // An agent id uses the agent chat map, anything else the visitor map.
                            // A missing entry is created and stored first, so the message below
                            // always has a list to join.
                            ChatEntity chatEntity;

                            if (activeUsersInfo.getAgentList().containsKey(callerId)) {
                                chatEntity = chatService.getAgentChatEntity(callerId);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putAgentChatEntity(callerId, chatEntity);
                                }
                            } else {
                                chatEntity = chatService.getChatEntity(callerId);
                                if (chatEntity == null) {
                                    chatEntity = new ChatEntity();
                                    chatService.putChatEntity(callerId, chatEntity);
                                }
                            }

                            final ChatMessageDTO messageObject = new ChatMessageDTO();
                            messageObject.setStartMessage("VideoCallEnded");
                            // The type is CHAT for a visitor and AGENTTOAGENT for an agent; for an
                            // id in neither list it is left unset.
                            if (activeUsersInfo.getVisitorList().containsKey(callerId))
                                messageObject.setMessagetype(ChatMessageType.CHAT);
                            else if (activeUsersInfo.getAgentList().containsKey(callerId))
                                messageObject.setMessagetype(ChatMessageType.AGENTTOAGENT);
                            messageObject.setCallDuration(conversationInfo.getCallDuration());
                            chatEntity.getMessages().add(messageObject);
                            // Passes the current time in milliseconds once the end-of-call message
                            // has been added to the chat entity.
                            callbackService.onChatStart(System.currentTimeMillis());
                        } else {
                            if (conversationInfo.dtmfGenerator != null) {
                                conversationInfo.dtmfGenerator.stopTone();
                                conversationInfo.dtmfGenerator.release();
                            }

                            ConversationMessage rejectMessage = messageFactory.createRejectMessage(
                                    callerId, conversationInfo.getConversationId()
                            );
                            messageSenderService.send(rejectMessage);

                        }

                    } else if (conversationInfo.dtmfGenerator != null) {
                        // Nothing can be sent, but the ringtone still ends with the call.
                        conversationInfo.dtmfGenerator.release();
                    }

                    // Audio goes back to normal mode with the speaker off, undoing the
                    // communication mode set up by the setup task.
                    conversationInfo.localVideoSource.dispose();
                    conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
                    conversationInfo.audioManager.setSpeakerphoneOn(false);

                    // Stream removal has its own try so a failure here, such as a missing
                    // connection or stream, does not stop the peer connection from being disposed
                    // below.
                    try {
                        conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);
                        conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
                        conversationInfo.localMediaStream.removeTrack(conversationInfo.localVideoTrack);
                    } catch (Exception e) {
                        Log.d("TAG", "error: " + e);
                    }


                    if (conversationInfo.peerConnection != null)
                        conversationInfo.peerConnection.dispose();
                    // Cleared so the next call's onStart can swap the views again; the singleton
                    // reset then clears the shared call state.
                    isVideoScreenSeen = false;
                    conversationInfo.reset();

                } catch (Exception e) {
                    Log.d("TAG", "End Video Call Error: " + e);
                }
                // Cancels any setup still running so it does not create new media after the
                // teardown above.
                setupPeerConnection.cancel(true);
                finish();
                return null;
            }
        }.execute();

    }

    /**
     * Toggles the local microphone track in the background and shows mute_on while it is disabled,
     * mute_off while it is enabled. If no audio track has been made yet, nothing changes.
     */
    public void changeMic() {
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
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
     * Reads the system audio manager again and flips the speakerphone. The icon is updated on the
     * UI thread to loudspeaker_on or loudspeaker_off to match the new state.
     */
    public void changeSpeaker() {
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                conversationInfo.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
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

}
