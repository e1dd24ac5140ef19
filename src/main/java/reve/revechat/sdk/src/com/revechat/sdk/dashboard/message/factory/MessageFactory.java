/*
 * Builds the outgoing message objects an agent client sends: chat, typing, file, whisper,
 * archive/history, support, transfer, availability, ping and call-signalling requests. Each method
 * returns a new, unsent object whose sender identity is read at call time from the
 * AgentProfileInfo singleton, so that profile must be filled in before any method is used.
 * Chat-protocol builders start from createHeader and then add their own fields. The
 * call-signalling builders instead wrap a ConversationStanza in a ConversationMessage and set
 * sender and account on both layers themselves. A few builders also read the running chats and
 * pending requests in ChatInfo, or ask VisitorService, and can throw when a lookup fails.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatStatus;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.UserType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ArchiveRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ChatMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.FileUploadRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.PingMessageRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.StanzaRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.SupportRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.TypingRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.VcardRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.WhisperMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.CandidateDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.Content;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationMessage;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationStanza;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

/**
 * A single-constant enum, so INSTANCE is the only factory and is created once by the JVM. It keeps
 * no per-message state; all it holds are references to other singletons.
 */
public enum MessageFactory {
	INSTANCE;

	/**
	 * These point at the shared singletons themselves, not copies, so any later change to the
	 * agent profile, chat info or visitor data shows up in every message built afterwards.
	 */
	private final AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
	private final VisitorService visitorService = VisitorServiceImpl.INSTANCE;
	private final ChatInfo chatInfo = ChatInfo.INSTANCE;

	/**
	 * Stamps the common sender fields (user type, account, from) onto any Message subtype and
	 * returns the same object, so callers can write this.createHeader(new X()) and keep the
	 * concrete type. Callers that set from or userType again afterwards override these values.
	 */
	public <T extends Message> T createHeader(T msg) {
		msg.setUserType(agentInfo.getUserType());
		msg.setAccount(agentInfo.getAccount());
		msg.setFrom(agentInfo.getAccountId());
		return msg;
	}

	/**
	 * Builds its header by hand instead of calling createHeader. It sends from and to the agent's
	 * own account id, fixes the user type to AGENT rather than the profile's value, and attaches
	 * the session id with ack set to true.
	 */
	public PingMessageRequest createPingMessage() {
		PingMessageRequest msg = new PingMessageRequest();
		msg.setSid(agentInfo.getSid());
		msg.setAck(true);
		msg.setAccount(agentInfo.getAccount());
		msg.setFrom(agentInfo.getAccountId());
		msg.setTo(agentInfo.getAccountId());
		msg.setUserType(UserType.AGENT.value());
		return msg;
	}

	// supportMessage
	public SupportRequest createSupportMessage(String to, ChatStatus status) throws UserNotFoundException {
		SupportRequest msg = new SupportRequest();
		StanzaRequest stanza = this.createHeader(new StanzaRequest());
		stanza.setChatSession(status.toString());
		stanza.setTo(to);

		// Running chats are keyed by the remote user's id, the same value that goes into to.
		if (chatInfo.getRunningChats().containsKey(to)) {
			stanza.setChatType(chatInfo.getRunningChats().get(to).getChatType());
		} else {
			stanza.setChatType(visitorService.getVisitoChatType(to));
		}

		stanza.setName(agentInfo.getName());
		msg.setStanza(stanza);
		return msg;
	}

	/**
	 * Sends the agent's status number addressed to the agent's own account id, with stanza type
	 * 106.
	 */
	public SupportRequest createAvailabilityMessage(int status) {
		SupportRequest msg = new SupportRequest();
		StanzaRequest stanza = this.createHeader(new StanzaRequest());
		stanza.setType(106);
		stanza.setTo(agentInfo.getAccountId());
		stanza.setStatus(status);
		msg.setStanza(stanza);
		return msg;
	}

