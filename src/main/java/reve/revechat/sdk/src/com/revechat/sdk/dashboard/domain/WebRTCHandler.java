/*
 * Holds the state of one WebRTC audio, video or screen call in a single shared enum instance, and
 * drives the offer and answer exchange for it. createPeerConnection builds the connection from the
 * stored caller, call type, originator and remote offer. The shared SDP observer then edits the
 * generated local description and sends it to the peer as an invite or an answer. The connection
 * observer sends local ICE candidates, or queues them while no conversation id is known, and on
 * the first connected state records a start message in the chat history and notifies the callback
 * service. reset returns the call fields to their idle values between calls.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.CandidateDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

/**
 * The single constant makes every caller share one set of call fields, so only one call can be
 * tracked at a time.
 */
public enum WebRTCHandler {
    INSTANCE;
    private static String TAG = "WebRTCHandler";

    /**
     * Service singletons used to report call events and to look up or create chat history entries.
     */
    CallbackService callbackService = CallbackServiceImpl.INSTANCE;
    ChatService chatService = ChatServicImpl.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    /**
     * Call-level fields; reset restores caller, conversationId, callType, sdp, callDuration,
     * callOriginator and callStatus to the values given here.
     */
    private boolean isPushReceived = false;
    private boolean isVideoCallRunning = false;
    private String caller = "";
    private String conversationId = "";
    private String callType = "";
    private String sdp = "";
    /**
     * The edited local description, kept here after each create so the answer message can send it.
     */
    private String agentSdp = "";
    /**
     * Takes "Disconnected" when idle, "Connected" on the first connected ICE state, and the empty
     * string once a remote stream arrives.
     */
    private String callStatus = "Disconnected";
    /**
     * -1 means no call; 0 makes this side create the offer; 1 and 2 answer and send the answer
     * message; other non-negative values set the answer locally but send nothing.
     */
    private int callOriginator = -1;
    private String callDuration = "00:00:00";
    private String callerName = "";

    /**
     * Tone and ring players owned by other code; the tone generator is stopped and released on
     * connect, and the other two are stopped by reset.
     */
    public ToneGenerator dtmfGenerator;
    public Ringtone ringtone;
    public MediaPlayer mediaPlayer;

    public boolean isMediaPermissionGranted() {
        return isMediaPermissionGranted;
    }

    public void setMediaPermissionGranted(boolean mediaPermissionGranted) {
        isMediaPermissionGranted = mediaPermissionGranted;
    }

    /**
     * Permission flags are only stored and read here; nothing in this class acts on them.
     */
    private boolean isMediaPermissionGranted = false;

    public boolean isCameraPermissionGranted() {
        return isCameraPermissionGranted;
    }

    public void setCameraPermissionGranted(boolean cameraPermissionGranted) {
        isCameraPermissionGranted = cameraPermissionGranted;
    }

    private boolean isCameraPermissionGranted = false;
    /**
     * Makes the connected handling in onIceConnectionChange run once per call, until reset clears
     * it.
     */
    private boolean isConnectedOnce = false;

    public boolean isVideoCallRunning() {
        return isVideoCallRunning;
    }

    public void setVideoCallRunning(boolean videoCallRunning) {
        isVideoCallRunning = videoCallRunning;
    }

    /**
     * peerConnectionFactory and localMediaStream must be set before createPeerConnection, which
     * calls the first and adds the second.
     */
    public PeerConnection peerConnection;
    public PeerConnectionFactory peerConnectionFactory;
    public AudioManager audioManager;
    public AudioTrack localAudioTrack = null;
    public AudioSource localAudioSource;
    public VideoTrack localVideoTrack = null;
    public VideoSource localVideoSource;

    /**
     * Holds candidate messages made while conversationId is empty; this class only adds to it, and
     * callers can read or replace it.
     */
    private ArrayList<ConversationMessage> candidateList = new ArrayList<>();

    /**
     * For an answering side this must hold the remote offer before createPeerConnection, which
     * wraps it as an OFFER description.
     */
    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public ArrayList<ConversationMessage> getCandidateList() {
        return candidateList;
    }

    public void setCandidateList(ArrayList<ConversationMessage> candidateList) {
        this.candidateList = candidateList;
    }

    public MediaStream localMediaStream = null;
    public MediaStream remoteMediaStream = null;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getCallType() {
        return callType;
    }

    public int getCallOriginator() {
        return callOriginator;
    }

