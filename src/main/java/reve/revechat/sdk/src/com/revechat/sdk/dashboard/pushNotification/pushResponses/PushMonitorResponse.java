/*
 * Maps a push payload that has the shared message envelope plus chatType, chatSession and
 * visitorId, with a body whose shape is not fixed. Gson fills the fields by reflection from the
 * @SerializedName keys and does not call the setters. Missing keys leave primitives at 0 and
 * references null.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

public class PushMonitorResponse {
    /**
     * Declared String here but int in the chat and IQ responses, so a value moved between those
     * classes has to be converted.
     */
    @SerializedName("account")
    private String account;

    @SerializedName("aname")
    private String aname;

    @SerializedName("ftype")
    private int ftype;

    @SerializedName("refer")
    private String refer;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("to")
    private String to;

    @SerializedName("ttype")
    private int ttype;

    @SerializedName("type")
    private int type;

    @SerializedName("userType")
    private int userType;

    @SerializedName("tab_id")
    private String tab_id;

    @SerializedName("vsid")
    private String vsid;

    /**
     * Declared as Object, so Gson decodes body by its JSON form alone. An object becomes a map
     * with string keys, an array a list, text a String, true or false a Boolean, and any number a
     * Double. For example, 5 comes back as 5.0 and must be cast before use.
     */
    @SerializedName("body")
    private Object body;

    /**
     * As in the IQ response, chatType is an int and chatSession a String, so a missing chatType
     * reads as 0.
     */
    @SerializedName("chatType")
    private int chatType;

    @SerializedName("chatSession")
    private String chatSession;

    /**
     * Read from the key "visitorId", which is separate from the "visitor" key that the IQ response
     * maps.
     */
    @SerializedName("visitorId")
    private String visitorId;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getChatSession() {
        return chatSession;
    }

    public void setChatSession(String chatSession) {
        this.chatSession = chatSession;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }
}
