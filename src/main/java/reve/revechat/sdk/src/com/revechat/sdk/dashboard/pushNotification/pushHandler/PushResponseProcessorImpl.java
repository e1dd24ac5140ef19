/*
 * Turns raw push payload text into app actions: processResponse parses it as JSON, and process
 * dispatches on its integer type to one handler per message kind, each of which deserializes the
 * same text into a typed push response. Handlers either fill shared singleton state (ChatInfo,
 * WebRTCHandler, agent chat entities) or post a system notification through
 * createPushNotification, which always uses notification id 0. A newer notification therefore
 * replaces the older one, and the cancel(0) calls in the end and decline paths clear whichever one
 * is showing. ChatInfo's current notification sender links these paths: handlers record it when
 * they notify and compare against it before cancelling. Text that fails JSON parsing is treated as
 * one of two fragments of a call message and joined through ChatInfo's push call list.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushHandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import reve.revechat.R;
import reve.revechat.activity.AgentChatActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushChatResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushConversationResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushFileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushIqResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushMonitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses.PushWhisperResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;
import reve.revechat.services.SocketService;

/**
 * A single-element enum gives one shared processor, so every push goes through the same instance
 * and the same collaborator fields.
 */
public enum PushResponseProcessorImpl implements PushResponseProcessor {

  INSTANCE;
  /**
   * These collaborators are captured once when INSTANCE is created, so every call shares the same
   * converter, services, call state and chat state.
   */
  MessageConverter messageConverter = MessageConverter.INSTANCE;
  ChatService chatService = ChatServicImpl.INSTANCE;
  WebRTCHandler conversationInfo = WebRTCHandler.INSTANCE;
  MessageFactory messageFactory = MessageFactory.INSTANCE;
  MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;
  ChatInfo chatInfo = ChatInfo.INSTANCE;
  /**
   * app is the Context used throughout for strings, system services, intents and notifications.
   */
  App app = App.getInstance();

  @Override
  public void processResponse(String pushResponse) {


    try {
      // Any JSONException lands in the catch below, whether it comes from this constructor or from
      // process (for example a missing or non-numeric type field). A Gson JsonSyntaxException is
      // not caught here and propagates to the caller.
      JSONObject pushResponseJson = new JSONObject(pushResponse);
      process(pushResponseJson);
    } catch (JSONException e) {
      //hack for parsing broken json response received for conversation message
      String messageId = pushResponse.substring(StringUtils.ordinalIndexOf(pushResponse, ":", 1) + 1, StringUtils.ordinalIndexOf(pushResponse, ":", 2) - 1);

      // The first fragment for a key is stored. When a second fragment with the same key arrives,
      // the stored tail is put in front of the new tail and the entry is removed before parsing,
      // so fragments must come in that order and each key is used once.
      if (chatInfo.getPushCallList().containsKey(messageId)) {
        String value = chatInfo.getPushCallList().get(messageId) + pushResponse.substring(StringUtils.ordinalIndexOf(pushResponse, ":", 2) + 1);

        Log.d("TAG", value);
        chatInfo.getPushCallList().remove(messageId);

        // The joined text goes straight to the call handler, bypassing process and its type
        // switch. If it is still not valid, Gson's exception escapes this method.
        PushConversationResponse pushConversationResponse = messageConverter.fromJson(value, PushConversationResponse.class);
        processConversationMessage(pushConversationResponse);
      } else {

        // Only the part after the second colon is kept, so the key itself is not part of the
        // stored text.
        String value = pushResponse.substring(StringUtils.ordinalIndexOf(pushResponse, ":", 2) + 1);

        chatInfo.getPushCallList().put(messageId, value);
        Log.d("TAG", value);
      }
      // The trace is printed on both branches, including when the fragments were joined and
      // handled.
      e.printStackTrace();
    }

  }

