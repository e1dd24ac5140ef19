/*
 * Receives chat-server events through the AgentSDK callbacks and routes each one to whichever
 * screen the App reports as current, using a chain of instanceof checks per event. Besides
 * routing, the handlers update state shared with the rest of the app: the singleton info objects
 * fetched in the constructor, static fields on CommonVariable, and saved preferences. When no
 * matching screen is in front, most events are dropped, though some set flags such as
 * visitorMessageArrived or agentMessageArrived instead. Remote login is the heaviest path: it
 * tears down any running call and the socket, then either asks the agent what to do or closes the
 * app.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.MediaStream;

import reve.revechat.R;
import reve.revechat.activity.AgentChatActivity;
import reve.revechat.activity.AgentsActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.CannedResponseActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.ChatMonitorActivity;
import reve.revechat.activity.ChatTransferActivity;
import reve.revechat.activity.HistoryDetailsActivity;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.activity.ScreenShareActivity;
import reve.revechat.activity.UrlMessageActivity;
import reve.revechat.activity.VideoCallActivity;
import reve.revechat.activity.VoiceCallActivity;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.MonitoringChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;
import reve.revechat.services.NotificationService;
import reve.revechat.services.PingService;
import reve.revechat.services.SocketService;

/**
 * Every override follows the same pattern: read app.getCurrentActivity() at the time of the event
 * and call a hook on it only if it is one of the listed screen classes. A screen that should
 * receive an event has to be added to that event's instanceof chain here. A null current activity
 * fails every instanceof test, so nothing is called.
 */
public class AgentSdkImpl extends AgentSDK {

	private App app;
	/**
	 * Each of these fields holds a process-wide INSTANCE singleton, so every change made here is
	 * seen by any other code that uses the same singleton.
	 */
	private final AgentProfileInfo agentInfo;
	private ChatService chatService;
	private ActiveUsersInfo activeUsersInfo;
	private ChatInfo chatInfo;
	private MonitoringChatInfo monitoringChatInfo;
	/**
	 * Holds the running call's WebRTC objects (peer connection, local stream, tracks, audio
	 * manager); it is the same object as WebRTCHandler.INSTANCE, which onCallStart reads directly.
	 */
	WebRTCHandler conversationInfo;
	MessageSenderService messageSenderService;
	MessageFactory messageFactory;

	/**
	 * Caches the singletons once; the app field keeps whatever App.getInstance() returns at
	 * construction time.
	 */
	public AgentSdkImpl() {
		super();

		app = App.getInstance();
		agentInfo = AgentProfileInfo.INSTANCE;
		chatService = ChatServicImpl.INSTANCE;
		activeUsersInfo = ActiveUsersInfo.INSTANCE;
		chatInfo = ChatInfo.INSTANCE;
		monitoringChatInfo = MonitoringChatInfo.INSTANCE;

		messageSenderService = MessageSenderServiceImpl.INSTANCE;
		conversationInfo = WebRTCHandler.INSTANCE;
		messageFactory = MessageFactory.INSTANCE;
	}

	@Override
	public void onAgentProfile(AgentProfileResponse agentProfileResponse) {
	}