	/**
	 * Answers a pending transfer request for a visitor. The request must already be stored in
	 * ChatInfo.getChatRequest() under visitorID, or the method throws before filling any field.
	 */
	public SupportRequest createTransferSupportMessage(String visitorID, ChatStatus status) throws ChatRequestNotfoundException {
		SupportRequest msg = new SupportRequest();
		StanzaRequest stanza = this.createHeader(new StanzaRequest());
		IQResponse response = chatInfo.getChatRequest().get(visitorID);
		if (response == null) {
			throw new ChatRequestNotfoundException("No transfer chat request found with " + visitorID);
		}
		stanza.setChatTransfer(status.toString());
		// Replies go to whoever sent the transfer request (its from), and reuse that request's
		// chat type and visitor, so the answer refers to the same chat that was offered.
		stanza.setTo(response.getFrom());
		stanza.setChatType(response.getChatType());
		stanza.setVisitor(response.getVisitor());
		stanza.setName(agentInfo.getName());
		msg.setStanza(stanza);
		return msg;
	}

	/**
	 * Starts a transfer in the other direction: status INITIATE, addressed to the target, naming
	 * the visitor. Unlike the reply above, it does not consult ChatInfo.
	 */
	public SupportRequest createSendTransferSupportMessage(String to, String visitorID) throws ChatRequestNotfoundException {
		SupportRequest msg = new SupportRequest();
		StanzaRequest stanza = this.createHeader(new StanzaRequest());
		stanza.setChatTransfer(ChatStatus.INITIATE.toString());
		stanza.setTo(to);
		stanza.setVisitor(visitorID);
		stanza.setName(agentInfo.getName());

		msg.setStanza(stanza);
		return msg;
	}

	// vcardMessage
	public VcardRequest createVcardMessage(String to) throws UserNotFoundException {
		// The visitor's session id is taken from the VisitorService record for to. The request is
		// a GET subtype asking for that user's card.
		VcardRequest msg = this.createHeader(new VcardRequest());
		msg.setTo(to);
		msg.setSubType(MessageType.GET);
		msg.setVsid(visitorService.getVisitorById(to).getSessionID());
		return msg;
	}

	// requesting running chat of visitor
	public ArchiveRequest createRunningChatMessage(String visitorId) throws UserNotFoundException {
		// Asks for the running chat history between this agent and a visitor, at most 30 entries.
		// No to is set; the visitor and agent ids identify the chat instead.
		ArchiveRequest msg = this.createHeader(new ArchiveRequest());
		msg.setVisitorId(visitorId);
		msg.setAgentId(agentInfo.getAccountId());
		msg.setSubType(MessageType.RUNNING_CHAT_HISTORY);
		msg.setMax(30);

		return msg;
	}

	// archive Message
	public ArchiveRequest createArchiveMessage(String to) throws UserNotFoundException {
		// from and userType are set again after createHeader: from gets the same account id, while
		// userType becomes AGENT even if the profile holds another type.
		ArchiveRequest msg = this.createHeader(new ArchiveRequest());
		msg.setTo(to);
		msg.setSubType(MessageType.HISTORY);
		msg.setFrom(agentInfo.getAccountId());
		msg.setUserType(UserType.AGENT.value());
		msg.setMax(30);

		return msg;
	}

	// monitor archive
	public ArchiveRequest createMonitorArchiveMessage(String visitorId, String agentId) throws UserNotFoundException {
		// Unlike createRunningChatMessage, the agent id is a parameter, so this can fetch the
		// running history of a chat served by another agent. It also adds the visitor's session id
		// from VisitorService.
		ArchiveRequest msg = this.createHeader(new ArchiveRequest());
		msg.setSubType(MessageType.RUNNING_CHAT_HISTORY);
		msg.setVsid(visitorService.getVisitorSessionIdById(visitorId));
		msg.setAgentId(agentId);
		msg.setVisitorId(visitorId);
		msg.setFrom(agentInfo.getAccountId());
		msg.setUserType(UserType.AGENT.value());
		msg.setMax(30);

		return msg;
	}

	/**
	 * Requests the DETAILS subtype for one serving id of the target, with the same 30-entry cap
	 * and forced AGENT user type as the other archive requests.
	 */
	public ArchiveRequest createArchiveDetailsMessage(String to, String serving) {
		ArchiveRequest msg = this.createHeader(new ArchiveRequest());
		msg.setTo(to);
		msg.setSubType(MessageType.DETAILS);
		msg.setServingId(serving);
		msg.setFrom(agentInfo.getAccountId());
		msg.setUserType(UserType.AGENT.value());
		msg.setMax(30);

		return msg;
	}

