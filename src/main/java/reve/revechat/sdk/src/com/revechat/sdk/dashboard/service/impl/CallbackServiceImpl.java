/*
 * Enum-based adapter that forwards each CallbackService event to the AgentSDK stored by
 * setAgentSDK. Most methods are a single call with the same arguments. Four of them call a
 * differently named AgentSDK method: onArchiveDetails goes to onArchiveDetailsReceived,
 * onChatStatusInitiate to onChatStatusInitiated, onChatResume to onChatResumeCalled, and
 * onUrlMessages to onUrlMessageUpdate. onCallStart adds the current time, and onChatTimeout
 * catches errors. setAgentSDK must run before events fire, since the other methods use the field
 * with no null check.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

import org.webrtc.MediaStream;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.AgentSDK;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;

public enum CallbackServiceImpl implements CallbackService {

	/**
	 * There are two constants, and each has its own agentSDK field. Setting the SDK on INSTANCE
	 * leaves ConnectionServiceImpl's field unset, and the reverse is also true.
	 */
	INSTANCE, ConnectionServiceImpl;

	/**
	 * The single receiver of every event; it stays null until setAgentSDK is called on this
	 * constant.
	 */
	private AgentSDK agentSDK;

	public AgentSDK getAgentSDK() {
		return agentSDK;
	}

	/**
	 * Replaces the receiver; later events go to the new SDK, and nothing from earlier is buffered
	 * or replayed.
	 */
	public void setAgentSDK(AgentSDK agentSDK) {
		this.agentSDK = agentSDK;
	}

	@Override
	public void onLogin() {
		agentSDK.onLogin();
	}

	@Override
	public void onAgentUpdate() {
		agentSDK.onAgentUpdate();
	}

	@Override
	public void onVlistUpdate(Map<String, VisitorResponse> visitors) {
		agentSDK.onVlistUpdate(visitors);
	}

	@Override
	public void onlogout() {
		agentSDK.onlogout();
	}

	@Override
	public void onChatRequest(IQResponse response) {
		agentSDK.onChatRequest(response);
	}

	@Override
	public void onChatTimeout(String chatId) {
		// Only this callback guards its call. Any Exception from the SDK is logged at debug level
		// under tag TAG and swallowed, including a NullPointerException when no SDK is set, so the
		// caller carries on.
		try {
			agentSDK.onChatTimeout(chatId);
		} catch (Exception e) {
			Log.d("TAG", "on chat timeout error: " + e);
		}

	}

	@Override
	public void onMessageUpdate(LinkedList<ChatMessageDTO> messages, String chatId) {
		agentSDK.onMessageUpdate(messages, chatId);
	}

	@Override
	public void onAgentMessageUpdate(ChatMessageDTO chatMessageDTO, String chatId) {
		agentSDK.onAgentMessageUpdate(chatMessageDTO, chatId);
	}

	@Override
	public void onLogout() {
		// Same target as onlogout, so both spellings of the event reach AgentSDK.onlogout.
		agentSDK.onlogout();
	}

	@Override
	public void onLoginFailed() {
		agentSDK.onLoginFailed();
	}

	@Override
	public void onMessageUpdate(ChatMessageDTO chatMessageDTO, String visitorId) {
		agentSDK.onMessageUpdate(chatMessageDTO, visitorId);
	}

	@Override
	public void onChatFinish(String chatId) {
		agentSDK.onChatFinish(chatId);
	}

	@Override
	public void onArchiveDetails() {
		agentSDK.onArchiveDetailsReceived();
	}

	@Override
	public void onAgentProfile(AgentProfileResponse agentProfile) {
		agentSDK.onAgentProfile(agentProfile);
	}

	@Override
	public void onRunningChatUpdate() {
		agentSDK.onRunningChatUpdate();
	}

	@Override
	public void onTyping(String chatId, boolean typingstatus) {
		agentSDK.onTyping(chatId, typingstatus);
	}

	@Override
	public void onChatDecline(String chatId) {
		agentSDK.onChatDecline(chatId);
	}

	@Override
	public void onRemoteLogin() {
		agentSDK.onRemoteLogin();

	}

	@Override
	public void onChatStart(long startTime) {
		agentSDK.onChatStart(startTime);
	}

	@Override
	public void onRunningMsgResponse() {
		agentSDK.onRunningMsgResponse();

	}

	@Override
	public void onChatTransferDecline() {
		agentSDK.onChatTransferDecline();
	}

	@Override
	public void onChatTransferRequest(IQResponse viResponse) {
		agentSDK.onChatTransferRequest(viResponse);
	}

	@Override
	public void onWrongAccount() {
		agentSDK.onWrongAccount();
	}

	@Override
	public void onChatTransferForward(String chatId) {
		agentSDK.onChatTransferForward(chatId);
	}

	@Override
	public void onChatTransferRejected() {
		agentSDK.onChatTransferRejected();
	}

	@Override
	public void onChatTransferAccepted() {
		agentSDK.onChatTransferAccepted();
	}

	@Override
	public void onMonitorListUpdate() {
		agentSDK.onMonitorListUpdate();
	}

	@Override
	public void onMonitorMsgUpdate(String chatId) {
		agentSDK.onMonitorMsgUpdate(chatId);
	}

	@Override
	public void onMonitoringChatEnd(String chatId) {
		agentSDK.onMonitoringChatEnd(chatId);
	}

	@Override
	public void onCannedResponseSelected() {
		agentSDK.onCannedResponseSelected();
	}

	@Override
	public void onRemoteMediaStreamArrived(MediaStream remoteStream) {
		// The log line comes before the call, so the arrival is recorded even if the SDK call then
		// throws.
		Log.d("TAG", "onRemoteMediaStreamArrived() in callbackimpl");
		agentSDK.onRemoteMediaStreamArrived(remoteStream);
	}

	@Override
	public void onVideoCallEnded() {
		agentSDK.onVideoCallEnded();
	}

	@Override
	public void onVideoCallBusy() {
		agentSDK.onVideoCallBusy();
	}

	@Override
	public void onVoiceCallEnded() {
		agentSDK.onVoiceCallEnded();
	}

	@Override
	public void onVoicecallBusy() {
		agentSDK.onVoicecallBusy();
	}

	@Override
	public void onCallStatusChanged() {
		agentSDK.onCallStatusChanged();
	}

	@Override
	public void onCallStart() {
		// The start time is taken here, when the callback runs, not from the event itself.
		// System.currentTimeMillis gives epoch milliseconds, so any delay before this call is
		// folded into the time.
		agentSDK.onCallStart(System.currentTimeMillis());
	}

	@Override
	public void onFlowStart() {
		agentSDK.onFlowStart();
	}

	@Override
	public void onChatStatusAccepted() {
		agentSDK.onChatStatusAccepted();
	}

	@Override
	public void onChatStatusInitiate() {
		// This forwards to onChatStatusInitiated, a differently named AgentSDK method.
		agentSDK.onChatStatusInitiated();
	}

	@Override
	public void onScreenSharingInvite() {
		agentSDK.onScreenSharingInvite();
	}

	@Override
	public void onChatResume() {
		agentSDK.onChatResumeCalled();
	}

	@Override
	public void onUrlMessages(UrlMessageDTO urlMsg) {
		// This forwards to onUrlMessageUpdate with the same UrlMessageDTO.
		agentSDK.onUrlMessageUpdate(urlMsg);
	}

}