	@Override
	public void onLogin() {
		// When isLoggedout is false the login is applied: services start, every logged-in flag is
		// set and the current screen is notified. Otherwise the socket is closed and the logged-in
		// flags are cleared instead.
		if (!CommonVariable.isLoggedout) {
			Log.d("TAG", "starting ping service");
			Intent i = new Intent(app, PingService.class);
			// starting the ping service
			app.startService(i);
			Log.e("from agent sdk", "ping is created");

			// starting the notification service

			Log.d("TAG", "starting notification service");
			app.startService(new Intent(app, NotificationService.class));

			// The login state is held in three places (agentInfo, the CommonVariable string flag
			// and the "isloggedin" preference), and all three are set together here.
			agentInfo.setLoggedIn(true);
			CommonVariable.isloggedin = "true";

			Activity currentActivity = app.getCurrentActivity();

			Utils.saveToPreferences(app, "isloggedin", "true");
			// The credentials are read from LoginActivity's static getters, so they reflect
			// whatever that screen last held.
			Utils.saveToPreferences(app, "EMAIL", LoginActivity.getEmail());
			Utils.saveToPreferences(app, "PASSWORD",
					LoginActivity.getPassword());

			Crashlytics.setUserIdentifier(LoginActivity.getAccountId());
			Crashlytics.setUserEmail(LoginActivity.getEmail());
			Crashlytics.setUserName(agentInfo.getName());

			// More than one of these checks can run, but only the check that matches the current
			// screen's class calls its onLogin hook.
			if (currentActivity instanceof LoginActivity) {
				((LoginActivity) currentActivity).onLogin();
			}

			if (currentActivity instanceof MainActivity) {
				((MainActivity) currentActivity).onLogin();
			}

			if (currentActivity instanceof ChatActivity) {
				((ChatActivity) currentActivity).onLogin();
			}

			if (currentActivity instanceof WhisperActivity) {
				((WhisperActivity) currentActivity).onLogin();
			}
			if (currentActivity instanceof AgentChatActivity) {
				((AgentChatActivity) currentActivity).onLogin();
			}

		} else {
			Activity currentActivity = app.getCurrentActivity();

			// The shared socket is closed and set to null so that later null checks on
			// CommonVariable.webSocket find no connection.
			if (CommonVariable.webSocket != null) {
				Log.d("TAG",
						"web socket null in onLogin() of AgentSdkImpl.java");
				CommonVariable.webSocket.close();
				CommonVariable.webSocket = null;
			}
			agentInfo.setLoggedIn(false);
			CommonVariable.isloggedin = "false";
			Utils.saveToPreferences(currentActivity, "isloggedin", "false");

		}
	}

