/*
 * Turns each text message from the chat server into updates of shared in-memory state and UI
 * callbacks. processResponse accepts one JSON object or an array of them and passes each object to
 * process, which switches on the numeric "type", and for archive and monitoring messages also on
 * "subType" or on which keys are present, before converting the text into a response class. The
 * handlers write into the chat, monitoring, visitor, roster and call stores held by enum
 * singletons, send follow-up requests through the message sender, and report through the callback
 * service. Several handlers also set static fields in CommonVariable. Because the processor is a
 * one-constant enum, all of its fields are shared by every call.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.modelmapper.ModelMapper;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import reve.revechat.R;
import reve.revechat.activity.AgentChatActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.activity.ScreenShareActivity;
import reve.revechat.activity.VideoCallActivity;
import reve.revechat.activity.VoiceCallActivity;
import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.DashboardSettingsInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.AvailableStatus;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatStatus;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.UserType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.VisitorChatStatus;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.MonitorRunningMessageItem;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ConversationHistoryDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.RunningChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ArchiveRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.FileUploadRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.VcardRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveDetailsResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.CannedResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ChatReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ChatStatusReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.LoginResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.LogoutResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.MessageReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RostersResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RunningChatListResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RunningChatReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.TypingResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VlistResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.WhisperResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorChatResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorChatSessionResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorFileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorTypingResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MonitoringService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.TaskerService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MonitoringServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.TaskerServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

/**
 * One-constant enum, so INSTANCE is the only processor in the process. Every field below is shared
 * process-wide state, read and written by whichever thread calls processResponse.
 */
public enum ResponseProcessorImpl implements ResponseProcessor
{
	INSTANCE;
	
	private Runnable runnable;
	private final MessageConverter messageConverter = MessageConverter.INSTANCE;
	/**
	 * Holds this agent's own identity; getAccountId is compared with message senders and receivers
	 * throughout to tell this agent's chats from others.
	 */
	private AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;	
	private final ChatService chatService = ChatServicImpl.INSTANCE; 
	private final TaskerService taskerService = TaskerServiceImpl.INSTANCE;
	/**
	 * Copies matching properties between objects. It fills ChatMessageDTO from chat, whisper and
	 * history responses, and turns untyped message bodies into WhisperResponse, WhisperDTO or
	 * ConversationHistoryDTO.
	 */
	private final ModelMapper modelMapper = new ModelMapper();
	private final CallbackService callBackService = CallbackServiceImpl.INSTANCE;
	private final MonitoringService monitoringService = MonitoringServiceImpl.INSTANCE;
	/**
	 * Agent roster (RosterItemResponse by roster id) and visitor list (VisitorResponse by uid).
	 * Many handlers look names up here with get, which returns null for an id that is absent.
	 */
	private ActiveUsersInfo activeUsers = ActiveUsersInfo.INSTANCE;
	VisitorService visitorService =  VisitorServiceImpl.INSTANCE;
	/**
	 * Holds running chats, ongoing chat ids, the request queue, stored vcards, push chat requests,
	 * archive details and canned responses, all keyed by visitor id where a key is used.
	 */
	private ChatInfo chatInfo = ChatInfo.INSTANCE;
	MessageSenderService msgSender = MessageSenderServiceImpl.INSTANCE;
	MessageFactory messageFactory = MessageFactory.INSTANCE;
	/**
	 * Call state shared with the call screens: conversation id, caller, call type, originator,
	 * peer connection, media tracks, audio manager and tone generator.
	 */
	WebRTCHandler conversationInfo = WebRTCHandler.INSTANCE;
	/**
	 * Captured once, when the enum constant is first initialised, and used as the Context for
	 * system services, broadcasts and activity launches.
	 */
	App app = App.getInstance();


	/* (non-Javadoc)
	 * @see reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor#getRunnable()
	 */
	@Override
	public Runnable getRunnable() {
		return runnable;
	}

	/* (non-Javadoc)
	 * @see reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor#setRunnable(java.lang.Runnable)
	 */
	@Override
	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	

