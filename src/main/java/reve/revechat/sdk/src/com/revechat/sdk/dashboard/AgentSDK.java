/*
 * Abstract client facade for an agent session: a subclass supplies the event callbacks, and the
 * public methods forward work to shared service singletons. The first instance constructed
 * registers itself with CallbackServiceImpl, and later instances leave that registration in place.
 * connect opens the socket with the url and TLS flag given to the protected constructor, while
 * login, chat, visitor and agent calls build any DTO they need and delegate. Exceptions from the
 * services pass straight through to the caller.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard;

import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.webrtc.MediaStream;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ConnectionState;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatSessionNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.impl.WebSocketEvensListenerImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.AgentProfileResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AgentService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ConnectionService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AgentServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AuthServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ConnectionServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

public abstract class AgentSDK {
    /**
     * Shared singletons, so every AgentSDK instance talks to the same services and the same agent
     * profile.
     */
    private final ConnectionService connectionService = ConnectionServiceImpl.INSTANCE;
    private final MessageConverter messageConverter = MessageConverter.INSTANCE;
    private final MessageFactory messageFactory = MessageFactory.INSTANCE;
    private final AuthService authService = AuthServiceImpl.INSTANCE;
    private final VisitorService visitorService = VisitorServiceImpl.INSTANCE;
    private final ResponseProcessor responseProcessor = ResponseProcessorImpl.INSTANCE;
    private final AgentService agentService = AgentServiceImpl.INSTANCE;
    private final ChatService chatService = ChatServicImpl.INSTANCE;
    private final AgentProfileInfo agentInfo = AgentProfileInfo.INSTANCE;
    /**
     * Set only by the protected constructor. With the public constructor they stay null and false,
     * and connect passes those values on unchanged.
     */
    private String url;
    private boolean tlsEnable;
    public AgentSDK() {
        // Registers only when no instance is held yet, so a later AgentSDK leaves the first one in
        // place.
        if(CallbackServiceImpl.INSTANCE.getAgentSDK()== null) {
            CallbackServiceImpl.INSTANCE.setAgentSDK(this);
        }

    }

    /**
     * For a client that opens its own connection: connect(Runnable) opens the socket to url, with
     * TLS when tlsEnable is set.
     */
    protected AgentSDK(String url, boolean tlsEnable) {
        // Runs the registration in the no-arg constructor before storing the connection settings.
        this();
        this.url = url;
        this.tlsEnable = tlsEnable;
    }

    /**
     * Returns the shared AgentProfileInfo singleton itself, so every instance sees the same
     * profile.
     */
    public final AgentProfileInfo getUserProfile() {
        return agentInfo;
    }

    /**
     * True only when the connection service reports CONNECTED; every other state gives false.
     */
    boolean isConnected(){
        if(connectionService.getConnectionState().equals(ConnectionState.CONNECTED)){
            return true;
        }else {
            return false;
        }
    }

    public final ChatService getChatService() {
        return chatService;
    }


    /**
     * Stores the runnable in the response processor, then opens the connection to the url given at
     * construction; the socket listener runs the runnable on a new thread once the socket is open.
     */
    public final void connect(Runnable call) {
       this.responseProcessor.setRunnable(call);
       // The runnable is stored before connecting so the listener can find it as soon as the
       // socket opens.
       connectionService.connect(url, tlsEnable, new WebSocketEvensListenerImpl());
    }

    /**
     * Takes the e-mail, the password and the account id in the order the console driver passes
     * them; the e-mail becomes the sender of the login.
     */
    public final void login(String email, String password, String account) throws InterruptedException {
        // All three values go into one LoginDTO that authService receives as a single login
        // request.
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setFrom(email);
        loginDTO.setAccount(account);
        loginDTO.setPassword(password);
        authService.login(loginDTO);
    }
    public final void logout() {
        authService.logOut();
    }
    public final void sendMessage(String visitorId, String message) throws ChatSessionNotFoundException {
        // The visitor id and text become a ChatDTO; a ChatSessionNotFoundException from the chat
        // service reaches the caller unchanged.
        ChatDTO chatDTO = new ChatDTO(visitorId, message);
        chatService.sendMessage(chatDTO);
    }

    public final void sendMessageToAgent(String agentId, String message) throws ChatSessionNotFoundException {
        // Uses the same ChatDTO constructor as sendMessage, with the agent id in the slot the
        // visitor id takes there; only the service method differs.
        ChatDTO chatDTO = new ChatDTO(agentId, message);
        chatService.sendMessageToAgent(chatDTO);
    }
    /**
     * The accept, close, reject and typing calls below pass the visitor id straight to chatService
     * and rethrow its exceptions unchanged.
     */
    public final void acceptChatRequest(String visitorId) throws UserNotFoundException {
        chatService.acceptChatRequest(visitorId);
    }

    public final void acceptTransferChatRequest(String visitorId) throws ChatRequestNotfoundException, UserNotFoundException {
        chatService.acceptTransferChatRequest(visitorId);
    }
    public final void closeChatSession(String visitorId) throws UserNotFoundException {
        chatService.closeChatSession(visitorId);
    }
    public final void sendProactiveChatRequest(String visitor) throws UserNotFoundException {
        chatService.sendProactiveChatRequest(visitor);
    }
    /**
     * The online and offline requests take no arguments, declare no checked exceptions and only
     * forward to chatService.
     */
    public final void sendOnlineRequest(){
            chatService.sendOnlineRequest();

    }
    public final void sendOfflineChatRequest(){
            chatService.sendOfflineRequest();
    }
    public final void rejectChatSession(String visitorId) throws UserNotFoundException {
        chatService.rejectChatSession(visitorId);
    }
    public final void sendTypingNotification(String visitorId) throws UserNotFoundException {
        chatService.sendTypingNotification(visitorId);
    }
    /**
     * Returns the map chatService gives back, keyed by string with the IQResponse for each chat
     * request.
     */
    public final Map<String, IQResponse> getChatRequests() {
        return chatService.getChatRequests();

    }
    public final ChatEntity getChatEntity(String visitorId) {
        return chatService.getChatEntity(visitorId);
    }
    public final ArchiveResponse getVisitorChatHistory(String visitorId) throws ChatSessionNotFoundException {
        return chatService.getVisitorChatHistory(visitorId);
    }

    /**
     * The current messages come back as a LinkedList, the same type the list overload of
     * onMessageUpdate receives.
     */
    public final LinkedList<ChatMessageDTO> getCurrentMessages(String visitorId) throws ChatSessionNotFoundException {
        return chatService.getCurrentMessages(visitorId);
    }
    public final void rejectTransferChatRequest(String visitorId) throws ChatRequestNotfoundException {
        chatService.rejectTransferChatRequest(visitorId);
    }
    /**
     * The agent id comes first and the visitor id second, passed to chatService in that order.
     */
    public final void transferChatRequest(String agentId, String visitorId) throws ChatRequestNotfoundException {
        chatService.transferChatRequest(agentId,visitorId);
    }
    public final void sendArchiveDetailsRequest(String chatId, String servingId) throws ChatRequestNotfoundException {
        chatService.sendArchiveDetailsRequest(chatId,servingId);
    }
    /**
     * Raw HashSet from chatService.getOngoingChat; its element type isn't declared here.
     */
    public final HashSet getCurrentChats(){
        return   chatService.getOngoingChat();
    }
    /**
     * Visitor and agent lookups delegate to their own services; the by-id variants pass on
     * UserNotFoundException from those services.
     */
    public final Map<String, VisitorResponse> getAllVisitor() {
        return visitorService.getAllVisitor();
    }
    public final VisitorResponse getVisitorById(String userId) throws UserNotFoundException {
        return visitorService.getVisitorById(userId);
    }

    public final Map<String, RosterItemResponse> getAllAgent() {
        return agentService.getAllAgent();
    }
    public final RosterItemResponse getAgentById(String agentId) throws UserNotFoundException {
        return agentService.getAgentById(agentId);
    }
    /**
     * Event hooks every concrete subclass must implement; the methods below that have bodies are
     * optional defaults a subclass may override.
     */
    public abstract void onChatRequest(IQResponse iqResponse);
    public abstract void onTyping(String from ,boolean isTyping);
    public abstract void onChatFinish(String from);
    public abstract void onChatDecline(String from);
    public abstract void onChatTransferRequest(IQResponse iqResponse);
    public abstract void onChatTransferForward(String s);
    public abstract void onLogin();
    public abstract void onWrongAccount();
    public abstract void onRemoteLogin();
    public abstract void onAgentUpdate();
    public abstract void onRunningMsgResponse();
    public abstract void onChatResumeCalled();
    public abstract void onVoicecallBusy();
    public abstract void onChatTransferAccepted();
    public abstract void onChatTransferDecline();
    public abstract void onVideoCallBusy();
    public abstract void onChatTransferRejected();
    public abstract void onAgentMessageUpdate(ChatMessageDTO chatMessageDTO, String visitorId);
    /**
     * Default no-op for a single new visitor message; the list overload further down is a separate
     * default.
     */
    public void onMessageUpdate(ChatMessageDTO chatMessageDTO, String visitorId){

    }
    public abstract void onUrlMessageUpdate(UrlMessageDTO urlMessageDTO);
    public abstract void onRemoteMediaStreamArrived(MediaStream remoteMediaStream);
    public abstract void onVideoCallEnded();
    public abstract void onVoiceCallEnded();
    public abstract void onCallStart(long time);
    public abstract void onlogout();
    public abstract void onScreenSharingInvite();
    public abstract void onChatStart(long time);
    public abstract void onChatStatusInitiated();
    public abstract void onChatStatusAccepted();
    public abstract void onMonitoringChatEnd(String s);
    public abstract void onLoginFailed();
    public abstract void onMonitorMsgUpdate(String s);
    public abstract void onCannedResponseSelected();
    public abstract void onCallStatusChanged();
    public abstract void onMonitorListUpdate();
    public abstract void onRunningChatUpdate();
    public abstract void onArchiveDetailsReceived();
    public abstract void onFlowStart();
    /**
     * Default no-op; override it to receive the updated visitor map.
     */
    public void onVlistUpdate(Map<String, VisitorResponse> updatedVisitorMap){

    }

    /**
     * The default only logs the timeout and ignores the visitor id.
     */
    public void onChatTimeout(String visitorId){
        Log.d("TAG", "Chat request time out");
    }

    /**
     * Default no-op for the agent profile response.
     */
    public void onAgentProfile(AgentProfileResponse agentProfileResponse){

    }
    /**
     * The default prints the message count and the last message, so the list must not be empty:
     * LinkedList.getLast throws NoSuchElementException on an empty list. For a list of 3 messages
     * it prints "Total MSG: 3" followed by the third message.
     */
    public void onMessageUpdate(LinkedList<ChatMessageDTO> list ,String visitorId){
        ChatMessageDTO lastMessage = list.getLast();
        System.out.println("Total MSG: "+ list.size() +  " latest msg :"+ lastMessage.toString() );

    }
}
