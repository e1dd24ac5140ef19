/*
 * Collects the integer codes for message categories, IQ types, IQ child tags, IQ ids and dashboard
 * actions in one constant holder. Groups exist only as comments, and a value is unique only inside
 * its group: HTTP and ONLINE_STATUS are both 0, and WEBSOCKET and OFFLINE_STATUS are both 1. A
 * code therefore has to be read together with the field or context it came from.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants;

public class MessageType {

    public static final int HTTP = 0;
    public static final int WEBSOCKET = 1;
    public static final int ONLINE_STATUS = 0;
    public static final int OFFLINE_STATUS = 1;
    /**
     * These hex codes are 20, 21, 19 and 18. With SUPPORT (22), PAGE 23, ARCHIVE 24 and ROSTER 25
     * they fill the run 18 to 25, so a new category code in that run would reuse an existing
     * value.
     */
    public static final int PRESENCE = 0x14;
    public static final int IQ = 0x15;
    public static final int VCARD = 0x13;
    public static final int CHAT = 0x12;
    public static final int ROSTER = 25;
    public static final int PAGE = 23;
    public static final int SUPPORT = 0x16;
    public static final int HISTORY = 0x7a;
    public static final int ARCHIVE = 24;
    public static final int ERROR = 30;
    public static final int MONITORING = 32;
    public static final int URL = 33;
    public static final int PING_ACK = 263;
    public static final int DEPT_LIST = 3048;
    public static final int DEPT_STATUS = 3049;
    public static final int VOICE_VIDEO = 119;
    public static final int TYPING = 118;
    public static final int FILE = 117;
    public static final int AUTHORIZATION = 121;
    public static final int AUTHENTICATE = 120;


    // UNAUTHORIZED
    public static final int UNAUTHORIZED = 401;

    // ITEM NOT FOUND
    public static final int NOT_FOUND = 404;

    // IQ TYPE
    public static final int GET = 0x37;
    public static final int SET = 0x36;

    // IQ CHILD TAG
    public static final int TRIGGERS = 1024;
    public static final int NPS_LIST = 2048;
    public static final int ACK_RESPONSE = 2304;

    // IQ ID
    public static final int WIDGET = 0x300;
    public static final int ACCEPTED = 50;
    public static final int DECLINE = 51;
    public static final int TRYING = 0x34;
    public static final int WELLCOME_MESSAGE = 0x267;
    public static final int CHAT_START = 0x301;
    public static final int CHAT_FINISH = 0x302;
    public static final int PING = 100;
    public static final int OFFLINE = 101;
    public static final int TERMINATE = 53;
    public static final int WHISPER = 257;
    public static final int AGENT_PROFILE = 106;
    public static final int PUSH_URL = 105;
    public static final int FEEDBACK = 102;
    public static final int SNEAK_PEEK = 777;
    public static final int LOCATION = 0x200;
    public static final int UPDATE_NAME = 513;
    public static final int UPDATE_EMAIL = 514;
    public static final int UPDATE_PHONE = 515;
    public static final int EMAIL_TRANSCRIPT = 278;

    //Dahsboard specific message ID
    public static final int LOGIN = 16;
    public static final int LOGOUT = 17;
    public static final int AVAILABLE = 48;
    public static final int UNAVAILABLE = 49;
    public static final int UPDATE = 0x600;
    public static final int RUNNING_CHAT_HISTORY = 124;
    public static final int VLIST = 64;
    public static final int ROSTER_ITEM = 1793;
    public static final int CONVERSATION = 256;
    public static final int DETAILS = 123;

}
