/*
 * Carries out the agent's chat actions over a set of shared singletons. Each action builds a
 * request with MessageFactory and hands it to MessageSenderServiceImpl. It then updates the shared
 * ChatInfo state (pending requests, the ongoing set, the per-visitor and per-agent ChatEntity
 * maps, running chats) and tells CallbackService listeners. Visitor chats must already have a
 * ChatEntity, while agent chats get one on first use. Accepting or starting a visitor chat goes
 * through requestChatInfo, which sends its requests in a fixed order, moves the visitor from
 * pending requests to ongoing chats and cancels the auto-reject timer kept by TaskerServiceImpl.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.modelmapper.ModelMapper;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatStatus;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.UserType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.RunningChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ArchiveRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ChatMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.FileUploadRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.SupportRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.VcardRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.TaskerService;

public enum  ChatServicImpl implements ChatService{

    INSTANCE;

    /**
     * Every field except modelMapper and urlMessages points at a shared INSTANCE object, so all
     * callers read and change the same state.
     */
    private final ActiveUsersInfo activeUsers = ActiveUsersInfo.INSTANCE;

    private final MessageSenderService msgSender = MessageSenderServiceImpl.INSTANCE;

    private final TaskerService taskerService = TaskerServiceImpl.INSTANCE;

    private final CallbackService callBackService = CallbackServiceImpl.INSTANCE;

    private final MessageFactory messageFactory = MessageFactory.INSTANCE;

    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;

    private final ChatInfo chatInfo = ChatInfo.INSTANCE;

    private final ModelMapper modelMapper = new ModelMapper();

    /**
     * URL messages per id, kept in this enum rather than in ChatInfo; each list only grows,
     * through putUrlMessageEntity.
     */
    HashMap<String,List<UrlMessageDTO>> urlMessages = new HashMap<>();


    @Override
    public Map<String, IQResponse> getChatRequests() {
        // The map handed out is ChatInfo's own, so putChatRequest and removeChatRequest, which go
        // through this getter, change the shared pending requests.
        return chatInfo.getChatRequest();
    }

    @Override
    public IQResponse getChatRequest(String id) {
        return chatInfo.getChatRequest().get(id);
    }

    @Override
    public HashSet<String> getOngoingChat() {
        // Returns ChatInfo's set itself; requestChatInfo adds to it and removeChatEntity removes
        // from it.
        return chatInfo.getChatOngoing();
    }

    @Override
    public ChatEntity getChatEntity(String id) {
        return chatInfo.getChatEntity().get(id);
    }
    @Override
    public ChatEntity getAgentChatEntity(String id) {
        return chatInfo.getAgentChatEntity().get(id);
    }


    @Override
    public void putAgentChatEntity(String key, ChatEntity chatEntity) {
        chatInfo.getAgentChatEntity().put(key, chatEntity);
    }

    @Override
    public void putUrlMessageEntity(String id,UrlMessageDTO dto) {

       // The first DTO for an id creates a one-element list, and later DTOs are appended to the
       // list already stored, so the put below stores the same list again. Example: two calls for
       // id v1 leave one list of size 2.
       if(getUrlMessages(id)!=null)
       {
           getUrlMessages(id).add(dto);
           urlMessages.put(id, getUrlMessages(id));
       } else {
           List<UrlMessageDTO> list = new ArrayList<UrlMessageDTO>();
           list.add(dto);
           urlMessages.put(id, list );
       }
    }

    @Override
    public List<UrlMessageDTO> getUrlMessages(String id) {
        return urlMessages.get(id);
    }

    @Override
    public ArchiveResponse getVisitorChatHistory(String id) throws ChatSessionNotFoundException {
        // Unlike getChatEntity, a missing session is reported by exception, not by null.
        ChatEntity entity = getChatEntity(id);
        if (entity == null)
            throw new ChatSessionNotFoundException("No chat session found with "+ id);
        return entity.getVisitorArchive();
    }

    @Override
    public LinkedList<ChatMessageDTO> getCurrentMessages(String id) throws ChatSessionNotFoundException {
        ChatEntity entity = getChatEntity(id);
        if (entity == null)
            throw new ChatSessionNotFoundException("No chat session found with "+ id);
        return entity.getMessages();
    }

    @Override
    public HashMap<String, ChatEntity> getAllChatEntity() {
        return chatInfo.getChatEntity();
    }

    @Override
    public ChatEntity removeChatEntity(String id) {
        // The visitor leaves the ongoing set and the listener is told before the entity is taken
        // out of the map, so the entity is still present during onRunningChatUpdate. The removed
        // entity, or null, is returned.
        chatInfo.getChatOngoing().remove(id);
        callBackService.onRunningChatUpdate();
        return chatInfo.getChatEntity().remove(id);
    }

    @Override
    public void putChatEntity(String key, ChatEntity chatEntity) {
        chatInfo.getChatEntity().put(key, chatEntity);
    }

    @Override
    public void sendTypingNotification(String id) {
        msgSender.send(messageFactory.createTypingRequest(id));
    }

    @Override
    public void sendMessage(ChatDTO dto) throws ChatSessionNotFoundException {
        // The request goes out before the session lookup, so for an unknown recipient the message
        // is still sent, but the exception below leaves no local copy and fires no callback.
        ChatMessage chatMessage = messageFactory.getFormattedChatMsg(dto);
        msgSender.send(chatMessage);
        // ModelMapper copies the matching properties of the sent ChatMessage into the DTO; the
        // timestamp is the local send time.
        ChatMessageDTO msg = modelMapper.map(chatMessage, ChatMessageDTO.class);
        msg.setTimestamp(System.currentTimeMillis());
        msg.setMessagetype(ChatMessageType.CHAT);
        ChatEntity chatEntity = getChatEntity(chatMessage.getTo());
        if (chatEntity == null)
            throw new ChatSessionNotFoundException("Chat session not found with id : "+chatMessage.getTo());
        chatEntity.getMessages().add(msg);
        // Stores the same entity under the same key; the message list was already changed in
        // place.
        putChatEntity(chatMessage.getTo(), chatEntity);
        callBackService.onMessageUpdate(msg, chatMessage.getTo());
    }

    @Override
    public void sendFile(FileUploadDTO fileUploadDTO, String visitorId) throws ChatSessionNotFoundException {
        // Unlike sendMessage, the local record is built field by field: the sender is the agent's
        // account id, the types go from AGENT to VISITOR, and the body is the upload's image
        // value.
        FileUploadRequest fileUploadMessage = MessageFactory.INSTANCE.createFileUploadRequest(fileUploadDTO,visitorId);
        msgSender.send(fileUploadMessage);

        ChatMessageDTO msg = new ChatMessageDTO();
        msg.setTimestamp(System.currentTimeMillis());
        msg.setFrom(agentProfileInfo.getAccountId());
        msg.setTo(visitorId);
        msg.setAccount(agentProfileInfo.getAccount());
        msg.setUserType(agentProfileInfo.getUserType());
        msg.setFtype(UserType.AGENT.value());
        msg.setTtype(UserType.VISITOR.value());
        msg.setFileUploadDTO(fileUploadDTO);
        msg.setBody(fileUploadDTO.getImage());
        msg.setMessagetype(ChatMessageType.FILE);

        ChatEntity chatEntity = getChatEntity(visitorId);
        if (chatEntity == null)
            throw new ChatSessionNotFoundException("Chat session not found with id : "+visitorId);
        chatEntity.getMessages().add(msg);
        putChatEntity(msg.getTo(), chatEntity);
        callBackService.onMessageUpdate(msg, msg.getTo());
    }

    @Override
    public void sendFileToAgent(FileUploadDTO fileUploadDTO, String agentId) {
        // Builds the same record as sendFile but with AGENT as both types, and keeps it in the
        // agent map. That map gets a new ChatEntity when none exists, so this method has no
        // missing-session case.
        FileUploadRequest fileUploadMessage = MessageFactory.INSTANCE.createFileUploadToAgentRequest(fileUploadDTO,agentId);
        msgSender.send(fileUploadMessage);

        ChatMessageDTO msg = new ChatMessageDTO();
        msg.setTimestamp(System.currentTimeMillis());
        msg.setFrom(agentProfileInfo.getAccountId());
        msg.setTo(agentId);
        msg.setAccount(agentProfileInfo.getAccount());
        msg.setUserType(agentProfileInfo.getUserType());
        msg.setFtype(UserType.AGENT.value());
        msg.setTtype(UserType.AGENT.value());
        msg.setFileUploadDTO(fileUploadDTO);
        msg.setBody(fileUploadDTO.getImage());
        msg.setMessagetype(ChatMessageType.FILE);

        ChatEntity chatEntity = getAgentChatEntity(agentId);
        if(chatEntity == null){
            chatEntity = new ChatEntity();
            putAgentChatEntity(agentId, chatEntity);
        }
        chatEntity.getMessages().add(msg);
        // msg.getTo() equals agentId, so this stores the entity under the key it already has.
        putAgentChatEntity(msg.getTo(), chatEntity);
        callBackService.onAgentMessageUpdate(msg, msg.getTo());
    }


    /**
     * The mapped DTO gets the send time and the AGENTTOAGENT type; as with sendFileToAgent, the
     * listener is told through onAgentMessageUpdate.
     */
    @Override
    public void sendMessageToAgent(ChatDTO dto) throws ChatSessionNotFoundException {
        ChatMessage chatMessage = messageFactory.getFormattedChatMsg(dto,UserType.AGENT);
        msgSender.send(chatMessage);
        ChatMessageDTO msg = modelMapper.map(chatMessage, ChatMessageDTO.class);
        msg.setTimestamp(System.currentTimeMillis());
        msg.setMessagetype(ChatMessageType.AGENTTOAGENT);
        ChatEntity chatEntity = getAgentChatEntity(chatMessage.getTo());
        if(chatEntity == null){
            chatEntity = new ChatEntity();
            putAgentChatEntity(chatMessage.getTo(), chatEntity);
        }
        chatEntity.getMessages().add(msg);
        // No second put is needed, because a new entity was stored above before any message was
        // added.
        callBackService.onAgentMessageUpdate(msg, chatMessage.getTo());
    }

    @Override
    public void closeChatSession(String visitorId) throws UserNotFoundException {
        // Only the TERMINATE request is sent; pending requests, the ongoing set and the entities
        // are left as they are here.
        SupportRequest supportMessage = messageFactory.createSupportMessage(visitorId, ChatStatus.TERMINATE);
        msgSender.send(supportMessage);
    }

    @Override
    public void rejectChatSession(String visitorId) throws UserNotFoundException {
        // After the DECLINE request the visitor is dropped from pending requests and running
        // chats, and listeners hear of it through onChatTimeout.
        SupportRequest supportMessage = messageFactory.createSupportMessage(visitorId, ChatStatus.DECLINE);
        msgSender.send(supportMessage);
        removeChatRequest(visitorId);
        chatInfo.getRunningChats().remove(visitorId);
        callBackService.onChatTimeout(visitorId);
    }

    @Override
    public void acceptChatRequest(String visitorId) throws UserNotFoundException {
        // archiveChat false means requestChatInfo sends no running-chat request.
        acceptChatRequest(visitorId, false);
    }

    @Override
    public void transferChatRequest(String agentId,String visitorId) throws ChatRequestNotfoundException {
        SupportRequest supportMessage = messageFactory.createSendTransferSupportMessage(agentId, visitorId);
        msgSender.send(supportMessage);
    }

    @Override
    public void acceptTransferChatRequest(String visitorId) throws ChatRequestNotfoundException, UserNotFoundException {
        // Sends the same sequence as requestChatInfo with archiveChat true (support, vcard,
        // running chat, archive), then clears the pending request and its timer. Unlike
        // requestChatInfo, it does not add the visitor to the ongoing set.
        SupportRequest supportMessage = messageFactory.createTransferSupportMessage(visitorId , ChatStatus.ACCEPTED);
        msgSender.send(supportMessage);
        VcardRequest vcardMessage = messageFactory.createVcardMessage(visitorId);
        msgSender.send(vcardMessage);
        ArchiveRequest archRunReq = messageFactory.createRunningChatMessage(visitorId);
        msgSender.send(archRunReq);
        ArchiveRequest archReq = messageFactory.createArchiveMessage(visitorId);
        msgSender.send(archReq);
        chatInfo.getChatRequest().remove(visitorId);
        taskerService.removeTimer(visitorId);
        callBackService.onVlistUpdate(activeUsers.getVisitorList());
        callBackService.onRunningChatUpdate();
    }

    @Override
    public void rejectTransferChatRequest(String visitorId) throws ChatRequestNotfoundException {
        SupportRequest supportMessage = messageFactory.createTransferSupportMessage(visitorId , ChatStatus.DECLINE);
        msgSender.send(supportMessage);
    }

    @Override
    public void sendProactiveChatRequest(String visitorId) {
        try {
            RunningChatDTO dto = new RunningChatDTO();
            // A chatType 0 entry is placed in runningChats before the INITIATE request is sent.
            dto.setChatType(0);
            dto.setVisitorId(visitorId);
            chatInfo.getRunningChats().put(visitorId, dto);
            requestChatInfo(visitorId, false, ChatStatus.INITIATE);
        } catch (Exception e) {}
    }

	@Override
	public void sendArchiveDetailsRequest(String visitorId, String servingId) {
		ArchiveRequest request = messageFactory.createArchiveDetailsMessage(visitorId, servingId);
		msgSender.send(request);
	}

    @Override
    public void sendOnlineRequest() {
        // sendOnlineRequest and sendOfflineRequest differ only in the value given to
        // createAvailabilityMessage: 1 here, 0 below.
        SupportRequest supportRequest = messageFactory.createAvailabilityMessage(1);
        msgSender.send(supportRequest);
    }

    @Override
    public void sendOfflineRequest() {
        SupportRequest supportRequest = messageFactory.createAvailabilityMessage(0);
        msgSender.send(supportRequest);
    }

    @Override
    public IQResponse putChatRequest(String key, IQResponse request) {
        // Returns the request previously stored under the key, or null if there was none, as
        // Map.put does.
        return getChatRequests().put(key, request);
    }

    @Override
    public IQResponse removeChatRequest(String visitorId) {
        return getChatRequests().remove(visitorId);
    }

    @Override
    public void acceptChatRequest(String visitorId, boolean archiveChat) throws UserNotFoundException {
        requestChatInfo(visitorId, archiveChat, ChatStatus.ACCEPTED);
    }

    /**
     * Shared by acceptChatRequest (ACCEPTED) and sendProactiveChatRequest (INITIATE); status
     * changes only the support request, and every later step is the same.
     */
    private void requestChatInfo(String visitorId, boolean archiveChat,ChatStatus status) throws UserNotFoundException {
        SupportRequest supportMessage = messageFactory.createSupportMessage(visitorId, status);
        msgSender.send(supportMessage);
        VcardRequest vcardMessage = messageFactory.createVcardMessage(visitorId);
        msgSender.send(vcardMessage);
        // With archiveChat true, the running-chat request goes between the vcard and archive
        // requests; otherwise three requests are sent.
        if (archiveChat){
            ArchiveRequest archRunReq = messageFactory.createRunningChatMessage(visitorId);
            msgSender.send(archRunReq);
        }
        ArchiveRequest archReq = messageFactory.createArchiveMessage(visitorId);
        msgSender.send(archReq);
        // After sending, the visitor moves from pending requests to the ongoing set, and its timer
        // is cancelled and dropped, so the AutoRejectTask scheduled by TaskerServiceImpl.addTimer
        // stops running for this id.
        chatInfo.getChatRequest().remove(visitorId);
        chatInfo.getChatOngoing().add(visitorId);
        taskerService.removeTimer(visitorId);
        // Listeners are told only after the maps and the set are updated, so they read the new
        // state.
        callBackService.onVlistUpdate(activeUsers.getVisitorList());
        callBackService.onRunningChatUpdate();
    }

}
