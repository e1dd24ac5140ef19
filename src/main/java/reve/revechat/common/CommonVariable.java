package reve.revechat.common;

import android.app.AlertDialog;

import com.koushikdutta.async.http.WebSocket;

/**
 * App-wide state shared by activities, services and the SDK, and the server addresses the app talks
 * to. The URLs are settings: their defaults name placeholder hosts and a start or a test points them
 * at a real server.
 */
public class CommonVariable {

    // server addresses
    /** WebSocket of the chat server (ws:// or wss://); SocketService turns it into http(s) to connect. */
    public static String baseUrl = "wss://chat.chatvendor.example/websocket/";
    /** Account-id lookup; SocketService appends the e-mail and "/?callback=". */
    public static String accountIdUrl = "https://dashboard.chatvendor.example/license/adminId/";
    /** Canned responses (JSON array of key/value). */
    public static String cannedResponseUrl = "https://dashboard.chatvendor.example/api/canned-responses";
    /** Chat history report; the page number is appended. */
    public static String chatHistoryUrl = "https://dashboard.chatvendor.example/api/reports/chats/";
    /** One conversation of the history report; "/" and the chat id are appended. */
    public static String chatHistoryConversatioUrl = "https://dashboard.chatvendor.example/api/reports/conversation";
    /** Offline messages list (reporting). */
    public static String offlineMessageUrl = "https://dashboard.chatvendor.example/api/reports/offline-messages";
    /** Files sent in chats; a file's relative path is appended. */
    public static String fileDownloadUrl = "https://files.chatvendor.example/";
    /** Agents' profile pictures; the picture name is appended. */
    public static String agentProfilePicUrl = "https://files.chatvendor.example/profile/";

    // connection; volatile, as service threads wait for it to be cleared by others
    public static volatile WebSocket webSocket = null;
    public static AlertDialog alert = null;
    public static boolean loginButtonClicked = false;
    public static boolean isBackButtonPressed = false;
    public static boolean isLoggedout = false;
    public static boolean webSocketServiceAlive = false;
    /**
     * A string, not a boolean: compare with "true", as its default is the text "false".
     */
    public static String isloggedin = "false";
    public static int reconnectionCounter = 0;

    /**
     * Kind of the last event: 0 message, 1 chat request, 2 transfer, 3 voice, 4 video, 5 screen
     * share, 6 busy (queued visitor), 7 monitor chat start, 8 monitor message; the visitor lists set
     * 4 after sending a proactive chat request.
     */
    public static String receiveRequest = "0";
    public static String visitorUid = "";
    public static String visitorName = "";
    /**
     * Sent as AGENT_NAME with the monitor notifications (kinds 7 and 8) in
     * Utils.buildNotification, so set it before those are posted.
     */
    public static String agentName = "";
    public static String transferredUid = "";
    public static String transferredName = "";
    public static String chatTransferRosterId = "";
    public static String cannedResponse = "";

    // events waiting for a notification (polled by NotificationService)
    public static boolean chatRequestArrived = false;
    /**
     * Flags rather than a queue: two events of one kind before the next poll give a single
     * notification.
     */
    public static boolean visitorMessageArrived = false;
    public static boolean voiceCallArrived = false;
    public static boolean videoCallArrived = false;
    public static boolean screenShareArrived = false;
    public static boolean chatTransferRequestArrived = false;
    public static boolean monitorChatArrived = false;
    public static boolean monitorMsgArrived = false;
    public static boolean visitorRequestArrived = false;

    // settings
    public static boolean isChatNotificationEnabled = true;
    public static boolean isMsgNotificationEnabled = true;
    /**
     * Read by Utils.showNotification on every post; a change affects later notifications only.
     * From Android 8 the channel's own vibration setting decides.
     */
    public static boolean isNotificationVibrationEnabled = true;
    public static boolean isStoragePermissionGranted = false;
}