	// typingMessage
	public TypingRequest createTypingRequest(String to) {
		TypingRequest msg = this.createHeader(new TypingRequest());
		// The typing flag is the string "true", not a boolean; every request built here carries
		// it.
		msg.setStatus("true");
		msg.setTo(to);
		return msg;

	}

	/**
	 * Shortcut for the common case where the recipient is a visitor.
	 */
	public ChatMessage getFormattedChatMsg(ChatDTO chatDto) {
		return this.getFormattedChatMsg(chatDto, UserType.VISITOR);
	}

	/**
	 * The second argument is the recipient's user type and goes into ttype; the sender type is
	 * always AGENT.
	 */
	public ChatMessage getFormattedChatMsg(ChatDTO chatDto, UserType recipientType) {
		ChatMessage chatMsg = this.createHeader(new ChatMessage());

		chatMsg.setAname(agentInfo.getName());
		chatMsg.setFtype(UserType.AGENT.value());
		chatMsg.setTtype(recipientType.value());
		chatMsg.setBody(chatDto.getBody());
		chatMsg.setTo(chatDto.getTo());
		chatMsg.setRefer("ANDROID");
		chatMsg.setRefer(chatDto.getTo());

		return chatMsg;
	}

	// file upload request agent to visitor
	public FileUploadRequest createFileUploadRequest(FileUploadDTO fileDto, String to) {
		// Agent-to-visitor file message. The FileUploadDTO travels as the body, refer is the
		// recipient id, and the timestamp is taken when the object is built, not when it is sent.
		FileUploadRequest fileUploadRequest = this.createHeader(new FileUploadRequest());
		fileUploadRequest.setTo(to);
		fileUploadRequest.setBody(fileDto);
		fileUploadRequest.setRefer(to);
		fileUploadRequest.setAname(agentInfo.getName());
		fileUploadRequest.setFtype(UserType.AGENT.value());
		fileUploadRequest.setTtype(UserType.VISITOR.value());
		fileUploadRequest.setType(MessageType.FILE);
		fileUploadRequest.setTimestamp(System.currentTimeMillis());

		return fileUploadRequest;
	}

	// file upload request agent to agent
	public FileUploadRequest createFileUploadToAgentRequest(FileUploadDTO fileDto, String to) {
		// Same as createFileUploadRequest except that ttype is AGENT, for files sent to another
		// agent.
		FileUploadRequest fileUploadRequest = this.createHeader(new FileUploadRequest());
		fileUploadRequest.setTo(to);
		fileUploadRequest.setBody(fileDto);
		fileUploadRequest.setRefer(to);
		fileUploadRequest.setAname(agentInfo.getName());
		fileUploadRequest.setFtype(UserType.AGENT.value());
		fileUploadRequest.setTtype(UserType.AGENT.value());
		fileUploadRequest.setType(MessageType.FILE);
		fileUploadRequest.setTimestamp(System.currentTimeMillis());
		return fileUploadRequest;
	}

	// whisper request
	public WhisperMessage createWhisperMessage(String to, String visitorId, String body) {
		// A whisper is addressed to another agent and tied to a visitor: refer holds the visitor
		// id. The recipient, sender, name and visitor are copied into the nested WhisperDTO as
		// well, so both the envelope and the payload carry them.
		WhisperMessage whisperMsg = this.createHeader(new WhisperMessage());
		whisperMsg.setType(MessageType.WHISPER);
		whisperMsg.setTo(to);
		whisperMsg.setAname(agentInfo.getName());
		whisperMsg.setFtype(0);
		whisperMsg.setTtype(0);
		whisperMsg.setRefer(visitorId);

		WhisperDTO whisperDTo = new WhisperDTO();
		whisperDTo.setTo(to);
		whisperDTo.setFrom(agentInfo.getAccountId());
		whisperDTo.setBody(body);
		whisperDTo.setName(agentInfo.getName());
		whisperDTo.setVisitorId(visitorId);

		whisperMsg.setWhisperDTO(whisperDTo);

		return whisperMsg;
	}

	// call request
	public ConversationMessage createInviteRequest(String to, String sdp, String call_type) {
		// Call offer: the given SDP is wrapped in a Content of type "offer". The conversation id
		// is the literal "none", while every later signalling builder takes the conversation id as
		// a parameter. None of these builders call createHeader, so no userType is set on them.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		Content content = new Content();
		content.setType("offer");
		content.setSdp(sdp);
		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);