  private void process(JSONObject pushResponseJson) throws JSONException, JsonSyntaxException {
    int type;
    // Each case re-parses this serialized text with Gson into its own response class, so the
    // JSONObject is only used to read the type.
    String sPushResponse = pushResponseJson.toString();
    // getInt throws JSONException when type is missing or not numeric, which sends the whole
    // payload to the fragment logic in processResponse.
    type = pushResponseJson.getInt("type");
    // Types not listed reach default and are dropped with no notification.
    switch (type) {
      case MessageType.CONVERSATION: // call
        processConversationMessage(messageConverter.fromJson(sPushResponse, PushConversationResponse.class));
        break;
      case MessageType.URL: // url
        PushChatResponse pushChatResponse = messageConverter.fromJson(sPushResponse, PushChatResponse.class);
        // URL, file, chat and whisper record their sender before the handler runs, so later end or
        // decline pushes can match it. Conversation and monitoring handle the sender inside their
        // own handlers, if at all.
        chatInfo.setCurrentNotificationSender(pushChatResponse.getFrom());
        processUrl(pushChatResponse);
        break;
      case MessageType.FILE: // file
        PushFileResponse pushFileResponse = messageConverter.fromJson(sPushResponse, PushFileResponse.class);
        chatInfo.setCurrentNotificationSender(pushFileResponse.getSenderId());
        processFile(pushFileResponse);
        break;
      case MessageType.CHAT: // text
        PushChatResponse pushChatText = messageConverter.fromJson(sPushResponse, PushChatResponse.class);
        chatInfo.setCurrentNotificationSender(pushChatText.getFrom());
        processChatText(pushChatText);
        break;
      case MessageType.IQ: // iq
        // IQ pushes are handled only while SocketService is not running; otherwise this case
        // ignores them.
        if (!Utils.isMyServiceRunning(app, SocketService.class))
          processIQResponse(messageConverter.fromJson(sPushResponse, PushIqResponse.class));
        break;
      case MessageType.MONITORING: // monitor
        processMonitorResponse(messageConverter.fromJson(sPushResponse, PushMonitorResponse.class));
        break;
      case MessageType.WHISPER: // whisper
        PushWhisperResponse pushWhisperResponse = messageConverter.fromJson(sPushResponse, PushWhisperResponse.class);
        chatInfo.setCurrentNotificationSender(pushWhisperResponse.getRefer());
        processWhisper(pushWhisperResponse);
        break;
      default:
        break;
    }
  }

