/*
 * A minimal AgentSDK subclass for the console driver that overrides AgentSDK's event callbacks.
 * All of them are left empty except onVlistUpdate. That one prints a marker and then delegates to
 * AgentSDK's own onVlistUpdate. Every other incoming event produces no output. Main sees state
 * only through the getters it calls.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.test;

import java.util.Map;

import org.webrtc.MediaStream;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSDK;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public class TestSDK extends AgentSDK {

    /**
     * socketUri and tlSenable go to AgentSDK, whose connect(Runnable) opens the socket with them.
     */
    public TestSDK(String socketUri, boolean tlSenable) {
        super(socketUri, tlSenable);
    }

    /**
     * This and the other empty overrides drop their event. Behaviour for any event is added in its
     * matching override.
     */
    @Override
    public void onAgentMessageUpdate(ChatMessageDTO chatMessageDTO, String sender) {

    }

    @Override
    public void onUrlMessageUpdate(UrlMessageDTO urlMessageDTO) {

    }

    @Override
    public void onAgentUpdate() {

    }

    @Override
    public void onChatFinish(String visitorID) {

    }

    @Override
    public void onChatStatusAccepted() {

    }

    @Override
    public void onRunningChatUpdate() {

    }

    @Override
    public void onChatStatusInitiated() {

    }

    @Override
    public void onRunningMsgResponse() {

    }

    @Override
    public void onMonitoringChatEnd(String visitorID) {

    }

    @Override
    public void onVideoCallEnded() {

    }

    @Override
    public void onTyping(String visitorid, boolean typing) {

    }

    @Override
    public void onArchiveDetailsReceived() {

    }

    @Override
    public void onChatStart(long startTime) {

    }

    @Override
    public void onChatTransferDecline() {

    }

    @Override
    public void onVoiceCallEnded() {

    }

    @Override
    public void onVoicecallBusy() {

    }

    @Override
    public void onChatTransferAccepted() {

    }

    @Override
    public void onCannedResponseSelected() {

    }

    @Override
    public void onChatDecline(String uid) {

    }

    @Override
    public void onCallStart(long startTime) {

    }

    @Override
    public void onVideoCallBusy() {

    }

    @Override
    public void onVlistUpdate(Map<String, VisitorResponse> visitorList) {
        System.out.println("onVlistUpdate");
        // Without this super call, AgentSDK's onVlistUpdate would not run for this instance; the
        // print only marks that an update arrived.
        super.onVlistUpdate(visitorList);
    }

    @Override
    public void onChatRequest(IQResponse chatRequest) {

    }

    @Override
    public void onChatTransferForward(String initiatorId) {

    }

    @Override
    public void onCallStatusChanged() {

    }

    @Override
    public void onMonitorMsgUpdate(String vid) {

    }

    @Override
    public void onChatTransferRequest(IQResponse iqResponse) {

    }

    @Override
    public void onScreenSharingInvite() {

    }

    @Override
    public void onWrongAccount() {

    }

    @Override
    public void onMonitorListUpdate() {

    }

    @Override
    public void onChatResumeCalled() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onChatTransferRejected() {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onFlowStart() {

    }

    @Override
    public void onRemoteLogin() {

    }

    /**
     * The remote WebRTC MediaStream is received but not used.
     */
    @Override
    public void onRemoteMediaStreamArrived(MediaStream remoteStream) {

    }

    /**
     * Logout completion is not reported either. Main's logout branch breaks its loop right after
     * calling logout, without waiting for this callback.
     */
    @Override
    public void onlogout() {

    }
}