		stanza.setCallType(call_type);
		stanza.setHeader("invite");
		stanza.setConversationId("none");
		stanza.setType("sdp");
		stanza.setContent(content);
		stanza.setAccount(agentInfo.getAccount());
		conversationMessage.setFrom(agentInfo.getAccountId());
		conversationMessage.setTo(to);
		conversationMessage.setStanza(stanza);

		return conversationMessage;
	}

	// candidate
	public ConversationMessage createCandidateRequest(String to, String conversationId, CandidateDTO candidateDTO) {
		// Passes one connectivity candidate for an existing conversation. The stanza and the outer
		// message both carry to and from, and only the stanza carries the account.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();
		stanza.setHeader("candidate");
		stanza.setConversationId(conversationId);
		stanza.setCandidate(candidateDTO);
		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setAccount(agentInfo.getAccount());
		conversationMessage.setTo(to);

		conversationMessage.setFrom(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;
	}

	// bye
	public ConversationMessage createByeMessage(String to, String conversationId) {
		// Ends an existing conversation with header "bye" and no content or type.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		stanza.setHeader("bye");
		stanza.setConversationId(conversationId);

		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setAccount(agentInfo.getAccount());
		conversationMessage.setTo(to);
		conversationMessage.setFrom(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;

	}

	// reject
	public ConversationMessage createRejectMessage(String to, String conversationId) {
		// Declining a call uses header "cancel" together with type "reject". The type is what sets
		// it apart from a plain cancel.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		stanza.setHeader("cancel");
		stanza.setConversationId(conversationId);

		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setAccount(agentInfo.getAccount());
		stanza.setType("reject");

		conversationMessage.setTo(to);
		conversationMessage.setFrom(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;

	}

	// busy
	public ConversationMessage createBusyMessage(String to, String conversationId) {
		// Signals that the agent cannot take the call, using header "486 busy" for the given
		// conversation.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		stanza.setHeader("486 busy");
		stanza.setConversationId(conversationId);

		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setAccount(agentInfo.getAccount());

		conversationMessage.setTo(to);
		conversationMessage.setFrom(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;

	}

	// ringing
	public ConversationMessage createRingingMessage(String to, String conversationId, String call_type) {
		// Tells the caller the call is ringing and echoes the call type back.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		stanza.setHeader("180 ringing");
		stanza.setConversationId(conversationId);

		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setAccount(agentInfo.getAccount());
		stanza.setCallType(call_type);

		conversationMessage.setTo(to);
		conversationMessage.setFrom(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;

	}

	// answer
	public ConversationMessage createAnswerRequest(String to, String conversationId, String sdp, String call_type) {
		// Mirror of createInviteRequest for the callee: Content type "answer" with the local SDP,
		// header "200 ok", and the real conversation id instead of "none".
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		Content content = new Content();
		content.setType("answer");
		content.setSdp(sdp);
		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo(to);
		stanza.setCallType(call_type);
		stanza.setHeader("200 ok");
		stanza.setConversationId(conversationId);
		stanza.setType("sdp");
		stanza.setContent(content);
		stanza.setAccount(agentInfo.getAccount());
		conversationMessage.setFrom(agentInfo.getAccountId());
		conversationMessage.setTo(to);
		conversationMessage.setStanza(stanza);

		return conversationMessage;
	}

	// flowStarted
	public ConversationMessage createFlowStartedMessage(String conversationId) {
		// Reports that media flow has started. There is no recipient parameter: the stanza is
		// addressed to "server" and the outer message to the agent's own account id.
		ConversationMessage conversationMessage = new ConversationMessage();

		ConversationStanza stanza = new ConversationStanza();

		stanza.setHeader("flow_started");
		stanza.setConversationId(conversationId);

		stanza.setFrom(agentInfo.getAccountId());
		stanza.setTo("server");
		stanza.setAccount(agentInfo.getAccount());
		conversationMessage.setFrom(agentInfo.getAccountId());
		conversationMessage.setTo(agentInfo.getAccountId());

		conversationMessage.setStanza(stanza);

		return conversationMessage;
	}

}