  private void processMonitorResponse(PushMonitorResponse pushMonitorResponse) {
    if (pushMonitorResponse.getChatSession() == null) { // if 'chatSession' is null then it is a new monitor msg
      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_monitor_msg);
      Intent intent = new Intent(app, WhisperActivity.class);
      // userType 1 takes the id from senderId, and any other value takes it from refer. That id
      // becomes both the stored sender and the VISITOR_ID extra.
      if (pushMonitorResponse.getUserType() == 1) {
        chatInfo.setCurrentNotificationSender(pushMonitorResponse.getSenderId());
        intent.putExtra("VISITOR_ID", pushMonitorResponse.getSenderId()).putExtra("VISITOR_NAME", "").putExtra("AGENT_NAME", "");
      } else {
        chatInfo.setCurrentNotificationSender(pushMonitorResponse.getRefer());
        intent.putExtra("VISITOR_ID", pushMonitorResponse.getRefer()).putExtra("VISITOR_NAME", "").putExtra("AGENT_NAME", "");
      }
      createPushNotification(messageToAlert, intent);
    } else if (pushMonitorResponse.getChatSession().equalsIgnoreCase("end")) {
      // Before any push records a sender the stored value is an empty string, which matches no
      // visitor.
      if (chatInfo.getCurrentNotificationSender().equalsIgnoreCase(pushMonitorResponse.getVisitorId())) {
        // Cancelling id 0 removes whatever notification createPushNotification last posted.
        NotificationManager nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null)
          nMgr.cancel(0);
      }
    } else if (pushMonitorResponse.getChatSession().equalsIgnoreCase("accepted")) {
      // An accepted session notifies for visitorId but leaves the stored sender unchanged.
      // chatSession values other than null, end and accepted do nothing.
      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_monitor_chat_start);
      Intent intent = new Intent(app, WhisperActivity.class);
      intent.putExtra("VISITOR_ID", pushMonitorResponse.getVisitorId()).putExtra("VISITOR_NAME", "").putExtra("AGENT_NAME", "");
      createPushNotification(messageToAlert, intent);
    }
  }

  private void processConversationMessage(PushConversationResponse pushConversationResponse) {
    Log.d("TAG", "incoming call via push");

    // Every call field is read from the stanza and written into the shared WebRTCHandler before
    // any branch, so the state is in place before the service starts or the activity opens. A
    // missing stanza or content makes these reads throw.
    conversationInfo.setCallOriginator(1);
    conversationInfo.setCallStatus("Incoming Call");
    conversationInfo.setConversationId(pushConversationResponse.getStanza().getConversationId());
    conversationInfo.setCaller(pushConversationResponse.getStanza().getFrom());
    conversationInfo.setCallerName(pushConversationResponse.getStanza().getName());
    conversationInfo.setCallType(pushConversationResponse.getStanza().getCallType());
    conversationInfo.setSdp(pushConversationResponse.getStanza().getContent().getSdp());
    // pushReceived stays true only on the path that starts SocketService; the running-service
    // branch clears it again.
    conversationInfo.setPushReceived(true);

    if (!Utils.isMyServiceRunning(app, SocketService.class)) {
      // With no socket service, it is started and receiveRequest is set to a code per call type:
      // voice 3, video 4, screen 5. Any other call type leaves the previous code in place.
      app.startService(new Intent(app, SocketService.class));
      if ("voice".equals(pushConversationResponse.getStanza().getCallType())) {
        CommonVariable.receiveRequest = "3";//Call Type 3
      } else if ("video".equals(pushConversationResponse.getStanza().getCallType())) {
        CommonVariable.receiveRequest = "4";//Call Type 4
      } else if ("screen".equals(pushConversationResponse.getStanza().getCallType())) {
        CommonVariable.receiveRequest = "5";//Call Type 5
      }

      Utils.buildNotification(app, pushConversationResponse.getStanza().getFrom(), pushConversationResponse.getStanza().getName());
      Log.d("TAG", "incoming call via push ....1");

    } else {
      conversationInfo.setPushReceived(false);
      // When the service is already up, the call is answered only if the caller has a running
      // chat: a ringing message is sent and the receive screen opened. Otherwise the call state
      // just written is cleared by reset.
      if (chatInfo.getRunningChats().containsKey(conversationInfo.getCaller())) {
        ConversationMessage conversationMessage = messageFactory.createRingingMessage(conversationInfo.getCaller(), conversationInfo.getConversationId(), conversationInfo.getCallType());
        messageSenderService.send(conversationMessage);

        Intent intent = new Intent(App.getInstance(), CallReceiveActivity.class);
        intent.putExtra("CALLER_NAME", pushConversationResponse.getStanza().getName());

        App.getInstance().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Utils.buildNotification(app, pushConversationResponse.getStanza().getFrom(), pushConversationResponse.getStanza().getName());
        Log.d("TAG", "incoming call via push ...2");

      } else {
        conversationInfo.reset();
      }
    }

  }

  private void processUrl(PushChatResponse pushResponse) {
    // URL pushes carry no sender name here, so the chat screen gets an empty NAME.
    String messageToAlert = app.getString(R.string.push_response_processor_impl_new_msg_arrive);
    Intent intent = new Intent(app, ChatActivity.class);
    intent.putExtra("UID", pushResponse.getFrom());
    intent.putExtra("NAME", "");
    createPushNotification(messageToAlert, intent);
  }

  private void processWhisper(PushWhisperResponse pushResponse) {
    // The agent name is appended directly after the resource text.
    String messageToAlert = app.getString(R.string.push_response_processor_impl_whisper_arrive) + pushResponse.getAname();
    Intent intent = new Intent(app, ChatActivity.class);
    intent.putExtra("UID", pushResponse.getRefer());
    intent.putExtra("NAME", "");
    createPushNotification(messageToAlert, intent);
  }

  private void processFile(PushFileResponse pushFileResponse) {

    // ftype 1 is treated as a visitor chat opened through ChatActivity. Any other value is an
    // agent-to-agent file that is stored locally before notifying.
    if (pushFileResponse.getFtype() == 1) {
      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_msg_arrive);
      Intent intent = new Intent(app, ChatActivity.class);
      intent.putExtra("UID", pushFileResponse.getSenderId());
      intent.putExtra("NAME", "");
      createPushNotification(messageToAlert, intent);
    } else {
      // The agent chat entity is created and registered on the first message from this sender, so
      // the new message always has a list to join.
      ChatEntity chatEntity = chatService.getAgentChatEntity(pushFileResponse.getSenderId());
      if (chatEntity == null) {
        chatEntity = new ChatEntity();
        chatService.putAgentChatEntity(pushFileResponse.getSenderId(), chatEntity);
      }
      ChatMessageDTO chatMessageDto = getChatMessageDto(pushFileResponse);
      chatEntity.getMessages().add(chatMessageDto);

      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_msg_arrive);
      Intent intent = new Intent(app, AgentChatActivity.class);
      intent.putExtra("AGENT_ID", pushFileResponse.getSenderId());
      intent.putExtra("AGENT_NAME", pushFileResponse.getAname());
      createPushNotification(messageToAlert, intent);
    }
  }

  private void processChatText(PushChatResponse pushChatText) {

    // This is the same split as processFile. ftype 1 goes to ChatActivity, and every other value
    // is appended to the sender's agent chat entity as an agent-to-agent message before the
    // notification opens AgentChatActivity.
    if (pushChatText.getFtype() == 1) {
      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_msg_arrive);
      Intent intent = new Intent(app, ChatActivity.class);
      intent.putExtra("UID", pushChatText.getFrom());
      intent.putExtra("NAME", "");
      createPushNotification(messageToAlert, intent);

    } else {
      ChatEntity chatEntity = chatService.getAgentChatEntity(pushChatText.getFrom());
      if (chatEntity == null) {
        chatEntity = new ChatEntity();
        chatService.putAgentChatEntity(pushChatText.getFrom(), chatEntity);
      }
      ChatMessageDTO chatMessageDto = getChatMessageDto(pushChatText);
      chatEntity.getMessages().add(chatMessageDto);

      String messageToAlert = app.getString(R.string.push_response_processor_impl_new_msg_arrive);
      Intent intent = new Intent(app, AgentChatActivity.class);
      intent.putExtra("AGENT_ID", pushChatText.getFrom());
      intent.putExtra("AGENT_NAME", pushChatText.getAname());
      createPushNotification(messageToAlert, intent);
    }

  }

  private void processIQResponse(PushIqResponse pushIqResponse) {
    // if chatSession is null then it is a chat request else it is a chat action
    if (pushIqResponse.getChatSession() == null) {
      // visitorAvailable is tested before chatTransfer, so a push with both set to yes is handled
      // only as a chat request.
      if ("yes".equalsIgnoreCase(pushIqResponse.getVisitorAvailable())) {
        chatInfo.setCurrentNotificationSender(pushIqResponse.getSenderId());
        // visitor available means a chat request
        String messageToAlert = app.getString(R.string.common_chat_req_txt) + pushIqResponse.getName();
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("UID", pushIqResponse.getSenderId());
        intent.putExtra("NAME", pushIqResponse.getName());
        intent.putExtra("PUSH", "true");
        // The request is kept in the push chat request list keyed by sender id; a second request
        // from the same sender overwrites the first.
        IQResponse iqResponse = getIqResponse(pushIqResponse);
        chatInfo.getPushChatRequestList().put(pushIqResponse.getSenderId(), iqResponse);
        createPushNotification(messageToAlert, intent);
        Log.d("TAG", "Chat request arrived from " + pushIqResponse.getSenderId() + " via push");
      } else if ("yes".equalsIgnoreCase(pushIqResponse.getChatTransfer())) {
        chatInfo.setCurrentNotificationSender(pushIqResponse.getVisitor());
        // chat transfer "yes" means a chat transfer request
        String messageToAlert = app.getString(R.string.push_response_processor_chat_transfer_req_arrive);
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("UID", pushIqResponse.getVisitor());
        intent.putExtra("NAME", pushIqResponse.getName());
        intent.putExtra("PUSH_TRANSFER", "true");
        IQResponse iqResponse = getIqResponse(pushIqResponse);
        // Transfer requests are keyed by the visitor id, not the sender id, matching the UID
        // passed to the chat screen.
        chatInfo.getPushChatRequestList().put(pushIqResponse.getVisitor(), iqResponse);
        createPushNotification(messageToAlert, intent);
        Log.d("TAG", "Chat transfer request arrived from " + pushIqResponse.getSenderId() + " via push");
      } else if ("decline".equalsIgnoreCase(pushIqResponse.getChatTransfer()) && chatInfo.getCurrentNotificationSender().equalsIgnoreCase(pushIqResponse.getVisitor())) {
        NotificationManager nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
      }
    } else if ("end".equalsIgnoreCase(pushIqResponse.getChatSession())) {
      Log.e("test", chatInfo.getCurrentNotificationSender() + "   " + pushIqResponse.getSenderId());
      if (chatInfo.getCurrentNotificationSender().equalsIgnoreCase(pushIqResponse.getSenderId())) {
        // if chatSession is end remove notification from tray
        NotificationManager nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
        Log.d("TAG", "Chat session end for last push sender");
      }
    } else if ("decline".equalsIgnoreCase(pushIqResponse.getChatSession())) {
      // The pending request is dropped from the list, and the notification is cleared only for the
      // matching sender.
      if (chatInfo.getPushChatRequestList().containsKey(pushIqResponse.getSenderId())) {
        chatInfo.getPushChatRequestList().remove(pushIqResponse.getSenderId());
      }
      if (chatInfo.getCurrentNotificationSender().equalsIgnoreCase(pushIqResponse.getSenderId())) {
        NotificationManager nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);
      }
    }
    // This check stands apart from the chain above. Since busy is none of null, end or decline, a
    // busy push reaches only this block, which sets receive code 6 and builds a notification with
    // an empty id and the name Visitor.
    if ("busy".equalsIgnoreCase(pushIqResponse.getChatSession())) {
      CommonVariable.receiveRequest = "6";
      Utils.buildNotification(app, "", "Visitor");
    }
  }

  private void createPushNotification(String message, Intent intent) {

    try {
      // Oreo and later need a channel. Creating the same channel id on each push updates the
      // existing channel rather than adding another.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

        NotificationChannel channel = new NotificationChannel("REVECHAT_APPS","REVECHAT", NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setDescription("REVECHAT SUPPORT MESSAGING");

        NotificationManager notificationManager=app.
                getSystemService(NotificationManager.class);

        notificationManager.createNotificationChannel(channel);


        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(app,"REVECHAT_APPS")
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("REVEChat")
                .setContentText(message)
                .setAutoCancel(true);


        Notification mNotification = mNotifyBuilder.build();

        // Vibration and sound set after the first build take effect in the build passed to notify
        // below.
        mNotifyBuilder.setVibrate(new long[]{100,200,300,400,500,400,300,200,400});

        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotifyBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TOP
        // brings an existing instance of the target to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fresh action on each call makes the intent differ from earlier ones. With request code
        // 0, PendingIntent then creates a new pending intent instead of updating the previous
        // one's extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        mNotifyBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager mNotificationManager = (NotificationManager) app.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared by every notification from this class, which is what the cancel(0) calls
        // rely on.
        mNotificationManager.notify(0, mNotifyBuilder.build());

        Log.d("TAG", "Push notification built: new version");



      } else{

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("REVEChat")
                .setContentText(message)
                .setAutoCancel(true);

        Notification note = mBuilder.build();


        // Before Oreo, vibration follows the CommonVariable setting; on the newer path it is
        // always set.
        if (CommonVariable.isNotificationVibrationEnabled) {
          mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
          note.defaults |= Notification.DEFAULT_VIBRATE;
        }

        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager mNotificationManager = (NotificationManager) app.
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
        Log.d("TAG", "Push notification built: old version");
      }
    }
    catch (Exception ex){
      // Any failure while building or posting is only logged, so no notification appears for that
      // push.
      Log.d("TAG", "Push notification built "+ex);
    }

  }

  /**
   * Copies the IQ push into the IQResponse kept in the pending request list. The four optional
   * string fields are set only when present, so absent ones keep IQResponse's own defaults, and
   * senderId becomes from.
   */
  private IQResponse getIqResponse(PushIqResponse pushIqResponse) {
    IQResponse iqResponse = new IQResponse();
    iqResponse.setChatType(pushIqResponse.getChatType());
    if (pushIqResponse.getVisitorAvailable() != null)
      iqResponse.setVisitorAvailable(pushIqResponse.getVisitorAvailable());
    if (pushIqResponse.getVisitor() != null)
      iqResponse.setVisitor(pushIqResponse.getVisitor());
    iqResponse.setAccount(pushIqResponse.getAccount());
    iqResponse.setVsid(pushIqResponse.getVsid());
    if (pushIqResponse.getChatSession() != null)
      iqResponse.setChatSession(pushIqResponse.getChatSession());
    if (pushIqResponse.getChatTransfer() != null)
      iqResponse.setChatTransfer(pushIqResponse.getChatTransfer());
    iqResponse.setFrom(pushIqResponse.getSenderId());
    iqResponse.setName(pushIqResponse.getName());
    iqResponse.setTo(pushIqResponse.getTo());
    iqResponse.setType(pushIqResponse.getType());
    iqResponse.setWebRtcSettings(pushIqResponse.getWebRtcSettings());
    return iqResponse;
  }

  /**
   * Builds the stored agent-to-agent message from a chat push, converting account to text with
   * String.valueOf.
   */
  private ChatMessageDTO getChatMessageDto(PushChatResponse pushChatText) {
    ChatMessageDTO chatMessageDto = new ChatMessageDTO();
    chatMessageDto.setFtype(pushChatText.getFtype());
    chatMessageDto.setTtype(pushChatText.getTtype());
    chatMessageDto.setFrom(pushChatText.getFrom());
    chatMessageDto.setUserType(pushChatText.getUserType());
    chatMessageDto.setAccount(String.valueOf(pushChatText.getAccount()));
    chatMessageDto.setAname(pushChatText.getAname());
    chatMessageDto.setBody(pushChatText.getBody());
    chatMessageDto.setMessagetype(ChatMessageType.AGENTTOAGENT);
    chatMessageDto.setVsid(pushChatText.getVsid());
    chatMessageDto.setTimestamp(pushChatText.getTimestamp());
    return chatMessageDto;
  }

  /**
   * In the file variant, the body text is the image value of the upload body, the whole body is
   * also attached as the file upload DTO, and the type is FILE. A null body makes the getImage
   * call throw.
   */
  private ChatMessageDTO getChatMessageDto(PushFileResponse pushFileResponse) {
    ChatMessageDTO chatMessageDto = new ChatMessageDTO();
    chatMessageDto.setFtype(pushFileResponse.getFtype());
    chatMessageDto.setTtype(pushFileResponse.getTtype());
    chatMessageDto.setFrom(pushFileResponse.getSenderId());
    chatMessageDto.setUserType(pushFileResponse.getUserType());
    chatMessageDto.setAccount(String.valueOf(pushFileResponse.getAccount()));
    chatMessageDto.setAname(pushFileResponse.getAname());
    chatMessageDto.setBody(pushFileResponse.getBody().getImage());
    chatMessageDto.setMessagetype(ChatMessageType.FILE);
    chatMessageDto.setVsid(pushFileResponse.getVsid());
    chatMessageDto.setTimestamp(pushFileResponse.getTimestamp());
    chatMessageDto.setFileUploadDTO(pushFileResponse.getBody());
    return chatMessageDto;
  }

}
