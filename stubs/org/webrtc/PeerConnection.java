/*
 * Stand-in for org.webrtc.PeerConnection from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: no media or network runs, but the offer/answer exchange and the observer events
 * happen as a call needs them, in order, on one "signalling" thread per connection:
 * - createOffer / createAnswer: SdpObserver.onCreateSuccess with a generated SDP text (one m= line
 *   per kind of track: an offer follows the local streams, an answer the remote offer).
 * - setLocalDescription: Observer.onSignalingChange, SdpObserver.onSetSuccess, then ICE gathering
 *   (onIceGatheringChange GATHERING, one host candidate on 127.0.0.1 through onIceCandidate,
 *   onIceGatheringChange COMPLETE).
 * - setRemoteDescription: Observer.onSignalingChange, a remote stream (an audio track per m=audio
 *   and a video track per m=video line of the remote SDP) through onAddStream and onAddTrack,
 *   SdpObserver.onSetSuccess.
 * - once both descriptions are set: onIceConnectionChange CHECKING then CONNECTED, with
 *   onConnectionChange CONNECTING then CONNECTED.
 * An exception thrown by an observer is logged. After dispose nothing more is reported.
 */
package org.webrtc;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Plays out a call's signalling with no network: each call is queued on this connection's
 * one-thread executor and runs in order, and once both descriptions are set the connection always
 * reports CONNECTED, where the real class runs ICE checks that can fail.
 */
public class PeerConnection {

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {

        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    private static final String TAG = "PeerConnection";

    private final Observer observer;
    private final ThreadPoolExecutor signallingThread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "signalling");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
        // the thread ends when idle, so a connection that is dropped without dispose leaves none
        signallingThread.allowCoreThreadTimeOut(true);
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            return localStreams.add(stream);
        }
    }

    public void removeStream(MediaStream stream) {
        synchronized (localStreams) {
            localStreams.remove(stream);
        }
    }

    /**
     * The constraints argument is ignored here; the real class reads it when it builds the offer.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean audio = false;
                boolean video = false;
                synchronized (localStreams) {
                    for (MediaStream stream : localStreams) {
                        audio |= !stream.audioTracks.isEmpty();
                        video |= !stream.videoTracks.isEmpty();
                    }
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        generateSdp(audio || !video, video, "actpass")));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        generateSdp(count(remoteDescription.description, "m=audio") > 0,
                                count(remoteDescription.description, "m=video") > 0, "active")));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                localDescription = sdp;
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                // One fixed loopback candidate stands in for real gathering, which finds the
                // device's actual network addresses.
                observer.onIceCandidate(new IceCandidate("0", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                connectIfBothSet();
            }
        });
    }

    /**
     * Any text is accepted and onSetFailure is never called, unlike the real class, which rejects
     * a description it cannot parse.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                remoteDescription = sdp;
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                String text = sdp.description == null ? "" : sdp.description;
                MediaStream remoteStream = new MediaStream("remote");
                for (int i = count(text, "m=audio"); i > 0; i--) {
                    remoteStream.addTrack(new AudioTrack());
                }
                for (int i = count(text, "m=video"); i > 0; i--) {
                    remoteStream.addTrack(new VideoTrack());
                }
                observer.onAddStream(remoteStream);
                observer.onAddTrack(new RtpReceiver(), new MediaStream[]{remoteStream});
                sdpObserver.onSetSuccess();
                connectIfBothSet();
            }
        });
    }

    /**
     * The candidate is ignored and true is returned, whereas the real class applies it and reports
     * whether that worked.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public void dispose() {
        disposed = true;
        signallingThread.shutdown();
    }

    private void connectIfBothSet() {
        if (localDescription != null && remoteDescription != null) {
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onConnectionChange(PeerConnectionState.CONNECTING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
        }
    }

    private void post(final Runnable task) {
        if (disposed) {
            return;
        }
        signallingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e(TAG, "observer error: " + e);
                }
            }
        });
    }

    private static int count(String text, String prefix) {
        int n = 0;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The text lacks the ICE credential and DTLS fingerprint lines that a real description
     * carries.
     */
    private static String generateSdp(boolean audio, boolean video, String setup) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n")
                .append("o=- ").append(Math.abs(System.nanoTime())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        int mid = 0;
        if (audio) {
            sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:").append(mid++).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=sendrecv\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=sendrecv\r\n")
                    .append("a=rtpmap:100 VP8/90000\r\n");
        }
        return sb.toString();
    }
}
