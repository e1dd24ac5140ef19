package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;

/**
 * Agent-side chat operations plus the in-memory registries they rely on. The commands accept,
 * reject, transfer and close chats. They also send text, files, typing notices and archive
 * requests, and issue online, offline and proactive requests. The registries hold pending
 * IQResponse chat requests and ChatEntity sessions keyed by the visitorId or agentId argument, a
 * set of ongoing chats, and URL messages per visitor. AuthServiceImpl.logOut calls clear() on the
 * results of getAllChatEntity, getOngoingChat and getChatRequests, so those methods must return
 * collections that can be modified.
 */
public interface ChatService {

	public void transferChatRequest(String agentId,String chatId) throws ChatRequestNotfoundException;
	
	/**
	 * Besides a missing request, this can also fail with UserNotFoundException.
	 */
	public void acceptTransferChatRequest (String chatId) throws ChatRequestNotfoundException,UserNotFoundException;
	
	public void rejectTransferChatRequest (String chatId) throws ChatRequestNotfoundException;
		
	public void acceptChatRequest (String visitorId) throws UserNotFoundException;
	
	public void rejectChatSession (String chatId)  throws UserNotFoundException;	
	
	/**
	 * Overload of acceptChatRequest that takes an isCurrent flag; both overloads declare
	 * UserNotFoundException.
	 */
	public void acceptChatRequest (String visitorId,boolean isCurrent) throws UserNotFoundException;
	
	public void sendMessage (ChatDTO chat ) throws ChatSessionNotFoundException;
	
	public void sendFile (FileUploadDTO fileUploadDTO , String visitorId ) throws ChatSessionNotFoundException;
	
	/**
	 * Unlike sendFile, this declares no checked exception.
	 */
	public void sendFileToAgent (FileUploadDTO fileUploadDTO ,  String agentId  );
	
	public void sendMessageToAgent (ChatDTO chat) throws ChatSessionNotFoundException;
	
	public void sendArchiveDetailsRequest (String visitorID,String servingId);
	
	public IQResponse getChatRequest (String visitorId );
	
	/**
	 * Takes the request to store and returns an IQResponse, as removeChatRequest does.
	 */
	public IQResponse putChatRequest (String vistorId, IQResponse response  );
	public IQResponse removeChatRequest (String vistorId );
	
	public ChatEntity getChatEntity (String visitorId ); 
	
	public ChatEntity getAgentChatEntity (String agentId  );
	
	public void putChatEntity (String visitorId , ChatEntity chatEntity);
	public void putAgentChatEntity (String agentId , ChatEntity chatEntity);
		
	public ChatEntity removeChatEntity (String visitorId ); 
	
	/**
	 * logOut empties this map in place at sign-out.
	 */
	public Map<String,IQResponse> getChatRequests();
	
	public LinkedList<ChatMessageDTO> getCurrentMessages(String visitorId) throws ChatSessionNotFoundException;

	/**
	 * Declared as the concrete HashMap type, and logOut clears it.
	 */
	public HashMap<String, ChatEntity> getAllChatEntity();
	
	/**
	 * Declared as a concrete HashSet, and logOut clears it.
	 */
	public HashSet<String> getOngoingChat();
	
	public void closeChatSession(String visitorId) throws UserNotFoundException;
	
	public void sendTypingNotification (String visitorId );
	
	/**
	 * Keyed by sessionId rather than visitorId, and fails with ChatSessionNotFoundException.
	 */
	public ArchiveResponse getVisitorChatHistory (String sessionId ) throws ChatSessionNotFoundException;

	void sendOfflineRequest();

	void sendOnlineRequest();

	void sendProactiveChatRequest(String visitorId);

	/**
	 * Stores one URL message per call, whereas getUrlMessages returns them as a List.
	 */
	public void putUrlMessageEntity(String vistorId, UrlMessageDTO urlmessage);
	
	public List<UrlMessageDTO> getUrlMessages(String visitorId);
}
