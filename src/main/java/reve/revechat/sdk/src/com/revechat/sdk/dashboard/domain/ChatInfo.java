/*
 * Acts as the single shared store for the dashboard's chat state, held in one enum constant. It
 * tracks who is chatting with whom, pending requests, running chats, vCards, timers and
 * push-notification bookkeeping. Every collection getter returns the field itself rather than a
 * copy, so callers read and change the same map, set or list. A setter replaces the reference, so
 * code still holding the old collection stops seeing updates. Only chatRequest and requestQueue
 * start as ConcurrentHashMap. The rest are plain HashMap, HashSet or ArrayList with no locking, so
 * code that touches them from several threads must coordinate access itself.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.RunningChatDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.CannedResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public enum ChatInfo {
    INSTANCE;

    /**
     * String fields start as empty strings rather than null. Callers can compare them without a
     * null check until a setter stores null.
     */
    private String currentlyChattingAgentId = "";
    private String currentlyChattingAgentName = "";
    private String currentChatterUid = "";
    private String currentChatterName = "";
    private String chattingAgentId = "";
    private String chattingAgentName = "";
    private String requesterId = "";
    private String requesterName = "";
    private String currentNotificationSender = "";
    /**
     * These three flags start false and change only through their own setters; nothing in this
     * type resets them.
     */
    private boolean isAgentMessageArrived = false;
    private boolean isPushChatRequestClicked = false;
    private boolean isPushTransferRequestClicked = false;
    private ArrayList<ChatMessageDTO> archiveDetailsList = new ArrayList<>();
    /**
     * cannedResponseList is public and also has a getter and setter. It can be replaced either by
     * direct assignment or through setCannedResponseList.
     */
    public ArrayList<CannedResponse> cannedResponseList = new ArrayList<CannedResponse>();
    /**
     * chatRequest and requestQueue are ConcurrentHashMap instances, which reject null keys and
     * values. Their setters take any Map, so passing another kind of map changes both that rule
     * and the concurrency behavior.
     */
    private Map<String, IQResponse> chatRequest = new ConcurrentHashMap<String, IQResponse>();
    private Map<String, VisitorResponse> requestQueue = new ConcurrentHashMap<String, VisitorResponse>();
    /**
     * Each keyed collection below uses string keys and keeps at most one entry per key. Putting a
     * duplicate key into a map overwrites the old value, and adding a duplicate to chatOngoing
     * does nothing.
     */
    private HashSet<String> chatOngoing = new HashSet<String>();
    private HashMap<String, RunningChatDTO> runningChats = new HashMap<>();
    private HashMap<String, VcardReponse> vCard = new HashMap<String, VcardReponse>();
    /**
     * timer holds java.util.Timer objects by key. Removing an entry from the map does not stop its
     * Timer, so the caller has to cancel it before dropping the entry.
     */
    private HashMap<String, Timer> timer = new HashMap<String, Timer>();
    private HashMap<String, ChatEntity> chatEntity = new HashMap<String, ChatEntity>();
    /**
     * agentChatEntity is separate from chatEntity, so the same key can map to different ChatEntity
     * objects in the two maps.
     */
    private HashMap<String, ChatEntity> agentChatEntity = new HashMap<>();
    private HashMap<String, String> pushCallList = new HashMap<String, String>();
    private HashMap<String, IQResponse> pushChatRequestList = new HashMap<String, IQResponse>();

    public Map<String, VisitorResponse> getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(Map<String, VisitorResponse> requestQueue) {
        this.requestQueue = requestQueue;
    }

    public ArrayList<ChatMessageDTO> getArchiveDetailsList() {
        return archiveDetailsList;
    }

    public void setArchiveDetailsList(ArrayList<ChatMessageDTO> archiveDetailsList) {
        this.archiveDetailsList = archiveDetailsList;
    }
    public HashMap<String, ChatEntity> getChatEntity() {
        return chatEntity;
    }

    public void setChatEntity(HashMap<String, ChatEntity> chatEntity) {
        this.chatEntity = chatEntity;
    }

    public void setvCard(HashMap<String, VcardReponse> vCard) {
        this.vCard = vCard;
    }

    public Map<String, IQResponse> getChatRequest() {
        return chatRequest;
    }

    public void setChatRequest(Map<String, IQResponse> chatRequest) {
        this.chatRequest = chatRequest;
    }

    public HashSet<String> getChatOngoing() {
        return chatOngoing;
    }

    public void setChatOngoing(HashSet<String> chatOngoing) {
        this.chatOngoing = chatOngoing;
    }

    public HashMap<String, VcardReponse> getvCard() {
        return vCard;
    }

    public HashMap<String, Timer> getTimer() {
        return timer;
    }

    public void setTimer(HashMap<String, Timer> timer) {
        this.timer = timer;
    }

    public ArrayList<CannedResponse> getCannedResponseList() {
        return cannedResponseList;
    }

    public HashMap<String, RunningChatDTO> getRunningChats() {
        return runningChats;
    }

    public void setRunningChats(HashMap<String, RunningChatDTO> runningChats) {
        this.runningChats = runningChats;
    }

    public void setCannedResponseList(ArrayList<CannedResponse> cannedResponseList) {
        this.cannedResponseList = cannedResponseList;
    }

    public String getCurrentlyChattingAgentId() {
        return currentlyChattingAgentId;
    }

    public void setCurrentlyChattingAgentId(String currentlyChattingAgentId) {
        this.currentlyChattingAgentId = currentlyChattingAgentId;
    }

    public String getCurrentlyChattingAgentName() {
        return currentlyChattingAgentName;
    }

    public void setCurrentlyChattingAgentName(String currentlyChattingAgentName) {
        this.currentlyChattingAgentName = currentlyChattingAgentName;
    }

    public String getChattingAgentId() {
        return chattingAgentId;
    }

    /**
     * chattingAgentId and currentlyChattingAgentId are separate fields with separate setters.
     * Setting one leaves the other unchanged.
     */
    public void setChattingAgentId(String chattingAgentId) {
        this.chattingAgentId = chattingAgentId;
    }

    public String getChattingAgentName() {
        return chattingAgentName;
    }

    public void setChattingAgentName(String chattingAgentName) {
        this.chattingAgentName = chattingAgentName;
    }

    public boolean isAgentMessageArrived() {
        return isAgentMessageArrived;
    }

    public void setAgentMessageArrived(boolean isAgentMessageArrived) {
        this.isAgentMessageArrived = isAgentMessageArrived;
    }

    public HashMap<String, ChatEntity> getAgentChatEntity() {
        return agentChatEntity;
    }

    public void setAgentChatEntity(HashMap<String, ChatEntity> agentChatEntity) {
        this.agentChatEntity = agentChatEntity;
    }

    public HashMap<String, String> getPushCallList() {
        return pushCallList;
    }

    public void setPushCallList(HashMap<String, String> pushCallList) {
        this.pushCallList = pushCallList;
    }

    public HashMap<String, IQResponse> getPushChatRequestList() {
        return pushChatRequestList;
    }

    public void setPushChatRequestList(HashMap<String, IQResponse> pushChatRequestList) {
        this.pushChatRequestList = pushChatRequestList;
    }

    /**
     * currentNotificationSender is a single value, so each call to setCurrentNotificationSender
     * overwrites the previous sender.
     */
    public String getCurrentNotificationSender() {
        return currentNotificationSender;
    }

    public void setCurrentNotificationSender(String currentNotificationSender) {
        this.currentNotificationSender = currentNotificationSender;
    }

    public boolean isPushChatRequestClicked() {
        return isPushChatRequestClicked;
    }

    /**
     * Setting the push-click flags does not touch pushChatRequestList or pushCallList; the flags
     * and the lists are kept separately.
     */
    public void setPushChatRequestClicked(boolean isPushChatRequestClicked) {
        this.isPushChatRequestClicked = isPushChatRequestClicked;
    }

    public boolean isPushTransferRequestClicked() {
        return isPushTransferRequestClicked;
    }

    public void setPushTransferRequestClicked(boolean isPushTransferRequestClicked) {
        this.isPushTransferRequestClicked = isPushTransferRequestClicked;
    }

    public String getCurrentChatterUid() {
        return currentChatterUid;
    }

    public void setCurrentChatterUid(String currentChatterUid) {
        this.currentChatterUid = currentChatterUid;
    }

    /**
     * The chatter uid and name are set independently, and nothing here keeps them paired.
     */
    public String getCurrentChatterName() {
        return currentChatterName;
    }

    public void setCurrentChatterName(String currentChatterName) {
        this.currentChatterName = currentChatterName;
    }

    /**
     * requesterId and requesterName likewise change only through their own setters and can drift
     * apart.
     */
    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }
}