	@Override
	public void onChatRequest(IQResponse iqResponse) {
		// Stores the requester before any acceptance, so chatService and the refreshed list can
		// read the id and name from chatInfo.
		chatInfo.setRequesterId(iqResponse.getFrom());
		chatInfo.setRequesterName(iqResponse.getName());

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).onVListUpdate();
		}

		// When the agent opened the app from a chat-request push, that request is accepted at
		// once. The flag is cleared only after acceptChatRequest returns without throwing, so
		// after a UserNotFoundException it stays set for the next request.
		if (chatInfo.isPushChatRequestClicked()) {
			try {
				chatService.acceptChatRequest(iqResponse.getFrom());
				chatInfo.setPushChatRequestClicked(false);
				Log.e("click from push", "yes");
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWrongAccount() {

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof LoginActivity) {
			((LoginActivity) currentActivity).onWrongAccount();
		}
	}

	@Override
	public void onLoginFailed() {

		Activity currentActivity = app.getCurrentActivity();

		// Only a failure seen while LoginActivity is in front resets the flags. That screen then
		// gets the same onLogin hook used for success, with agentInfo now marked as not logged in.
		if (currentActivity instanceof LoginActivity) {
			agentInfo.setLoggedIn(false);
			CommonVariable.isloggedin = "false";
			((LoginActivity) currentActivity).onLogin();
		}
	}

	@Override
	public void onChatTimeout(String visitorId) {

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).onVListUpdate();
		}

		// Resets the pending-request marker to "0"; onChatDecline resets it the same way.
		CommonVariable.receiveRequest = "0";
		NotificationManager nm = (NotificationManager) app
				.getApplicationContext().getSystemService(
						Service.NOTIFICATION_SERVICE);
		// Notification id 0 is cancelled here and in onChatFinish, onChatDecline and
		// onChatTransferDecline, so each of those clears the same notification.
		nm.cancel(0);
	}

	@Override
	public void onVlistUpdate(Map<String, VisitorResponse> visitorList) {

		// Set whether or not a list screen is in front, so a screen opened later can tell that
		// requests arrived.
		CommonVariable.visitorRequestArrived = true;
		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).onVListUpdate();
		}

		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onVListUpdate();
		}

		if (currentActivity instanceof WhisperActivity) {
			((WhisperActivity) currentActivity).onVListUpdate();
		}
	}

	@Override
	public void onChatTransferRequest(IQResponse iqResponse) {
		// The transferred visitor must already be in activeUsersInfo's visitor list, because its
		// display name is read from that entry.
		CommonVariable.transferredUid = iqResponse.getVisitor();
		CommonVariable.transferredName = activeUsersInfo
				.getVisitorList().get(iqResponse.getVisitor()).getUname();

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).onVListUpdate();
		}

		// Same push-click shortcut as onChatRequest. The flag is cleared only when
		// acceptTransferChatRequest does not throw either of the two caught exceptions.
		if (chatInfo.isPushTransferRequestClicked()) {
			try {
				chatService.acceptTransferChatRequest(iqResponse.getVisitor());
				chatInfo.setPushTransferRequestClicked(false);
			} catch (UserNotFoundException | ChatRequestNotfoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRunningChatUpdate() {

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity instanceof MainActivity) {
			((MainActivity) currentActivity).onRunningChatUpdate();
		}
	}

	@Override
	public void onTyping(String fromId, boolean isTyping) {
		// fromId is matched without regard to case, first against the visitor being chatted with
		// and then against the agent being chatted with. Both can match, and fromId must not be
		// null.
		if (fromId.equalsIgnoreCase(chatInfo.getCurrentChatterUid())) {
			Activity currentActivity = app.getCurrentActivity();
			if (currentActivity instanceof ChatActivity) {
				((ChatActivity) currentActivity).onTyping(isTyping);

			}
		}
		if (fromId.equalsIgnoreCase(chatInfo.getCurrentlyChattingAgentId())) {

			Activity currentActivity = app.getCurrentActivity();
			if (currentActivity instanceof AgentChatActivity) {
				((AgentChatActivity) currentActivity).onTyping(isTyping);
			}
		}

	}

	@Override
	public void onMessageUpdate(ChatMessageDTO data, String uid) {

		// Ftype 1 marks a visitor message; any other value is handled as an agent message and only
		// refreshes the open chat.
		if (data.getFtype() == 1) {// visitor message

			// Three cases. First, the message is for the current chatter and ChatActivity is open,
			// so the screen refreshes. Second, it is for the current chatter but another screen is
			// in front, so the shared visitor fields are set unless the agent sent it. Third, it
			// is for another chat, so the fields are always set. Example: uid "v1", current
			// chatter "V1", MainActivity in front, sender a visitor, so the second case applies.
			if (uid.equalsIgnoreCase(chatInfo.getCurrentChatterUid())) {
				Activity currentActivity = app.getCurrentActivity();
				if (currentActivity instanceof ChatActivity) {
					((ChatActivity) currentActivity).onMessageReceived();

				} else {
					if (!data.getFrom().equalsIgnoreCase(
							agentInfo.getAccountId())) {
						try {
							// visitorUid is assigned before the vCard lookup. If the lookup throws
							// (for example, no vCard for the sender), the uid is already updated
							// but the name and the arrival flag keep their old values.
							CommonVariable.visitorUid = data.getFrom();
							CommonVariable.visitorName = chatInfo
									.getvCard().get(data.getFrom()).getName();
							CommonVariable.visitorMessageArrived = true;
						} catch (Exception e) {
							Log.d("TAG", "Error: " + e);
						}
					}
				}
			} else {
				try {
					// When the vCard map has no entry for the sender, vCard is null, so getName
					// throws and the catch just logs it. visitorUid has been set at that point but
					// the flag has not.
					VcardReponse vCard = chatInfo.getvCard()
							.get(data.getFrom());
					CommonVariable.visitorUid = data.getFrom();
					CommonVariable.visitorName = vCard.getName();
					CommonVariable.visitorMessageArrived = true;
				} catch (Exception e) {
					Log.d("TAG", "Error: " + e);
				}

			}

		} else {
			// agent message
			if (uid.equalsIgnoreCase(chatInfo.getCurrentChatterUid())) {
				Activity currentActivity = app.getCurrentActivity();
				if (currentActivity instanceof ChatActivity) {
					((ChatActivity) currentActivity).onMessageReceived();

				}
			}
		}
	}

	@Override
	public void onAgentMessageUpdate(ChatMessageDTO data, String uid) {

		// The open AgentChatActivity is refreshed only for the agent it is chatting with. In every
		// other case the sender's id and name are stored in chatInfo and agentMessageArrived is
		// set.
		if (uid.equalsIgnoreCase(chatInfo.getCurrentlyChattingAgentId())) {
			Activity currentActivity = app.getCurrentActivity();
			if (currentActivity instanceof AgentChatActivity) {
				((AgentChatActivity) currentActivity).onAgentMessageReceived();
			} else {
				chatInfo.setChattingAgentId(uid);
				chatInfo.setChattingAgentName(data.getAname());
				chatInfo.setAgentMessageArrived(true);
			}
		} else {
			chatInfo.setChattingAgentId(uid);
			chatInfo.setChattingAgentName(data.getAname());
			chatInfo.setAgentMessageArrived(true);
		}
	}

	@Override
	public void onChatStart(long startTime) {

		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onChatStart();

		}
	}

	@Override
	public void onChatFinish(String visitorID) {
		Activity currentActivity = app.getCurrentActivity();
		// The chat screen is closed only when it shows the visitor whose chat finished. The
		// notification is cancelled in every case.
		if (currentActivity instanceof ChatActivity
				&& visitorID.equalsIgnoreCase(chatInfo.getCurrentChatterUid())) {
			((ChatActivity) currentActivity).onChatFinish();

		}

		NotificationManager nm = (NotificationManager) app
				.getSystemService(Service.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	@Override
	public void onChatDecline(String visitorId) {
		CommonVariable.receiveRequest = "0";

		Activity currentActivity = app.getCurrentActivity();
		// A decline closes the open chat the same way a finish does, using the same onChatFinish
		// hook.
		if (currentActivity instanceof ChatActivity
				&& visitorId.equalsIgnoreCase(chatInfo.getCurrentChatterUid())) {
			((ChatActivity) currentActivity).onChatFinish();

		}
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Service.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	@Override
	public void onChatStatusInitiated() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onChatStatusInitiated();

		}
	}

	@Override
	public void onChatStatusAccepted() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onChatStatusAccepted();

		}
	}

	@Override
	public void onlogout() {
	}

	@Override
	public void onRemoteLogin() {
		// Any running call is ended before the session is dropped, so the remote side gets a bye
		// and local media is released.
		if (conversationInfo.isVideoCallRunning()) {
			Activity callActivity = app.getCurrentActivity();
			// The voice and screen checks are separate ifs. For callType "voice" the second if
			// falls into its else branch, which only acts if VideoCallActivity is in front.
			if (conversationInfo.getCallType().equalsIgnoreCase("voice")) {
				if (callActivity instanceof VoiceCallActivity) {
					((VoiceCallActivity) callActivity).onVoiceCallEnded();
				}
			}

			if (conversationInfo.getCallType().equalsIgnoreCase("screen")) {
				if (callActivity instanceof ScreenShareActivity) {
					((ScreenShareActivity) callActivity).onScreenSharingEnd();
				}
			} else {
				if (callActivity instanceof VideoCallActivity) {
					((VideoCallActivity) callActivity).onVideoCallEnded();

				}
			}

			// The bye for this conversation is sent to the caller before local media is torn down.
			ConversationMessage message = messageFactory.createByeMessage(
					conversationInfo.getCaller(),
					conversationInfo.getConversationId());
			messageSenderService.send(message);
			// Audio is returned to normal mode with the speakerphone off, which undoes call-time
			// audio routing.
			conversationInfo.audioManager = ((AudioManager) app
					.getSystemService(Context.AUDIO_SERVICE));
			conversationInfo.audioManager
					.setMode(AudioManager.MODE_NORMAL);
			conversationInfo.audioManager
					.setSpeakerphoneOn(false);

			// For "video" both tracks are removed and the video source is disposed. For any other
			// type, "screen" included, only the audio track is removed.
			if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
				conversationInfo.localMediaStream
						.removeTrack(conversationInfo.localAudioTrack);
				conversationInfo.localMediaStream
						.removeTrack(conversationInfo.localVideoTrack);
				conversationInfo.localVideoSource.dispose();

			} else {
				conversationInfo.localMediaStream
						.removeTrack(conversationInfo.localAudioTrack);
			}
			// The stream is detached before the peer connection is disposed. reset() then clears
			// the handler's call state, and the static isVideoScreenSeen flag is cleared with it.
			conversationInfo.peerConnection
					.removeStream(conversationInfo.localMediaStream);
			conversationInfo.peerConnection.dispose();

			conversationInfo.reset();
			VideoCallActivity.isVideoScreenSeen = false;
		}
		Log.d("TAG", "Remote login");

		// These resets run whether or not a call was active, so after a remote login the agent is
		// always treated as logged out locally.
		CommonVariable.webSocketServiceAlive = false;
		CommonVariable.loginButtonClicked = false;
		agentInfo.reset();
		Utils.saveToPreferences(app, "isloggedin", "false");

		if (CommonVariable.webSocket != null) {
			Log.d("TAG", "web socket null in onRemoteLogin() of AgentSdkImpl.java");
			CommonVariable.webSocket.close();
			CommonVariable.webSocket = null;
		}

		Activity currentActivity = app.getCurrentActivity();

		if (currentActivity != null) {
			// Dialogs must be built and shown on the UI thread, and this callback may arrive on
			// another thread.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
					// Not cancelable, so the agent must pick "Log in" or "Log out" to dismiss it.
					builder.setCancelable(false);
					builder.setTitle(R.string.remote_login_title);
					builder.setMessage(R.string.remote_login_message);

					builder.setPositiveButton("Log in",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// "Log in" reconnects by starting SocketService from the
									// screen that showed the dialog.
									currentActivity.startService(new Intent(
											currentActivity,
											SocketService.class));
									dialog.dismiss();
								}
							})
							.setNegativeButton("Log out",
									new DialogInterface.OnClickListener() {
										@SuppressWarnings("deprecation")
										public void onClick(
												DialogInterface dialog,
												int which) {
											// On API 16 and later finishAffinity closes this
											// screen and the ones below it in the task; on older
											// versions the process exits.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												currentActivity
														.finishAffinity();
											} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
												currentActivity
														.finishAffinity();
											}
											else {
												System.runFinalizersOnExit(true);
												System.exit(1);
											}
										}
									});
					// The dialog is kept in the shared CommonVariable.alert field before it is
					// shown.
					CommonVariable.alert = builder.create();
					CommonVariable.alert.show();
				}
			});
		} else {
			Log.d("TAG", "app is in background");
			// With no screen in front, the shared collections are emptied and the background
			// activity's task is closed. That activity must be non-null here.
			clearLists();
			Activity backgroundActivity = app.getBackgroundActivity();
			// API 21+ also removes the task from recents, API 16 to 20 only finishes the affinity,
			// and older versions exit the process.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				backgroundActivity.finishAndRemoveTask();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				backgroundActivity.finishAffinity();
			}

			else {
				System.runFinalizersOnExit(true);
				System.exit(1);
			}
		}
	}

	/**
	 * Empties the visitor, agent, chat, ongoing, request, queue, canned-response and monitoring
	 * collections held by the singletons. It is called from onRemoteLogin's background branch.
	 */
	private void clearLists() {
		activeUsersInfo.getVisitorList().clear();
		activeUsersInfo.getAgentList().clear();
		chatService.getAllChatEntity().clear();
		chatService.getOngoingChat().clear();
		chatService.getChatRequests().clear();
		chatInfo.getRequestQueue().clear();
		chatInfo.getCannedResponseList().clear();
		monitoringChatInfo.getMonitoringOngoingChat().clear();
		monitoringChatInfo.getMonitoringChatEntity().clear();

	}

	@Override
	public void onRunningMsgResponse() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onRunningMsgResponse();
		}
	}

	@Override
	public void onChatTransferForward(String toAgentName) {
		Activity currentActivity = app.getCurrentActivity();
		// The transfer screen is told where the chat was forwarded; an open chat screen refreshes
		// its running messages instead.
		if (currentActivity instanceof ChatTransferActivity) {
			((ChatTransferActivity) currentActivity)
					.onChatTransferForward(toAgentName);
		}
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onRunningMsgResponse();
		}

	}

	@Override
	public void onChatTransferDecline() {
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Service.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	@Override
	public void onRemoteMediaStreamArrived(MediaStream stream) {
		Activity currentActivity = app.getCurrentActivity();
		Log.d("TAG", "current activity: " + app.getCurrentActivity());
		Log.d("TAG", "background activity: " + app.getBackgroundActivity());
		// Only the video and screen-share screens receive the remote stream; the voice call screen
		// is not passed it.
		if (currentActivity instanceof VideoCallActivity) {
			((VideoCallActivity) currentActivity)
					.onRemoteMediaStreamArrived(stream);

		}
		if (currentActivity instanceof ScreenShareActivity) {
			((ScreenShareActivity) currentActivity)
					.onRemoteMediaStreamArrived(stream);

		}
	}

	@Override
	public void onChatTransferRejected() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onRunningMsgResponse();

		}
	}

	@Override
	public void onVideoCallEnded() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof VideoCallActivity) {
			((VideoCallActivity) currentActivity).onVideoCallEnded();

		}
		if (currentActivity instanceof ScreenShareActivity) {
			((ScreenShareActivity) currentActivity).onScreenSharingEnd();

		}
		if (currentActivity instanceof CallReceiveActivity) {
			((CallReceiveActivity) currentActivity).onVideoCallEnded();

		}
	}

	@Override
	public void onChatTransferAccepted() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).onRunningMsgResponse();
			((ChatActivity) currentActivity).onChatTransferAccepted();

		}
	}

	@Override
	public void onVideoCallBusy() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof CallReceiveActivity) {
			((CallReceiveActivity) currentActivity).onVideoCallBusy();

		}
	}

	@Override
	public void onAgentUpdate() {
		Activity currentActivity = app.getCurrentActivity();

		// Agent list changes go to each of the four screens that show agents.
		if (currentActivity instanceof ChatTransferActivity) {
			((ChatTransferActivity) currentActivity).onAgentUpdate();
		}
		if (currentActivity instanceof AgentsActivity) {
			((AgentsActivity) currentActivity).onAgentUpdate();
		}

		if (currentActivity instanceof WhisperActivity) {
			((WhisperActivity) currentActivity).onAgentUpdate();
		}
		if (currentActivity instanceof AgentChatActivity) {
			((AgentChatActivity) currentActivity).onAgentUpdate();
		}

	}

	@Override
	public void onVoiceCallEnded() {
		Log.d("TAG", "Voice Call ended");
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof CallReceiveActivity) {
			((CallReceiveActivity) currentActivity).onVoiceCallEnded();

		}

		if (currentActivity instanceof VoiceCallActivity) {
			((VoiceCallActivity) currentActivity).onVoiceCallEnded();

		}

	}

	@Override
	public void onMonitorListUpdate() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatMonitorActivity) {
			((ChatMonitorActivity) currentActivity).onMonitorListUpdate();
		}
	}

	/**
	 * Voice busy uses the same onVideoCallBusy hook on CallReceiveActivity as video busy.
	 */
	@Override
	public void onVoicecallBusy() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof CallReceiveActivity) {
			((CallReceiveActivity) currentActivity).onVideoCallBusy();

		}

	}

	@Override
	public void onMonitorMsgUpdate(String visitorUid) {
		Activity currentActivity = app.getCurrentActivity();
		// A monitored message refreshes WhisperActivity through its onMonitorListUpdate, passing
		// the visitor uid.
		if (currentActivity instanceof WhisperActivity) {
			((WhisperActivity) currentActivity).onMonitorListUpdate(visitorUid);

		}
	}

	@Override
	public void onMonitoringChatEnd(String uid) {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof WhisperActivity) {
			((WhisperActivity) currentActivity).onMonitoringChatEnd(uid);

		}
	}

	@Override
	public void onCallStatusChanged() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof VoiceCallActivity) {
			((VoiceCallActivity) currentActivity).onCallStatusChanged();

		}
		if (currentActivity instanceof VideoCallActivity) {
			((VideoCallActivity) currentActivity).onCallStatusChanged();

		}
		if (currentActivity instanceof ScreenShareActivity) {
			((ScreenShareActivity) currentActivity).onCallStatusChanged();

		}
	}

	@Override
	public void onArchiveDetailsReceived() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof HistoryDetailsActivity) {
			((HistoryDetailsActivity) currentActivity)
					.onArchiveDetailsReceived();

		}

	}

	@Override
	public void onCannedResponseSelected() {

		{
			Activity currentActivity = app.getCurrentActivity();
			if (currentActivity instanceof CannedResponseActivity) {
				((CannedResponseActivity) currentActivity)
						.onCannedResponseSelected();

			}

		}
	}

	/**
	 * Each call starts a new single-thread executor whose task loops until WebRTCHandler reports
	 * the call has ended. Calling this twice during one call runs two loops at once.
	 */
	@Override
	public void onCallStart(final long startTime) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// refreshes the call duration once a second while the call runs
				while (WebRTCHandler.INSTANCE.isVideoCallRunning()) {
					// Elapsed time is measured from the server-given startTime. Example: started
					// 65000 ms ago, so 65000 is passed to getDurationOnly. The int cast keeps the
					// value exact only up to Integer.MAX_VALUE ms, about 24.8 days.
					long millis = System.currentTimeMillis() - startTime;

					String duration = Utils.getDurationOnly((int) millis);
					conversationInfo.setCallDuration(duration);
					// The screen hooks run on the executor thread, not the main thread, so the
					// screens must move any view updates onto the UI thread themselves.
					Activity currentActivity = app.getCurrentActivity();
					if (currentActivity instanceof VoiceCallActivity) {
						((VoiceCallActivity) currentActivity).onCallStart();

					}
					if (currentActivity instanceof VideoCallActivity) {
						((VideoCallActivity) currentActivity).onCallStart();

					}
					if (currentActivity instanceof ScreenShareActivity) {
						((ScreenShareActivity) currentActivity).onCallStart();

					}
					try {
						// One-second refresh period. An interrupt is only logged, and the loop
						// keeps running while the call is active.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		// shutdown() does not stop the running loop; it only lets the executor's thread end once
		// the loop exits.
		executor.shutdown();

	}

	@Override
	public void onFlowStart() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof VoiceCallActivity) {
			((VoiceCallActivity) currentActivity).onFlowStart();

		}
		if (currentActivity instanceof VideoCallActivity) {
			((VideoCallActivity) currentActivity).onFlowStart();

		}
		if (currentActivity instanceof ScreenShareActivity) {
			((ScreenShareActivity) currentActivity).onFlowStart();

		}
	}

	@Override
	public void onScreenSharingInvite() {
		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof VoiceCallActivity) {
			((VoiceCallActivity) currentActivity).onScreenSharingInvite();

		}
		if (currentActivity instanceof VideoCallActivity) {
			((VideoCallActivity) currentActivity).onScreenSharingInvite();

		}
	}

	@Override
	public void onChatResumeCalled() {

		Activity currentActivity = app.getCurrentActivity();
		if (currentActivity instanceof ChatActivity) {
			((ChatActivity) currentActivity).refreshMenu();
		}

	}

	@Override
	public void onUrlMessageUpdate(UrlMessageDTO data) {
		Activity currentActivity = app.getCurrentActivity();
		// The URL message is passed straight to UrlMessageActivity's list when that screen is
		// open; otherwise it is not forwarded.
		if (currentActivity instanceof UrlMessageActivity) {
			((UrlMessageActivity) currentActivity).updateListView(data);
		}

	}

}
