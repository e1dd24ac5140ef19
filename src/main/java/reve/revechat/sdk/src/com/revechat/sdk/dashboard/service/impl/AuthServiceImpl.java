/*
 * Enum singleton that turns a LoginDTO into a LoginRequest and sends it. On logout it sends a
 * LogoutRequest and then empties state held by other singletons: the agent profile, visitor and
 * agent lists, chat entities, ongoing chats, chat requests, the request queue, canned responses
 * and monitoring data. Neither method waits for or checks a server reply before returning.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.MonitoringChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.UserType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.LoginRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.LogoutRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;

public enum AuthServiceImpl implements AuthService {

	INSTANCE;

	private final MessageFactory messageFactory = MessageFactory.INSTANCE;
	private final MessageSenderService sender = MessageSenderServiceImpl.INSTANCE;
	private final AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
	ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
	ChatService chatService = ChatServicImpl.INSTANCE;
	ChatInfo chatInfo = ChatInfo.INSTANCE;
	MonitoringChatInfo monitoringChatInfo = MonitoringChatInfo.INSTANCE;

	@Override
	public void login(LoginDTO logindto) {
		LoginRequest loginRequest = new LoginRequest();
		// The password is not sent as entered: commons-codec SHA-1 hashes its UTF-8 bytes into a
		// 20-byte digest. Hex encoding then writes 2 lowercase characters per byte, 40 in all.
		loginRequest.setPassword(new String(Hex.encodeHex(DigestUtils.sha1(logindto.getPassword()))));
		loginRequest.setFrom(logindto.getFrom());
		loginRequest.setName(logindto.getName());
		loginRequest.setAccount(logindto.getAccount());
		loginRequest.setDeviceToken(logindto.getDeviceToken());
		// The sid comes from the shared AgentProfileInfo, not from the DTO, so it is whatever that
		// singleton holds at this moment.
		loginRequest.setSid(agentInfo.getSid());
		// These fixed values identify every login from this code as an agent on the Android app
		// with RTC enabled.
		loginRequest.setBrowser("ANDROID_APP");
		loginRequest.setRTC(true);
		loginRequest.setUserType(UserType.AGENT.value());
		sender.send(loginRequest);
	}

	@Override
	public void onRemoteLogin() {

	}

	@Override
	public void logOut() {
		LogoutRequest logOutRequest = new LogoutRequest();
		// The logout request gets its header from MessageFactory before sending; login does not
		// call createHeader.
		messageFactory.createHeader(logOutRequest);
		sender.send(logOutRequest);
		// The logged-in flag is a String set to "false" as soon as send returns.
		CommonVariable.isloggedin = "false";

		// Clearing starts only after the request has been built and sent, so the header was
		// created before the profile reset. Each collection below is emptied with clear() on what
		// its getter returns.
		agentInfo.reset();
		activeUsersInfo.getVisitorList().clear();
		activeUsersInfo.getAgentList().clear();
		chatService.getAllChatEntity().clear();
		chatService.getOngoingChat().clear();
		chatService.getChatRequests().clear();

		// Pending requests in ChatInfo's queue are dropped along with the ChatService registries
		// above.
		chatInfo.getRequestQueue().clear();

		chatInfo.getCannedResponseList().clear();
		// Monitoring state is wiped too, so no monitored chat from the old session remains in the
		// map or set.
		monitoringChatInfo.getMonitoringChatEntity().clear();
		monitoringChatInfo.getMonitoringOngoingChat().clear();

	}

}
