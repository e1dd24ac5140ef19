/*
 * The base of the monitoring responses. Gson fills these header keys on any subclass, because it
 * also reads fields declared in superclasses. If a subclass declares a field with the same
 * SerializedName as one here, Gson rejects the class with a multiple-fields error. Missing keys
 * leave strings null and numbers 0.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor;

import com.google.gson.annotations.SerializedName;

/**
 * Header fields of a monitoring message (type 32); the subclasses declare the rest, so nothing
 * else may be declared here.
 */
public class MonitorMessageResponse {

    @SerializedName("type")
    private int type;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("account")
    private String account;

    @SerializedName("chatType")
    private int chatType;

    @SerializedName("userType")
    private int userType;

    /**
     * Read as a long, so values past the int range keep all their digits.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * The public no-arg constructor and the setters let a subclass such as RunningChatListResponse
     * be built without Gson.
     */
    public MonitorMessageResponse() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