    public void setCallOriginator(int callOriginator) {
        this.callOriginator = callOriginator;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public boolean isPushReceived() {
        return isPushReceived;
    }

    public void setPushReceived(boolean pushReceived) {
        isPushReceived = pushReceived;
    }

    /**
     * One observer serves every create and set call, so onCreateSuccess runs after createOffer or
     * createAnswer, while the set calls land in the empty onSetSuccess and onSetFailure.
     */
    public SdpObserver sdpObserver = new SdpObserver() {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {

            Log.e("TAG", "in onCreateSuccess sdpObserver");

            // Strip rtx and maxptime lines from the generated SDP
            String agentsd = sessionDescription.description.replace("a=rtpmap:96 rtx/90000\r\n" +
                    "a=fmtp:96 apt=100\r\n","");
            agentsd = agentsd.replace("a=rtpmap:97 rtx/90000\r\n" +
                    "a=fmtp:97 apt=96\r\n","");
            agentsd = agentsd.replace("a=maxptime:60\r\n","");
            // The manufacturer is logged so the branch taken below can be checked.
            Log.e("TAG", Build.MANUFACTURER);
                // On asus devices also strip the VP8/H264, red and ulpfec entries
                if (Build.MANUFACTURER.equalsIgnoreCase("asus")) {
                    agentsd = agentsd.replace(
                            "a=rtpmap:100 VP8/90000\r\n" +
                                    "a=rtcp-fb:100 ccm fir\r\n" +
                                    "a=rtcp-fb:100 nack\r\n" +
                                    "a=rtcp-fb:100 nack pli\r\n" +
                                    "a=rtcp-fb:100 goog-remb\r\n" +
                                    "a=rtcp-fb:100 transport-cc\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:96 VP8/90000\r\n" +
                                    "a=rtcp-fb:96 ccm fir\r\n" +
                                    "a=rtcp-fb:96 nack\r\n" +
                                    "a=rtcp-fb:96 nack pli\r\n" +
                                    "a=rtcp-fb:96 goog-remb\r\n" +
                                    "a=rtcp-fb:96 transport-cc\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:100 H264/90000\r\n" +
                                    "a=rtcp-fb:100 ccm fir\r\n" +
                                    "a=rtcp-fb:100 nack\r\n" +
                                    "a=rtcp-fb:100 nack pli\r\n" +
                                    "a=rtcp-fb:100 goog-remb\r\n" +
                                    "a=rtcp-fb:100 transport-cc\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:121 H264/90000\r\n" +
                                    "a=rtcp-fb:121 ccm fir\r\n" +
                                    "a=rtcp-fb:121 nack\r\n" +
                                    "a=rtcp-fb:121 nack pli\r\n" +
                                    "a=rtcp-fb:121 goog-remb\r\n" +
                                    "a=rtcp-fb:121 transport-cc\r\n", "");
                    // Unlike the blocks above, these two lists end without a transport-cc line, so
                    // they match only where the generated text has no such line right after
                    // goog-remb.
                    agentsd = agentsd.replace(
                            "a=rtpmap:126 H264/90000\r\n" +
                                    "a=rtcp-fb:126 ccm fir\r\n" +
                                    "a=rtcp-fb:126 nack\r\n" +
                                    "a=rtcp-fb:126 nack pli\r\n" +
                                    "a=rtcp-fb:126 goog-remb\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:97 H264/90000\r\n" +
                                    "a=rtcp-fb:97 ccm fir\r\n" +
                                    "a=rtcp-fb:97 nack\r\n" +
                                    "a=rtcp-fb:97 nack pli\r\n" +
                                    "a=rtcp-fb:97 goog-remb\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:102 red/90000\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:116 red/90000\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:127 ulpfec/90000\r\n", "");
                    agentsd = agentsd.replace(
                            "a=rtpmap:117 ulpfec/90000\r\n", "");
                }

            Log.e("TAG", "local sdp: " + agentsd);

            // Stored before branching because the answer message below reads the field, not the
            // local variable.
            agentSdp = agentsd;
            // The same edited text becomes the local description in both branches; only its type
            // and the message sent differ.
            if (callOriginator != 0) {
                SessionDescription sd = new SessionDescription(
                        SessionDescription.Type.ANSWER, agentsd);
                peerConnection.setLocalDescription(sdpObserver, sd);
                Log.e("local sdp","set!!!");
                // The call counts as running once the answer is set, before any ICE connection
                // exists.
                setVideoCallRunning(true);

                if (callOriginator == 1 || callOriginator == 2) {
                    // callType is matched ignoring case; if it is none of the three values, this
                    // empty message is sent as built.
                    ConversationMessage answerMessage = new ConversationMessage();
                    if(callType.equalsIgnoreCase("video")){
                        answerMessage = MessageFactory.INSTANCE.createAnswerRequest(caller,conversationId,
                                agentSdp,"video");
                    }else if(callType.equalsIgnoreCase("voice")){
                        answerMessage = MessageFactory.INSTANCE.createAnswerRequest(caller,conversationId,
                                agentSdp,"voice");
                    }else if(callType.equalsIgnoreCase("screen")){
                        answerMessage = MessageFactory.INSTANCE.createAnswerRequest(caller,conversationId,
                                agentSdp,"screen");
                    }

                    MessageSenderServiceImpl.INSTANCE.send(answerMessage);
                }
            } else {
                SessionDescription sd = new SessionDescription(
                        SessionDescription.Type.OFFER, agentsd);
                Log.e("offer set" ,"initiate");
                peerConnection.setLocalDescription(sdpObserver, sd);

                Log.e("offer set" ,"set!!");
                // The invite carries no conversation id, only the caller and the local offer, and
                // an unmatched callType again sends the empty message.
                ConversationMessage inviteMessage = new ConversationMessage();
                if(callType.equalsIgnoreCase("video")){
                    inviteMessage = MessageFactory.INSTANCE.createInviteRequest(caller, agentsd,"video");
                }else if(callType.equalsIgnoreCase("voice")){
                    inviteMessage = MessageFactory.INSTANCE.createInviteRequest(caller, agentsd,"voice");
                }else if(callType.equalsIgnoreCase("screen")){
                    inviteMessage = MessageFactory.INSTANCE.createInviteRequest(caller, agentsd,"screen");
                }
                MessageSenderServiceImpl.INSTANCE.send(inviteMessage);
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(String s) {
        }
    };

    /**
     * Connection events are mostly logged; the connected state, local candidates and an added
     * stream change call state.
     */
    public PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            Log.e("peer connection state",newState.toString());
        }
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.e("RTCAPP", "onSignalingChange:" + signalingState.toString());
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Log.e("RTCAPP", "onIceConnectionChange:" + iceConnectionState.toString());

            // The state is compared by its enum name, so only CONNECTED enters this block.
            if( iceConnectionState.toString().equalsIgnoreCase("CONNECTED")){

                try {
                    // The tone player is stopped and released on connect; a failure here is logged
                    // and does not stop the steps below.
                    if(dtmfGenerator!=null) {
                        dtmfGenerator.stopTone();
                        dtmfGenerator.release();
                    }
                }
                catch (Exception e){
                    Log.e("dtm exception","error: "+e);
                }

                // A second CONNECTED state in the same call, for example after a brief drop, skips
                // the history entry and the start callbacks.
                if(!isConnectedOnce) {
                    setVideoCallRunning(true);
                    callStatus = "Connected";
                    callbackService.onCallStatusChanged();

                    ChatEntity chatEntity;

                    // Callers in the active agent list keep history in the agent map, everyone
                    // else in the regular map, and a missing entry is created and stored first so
                    // the message is not lost.
                    if (activeUsersInfo.getAgentList().containsKey(caller)) {
                        chatEntity = chatService.getAgentChatEntity(caller);
                        if (chatEntity == null) {
                            chatEntity = new ChatEntity();
                            chatService.putAgentChatEntity(caller, chatEntity);
                        }
                    } else {
                        chatEntity = chatService.getChatEntity(caller);
                        if (chatEntity == null) {
                            chatEntity = new ChatEntity();
                            chatService.putChatEntity(caller, chatEntity);
                        }
                    }

                    ChatMessageDTO serverMessageDTO = new ChatMessageDTO();

                    // Example: "voice" gives VoiceCallConnected and "screen" gives CallConnected,
                    // while "video", an empty type or any other value gives VideoCallConnected.
                    if(callType.equalsIgnoreCase("voice")) {
                        serverMessageDTO.setStartMessage("VoiceCallConnected");
                    } else if(callType.equalsIgnoreCase("screen")){
                        serverMessageDTO.setStartMessage("CallConnected");
                    }else{
                        serverMessageDTO.setStartMessage("VideoCallConnected");
                    }

                    serverMessageDTO.setMessagetype(ChatMessageType.CHAT);

                    chatEntity.getMessages().add(serverMessageDTO);

                    // The callbacks run in this order and get the current wall-clock time as the
                    // chat start.
                    callbackService.onChatStart(System.currentTimeMillis());
                    callbackService.onCallStart();
                    callbackService.onFlowStart();
                }
                // Set after the block so the first connected state still runs it.
                isConnectedOnce = true;

            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.e("onIceConnReceivingChng",""+b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.e("TAG","onIceGatheringChange state: "+iceGatheringState);
            iceGatheringState.toString().equalsIgnoreCase("COMPLETE");
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Log.e("TAG", "onIceCandidate called");
            peerConnection.addIceCandidate(iceCandidate);
            // The candidate line, media id and m-line index are copied into the DTO that goes out
            // in the candidate message.
            CandidateDTO candidateDTO = new CandidateDTO();
            candidateDTO.setCandidate(iceCandidate.sdp);
            candidateDTO.setSdpMid(iceCandidate.sdpMid);
            candidateDTO.setSdpMLineIndex(iceCandidate.sdpMLineIndex);

            // Without a conversation id the candidate is queued instead of sent
            if(conversationId.equalsIgnoreCase("")){
                ConversationMessage candidateMessage = MessageFactory.INSTANCE
                        .createCandidateRequest(caller,"none", candidateDTO);
                WebRTCHandler.INSTANCE.getCandidateList().add(candidateMessage);
            }else{
                ConversationMessage candidateMessage = MessageFactory.INSTANCE
                        .createCandidateRequest(caller, conversationId, candidateDTO);
                MessageSenderServiceImpl.INSTANCE.send(candidateMessage);
            }

        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // A new remote stream replaces any earlier one, and the empty status tells listeners
            // the media is live.
            remoteMediaStream = null;
            remoteMediaStream = mediaStream;
            callStatus = "";
            callbackService.onRemoteMediaStreamArrived(remoteMediaStream);
            callbackService.onCallStatusChanged();

        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Log.e("TAG", "onRemoveStream called");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.e("TAG", "onDataChannel called");
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.e("TAG", "onRenegotiationNeeded called");
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            Log.e("media tracker ",""+mediaStreams.length);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        }
    };

    /**
     * Requires peerConnectionFactory and localMediaStream to be set, plus callOriginator and, when
     * answering, the remote offer; any exception is only logged, so a failed setup can leave
     * peerConnection null or half built.
     */
    public void createPeerConnection() {
        Log.e("getCallOriginator",""+getCallOriginator()+" "+peerConnection);
        try {
            // Three STUN servers and one TURN server with credentials are offered for ICE.
            ArrayList<PeerConnection.IceServer> iceServers =
                    new ArrayList<>();
            String URL1 = "stun:stun.l.google.com:19302";
            String URL2 = "stun:stun1.l.google.com:19302";
            String URL3 = "stun:stun2.l.google.com:19302";
            String URL4 = "turn:turn.chat-relay.example";
            iceServers.add(new PeerConnection.IceServer(URL1));
            iceServers.add(new PeerConnection.IceServer(URL2));
            iceServers.add(new PeerConnection.IceServer(URL3));
            iceServers.add(new PeerConnection.IceServer(URL4, "TURN_USERNAME", "TURN_PASSWORD"));

            MediaConstraints constraints = new MediaConstraints();
            // The observer field is read through INSTANCE, which is the same object as this, so
            // events reach the handlers above.
            peerConnection = peerConnectionFactory.createPeerConnection
                    (iceServers,constraints, INSTANCE.peerConnectionObserver);

            // The local stream must be added before the offer or answer is created so its tracks
            // appear in the description.
            peerConnection.addStream(localMediaStream);

            // Originator 0 places the call with an offer; otherwise answer the received offer
            if (getCallOriginator() == 0) {
                peerConnection.createOffer(sdpObserver, new MediaConstraints());
            } else {
                SessionDescription sd = new SessionDescription(
                        SessionDescription.Type.OFFER, getSdp());
                peerConnection.setRemoteDescription(sdpObserver, sd);

                peerConnection.createAnswer(sdpObserver, new MediaConstraints());
            }
        }catch (Exception e){
            Log.e("TAG","PeerConnection Setup Error: " + e);
        }

    }

    /**
     * Clears the call fields and the peerConnection reference; callerName, agentSdp,
     * candidateList, the push and permission flags and the local media objects keep their values.
     */
    public void reset(){
        caller = "";
        callType = "";
        conversationId = "";
        sdp = "";
        callDuration = "00:00:00";
        callOriginator = -1;
        remoteMediaStream = null;
        peerConnection = null;
        callStatus = "Disconnected";
        // Listeners are told before isVideoCallRunning and isConnectedOnce are cleared, so a
        // listener that reads isVideoCallRunning during the callback still sees the old value.
        callbackService.onCallStatusChanged();
        isVideoCallRunning=false;
        isConnectedOnce = false;

        // Players are stopped only if they exist and are playing; they are not released or
        // cleared.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(ringtone!=null && ringtone.isPlaying()){
            ringtone.stop();
        }

    }
}
