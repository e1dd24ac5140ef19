/*
 * Event sink that the SDK calls for login results, agent and visitor list updates, chat requests,
 * messages, typing, transfers, monitoring and voice or video call events. CallbackServiceImpl
 * passes each event to an AgentSDK instance. Payloads are limited to ids, message DTOs, IQResponse
 * requests, the visitor map, a start time and a WebRTC MediaStream. Most events carry no data at
 * all.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.LinkedList;
import java.util.Map;

import org.webrtc.MediaStream;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public interface CallbackService {

	public void onLogin();

	public void onAgentUpdate();

	public void onVlistUpdate(Map<String, VisitorResponse> visitors);

	/**
	 * The interface declares both onlogout and onLogout; CallbackServiceImpl sends both to the
	 * same AgentSDK method.
	 */
	public void onlogout();

	public void onChatRequest(IQResponse response);

	public void onChatTimeout(String chatId);

	/**
	 * This overload delivers a whole message list for a chat, while the overload below delivers
	 * one message.
	 */
	public void onMessageUpdate(LinkedList<ChatMessageDTO> messages, String chatId);

	public void onAgentMessageUpdate(ChatMessageDTO chatMessageDTO, String chatId);

	public void onLogout();

	public void onLoginFailed();

	public void onMessageUpdate(ChatMessageDTO chatMessageDTO, String chatId);

	public void onChatFinish(String chatId);

	public void onArchiveDetails();

	public void onAgentProfile(AgentProfileResponse agentProfile);

	public void onRunningChatUpdate();

	public void onTyping(String chatId, boolean typing);

	public void onChatDecline(String chatId);

	public void onRemoteLogin();

	public void onChatStart(long startTime);

	public void onRunningMsgResponse();

	public void onChatTransferDecline();

	/**
	 * The IQResponse carries the incoming transfer request, which is handed on as received.
	 */
	public void onChatTransferRequest(IQResponse viResponse);

	public void onWrongAccount();

	public void onChatTransferForward(String agentId);

	public void onChatTransferRejected();

	public void onChatTransferAccepted();

	public void onMonitorListUpdate();

	public void onMonitorMsgUpdate(String visitorId);

	public void onMonitoringChatEnd(String sessionId);

	public void onCannedResponseSelected();

	public void onCallStart();

	public void onFlowStart();

	public void onChatStatusInitiate();

	public void onChatStatusAccepted();

	public void onScreenSharingInvite();

	public void onChatResume();

	public void onUrlMessages(UrlMessageDTO urlMsg);

	public void onVideoCallEnded();

	public void onVideoCallBusy();

	public void onVoiceCallEnded();

	public void onVoicecallBusy();

	/**
	 * The org.webrtc MediaStream is passed through as it arrived, with no copy or wrapper.
	 */
	public void onRemoteMediaStreamArrived(MediaStream stream);

	public void onCallStatusChanged();

}