	/* (non-Javadoc)
	 * @see reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor#processResponse(java.lang.String)
	 */
	@Override
	public void processResponse(String response) throws JSONException {

		// Only logging depends on this check. It is a plain substring test on the raw text, so it
		// also matches when that type marker appears inside a nested field. response must not be
		// null, because contains is called on it before anything else.
		if (!response.contains("type\":263")) {
			Log.e("get response", response);
		}


		// Each HTML line break in the raw text becomes a backslash followed by a newline character
		// before parsing, so breaks inside message bodies are carried into the parsed strings.
		response = response.replace("<br />", "\\\n");

		// nextValue reads only the first value, to choose between the object and array paths.
		// Empty text throws JSONException to the caller. A value that is neither an object nor an
		// array matches no branch and is dropped with no effect.
		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONObject ){
			//you have an object
			process(new JSONObject(response));
		} else if (json instanceof JSONArray){
			//you have an array
			JSONArray chatArray = new JSONArray(response);
			// Elements are processed in array order. If an element is not an object, or its
			// handler throws, the exception leaves this loop and the remaining elements are not
			// processed.
			for (int i = 0; i < chatArray.length(); i++)
			{
				JSONObject chatObject = chatArray.getJSONObject(i);
				process(chatObject);
				
			}
		}

	}
	/**
	 * Gson deserializer for a map whose keys are not known in advance and whose values are arrays.
	 * Each array element is reduced to a MonitorRunningMessageItem carrying only its chatType and
	 * visitorId. Any other fields in the element are ignored.
	 */
	class RandomMapKeysAdapter implements JsonDeserializer<Map<String, ArrayList<MonitorRunningMessageItem>>>
	{

		public Map<String, ArrayList<MonitorRunningMessageItem>> deserialize(
				JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			Map<String, ArrayList<MonitorRunningMessageItem>> result = new HashMap<String, ArrayList<MonitorRunningMessageItem>>();

			// A value that is not an object aborts the whole conversion. Gson passes the
			// JsonParseException out of fromJson in process, and from there it leaves
			// processResponse.
			if (!json.isJsonObject()){
				throw new JsonParseException("some meaningful message");
			}

			for (Map.Entry<String, JsonElement> element : json.getAsJsonObject().entrySet())
			{
				ArrayList<MonitorRunningMessageItem> items = new ArrayList<MonitorRunningMessageItem>();

				String key = element.getKey();
				JsonElement val = element.getValue();

				// A single non-array value aborts the whole map, including keys that were already
				// converted.
				if (!val.isJsonArray()){
					throw new JsonParseException("some meaningful message");
				}

				try {
					// The Gson element is written back to text and reparsed with org.json, so that
					// fields can be read by name with getString.
					JSONArray jsonArray = new JSONArray(val.toString());

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						// getString throws JSONException when chatType or visitorId is missing.
						// The catch below then skips put for this key, so the key drops out
						// entirely, even items parsed before the failure, while the other keys are
						// kept. Example: key k has two items and the second lacks visitorId; the
						// result has no entry for k.
						String chatType = object.getString("chatType");
						String visitorId = object.getString("visitorId");
						MonitorRunningMessageItem monitorRunningMessageItem = new MonitorRunningMessageItem();
						monitorRunningMessageItem.setChatType(chatType);
						monitorRunningMessageItem.setVisitorId(visitorId);
						items.add(monitorRunningMessageItem);

					}

					result.put(key, items);
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			return result;
		}
	}
	
	/**
	 * Runs a single message object. Each getInt("type") throws JSONException if the field is
	 * missing or not numeric, and that exception propagates to processResponse's caller. Handler
	 * exceptions that are not caught below also propagate.
	 */
	private void process(JSONObject chatObject) throws JsonSyntaxException, JSONException {
		String response = chatObject.toString();

		if (chatObject.getInt("type") != MessageType.PING_ACK) {
			Log.e("TAG", chatObject.getInt("type")+"" );
		}

		// A type with no case reaches default and is ignored without logging beyond the line
		// above.
		switch (chatObject.getInt("type")) {
		case MessageType.LOGIN:
				// Most cases follow this pattern: the whole object's text is converted again by
				// messageConverter into the matching response class, and the result goes to a
				// private handler.
				loginProcess(messageConverter.fromJson(response, LoginResponse.class));
			break;
		case MessageType.PING_ACK:
			pingProcess();
			break;
		case MessageType.UPDATE:
			updateProcess();
			break;
		case MessageType.ROSTER_ITEM:
			roosterItemProcess(messageConverter.fromJson(response, RosterItemResponse.class));
			break;
		case MessageType.ARCHIVE:
            // Archive messages need "subType", and getInt throws if it is absent. Running chat
            // history is checked first, then details; any other subType, including HISTORY, goes
            // to archiveProcess.
            if (MessageType.RUNNING_CHAT_HISTORY == chatObject.getInt("subType")) {
                runningMsgProcess(messageConverter.fromJson(response, RunningChatReponse.class));
            } else if (MessageType.DETAILS == chatObject.getInt("subType")) {

                archiveDetailsProcess(messageConverter.fromJson(response, ArchiveDetailsResponse.class));
            } else {
                archiveProcess(messageConverter.fromJson(response, ArchiveResponse.class));
            }
			break;
		case MessageType.ROSTER:
			roosterListProcess(messageConverter.fromJson(response, RostersResponse.class));
			break;
		case MessageType.MONITORING:
            // Monitoring messages come in several shapes and are told apart by which key is
            // present, checked in this order: runningChatList, chatSession, chatType. A message
            // carrying more than one of these keys is handled only by the first branch that
            // matches.
            JSONObject jsonObject  = new JSONObject(response);
            if (jsonObject.has("runningChatList")) {
                RunningChatListResponse monitorRunningChatListResponse = new RunningChatListResponse();
                String from = jsonObject.getString("from");
                String to = jsonObject.getString("to");
                int type = Integer.parseInt(jsonObject.getString("type"));
                String account = jsonObject.getString("account");
                JSONObject runningChatListJson = jsonObject.getJSONObject("runningChatList");
                // The adapter is registered for the Map<String, Object> type token, and fromJson
                // below asks for that same Type. Gson therefore routes the conversion to
                // RandomMapKeysAdapter, and its typed map is what gets assigned.
                Type runningChatListType = new TypeToken<Map<String, Object>>(){}.getType();
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.registerTypeAdapter(runningChatListType, new RandomMapKeysAdapter());

                Gson gson = gsonb.create();

                // The inner call parses the text into a generic JsonElement; the outer call hands
                // that element to the registered adapter.
                Map<String, ArrayList<MonitorRunningMessageItem>> runningChatList = gson.fromJson(gson.fromJson(runningChatListJson.toString(), JsonElement.class), runningChatListType);

                monitorRunningChatListResponse.setAccount(account);
                monitorRunningChatListResponse.setFrom(from);
                monitorRunningChatListResponse.setTo(to);
                monitorRunningChatListResponse.setType(type);
                monitorRunningChatListResponse.setRunningChatList(runningChatList);
                monitorRunningChatListProcess(monitorRunningChatListResponse);
            } else if (jsonObject.has("chatSession")) {
                monitorChatSessionResponseProcess(messageConverter.fromJson(response, MonitorChatSessionResponse.class));
            } else if (jsonObject.has("chatType")) {
                // For a chat item, unseen counts, ongoing lists and storage change only when ftype
                // or ttype is nonzero. When both are zero, only the update callbacks at the end of
                // this branch run.
                if (jsonObject.getInt("chatType") == MessageType.CHAT) {
                    MonitorChatResponse monitorChatResponse = messageConverter.fromJson(response, MonitorChatResponse.class);

                    if (monitorChatResponse.getFtype() != 0 || monitorChatResponse.getTtype() != 0) {

                        /*****************************for unseen message***********************************/
                        if (monitorChatResponse.getUserType() == 1) {
                            try {
                                // The unseen counter is read and then written back plus one. An
                                // unknown visitor is only logged, and processing continues.
                                int count = visitorService.getVisitorById(monitorChatResponse.getFrom()).getUnseenMsgCount();
                                visitorService.getVisitorById(monitorChatResponse.getFrom()).setUnseenMsgCount(count + 1);
                            } catch (UserNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The first monitored message for a visitor adds it to both ongoing
                            // lists. The contains check on the monitoring list keeps later
                            // messages from adding it again.
                            if (!monitoringService.getMonitoringOngoingChat().contains(monitorChatResponse.getFrom())) {
                                monitoringService.getMonitoringOngoingChat().add(monitorChatResponse.getFrom());
                                chatInfo.getChatOngoing().add(monitorChatResponse.getFrom());
                                callBackService.onRunningChatUpdate();
                                callBackService.onMonitorListUpdate();
                            }

                            // These static fields record the most recent monitored chat. The get
                            // lookups return null for a visitor or agent not in the active lists,
                            // and the NullPointerException then leaves processResponse before the
                            // message is stored.
                            CommonVariable.visitorUid = monitorChatResponse.getFrom();
                            CommonVariable.visitorName = activeUsers.getVisitorList().get(monitorChatResponse.getFrom()).getUname();
                            CommonVariable.agentName = activeUsers.getAgentList().get(monitorChatResponse.getRefer()).getName();


                        } else {
                            try {
                                int count = visitorService.getVisitorById(monitorChatResponse.getRefer()).getUnseenMsgCount();
                                visitorService.getVisitorById(monitorChatResponse.getRefer()).setUnseenMsgCount(count + 1);
                            } catch (UserNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (!monitoringService.getMonitoringOngoingChat().contains(monitorChatResponse.getRefer())) {
                                monitoringService.getMonitoringOngoingChat().add(monitorChatResponse.getRefer());
                                chatInfo.getChatOngoing().add(monitorChatResponse.getRefer());
                                callBackService.onRunningChatUpdate();
                                callBackService.onMonitorListUpdate();
                            }

                            CommonVariable.visitorUid = monitorChatResponse.getRefer();
                            CommonVariable.visitorName = activeUsers.getVisitorList().get(monitorChatResponse.getRefer()).getUname();
                            CommonVariable.agentName = activeUsers.getAgentList().get(monitorChatResponse.getFrom()).getName();


                        }


                        // The message is stored for the visitor's monitoring view, then
                        // monitorMsgArrived records that a monitored message came in.
                        monitorChatResponseProcess(monitorChatResponse);
                        callBackService.onRunningChatUpdate();
                        CommonVariable.monitorMsgArrived = true;
                    }
                    callBackService.onRunningChatUpdate();
                } else if (jsonObject.getInt("chatType") == MessageType.FILE) {


                    // Unlike chat items, file items are counted, tracked and stored without any
                    // ftype or ttype check.
                    MonitorFileResponse monitorFileResponse = messageConverter.fromJson(response, MonitorFileResponse.class);

                    /*****************************for unseen message***********************************/
                    if (monitorFileResponse.getUserType() == 1) {
                        try {
                            int count = visitorService.getVisitorById(monitorFileResponse.getFrom()).getUnseenMsgCount();
                            visitorService.getVisitorById(monitorFileResponse.getFrom()).setUnseenMsgCount(count + 1);
                        } catch (UserNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (!monitoringService.getMonitoringOngoingChat().contains(monitorFileResponse.getFrom())) {
                            monitoringService.getMonitoringOngoingChat().add(monitorFileResponse.getFrom());
                            chatInfo.getChatOngoing().add(monitorFileResponse.getFrom());
                            callBackService.onRunningChatUpdate();
                            callBackService.onMonitorListUpdate();
                        }

                        CommonVariable.visitorUid = monitorFileResponse.getFrom();
                        CommonVariable.visitorName = activeUsers.getVisitorList().get(monitorFileResponse.getFrom()).getUname();
                        CommonVariable.agentName = activeUsers.getAgentList().get(monitorFileResponse.getRefer()).getName();


                    } else {
                        try {
                            int count = visitorService.getVisitorById(monitorFileResponse.getRefer()).getUnseenMsgCount();
                            visitorService.getVisitorById(monitorFileResponse.getRefer()).setUnseenMsgCount(count + 1);
                        } catch (UserNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (!monitoringService.getMonitoringOngoingChat().contains(monitorFileResponse.getRefer())) {
                            monitoringService.getMonitoringOngoingChat().add(monitorFileResponse.getRefer());
                            chatInfo.getChatOngoing().add(monitorFileResponse.getRefer());
                            callBackService.onRunningChatUpdate();
                            callBackService.onMonitorListUpdate();
                        }

                        CommonVariable.visitorUid = monitorFileResponse.getRefer();
                        CommonVariable.visitorName = activeUsers.getVisitorList().get(monitorFileResponse.getRefer()).getUname();
                        CommonVariable.agentName = activeUsers.getAgentList().get(monitorFileResponse.getFrom()).getName();


                    }

                    monitorFileResponseProcess(monitorFileResponse);
                    callBackService.onRunningChatUpdate();
                    CommonVariable.monitorMsgArrived = true;

                } else if (jsonObject.getInt("chatType") == MessageType.TYPING) {
                    // Monitored typing is only converted and logged; no state changes.
                    monitorTypingResponseProcess(messageConverter.fromJson(response, MonitorTypingResponse.class));
                }
                // Runs for any chatType value, including values that match no branch above. It
                // does not run for runningChatList or chatSession messages.
                callBackService.onMonitorListUpdate();
            }

            // Any monitoring message empties the pending push chat requests. Clearing an empty map
            // does nothing, so the size guard only avoids that call.
            if (chatInfo.getPushChatRequestList().size()>0)
            {
                chatInfo.getPushChatRequestList().clear();
            }
		// A call announced by push is settled on the first monitoring message. The flag is cleared
		// first so this happens once. If the caller has a running chat, ringing is sent and the
		// receive screen is opened; otherwise the stored call state is reset.
		if (conversationInfo.isPushReceived())
			{
				conversationInfo.setPushReceived(false);
				if (chatInfo.getRunningChats().containsKey(conversationInfo.getCaller()))
				{
					ConversationMessage handshakeMessage = messageFactory.createRingingMessage(conversationInfo.getCaller(), conversationInfo.getConversationId(), conversationInfo.getCallType());
					msgSender.send(handshakeMessage);
					pushCallReceive();
				}
				else
				{
					conversationInfo.reset();
				}
			}
			


			break;
		case MessageType.AGENT_PROFILE:
			agentProfileProcess(messageConverter.fromJson(response, ProfileResponse.class));
			break;
		case MessageType.VLIST:
			vListProcess(messageConverter.fromJson(response, VlistResponse.class));
			break;
		case MessageType.CONVERSATION:
			try {
				// Conversion failures for call signalling are logged and swallowed here, so they
				// never reach processResponse. processConversationMessage also catches its own
				// errors.
				processConversationMessage(messageConverter.fromJson(response, ConversationMessage.class));
			}catch(Exception e){
				Log.d("TAG", "Error: "+e);
			}
			break;
		case MessageType.CHAT_START:
			chatStartProcess(messageConverter.fromJson(response, ChatStatusReponse.class));
			break;
		case MessageType.CHAT_FINISH:
			chatEndProcess(messageConverter.fromJson(response, ChatStatusReponse.class));
			break;

		case MessageType.LOGOUT:
				LogoutResponse logoutResponse = messageConverter.fromJson(response, LogoutResponse.class);
				// The no-argument overload runs; it reports through onRemoteLogin.
				logoutProcess();
			break;

		case MessageType.CHAT:
			chatProcess(messageConverter.fromJson(response, ChatReponse.class));
			break;
		case MessageType.VCARD:
			vcardProcess(messageConverter.fromJson(response, VcardReponse.class));
			break;
		case MessageType.IQ:
			messageRequestProcess(messageConverter.fromJson(response, IQResponse.class));
			break;
		case MessageType.URL:
			// URL messages share the ChatReponse shape with chat messages but go to a separate
			// store.
			urlProcess(messageConverter.fromJson(response,ChatReponse.class));
			break;
			
		case MessageType.FILE:
			// The file payload sits in the request body, which deserializes as a FileUploadDTO.
			fileProcess(messageConverter.fromJson(response, FileUploadRequest.class));
			break;
		case MessageType.TYPING:
			typingProcess(messageConverter.fromJson(response, TypingResponse.class));
			break;
		case MessageType.WHISPER:
			whisperProcess(messageConverter.fromJson(response, WhisperResponse.class));
			break;


		default:
			break;
		}

	}

	/**
	 * Builds a UrlMessageDTO from timestamp, body and sender, and files it under the sender's id
	 * in the URL store. It is not added to the chat message list.
	 */
	private void urlProcess(ChatReponse chatReponse) {
		UrlMessageDTO message = new UrlMessageDTO(chatReponse.getTimestamp(),chatReponse.getBody(),chatReponse.getFrom());
		chatService.putUrlMessageEntity(chatReponse.getFrom(),message);
		callBackService.onUrlMessages(message);
	}

	private void monitorTypingResponseProcess(MonitorTypingResponse monitorTypingResponse)
	{
		Log.d("TAG", monitorTypingResponse.getFrom() +" is typing");
	}
	/**
	 * Appends a monitored file as a FILE message to the visitor's monitoring entity, creating the
	 * entity if absent, then notifies for that visitor id. The visitor id is from when userType is
	 * 1, otherwise refer. The file is appended whether or not history has arrived, unlike
	 * monitorChatResponseProcess.
	 */
	private void monitorFileResponseProcess(MonitorFileResponse monitorFileResponse)
	{
		Log.d("TAG", monitorFileResponse.getFrom() +" send "+monitorFileResponse.getFileUploadDTO().getName() +" to " + monitorFileResponse.getRefer());

		ChatEntity entity;
		if (monitorFileResponse.getUserType() == 1)
		{
			entity = monitoringService.getMonitoringChatEntity(monitorFileResponse.getFrom());
		}
		else
		{
			entity = monitoringService.getMonitoringChatEntity(monitorFileResponse.getRefer());
		}

		if(entity == null){
			entity = new ChatEntity();
			if (monitorFileResponse.getUserType() == 1)
			{
				monitoringService.putMonitoringChatEntity(monitorFileResponse.getFrom(),entity);
			}
			else
			{
				monitoringService.putMonitoringChatEntity(monitorFileResponse.getRefer(),entity);
			}
		}

		ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
		chatMessageDTO.setAccount(monitorFileResponse.getAccount());
		chatMessageDTO.setMessagetype(ChatMessageType.FILE);
		// The message body holds the image value of the upload, and the full FileUploadDTO is
		// attached as well.
		chatMessageDTO.setBody(monitorFileResponse.getFileUploadDTO().getImage());
		chatMessageDTO.setUserType(monitorFileResponse.getUserType());
		// dir stores ftype as text, so ftype 1 becomes "1".
		chatMessageDTO.setDir(String.valueOf(monitorFileResponse.getFtype()));
		chatMessageDTO.setTimestamp(monitorFileResponse.getTimestamp());
		chatMessageDTO.setFrom(monitorFileResponse.getFrom());
		chatMessageDTO.setTo(monitorFileResponse.getTo());
		chatMessageDTO.setTtype(monitorFileResponse.getTtype());
		chatMessageDTO.setFtype(monitorFileResponse.getFtype());
		chatMessageDTO.setFileUploadDTO(monitorFileResponse.getFileUploadDTO());
		// An agent sender (userType 0) carries the agent name; any other userType carries the
		// visitor session id instead.
		if (monitorFileResponse.getUserType() == 0)
		{
			chatMessageDTO.setAname(monitorFileResponse.getAname());
		}
		else
		{
			chatMessageDTO.setVsid(monitorFileResponse.getVsid());
		}
		entity.getMessages().add(chatMessageDTO);


		if (monitorFileResponse.getUserType() == 1)
		{
			monitoringService.putMonitoringChatEntity(monitorFileResponse.getFrom(),entity);
			callBackService.onMonitorMsgUpdate(monitorFileResponse.getFrom());
		}
		else
		{
			monitoringService.putMonitoringChatEntity(monitorFileResponse.getRefer(),entity);
			callBackService.onMonitorMsgUpdate(monitorFileResponse.getRefer());
		}
	}

	/**
	 * Appends a monitored chat line to the visitor's monitoring entity in the same way as the file
	 * variant. The line is kept only when the entity is marked historyReceived, which
	 * runningMsgProcess sets after loading the monitored history. Lines arriving before that are
	 * not stored, but onMonitorMsgUpdate still fires.
	 */
	private void monitorChatResponseProcess(MonitorChatResponse monitorChatResponse) {


		ChatEntity entity;
		if (monitorChatResponse.getUserType() == 1)
		{
			entity = monitoringService.getMonitoringChatEntity(monitorChatResponse.getFrom());
		}
		else
		{
			entity = monitoringService.getMonitoringChatEntity(monitorChatResponse.getRefer());
		}

		if(entity == null){
			entity = new ChatEntity();
			if (monitorChatResponse.getUserType() == 1)
			{
				monitoringService.putMonitoringChatEntity(monitorChatResponse.getFrom(),entity);
			}
			else
			{
				monitoringService.putMonitoringChatEntity(monitorChatResponse.getRefer(),entity);
			}
		}
		ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
		chatMessageDTO.setAccount(monitorChatResponse.getAccount());
		chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
		chatMessageDTO.setBody(monitorChatResponse.getBody());
		chatMessageDTO.setUserType(monitorChatResponse.getUserType());
		chatMessageDTO.setDir(String.valueOf(monitorChatResponse.getFtype()));
		chatMessageDTO.setTimestamp(monitorChatResponse.getTimestamp());
		chatMessageDTO.setFrom(monitorChatResponse.getFrom());
		chatMessageDTO.setTo(monitorChatResponse.getTo());
		chatMessageDTO.setTtype(monitorChatResponse.getTtype());
		chatMessageDTO.setFtype(monitorChatResponse.getFtype());
		if (monitorChatResponse.getUserType() == 0)
		{
			chatMessageDTO.setAname(monitorChatResponse.getAname());
		}
		else
		{
			chatMessageDTO.setVsid(monitorChatResponse.getVsid());
		}
		if (entity.isHistoryReceived())
			entity.getMessages().add(chatMessageDTO);


		if (monitorChatResponse.getUserType() == 1)
		{
			monitoringService.putMonitoringChatEntity(monitorChatResponse.getFrom(),entity);
			callBackService.onMonitorMsgUpdate(monitorChatResponse.getFrom());
		}
		else
		{
			monitoringService.putMonitoringChatEntity(monitorChatResponse.getRefer(),entity);
			callBackService.onMonitorMsgUpdate(monitorChatResponse.getRefer());
		}

	}

	/**
	 * An "accepted" session, matched case-insensitively, starts monitoring the visitor: it
	 * requests the vcard and the monitor archive, marks the chat ongoing and records it in
	 * CommonVariable. Any other chatSession value ends monitoring.
	 */
	private void monitorChatSessionResponseProcess(MonitorChatSessionResponse monitorChatSessionResponse) {
		if (monitorChatSessionResponse.getChatSession().equalsIgnoreCase("accepted"))
		{
			try {
				// If the vcard request throws UserNotFoundException, nothing after it in this
				// block runs: no archive request is sent and the chat is not marked ongoing.
				VcardRequest vcardRequest = messageFactory.createVcardMessage(monitorChatSessionResponse.getVisitorId());
				msgSender.send(vcardRequest);
				
				ArchiveRequest monitorArchiveRequest = messageFactory.createMonitorArchiveMessage(monitorChatSessionResponse.getVisitorId(),monitorChatSessionResponse.getFrom());
				msgSender.send(monitorArchiveRequest);

				monitoringService.getMonitoringOngoingChat().add(monitorChatSessionResponse.getVisitorId());
				chatInfo.getChatOngoing().add(monitorChatSessionResponse.getVisitorId());
				callBackService.onRunningChatUpdate();
				callBackService.onMonitorListUpdate();
				CommonVariable.monitorChatArrived = true;

				CommonVariable.visitorUid = monitorChatSessionResponse.getVisitorId();
				// The catch below covers only UserNotFoundException. A visitor or agent missing
				// from the active lists makes get return null, and the resulting exception
				// propagates.
				CommonVariable.visitorName = activeUsers.getVisitorList().get(monitorChatSessionResponse.getVisitorId()).getUname();
				CommonVariable.agentName = activeUsers.getAgentList().get(monitorChatSessionResponse.getFrom()).getName();
				// Monitoring Start
			} 
			catch(UserNotFoundException e) 
			{
				e.printStackTrace();
			}
		} else {
			// Monitoring End
			monitoringService.getMonitoringOngoingChat().remove(monitorChatSessionResponse.getVisitorId());
			chatInfo.getChatOngoing().remove(monitorChatSessionResponse.getVisitorId());

			monitoringService.getMonitoringChatEntity().remove(monitorChatSessionResponse.getVisitorId());
			callBackService.onMonitoringChatEnd(monitorChatSessionResponse.getVisitorId());
			callBackService.onMonitorListUpdate();
			callBackService.onRunningChatUpdate();
		}
	}

	/**
	 * Starts monitoring every chat in the list. The map key is passed as the second argument of
	 * the monitor archive request for each visitor under it. Example: {k: [v1, v2]} sends vcard
	 * requests for v1 and v2, archive requests (v1, k) and (v2, k), and fires both callbacks
	 * twice.
	 */
	private void monitorRunningChatListProcess(RunningChatListResponse monitorRunningChatListResponse){



		Iterator iterator = monitorRunningChatListResponse.getRunningChatList().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			Log.d("TAG", "key: "+ mapEntry.getKey());
			Log.d("TAG", "value: "+ ((ArrayList) mapEntry.getValue()).size());
			ArrayList<MonitorRunningMessageItem> messages = (ArrayList) mapEntry.getValue();
			for (int i = 0; i < messages.size(); i++) {
				// Each visitor has its own try, so a UserNotFoundException for one visitor skips
				// only that visitor's remaining steps.
				try {

					VcardRequest vcardRequest = messageFactory.createVcardMessage(messages.get(i).getVisitorId());
					msgSender.send(vcardRequest);
					
					ArchiveRequest monitorArchiveRequest = messageFactory.createMonitorArchiveMessage(messages.get(i).getVisitorId(), (String) mapEntry.getKey());
					msgSender.send(monitorArchiveRequest);

					monitoringService.getMonitoringOngoingChat().add(messages.get(i).getVisitorId());
					chatInfo.getChatOngoing().add(messages.get(i).getVisitorId());
					callBackService.onRunningChatUpdate();
					Log.e("test","running chat update triggered");
					callBackService.onMonitorListUpdate();
					
				} catch (UserNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Handles call signalling by the stanza header, matched case-insensitively. Any exception,
	 * such as a null stanza part or a missing peer connection, is logged at the end and swallowed,
	 * so one bad packet does not stop later messages.
	 */
	private void processConversationMessage(ConversationMessage message){
		try {

			// "100 trying" carries the conversation id. ICE candidates queued while no id was
			// known are stamped with it and sent in queue order, and then the queue is emptied.
			if (message.getStanza().getHeader().equalsIgnoreCase("100 trying")) {
				conversationInfo.setConversationId(message.getStanza().getConversationId());
				for (int i = 0; i < conversationInfo.getCandidateList().size(); i++) {
					ConversationMessage candidateMessage = conversationInfo.getCandidateList().get(i);
					conversationInfo.getCandidateList().get(i).getStanza().setConversationId(message.getStanza().getConversationId());
					candidateMessage.getStanza().setConversationId(message.getStanza().getConversationId());

					msgSender.send(candidateMessage);
				}
				// Same object as conversationInfo, so this clears the queue that was just sent.
				WebRTCHandler.INSTANCE.getCandidateList().clear();
				Log.e("TAG", "100 trying received");
			} else if (message.getStanza().getHeader().equalsIgnoreCase("180 ringing")) {
				// The status text goes into shared call state, and listeners are told to re-read
				// it.
				conversationInfo.setCallStatus("Ringing");
				callBackService.onCallStatusChanged();
				Log.e("TAG", "180 ringing received");
			} else if (message.getStanza().getHeader().equalsIgnoreCase("486 busy")) {
				Log.e("TAG", "486 busy");

				// Both video and voice listeners are told, because this branch does not check the
				// call type.
				callBackService.onVideoCallBusy();
				callBackService.onVoicecallBusy();

				// Any tone already playing is stopped and released before a new generator can
				// replace it.
				if (conversationInfo.dtmfGenerator != null ) {
					conversationInfo.dtmfGenerator.stopTone();
					conversationInfo.dtmfGenerator.release();
				}
				if(conversationInfo.getCallOriginator() == 0){
					// The busy tone plays only when callOriginator is 0. It uses the system stream
					// at volume 80 of 100 and lasts 3000 ms.
					conversationInfo.dtmfGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
					conversationInfo.dtmfGenerator.startTone(ToneGenerator.TONE_SUP_BUSY, 3000);
				}
				// Audio returns to normal mode with the speaker off, then the local stream is
				// removed and the peer connection disposed. The video source is disposed only for
				// "video" calls. reset then clears the stored call state.
				conversationInfo.audioManager = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
				conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
				conversationInfo.audioManager.setSpeakerphoneOn(false);
				conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);
				if (conversationInfo.getCallType().equalsIgnoreCase("video"))
					conversationInfo.localVideoSource.dispose();
				conversationInfo.peerConnection.dispose();
				conversationInfo.reset();
			} else if(message.getStanza().getHeader().equalsIgnoreCase("invite")){
				Log.e("TAG", "invite received");
				if (!activeUsers.getAgentList().containsKey(message.getStanza().getFrom())){
					conversationInfo.setCallOriginator(1);
				}else {
					conversationInfo.setCallOriginator(2);
				}


				conversationInfo.setCallStatus("Incoming Call");

				conversationInfo.setConversationId(message.getStanza().getConversationId());
				conversationInfo.setCaller(message.getStanza().getFrom());
				conversationInfo.setCallType(message.getStanza().getCallType());
				// The remote offer's SDP is kept in conversationInfo for later use.
				conversationInfo.setSdp(message.getStanza().getContent().getSdp());


				// Ringing is sent back at once, before any screen is shown.
				ConversationMessage handshakeMessage = messageFactory.createRingingMessage(conversationInfo.getCaller(), conversationInfo.getConversationId(), conversationInfo.getCallType());
				msgSender.send(handshakeMessage);


				// An agent caller's name comes from the agent list, anyone else's from the visitor
				// list.
				String callerName = conversationInfo.getCallOriginator() == 2 ? activeUsers.getAgentList().get(conversationInfo.getCaller()).getName() : activeUsers.getVisitorList().get(conversationInfo.getCaller()).getUname();

				Log.d("Camera Switch test", "isOnGoingCall: "+CommonVariable.visitorUid);

				// When no call is running, the caller is recorded. If the chat screen is not
				// visible, a flag is set by call type, and any type other than voice or video sets
				// screenShareArrived. If it is visible, the receive screen is launched. When a
				// call is already running, a "finish_activity" broadcast is sent instead.
				if (!conversationInfo.isVideoCallRunning()){
					CommonVariable.visitorUid = conversationInfo.getCaller();
					CommonVariable.visitorName = callerName;
					if (!ChatActivity.is_visible) {
						if (conversationInfo.getCallType().equalsIgnoreCase("voice")) {
							CommonVariable.voiceCallArrived = true;
						} else if(conversationInfo.getCallType().equalsIgnoreCase("video")){
							CommonVariable.videoCallArrived = true;
						}
						else{
							CommonVariable.screenShareArrived = true;
						}
					} else {
						Intent callIntent = new Intent(App.getInstance(), CallReceiveActivity.class);
						callIntent.putExtra("CALLER_NAME", callerName).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().startActivity(callIntent);
					}
				}else {
					Intent callIntent = new Intent("finish_activity");
					app.sendBroadcast(callIntent);
				}

			} else if(message.getStanza().getHeader().equalsIgnoreCase("cancel")){
				NotificationManager nMgr;

				// For originator 1, notification id 0 is cancelled.
				if(conversationInfo.getCallOriginator() == 1) {
					nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
					nMgr.cancel(0);
				}

				try {
					ChatEntity entity;
					// The sender's presence in the agent list decides whether the agent chat store
					// or the visitor chat store is used. A missing entity is created and stored
					// first, so the append below always has a target.
					if (activeUsers.getAgentList().containsKey(message.getStanza().getFrom())) {
						entity = chatService.getAgentChatEntity(message.getStanza().getFrom());
						if (entity == null) {
							entity = new ChatEntity();
							chatService.putAgentChatEntity(message.getStanza().getFrom(), entity);
						}
					} else {
						entity = chatService.getChatEntity(message.getStanza().getFrom());
						if (entity == null) {
							entity = new ChatEntity();
							chatService.putChatEntity(message.getStanza().getFrom(), entity);
						}
					}

					ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
					chatMessageDTO.setStartMessage("CallRejected");


					if (activeUsers.getAgentList().containsKey(message.getStanza().getFrom())) {
						chatMessageDTO.setMessagetype(ChatMessageType.AGENTTOAGENT);
						chatMessageDTO.setVname(activeUsers.getAgentList().get(message.getStanza().getFrom()).getName());

					} else {
						chatMessageDTO.setMessagetype(ChatMessageType.CHAT);

						// If the visitor lookup fails, the error is only logged and vname stays
						// unset.
						try {
							chatMessageDTO.setVname(visitorService.getVisitorNameById(message.getStanza().getFrom()));
						} catch (UserNotFoundException e) {
							e.printStackTrace();
						}
					}
					entity.getMessages().add(chatMessageDTO);

					// onChatStart is fired with the current time after the entry is appended.
					callBackService.onChatStart(System.currentTimeMillis());


					// Originator 0: the end callback is chosen by call type ("screen" also ends
					// through the video callback). Then tones stop, audio is restored, tracks and
					// stream are removed, the video source is disposed for "video", the peer
					// connection is disposed, and reset clears the state.
					if (conversationInfo.getCallOriginator() == 0) {
						if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
							callBackService.onVideoCallEnded();
						}
						else if(conversationInfo.getCallType().equalsIgnoreCase("screen")){
							callBackService.onVideoCallEnded();
						} else {
							callBackService.onVoiceCallEnded();
						}
						if (conversationInfo.dtmfGenerator != null) {
							conversationInfo.dtmfGenerator.stopTone();
							conversationInfo.dtmfGenerator.release();
						}
						conversationInfo.audioManager = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
						conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
						conversationInfo.audioManager.setSpeakerphoneOn(false);
						conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);

						if (conversationInfo.getCallType().equalsIgnoreCase("video")) {

							conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
							conversationInfo.localMediaStream.removeTrack(conversationInfo.localVideoTrack);
							conversationInfo.localVideoSource.dispose();
						} else {
							conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
						}

						conversationInfo.peerConnection.dispose();
						conversationInfo.reset();
					}
					else if(conversationInfo.getCallOriginator() == 1 || conversationInfo.getCallOriginator() == 2){
						if (conversationInfo.getCallType().equalsIgnoreCase("video")) {
							callBackService.onVideoCallEnded();
						} else {
							callBackService.onVoiceCallEnded();
						}
						conversationInfo.audioManager = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
						conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
						conversationInfo.audioManager.setSpeakerphoneOn(false);
						if(conversationInfo.mediaPlayer != null && conversationInfo.mediaPlayer.isPlaying()){
							conversationInfo.mediaPlayer.stop();
						}
						conversationInfo.reset();
						if(conversationInfo.ringtone != null && conversationInfo.ringtone.isPlaying()){
							conversationInfo.ringtone.stop();
						}

						Activity currentActivity = app.getBackgroundActivity();

						// The app returns to MainActivity unless the background activity is one of
						// the chat screens. NEW_TASK is needed because the start uses the
						// Application context, and CLEAR_TOP drops the screens above MainActivity.
						if (!(currentActivity instanceof ChatActivity) && !(currentActivity instanceof AgentChatActivity)){
							Intent in = new Intent(app, MainActivity.class);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							app.startActivity(in);
						}
					}

				}catch (Exception e){
					Log.d("TAG", "Call cancel error: "+e);
				}
				VideoCallActivity.isVideoScreenSeen = false;

				Log.d("TAG", "call canceled");
			} else if(message.getStanza().getHeader().equalsIgnoreCase("200 ok")){
				Log.d("TAG", "200 ok received");
				try {

					// Only SDP-bearing "200 ok" stanzas act: the call is marked running, the
					// remote SDP is applied as an ANSWER through the shared observer, and the SDP
					// is stored. Errors here are logged and swallowed inside this branch.
					if (message.getStanza().getType().equalsIgnoreCase("sdp")){
						conversationInfo.setVideoCallRunning(true);
						SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, message.getStanza().getContent().getSdp());
						Log.d("TAG", "remote sdp: "+message.getStanza().getContent().getSdp());
						conversationInfo.peerConnection.setRemoteDescription(conversationInfo.sdpObserver, sdp);
						conversationInfo.setSdp(message.getStanza().getContent().getSdp());
					}
				}catch (Exception e){
					Log.d("TAG", "Error: "+e);
				}

			} else if(message.getStanza().getHeader().equalsIgnoreCase("bye")){

				// The end-of-call entry is added first, because setEndCallMessage reads the call
				// type and duration from conversationInfo, which reset clears below.
				setEndCallMessage(message.getStanza().getFrom());

				if (conversationInfo.getCallType().equalsIgnoreCase("video")){
					callBackService.onVideoCallEnded();
				}
				else if(conversationInfo.getCallType().equalsIgnoreCase("screen")){
					callBackService.onVideoCallEnded();
				} else {
					callBackService.onVoiceCallEnded();
				}

				conversationInfo.audioManager = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
				conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
				conversationInfo.audioManager.setSpeakerphoneOn(false);
				// Both tracks are removed for "video"; otherwise only the audio track. After that
				// the stream is detached, the peer connection disposed and the state reset.
				if (conversationInfo.getCallType().equalsIgnoreCase("video")){
					conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
					conversationInfo.localMediaStream.removeTrack(conversationInfo.localVideoTrack);
					conversationInfo.localVideoSource.dispose();
				} else {
					conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
				}

				conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);
				conversationInfo.peerConnection.dispose();
				conversationInfo.reset();

				VideoCallActivity.isVideoScreenSeen = false;
				Log.d("TAG", "call ended");
			} else if(message.getStanza().getHeader().equalsIgnoreCase("candidate")){

				// A remote ICE candidate is rebuilt from its sdpMid, m-line index and candidate
				// string, then added directly to the shared peer connection.
				String candidateSDP = message.getStanza().getCandidate().getCandidate();
				String id = message.getStanza().getCandidate().getSdpMid();
				int label = message.getStanza().getCandidate().getSdpMLineIndex();

				IceCandidate candidate = new IceCandidate(id,label,candidateSDP);
				WebRTCHandler.INSTANCE.peerConnection.addIceCandidate(candidate);
			}
		} catch (Exception e) {
			Log.d("TAG", "call packet handle error: "+e);
		}
	}
	
	private void logoutProcess() {
		callBackService.onRemoteLogin();
	}

	/**
	 * Stores an incoming file as a FILE message. ftype 1 means the visitor sent it and it goes to
	 * the visitor chat; any other ftype goes to the agent chat with the sender. The timestamp is
	 * the local receive time, not a value from the message.
	 */
	private void fileProcess(FileUploadRequest fileUploadRequest) {

		ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
		chatMessageDTO.setTimestamp(System.currentTimeMillis());
		chatMessageDTO.setFrom(fileUploadRequest.getFrom());
		chatMessageDTO.setTo(fileUploadRequest.getTo());
		chatMessageDTO.setAccount(fileUploadRequest.getAccount());
		chatMessageDTO.setAname(fileUploadRequest.getAname());
		chatMessageDTO.setUserType(fileUploadRequest.getUserType());
	
		chatMessageDTO.setFtype(fileUploadRequest.getFtype());
		chatMessageDTO.setTtype(fileUploadRequest.getTtype());
		chatMessageDTO.setFileUploadDTO(fileUploadRequest.getBody());
		chatMessageDTO.setBody(fileUploadRequest.getBody().getImage());

		chatMessageDTO.setMessagetype(ChatMessageType.FILE);
		Log.d("TAG", "ftype: "+fileUploadRequest.getFtype());
		// from a visitor
		if(fileUploadRequest.getFtype() == 1){
			ChatEntity entity = chatService.getChatEntity(fileUploadRequest.getFrom());
			if(entity == null){
					try {
						throw new ChatSessionNotFoundException("Chat session not found with id : "+fileUploadRequest.getFrom());
					} catch (ChatSessionNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (entity != null){
					entity.getMessages().add(chatMessageDTO);
				}

				chatService.putChatEntity(chatMessageDTO.getFrom(),entity);
				try {	
					// The unseen count rises by one and the running chat list is refreshed. An
					// unknown visitor is only logged.
					int count = visitorService.getVisitorById(chatMessageDTO.getFrom()).getUnseenMsgCount();
					visitorService.getVisitorById(chatMessageDTO.getFrom()).setUnseenMsgCount(count+1);
					callBackService.onRunningChatUpdate();
				} catch (UserNotFoundException e) {
					e.printStackTrace();
				}
					
			callBackService.onMessageUpdate(chatMessageDTO,chatMessageDTO.getFrom());
			
		} else {
			// from another agent
			ChatEntity entity = chatService.getAgentChatEntity(fileUploadRequest.getFrom());
			// Agent chats are created on demand, so a file from a new agent starts a conversation.
			if(entity == null){
				entity = new ChatEntity();
				chatService.putAgentChatEntity(fileUploadRequest.getFrom(),entity);
			}

			entity.getMessages().add(chatMessageDTO);
			chatService.putAgentChatEntity(chatMessageDTO.getFrom(),entity);
			callBackService.onAgentMessageUpdate(chatMessageDTO,chatMessageDTO.getFrom());
		}
		
	}

	private void typingProcess(TypingResponse typingResponse) {
		callBackService.onTyping(typingResponse.getFrom(),typingResponse.getStatus());
	}

	/**
	 * Each ping acknowledgement decrements the shared counter in AgentProfileInfo. Nothing here
	 * keeps it from going below zero.
	 */
	private void pingProcess()
	{
		agentInfo.pingCounter--;
	}

	private void logoutProcess(LogoutResponse logoutResponse) {

	}
	
	/**
	 * Rebuilds the archive details list from nothing on each response. direction 1 marks a visitor
	 * message, any other value an agent message. from and to are set from the response's from and
	 * chatEndedAgentId in the matching order.
	 */
	private void archiveDetailsProcess(ArchiveDetailsResponse archiveDetailsResponse){
		chatInfo.getArchiveDetailsList().clear();
		ChatMessageDTO chatMessageDTO;
		for (int i = 0; i < archiveDetailsResponse.getMessage().size(); i++) {
			chatMessageDTO = new ChatMessageDTO();
			if(archiveDetailsResponse.getMessage().get(i).getDirection() == 1){
				// from visitor
					chatMessageDTO.setFtype(1);
					chatMessageDTO.setTtype(0);
					chatMessageDTO.setDir("from");
					chatMessageDTO.setUserType(1);
					chatMessageDTO.setFrom(archiveDetailsResponse.getFrom());
					chatMessageDTO.setTo(archiveDetailsResponse.getChatEndedAgentId());

			} else {
				// from agent
					chatMessageDTO.setFtype(0);
					chatMessageDTO.setTtype(1);
					chatMessageDTO.setDir("to");
					chatMessageDTO.setUserType(0);
					chatMessageDTO.setFrom(archiveDetailsResponse.getChatEndedAgentId());
					chatMessageDTO.setTo(archiveDetailsResponse.getFrom());

			}
			
			chatMessageDTO.setAname(archiveDetailsResponse.getMessage().get(i).getAgentName());
			chatMessageDTO.setTimestamp(archiveDetailsResponse.getMessage().get(i).getTs());
			chatMessageDTO.setVname(archiveDetailsResponse.getMessage().get(i).getVisitorName());	
			chatMessageDTO.setServingId(archiveDetailsResponse.getServingId());
			
			// The type is matched case-insensitively. Types other than chat, file, whisper and
			// voice leave messagetype and body unset, but the entry is still added.
			String msgType = archiveDetailsResponse.getMessage().get(i).getType();
			
			if(msgType.equalsIgnoreCase("chat")) {
				chatMessageDTO.setMessagetype(ChatMessageType.CHAT);				
				chatMessageDTO.setBody(archiveDetailsResponse.getMessage().get(i).getBody().toString());
			}else if(msgType.equalsIgnoreCase("file")) {
				chatMessageDTO.setMessagetype(ChatMessageType.FILE);
				Log.e("file body", archiveDetailsResponse.getMessage().get(i).getBody().toString());
				// The file body is turned back into text and parsed with Gson into a
				// FileUploadDTO. Its image becomes the body.
				FileUploadDTO fileUploadDTO  = new Gson().fromJson( archiveDetailsResponse.getMessage().get(i).getBody().toString(), FileUploadDTO.class);
				chatMessageDTO.setBody(fileUploadDTO.getImage());
				chatMessageDTO.setFileUploadDTO(fileUploadDTO);
			} else if(msgType.equalsIgnoreCase("whisper")) {
				chatMessageDTO.setMessagetype(ChatMessageType.WHISPER);
				WhisperDTO whisperDTO = modelMapper.map(archiveDetailsResponse.getMessage().get(i).getBody(), WhisperDTO.class);
				chatMessageDTO.setBody(whisperDTO.getBody());
			}
			else if(msgType.equalsIgnoreCase("voice")) {
				chatMessageDTO.setMessagetype(ChatMessageType.VOICE);
				ConversationHistoryDTO historyDTO = modelMapper.map(archiveDetailsResponse.getMessage().get(i).getBody(), ConversationHistoryDTO.class);
				chatMessageDTO.setStartMessage(historyDTO.getCallType());
				// The voice body is built as call type + localised duration label + formatted
				// duration, so each history line shows the call kind and its length.
				String duration = Utils.getDurationOnly(historyDTO.getDuration());
				chatMessageDTO.setBody(historyDTO.getCallType()+App.getInstance().getString(R.string.call_call_duration)+duration);
			}

			chatInfo.getArchiveDetailsList().add(chatMessageDTO);
		}


		// A closing note is added only when there was at least one message. A chatEndedBy of 0
		// means the agent ended the chat, any other value the visitor.
		if(archiveDetailsResponse.getMessage().size()>0){
			chatMessageDTO = new ChatMessageDTO();
			if(archiveDetailsResponse.getChatEndedBy() == 0) {
					chatMessageDTO.setBody(App.getInstance().getString(R.string.history_conversation_report_end_by_agent));
					chatMessageDTO.setMessagetype(ChatMessageType.TEXT);

			} else {
					chatMessageDTO.setBody(App.getInstance().getString(R.string.history_conversation_report_end_by_visitor));
					chatMessageDTO.setMessagetype(ChatMessageType.TEXT);

			}
			Log.d("TAG", chatMessageDTO.getBody());
			chatInfo.getArchiveDetailsList().add(chatMessageDTO);


		}

		// Fired even when the list is empty.
		callBackService.onArchiveDetails();				
	}
	
	/**
	 * UPDATE messages reach here and change nothing.
	 */
	private void updateProcess() {

	}

	/**
	 * A whisper is filed under the refer id in the visitor chat store. Its payload is nested: the
	 * outer body maps to another WhisperResponse, whose own body gives the text and the visitorId
	 * used for the unseen count and the shared visitor fields.
	 */
	private void whisperProcess(WhisperResponse whisperResponse) {

		ChatEntity entity = chatService.getChatEntity(whisperResponse.getRefer());
		if(entity == null){
			entity = new ChatEntity();
			chatService.putChatEntity(whisperResponse.getRefer(), entity);
		}
		ChatMessageDTO chatMessageDTO = modelMapper.map(whisperResponse, ChatMessageDTO.class);
		WhisperResponse innerWhisper = modelMapper.map(whisperResponse.getBody(), WhisperResponse.class);
		
		chatMessageDTO.setBody(innerWhisper.getBody().getBody());
		chatMessageDTO.setMessagetype(ChatMessageType.WHISPER);
		entity.getMessages().add(chatMessageDTO);

		try {
			int count = visitorService.getVisitorById(innerWhisper.getBody().getVisitorId()).getUnseenMsgCount();
			visitorService.getVisitorById(innerWhisper.getBody().getVisitorId()).setUnseenMsgCount(count+1);
			callBackService.onRunningChatUpdate();
		} catch (UserNotFoundException e) {
			e.printStackTrace();
		}
		// The current activity is read before onMessageUpdate runs. Outside ChatActivity, the
		// visitor and the visitorMessageArrived flag are recorded; a missing vcard for that
		// visitor is caught and logged.
		Activity curActivity = app.getCurrentActivity();
		callBackService.onMessageUpdate(chatMessageDTO,whisperResponse.getRefer());
		
		if (!(curActivity instanceof ChatActivity)) {
			
			try {
				CommonVariable.visitorUid = innerWhisper.getBody().getVisitorId();
                CommonVariable.visitorName = chatInfo.getvCard().get(innerWhisper.getBody().getVisitorId()).getName();

                CommonVariable.visitorMessageArrived = true;
			}catch (Exception e){
                Log.d("TAG", "Error: "+e);
            }
		}
	}
	
	/**
	 * A sender ftype equal to the visitor value puts the message in the visitor chat and raises
	 * its unseen count. Any other ftype stores it as agent-to-agent in the sender's agent chat.
	 */
	private void chatProcess(ChatReponse chatReponse) {

		if(UserType.VISITOR.value().intValue() == chatReponse.getFtype()){
			ChatEntity entity = chatService.getChatEntity(chatReponse.getFrom());
			if(entity == null){
				entity = new ChatEntity();
				chatService.putChatEntity(chatReponse.getFrom(), entity);
			}
			ChatMessageDTO chatMessageDTO = modelMapper.map(chatReponse, ChatMessageDTO.class);
			chatMessageDTO.setMessagetype(ChatMessageType.CHAT);

			entity.getMessages().add(chatMessageDTO);
			chatService.putChatEntity(chatReponse.getFrom(), entity);
			try {	
				int count = visitorService.getVisitorById(chatReponse.getFrom()).getUnseenMsgCount();
				visitorService.getVisitorById(chatReponse.getFrom()).setUnseenMsgCount(count+1);
				callBackService.onRunningChatUpdate();
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
			callBackService.onMessageUpdate(chatMessageDTO,chatReponse.getFrom());
			
		}else {
			ChatEntity entity = chatService.getAgentChatEntity(chatReponse.getFrom());
			if(entity == null){
				entity = new ChatEntity();
				chatService.putAgentChatEntity(chatReponse.getFrom(), entity);
			}
			ChatMessageDTO chatMessageDTO = modelMapper.map(chatReponse, ChatMessageDTO.class);
			chatMessageDTO.setMessagetype(ChatMessageType.AGENTTOAGENT);
			entity.getMessages().add(chatMessageDTO);
			chatService.putAgentChatEntity(chatReponse.getFrom(), entity);
			Log.e("test", chatReponse.getFrom()+"  "+agentInfo.getAccountId() );
			// A message whose sender is this agent's own account is stored but does not fire
			// onAgentMessageUpdate.
			if (!chatReponse.getFrom().equalsIgnoreCase(agentInfo.getAccountId())) {
				callBackService.onAgentMessageUpdate(chatMessageDTO, chatReponse.getFrom());
			}
		}
	}
	
	/**
	 * Lowers the sender agent's engaged count by one, for example 2 to 1, and re-puts the roster
	 * entry. An agent missing from the roster makes get return null, and the exception propagates.
	 * Nothing here stops the count from going below zero.
	 */
	private void chatEndProcess(ChatStatusReponse chatStatusReponse) {

		RosterItemResponse rosterItemResponse = activeUsers.getAgentList().get(chatStatusReponse.getFrom());
		rosterItemResponse.setEngaged(rosterItemResponse.getEngaged() - 1);
		activeUsers.getAgentList().put(chatStatusReponse.getFrom(), rosterItemResponse);
		callBackService.onAgentUpdate();
	}
	
	/**
	 * Raises the agent's engaged count and stamps the visitor's chat start time. The same
	 * null-agent rule as chatEndProcess applies.
	 */
	private void chatStartProcess(ChatStatusReponse chatStatusReponse) {
		RosterItemResponse rosterItemResponse = activeUsers.getAgentList().get(chatStatusReponse.getFrom());
		rosterItemResponse.setEngaged(rosterItemResponse.getEngaged() + 1);
		activeUsers.getAgentList().put(chatStatusReponse.getFrom(), rosterItemResponse);

		try {
			if (visitorService.getVisitorById(chatStatusReponse.getWith()) != null) {
				visitorService.getVisitorById(chatStatusReponse.getWith()).setChatStartTime(System.currentTimeMillis());
			}
		} catch (UserNotFoundException e) {
			e.printStackTrace();
		}

		callBackService.onAgentUpdate();
		// Only chats started by this agent are tracked. A "start" marker and the start callbacks
		// happen only when no entity existed yet. The visitor is added to the ongoing chats either
		// way.
		if(chatStatusReponse.getFrom().equalsIgnoreCase(agentInfo.getAccountId())){

			ChatEntity entity = chatService.getChatEntity(chatStatusReponse.getWith());
			if(entity == null){

				entity = new ChatEntity();
				chatService.putChatEntity(chatStatusReponse.getWith(), entity);
				ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
				chatMessageDTO.setStartMessage("start");
				chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
				entity.getMessages().add(chatMessageDTO);

				callBackService.onChatStart(System.currentTimeMillis());
				callBackService.onChatStatusAccepted();
			}
			chatInfo.getChatOngoing().add(chatStatusReponse.getWith());
		}
	}
	
	/**
	 * For HISTORY, each archived message is tagged with the visitor id, and the archive is
	 * attached to the visitor's entity. The entity, new or existing, is stored under the visitor
	 * id at the end.
	 */
	private void archiveProcess(ArchiveResponse archiveResponse) {

		ChatEntity entity = chatService.getChatEntity(archiveResponse.getFrom());
		if(entity == null){
			entity = new ChatEntity();
			
		}
		if(archiveResponse.getSubType() == MessageType.HISTORY){
			
			// set visitor custom id
			for (int i = 0; i < archiveResponse.getMessage().size(); i++) {
				archiveResponse.getMessage().get(i).setVisitorId(archiveResponse.getFrom());				
			}
			
			entity.setVisitorArchive(archiveResponse);
		} else if(archiveResponse.getSubType() == MessageType.DETAILS) {
			Log.d("TAG", "MessageType.DETAILS");
		}
		
		chatService.putChatEntity(archiveResponse.getFrom(), entity);
	}
	
	/**
	 * Rebuilds a chat's running history from the server. If the chat belongs to this agent,
	 * messages go into its own chat entity; otherwise into the monitoring entity. ts must be
	 * numeric text, or Long.parseLong throws and the list stops.
	 */
	private void runningMsgProcess(RunningChatReponse runningChat){
		Log.d("TAG", "Running message from conversation  processing");
		ChatEntity entity;
		if(runningChat.getAgentId().equalsIgnoreCase(agentInfo.getAccountId())){
			entity =  chatService.getChatEntity(runningChat.getVisitorId());
			if(entity == null ){
				entity = new ChatEntity();
			}
			
			List<MessageReponse> list = runningChat.getMessage();
			for(MessageReponse m : list){
				ChatMessageDTO chatMessageDTO = modelMapper.map(m, ChatMessageDTO.class);
				chatMessageDTO.setTimestamp(Long.parseLong(m.getTs()));

				// dir "from", in any case, marks a visitor-to-agent message; any other dir is
				// treated as sent by the agent.
				if("from" .equalsIgnoreCase(m.getDir())){	
					chatMessageDTO.setFrom(runningChat.getVisitorId());
					chatMessageDTO.setTo(runningChat.getAgentId());	
					chatMessageDTO.setAname(m.getAgentName());
					chatMessageDTO.setTtype(UserType.AGENT.value());
					Log.e("msg type", m.getType());

					if(ChatMessageType.CHAT.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						chatMessageDTO.setBody(m.getBody().toString());

					}else if(ChatMessageType.URL.toString().equalsIgnoreCase(m.getType())){
						UrlMessageDTO message = new UrlMessageDTO(chatMessageDTO.getTimestamp(),chatMessageDTO.getBody(),chatMessageDTO.getFrom());
						chatService.putUrlMessageEntity(chatMessageDTO.getFrom(),message);
					}
					
					else if(ChatMessageType.WHISPER.toString().equalsIgnoreCase(m.getType())){
						WhisperResponse response = modelMapper.map(m.getBody(), WhisperResponse.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());
						chatMessageDTO.setBody(response.getBody().getBody());
					}
					
					else if(ChatMessageType.FILE.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						// The untyped file body becomes a JsonObject, then a FileUploadDTO through
						// Gson.
						JsonObject messageBody = messageConverter.asJsonObject(m.getBody());
						chatMessageDTO.setFileUploadDTO(new Gson().fromJson(messageBody.toString(), FileUploadDTO.class));
					} else if(ChatMessageType.VOICE.toString().equalsIgnoreCase(m.getType())){
						ConversationHistoryDTO historyDTO = modelMapper.map(m.getBody(), ConversationHistoryDTO.class);
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						// The call type picks the end marker: "voice" gives VoiceCallEnded,
						// "screen" gives CallEnded, anything else VideoCallEnded. The duration is
						// formatted separately.
						if(historyDTO.getCallType().equalsIgnoreCase("voice")){
							chatMessageDTO.setStartMessage("VoiceCallEnded");
						} else if(historyDTO.getCallType().equalsIgnoreCase("screen")){
							chatMessageDTO.setStartMessage("CallEnded");
						}
						else {
							chatMessageDTO.setStartMessage("VideoCallEnded");
						}

						chatMessageDTO.setCallDuration(Utils.getDurationOnly(historyDTO.getDuration()));
					}
					// valueOf on the upper-cased type throws IllegalArgumentException for any type
					// with no ChatMessageType constant. That exception ends this loop and
					// propagates.
					if (!m.getType().equals("notification") && !m.getType().equals("url")) { // url messages are not shown in the chat
						chatMessageDTO.setMessagetype(ChatMessageType.valueOf(m.getType().toUpperCase()));
						entity.getMessages().add(chatMessageDTO);
					}
					
				} else {
					chatMessageDTO.setFrom(runningChat.getAgentId());
					chatMessageDTO.setTo(runningChat.getVisitorId());
					chatMessageDTO.setAname(m.getAgentName());
					chatMessageDTO.setFtype(UserType.AGENT.value());
					chatMessageDTO.setVname(m.getVisitorName());
					


					if(ChatMessageType.CHAT.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						chatMessageDTO.setBody(m.getBody().toString());
					}else if(ChatMessageType.WHISPER.toString().equalsIgnoreCase(m.getType())){
						WhisperResponse response = modelMapper.map(m.getBody(), WhisperResponse.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());
						chatMessageDTO.setFrom(response.getFrom());
						chatMessageDTO.setBody(response.getBody().getBody());
					} else if(ChatMessageType.FILE.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.AGENT.value());
						JsonObject messageBody = messageConverter.asJsonObject(m.getBody());
						chatMessageDTO.setFileUploadDTO(new Gson().fromJson(messageBody.toString(), FileUploadDTO.class));
					}else if(ChatMessageType.FILE.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						JsonObject messageBody = messageConverter.asJsonObject(m.getBody());
						chatMessageDTO.setFileUploadDTO(new Gson().fromJson(messageBody.toString(), FileUploadDTO.class));
					} else if(ChatMessageType.VOICE.toString().equalsIgnoreCase(m.getType())){
						ConversationHistoryDTO historyDTO = modelMapper.map(m.getBody(), ConversationHistoryDTO.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());
						if(historyDTO.getCallType().equalsIgnoreCase("voice")){
							chatMessageDTO.setStartMessage("VoiceCallEnded");
						} else if(historyDTO.getCallType().equalsIgnoreCase("screen")){
							chatMessageDTO.setStartMessage("CallEnded");
						}else {
							chatMessageDTO.setStartMessage("VideoCallEnded");
						}
						chatMessageDTO.setCallDuration(Utils.getDurationOnly(historyDTO.getDuration()));
					}

					// Agent-side messages have no type filter, so every one is converted with
					// valueOf and appended.
					chatMessageDTO.setMessagetype(ChatMessageType.valueOf(m.getType().toUpperCase()));
					entity.getMessages().add(chatMessageDTO);
				}
				
			}
		} else {
			// Monitoring path. A new entity is used when none is stored; it is stored under the
			// visitor id after the loop.
			entity = monitoringService.getMonitoringChatEntity(runningChat.getVisitorId());
			if(entity == null ){
				entity = new ChatEntity();
				Log.e("Test","chat entity initiated!!!" );
			}
			
			List<MessageReponse> list = runningChat.getMessage();
			for(MessageReponse m : list){
				ChatMessageDTO chatMessageDTO = modelMapper.map(m, ChatMessageDTO.class);
				chatMessageDTO.setTimestamp(Long.parseLong(m.getTs()));
				if("from" .equalsIgnoreCase(m.getDir())){
					// userType is set here (1 for the visitor, 0 for the agent) so the monitoring
					// views can tell the sides apart.
					chatMessageDTO.setUserType(1);
					chatMessageDTO.setFrom(runningChat.getVisitorId());
					chatMessageDTO.setTo(runningChat.getAgentId());
					chatMessageDTO.setAname(m.getAgentName());

					chatMessageDTO.setTtype(UserType.AGENT.value());

					if(ChatMessageType.CHAT.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						chatMessageDTO.setBody(m.getBody().toString());
					}else if(ChatMessageType.WHISPER.toString().equalsIgnoreCase(m.getType())){
						WhisperResponse response = modelMapper.map(m.getBody(), WhisperResponse.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());
						chatMessageDTO.setFrom(response.getBody().getFrom());
						chatMessageDTO.setBody(response.getBody().getBody());
					}else if(ChatMessageType.FILE.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						JsonObject messageBody = messageConverter.asJsonObject(m.getBody());
						chatMessageDTO.setFileUploadDTO(new Gson().fromJson(messageBody.toString(), FileUploadDTO.class));
					} else if(ChatMessageType.VOICE.toString().equalsIgnoreCase(m.getType())){
						ConversationHistoryDTO historyDTO = modelMapper.map(m.getBody(), ConversationHistoryDTO.class);
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						// For monitored chats, startMessage holds the raw call type, and the body
						// is built as in archive details.
						chatMessageDTO.setStartMessage(historyDTO.getCallType());
						String duration = Utils.getDurationOnly(historyDTO.getDuration());
						chatMessageDTO.setBody(historyDTO.getCallType()+App.getInstance().getString(R.string.call_call_duration)+duration);
					}


					// Only notification items are skipped here, so a url item goes through
					// valueOf("URL").
					if (!m.getType().equals("notification")) {
						chatMessageDTO.setMessagetype(ChatMessageType.valueOf(m.getType().toUpperCase()));
						entity.getMessages().add(chatMessageDTO);
					}

				} else {
					chatMessageDTO.setUserType(0);
					chatMessageDTO.setFrom(runningChat.getAgentId());
					chatMessageDTO.setTo(runningChat.getVisitorId());
					chatMessageDTO.setAname(m.getAgentName());
					chatMessageDTO.setFtype(UserType.AGENT.value());
					chatMessageDTO.setVname(m.getVisitorName());
					


					if(ChatMessageType.CHAT.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.VISITOR.value());
						chatMessageDTO.setBody(m.getBody().toString());
					}else if(ChatMessageType.WHISPER.toString().equalsIgnoreCase(m.getType())){
						WhisperResponse response = modelMapper.map(m.getBody(), WhisperResponse.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());
						chatMessageDTO.setFrom(response.getBody().getFrom());
						chatMessageDTO.setBody(response.getBody().getBody());
					} else if(ChatMessageType.FILE.toString().equalsIgnoreCase(m.getType())){
						chatMessageDTO.setFtype(UserType.AGENT.value());
						JsonObject messageBody = messageConverter.asJsonObject(m.getBody());
						chatMessageDTO.setFileUploadDTO(new Gson().fromJson(messageBody.toString(), FileUploadDTO.class));
					}  else if(ChatMessageType.VOICE.toString().equalsIgnoreCase(m.getType())){
						ConversationHistoryDTO historyDTO = modelMapper.map(m.getBody(), ConversationHistoryDTO.class);
						chatMessageDTO.setFtype(UserType.AGENT.value());

							chatMessageDTO.setStartMessage(historyDTO.getCallType());

						String duration = Utils.getDurationOnly(historyDTO.getDuration());
						chatMessageDTO.setBody(historyDTO.getCallType()+App.getInstance().getString(R.string.call_call_duration)+duration);
					}
					

					chatMessageDTO.setMessagetype(ChatMessageType.valueOf(m.getType().toUpperCase()));
					entity.getMessages().add(chatMessageDTO);
				}
			}	
		}
		
		// Own chats are stored and onRunningMsgResponse fires. Monitored chats are marked
		// historyReceived before storing, so monitorChatResponseProcess appends live lines from
		// then on.
		if(runningChat.getAgentId().equalsIgnoreCase(agentInfo.getAccountId())){
			chatService.putChatEntity(runningChat.getVisitorId(), entity);
			callBackService.onRunningMsgResponse();
		} else {

			entity.setHistoryReceived(true);
			monitoringService.putMonitoringChatEntity(runningChat.getVisitorId(), entity);
			callBackService.onMonitorListUpdate();
			callBackService.onMonitorMsgUpdate(runningChat.getVisitorId());
		}
		

	}
	
	/**
	 * The vcard is attached to the visitor's entity and also kept in chatInfo's vCard map, which
	 * whisper and visitor-list handling read for names.
	 */
	private void vcardProcess(VcardReponse vcardReponse) {

		ChatEntity entity = chatService.getChatEntity(vcardReponse.getFrom());
		if(entity == null){
			entity = new ChatEntity();
		}
		entity.setVcard(vcardReponse);
		chatService.putChatEntity(vcardReponse.getFrom(), entity);
		chatInfo.getvCard().put(vcardReponse.getFrom(),vcardReponse);
		
	}
	
	/**
	 * Runs an IQ by its chatSession value through separate if statements. The final chain handles
	 * RESUME, and otherwise a null chatSession, which carries a new request or a transfer event.
	 */
	private void messageRequestProcess(IQResponse response) {
	
		System.out.println("Chat session "+response.getChatSession());
		
		if("busy".equalsIgnoreCase(response.getChatSession())){

			// Busy sets the shared receiveRequest marker. A notification with the visitor's name
			// is built only if the visitor is in the request queue.
			CommonVariable.receiveRequest = "6";
			if (chatInfo.getRequestQueue().containsKey(response.getFrom()))
			{
				Utils.buildNotification(app,response.getFrom(),chatInfo.getRequestQueue().get(response.getFrom()).getUname());
			}
		}
		// A finished chat leaves the running chats, gets an "end" marker in its entity, and
		// onChatFinish fires for the visitor.
		if(ChatStatus.END.toString().equalsIgnoreCase(response.getChatSession())){
			
			if(chatInfo.getRunningChats().containsKey(response.getFrom())){
				chatInfo.getRunningChats().remove(response.getFrom());
			}
			
			ChatEntity entity = chatService.getChatEntity(response.getFrom());
			if(entity == null){ 
				entity = new ChatEntity();
				chatService.putChatEntity(response.getFrom(), entity);
			}
			ChatMessageDTO chatMessageDTO = new ChatMessageDTO();			
			chatMessageDTO.setStartMessage("end");
			chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
			entity.getMessages().add(chatMessageDTO);
			callBackService.onChatFinish(response.getFrom());
		}
		
		if(ChatStatus.DECLINE.toString().equalsIgnoreCase(response.getChatSession())){
			
			// A declined chat drops its stored entity entirely.
			chatService.removeChatEntity(response.getFrom());
			callBackService.onChatDecline(response.getFrom());
		}
		
		// Initiate and accepted act only when the IQ is addressed to this agent's account.
		// Initiate creates the entity, marks the chat ongoing and records its config. It then asks
		// for the vcard, the running chat history and the archive, each built in its own try so
		// one failure does not skip the others.
		if(ChatStatus.INITIATE.toString().equalsIgnoreCase(response.getChatSession()) && response.getTo().equalsIgnoreCase(agentInfo.getAccountId())){
			ChatEntity entity = chatService.getChatEntity(response.getFrom());
			if(entity == null){ 
				entity = new ChatEntity();
				chatService.putChatEntity(response.getFrom(), entity);
			}
			
			chatInfo.getChatOngoing().add(response.getFrom());
			setChatConfig(response);
			VcardRequest vcardRequest = null;
			try {
				vcardRequest = messageFactory.createVcardMessage(response.getFrom());
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
			msgSender.send(vcardRequest);
			ArchiveRequest runningChatMessageRequest = null;
			try {
				runningChatMessageRequest = messageFactory.createRunningChatMessage(response.getFrom());
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
			msgSender.send(runningChatMessageRequest);
			ArchiveRequest archiveRequest = null;
			try {
				archiveRequest = messageFactory.createArchiveMessage(response.getFrom());
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
			msgSender.send(archiveRequest);
			callBackService.onChatStatusInitiate();
		}
		
		if(ChatStatus.ACCEPTED.toString().equalsIgnoreCase(response.getChatSession()) && response.getTo().equalsIgnoreCase(agentInfo.getAccountId())){
			try {
				VcardRequest vcardRequest = messageFactory.createVcardMessage(response.getFrom());		
				msgSender.send(vcardRequest);	

				setChatConfig(response);
				// The accepted callback fires only when the visitor is the chatter currently being
				// viewed.
				if(response.getFrom().equalsIgnoreCase(chatInfo.getCurrentChatterUid()))
					callBackService.onChatStatusAccepted();
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if(ChatStatus.RESUME.toString().equalsIgnoreCase(response.getChatSession())){
			
			try {
				// Resume re-accepts the chat through chatService, then adds a "start" marker and
				// records the config. A UserNotFoundException skips the rest of the block.
				chatService.acceptChatRequest(response.getFrom(), true);				
				ChatEntity entity = chatService.getChatEntity(response.getFrom());
				if(entity == null){ 
					entity = new ChatEntity();
					chatService.putChatEntity(response.getFrom(), entity);
				}
				ChatMessageDTO chatMessageDTO = new ChatMessageDTO();			
				chatMessageDTO.setStartMessage("start");
				chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
				entity.getMessages().add(chatMessageDTO);
				setChatConfig(response);
				callBackService.onChatResume();
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
			
		}else if(response.getChatSession() == null){
			
			// A new chat request. The shared flag is set only if the request is not already known
			// from a push. A timer is started per visitor, and the request is stored under the
			// visitor id.
			if(("yes").equalsIgnoreCase(response.getVisitorAvailable())){
				if (!chatInfo.getPushChatRequestList().containsKey(response.getFrom())){
					CommonVariable.chatRequestArrived = true;
				}
				setChatConfig(response);
				String visitorId = response.getFrom();
				taskerService.addTimer(visitorId);
				
				chatService.putChatRequest(visitorId, response);
				callBackService.onChatRequest(response);
				
			} else if(("yes").equalsIgnoreCase(response.getChatTransfer())){

				// Transfer requests are keyed by the visitor field, not by the sender, since the
				// sender is the transferring agent.
				if (!chatInfo.getPushChatRequestList().containsKey(response.getVisitor())){
					CommonVariable.chatTransferRequestArrived = true;
				}
				setChatConfig(response);
				String visitorId = response.getVisitor(); 
				chatService.putChatRequest(visitorId, response);
				callBackService.onChatTransferRequest(response);		
			
			} else if(("decline").equalsIgnoreCase(response.getChatTransfer())){
				
				// A declined transfer depends on the visitor's operator. If another agent is
				// operator, the request is simply removed. If this agent still is, a
				// "decline_transfer" marker is added and the chat is put back into the ongoing
				// list. A visitor missing from the list matches neither case.
				VisitorResponse visitor = activeUsers.getVisitorList().get(response.getVisitor());
				if (visitor != null && !visitor.getOperator().equalsIgnoreCase(agentInfo.getAccountId()))
				{
					chatService.removeChatRequest(response.getVisitor());
					callBackService.onChatTransferDecline();
				}
				else if (visitor != null && visitor.getOperator().equalsIgnoreCase(agentInfo.getAccountId()))
				{
					ChatEntity entity = chatService.getChatEntity(response.getVisitor());
					if(entity == null){ 
						entity = new ChatEntity();
						chatService.putChatEntity(response.getVisitor(), entity);
					}
					ChatMessageDTO chatMessageDTO = new ChatMessageDTO();			
					chatMessageDTO.setStartMessage("decline_transfer");
					chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
					entity.getMessages().add(chatMessageDTO);
					if(!chatInfo.getChatOngoing().contains(response.getVisitor())){
						chatInfo.getChatOngoing().add(response.getVisitor());
						callBackService.onRunningChatUpdate();
					}
					callBackService.onChatTransferRejected();
				}
				
				
				
				
			
			} else if(("accepted").equalsIgnoreCase(response.getChatTransfer())){
				
				// When another agent accepts the transfer, any running call is ended first: the
				// matching screen is closed, bye is sent, audio is restored and the media is torn
				// down.
				if(conversationInfo.isVideoCallRunning()){
					Activity currentActivity = app.getCurrentActivity();

					if (conversationInfo.getCallType().equalsIgnoreCase("voice")) {
						if (currentActivity instanceof VoiceCallActivity) {
							VoiceCallActivity voiceCallActivity = (VoiceCallActivity) currentActivity;
							voiceCallActivity.onVoiceCallEnded();
						}
					}
					if(conversationInfo.getCallType().equalsIgnoreCase("screen")){
						if (currentActivity instanceof ScreenShareActivity) {
							ScreenShareActivity screenShareActivity = (ScreenShareActivity) currentActivity;
							screenShareActivity.onScreenSharingEnd();
						}
					}else {
						if (currentActivity instanceof VideoCallActivity) {
							VideoCallActivity videoCallActivity = (VideoCallActivity) currentActivity;
							videoCallActivity.onVideoCallEnded();
						}
					}



					ConversationMessage byeMessage = messageFactory.createByeMessage(conversationInfo.getCaller(),conversationInfo.getConversationId());
					msgSender.send(byeMessage);
					conversationInfo.audioManager = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
					conversationInfo.audioManager.setMode(AudioManager.MODE_NORMAL);
					conversationInfo.audioManager.setSpeakerphoneOn(false);

					if (conversationInfo.getCallType().equalsIgnoreCase("video")){
						conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
						conversationInfo.localMediaStream.removeTrack(conversationInfo.localVideoTrack);
						conversationInfo.localVideoSource.dispose();
					} else {
						conversationInfo.localMediaStream.removeTrack(conversationInfo.localAudioTrack);
					}

					conversationInfo.peerConnection.removeStream(conversationInfo.localMediaStream);
					conversationInfo.peerConnection.dispose();
					conversationInfo.reset();
					VideoCallActivity.isVideoScreenSeen = false;

				}
				
				// The running chat is removed under the sender id, while the marker and the
				// ongoing list use the visitor field.
				if(chatInfo.getRunningChats().containsKey(response.getFrom())){
					chatInfo.getRunningChats().remove(response.getFrom());
				}
				
				ChatEntity entity = chatService.getChatEntity(response.getVisitor());
				if(entity == null){ 
					entity = new ChatEntity();
					chatService.putChatEntity(response.getVisitor(), entity);
				}
				ChatMessageDTO chatMessageDTO = new ChatMessageDTO();			
				chatMessageDTO.setStartMessage("accept_transfer");
				chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
				entity.getMessages().add(chatMessageDTO);
				chatInfo.getChatOngoing().remove(response.getVisitor());
				callBackService.onChatTransferAccepted();
				
			} else if(("forward").equalsIgnoreCase(response.getChatTransfer())){
				
				// A forwarded transfer adds an "initiate_transfer" marker to the visitor's chat
				// and reports the forwarding agent.
				ChatEntity entity = chatService.getChatEntity(response.getVisitor());
				if(entity == null){ 
					entity = new ChatEntity();
					chatService.putChatEntity(response.getVisitor(), entity);
				}
				ChatMessageDTO chatMessageDTO = new ChatMessageDTO();			
				chatMessageDTO.setStartMessage("initiate_transfer");
				chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
				entity.getMessages().add(chatMessageDTO);
				callBackService.onChatTransferForward(response.getFrom());						
			} 
			
			else {
				Log.d("TAG", "Chat transferRequest was not processed"
						+ response.toString());
			}
		}

	}

	/**
	 * Status 200 fires onLogin and then stores the dashboard settings; 401 fires onLoginFailed.
	 * Other status codes are ignored.
	 */
	private void loginProcess(LoginResponse loginResponse) {
		if(loginResponse.getResponse() == 200 ){			
			callBackService.onLogin();
			DashboardSettingsInfo.INSTANCE.setSettings(loginResponse.getSettings());
			Log.d("TAG", "Chat getChatSession ==null "+ (loginResponse.getSettings().toString()));

		} else if(loginResponse.getResponse() == 401){
			callBackService.onLoginFailed();
		}
		
	}
	
	/**
	 * This agent's own account id is taken from the profile message's to field, and later handlers
	 * compare senders with it. Canned responses are requested before the profile callback fires.
	 */
	private void agentProfileProcess(ProfileResponse agentProfileResponse) {
		AgentProfileResponse profile = agentProfileResponse.getProfile();
		agentInfo.setName(profile.getName());
		agentInfo.setUserType(UserType.AGENT.value());
		agentInfo.setAccountId(agentProfileResponse.getTo());
		agentInfo.setAccount(agentProfileResponse.getAccount());
		agentInfo.setStatus(agentProfileResponse.getStatus());
		agentInfo.setProfilePicture(profile.getProfilePicture());
		agentInfo.setDesignation(profile.getDesignation());
		agentInfo.setPhoneNo(profile.getPhoneNo());
		sendCannedResponseRequest();
		callBackService.onAgentProfile(profile);
	}
	
	/**
	 * Each roster entry is stored or replaced, and a "chat start" marker is appended to that
	 * agent's chat. A repeated roster list appends another marker to each existing chat.
	 */
	private void roosterListProcess(RostersResponse roosters) {

		for (RosterItemResponse rosterItem : roosters.getRoosters()) {
			activeUsers.getAgentList().put(rosterItem.getRosterId(), rosterItem);
			
			ChatEntity entity = chatService.getAgentChatEntity(rosterItem.getRosterId());
			ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
			chatMessageDTO.setStartMessage("chat start");
			chatMessageDTO.setVname(rosterItem.getName());
			if(entity == null){		
				entity = new ChatEntity();
				chatService.putAgentChatEntity(rosterItem.getRosterId(), entity);
				entity.getMessages().add(chatMessageDTO);

			} else {

				entity.getMessages().add(chatMessageDTO);
			}
		}
		callBackService.onAgentUpdate();
		
	}
	
	private void roosterItemProcess(RosterItemResponse rosterItem) {

		ChatEntity entity = chatService.getAgentChatEntity(rosterItem.getRosterId());
		ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
		chatMessageDTO.setVname(rosterItem.getName());
		// Only the exact ONLINE string keeps an agent in the roster. Any other status removes it
		// and appends "chat end" instead.
		if (AvailableStatus.ONLINE.toString().equals(rosterItem.getStatus())) {
			chatMessageDTO.setStartMessage("chat start");
			activeUsers.getAgentList().put(rosterItem.getRosterId(), rosterItem);
		} else {
			chatMessageDTO.setStartMessage("chat end");
			activeUsers.getAgentList().remove(rosterItem.getRosterId());
		}
		if(entity == null){		
			entity = new ChatEntity();
			chatService.putAgentChatEntity(rosterItem.getRosterId(), entity);
			entity.getMessages().add(chatMessageDTO);

		} else {

			entity.getMessages().add(chatMessageDTO);
		}
		callBackService.onAgentUpdate();
		
	}

	/**
	 * Applies each visitor's status to the shared lists. Both callbacks fire even when the list is
	 * empty.
	 */
	private void vListProcess(VlistResponse vList) {
		if(vList.getVlist().size() > 0 ){
			for (int i = 0; i < vList.getVlist().size(); i++) {
					VisitorResponse visitor = vList.getVlist().get(i);
					Log.e("visitor status",visitor.getStatus());
					// if status is initiate
					if(VisitorChatStatus.INITIATE.toString().equalsIgnoreCase(visitor.getStatus())){
							// If no vcard is stored, get returns null, and the catch-all swallows
							// the failure, leaving the name unchanged.
							try{
							VcardReponse vcard = chatInfo.getvCard().get(visitor.getUid());
							vcard.setName(visitor.getUname());
							chatInfo.getvCard().put(visitor.getUid(),vcard);
							}catch(Exception e){}
							activeUsers.getVisitorList().put(visitor.getUid(), visitor);
							if(chatInfo.getRequestQueue().containsKey(visitor.getUid())){
								chatInfo.getRequestQueue().remove(visitor.getUid());
								Log.d("TAG", "remove from request queue status initiate");
							}
							// A visitor now served by another agent is no longer ongoing for this
							// agent.
							if(!visitor.getOperator().equalsIgnoreCase(agentInfo.getAccountId())){
								chatInfo.getChatOngoing().remove(visitor.getUid());
							}
							
					// if status is leave		
					} else if(VisitorChatStatus.LEAVE.toString().equalsIgnoreCase(visitor.getStatus())){
							// A leaving visitor is removed from requests, the visitor list, the
							// queue, the ongoing chats and the running chats.
							chatService.removeChatRequest(visitor.getUid());
							activeUsers.getVisitorList().remove(visitor.getUid());
							if(chatInfo.getRequestQueue().containsKey(visitor.getUid())){
								chatInfo.getRequestQueue().remove(visitor.getUid());
								Log.d("TAG", "remove from request queue status leave");
							}
							if(chatInfo.getChatOngoing().contains(visitor.getUid())){
								chatInfo.getChatOngoing().remove(visitor.getUid());
							}
				
							if(chatInfo.getRunningChats().containsKey(visitor.getUid())){
								chatInfo.getRunningChats().remove(visitor.getUid());
							}
							
					// if status is queue		
					} else if(VisitorChatStatus.QUEUE.toString().equalsIgnoreCase(visitor.getStatus())){
						// A queued visitor is stored in both the visitor list and the request
						// queue.
						activeUsers.getVisitorList().put(visitor.getUid(), visitor);
						chatInfo.getRequestQueue().put(visitor.getUid(), visitor);
							
					// if status is chatting or idle
					} else {
							try{
							VcardReponse vcard = chatInfo.getvCard().get(visitor.getUid());
							vcard.setName(visitor.getUname());
							chatInfo.getvCard().put(visitor.getUid(),vcard);
							}catch(Exception e){}
							activeUsers.getVisitorList().put(visitor.getUid(), visitor);
							if(chatInfo.getRequestQueue().containsKey(visitor.getUid())){
								chatInfo.getRequestQueue().remove(visitor.getUid());
								Log.d("TAG", "remove from request queue status idle/chatting");
							}
						
					}
				
			}
		}
		
		callBackService.onVlistUpdate(activeUsers.getVisitorList());
		callBackService.onRunningChatUpdate();
	}

	/**
	 * Fetches canned responses over HTTP with Volley. The request carries a Basic Authorization
	 * header built from the login email and password, Base64-encoded without line wrapping. It
	 * uses a 10000 ms timeout with Volley's default retry count and backoff. Failures are only
	 * logged.
	 */
	private void sendCannedResponseRequest()
	{
		JsonArrayRequest req = new JsonArrayRequest(CommonVariable.cannedResponseUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response)
					{

						Log.d("TAG", response.toString());

						ArrayList<CannedResponse> cannedResponseList = new ArrayList<CannedResponse>();
						Gson gson = new Gson();
						Type cannedResponseListType = new TypeToken<ArrayList<CannedResponse>>(){}.getType();
						cannedResponseList = gson.fromJson(response.toString(), cannedResponseListType);

						for (CannedResponse cannedResponse: cannedResponseList) {
							// Html.fromHtml removes markup and decodes entities, so "&amp;"
							// becomes "&" in both the key and the value.
							cannedResponse.setKey(Html.fromHtml(cannedResponse.getKey()).toString());
							cannedResponse.setValue(Html.fromHtml(cannedResponse.getValue()).toString());
						}

						// The whole list is replaced, not merged, each time a response arrives.
						chatInfo.cannedResponseList = cannedResponseList;
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Log.d("TAG", "Offline message error:"+ error.getMessage());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				String credentials = LoginActivity.getEmail() + ":" + LoginActivity.getPassword();
				String base64EncodedCredentials = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				headers.put("Content-Type", "application/json");
				headers.put("Authorization", base64EncodedCredentials);
				return headers;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(req);
	}

	/**
	 * Appends a call-ended entry to the user's agent chat or visitor chat, creating it if absent.
	 * The marker follows the call type as in runningMsgProcess, with the duration from
	 * conversationInfo, and then onChatStart fires.
	 */
	private void setEndCallMessage(String userId) {
		ChatEntity entity;
		Log.d("TAG", "setEndCallMessage called");
		if (activeUsers.getAgentList().containsKey(userId)) {
			entity = chatService.getAgentChatEntity(userId);

			if (entity == null) {
				entity = new ChatEntity();
				chatService.putAgentChatEntity(userId, entity);
			}
		}
		else {
            entity = chatService.getChatEntity(userId);
            if (entity == null) {
                entity = new ChatEntity();
                chatService.putChatEntity(userId, entity);
            }
        }

		ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
		if(conversationInfo.getCallType().equalsIgnoreCase("voice")){
			chatMessageDTO.setStartMessage("VoiceCallEnded");
		} else if(conversationInfo.getCallType().equalsIgnoreCase("screen")){
			chatMessageDTO.setStartMessage("CallEnded");
		}
		else {
			chatMessageDTO.setStartMessage("VideoCallEnded");
		}

		chatMessageDTO.setCallDuration(conversationInfo.getCallDuration());
		chatMessageDTO.setMessagetype(ChatMessageType.CHAT);
		entity.getMessages().add(chatMessageDTO);
		callBackService.onChatStart(System.currentTimeMillis());

	}

	/**
	 * Records or replaces the running chat config for the sender's visitor id. The name, chat type
	 * and WebRTC settings are taken from the IQ.
	 */
	private void setChatConfig(IQResponse response){
		RunningChatDTO runningChatDTO = new RunningChatDTO();
		runningChatDTO.setVisitorName(response.getName());
		runningChatDTO.setVisitorId(response.getFrom());
		runningChatDTO.setChatType(response.getChatType());
		runningChatDTO.setWebrtcSettings(response.getWebRtcSettings());
		chatInfo.getRunningChats().put(response.getFrom(), runningChatDTO);
	}

	/**
	 * Opens the receive screen for a push-announced call, using the caller name stored in
	 * conversationInfo.
	 */
	private void pushCallReceive(){
		Log.d("TAG", "push call received");

		App.getInstance().startActivity(new Intent(App.getInstance(), CallReceiveActivity.class).putExtra("CALLER_NAME", conversationInfo.getCallerName()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

}
