/*
 * Maps a push payload whose body is a nested object decoded into FileUploadDTO rather than a
 * string, under the same envelope keys as the chat response. Gson fills the fields by reflection
 * from the @SerializedName keys and does not go through the setters. A key missing from the JSON
 * leaves its field at 0 or null, so getBody can return null.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;

public class PushFileResponse {
    /**
     * Declared String here, so Gson accepts either a JSON string or a number. A number is kept as
     * its text, for example 7 becomes "7".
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

    /**
     * Unlike the chat response, the "senderId" key keeps its own name here, so the accessors are
     * getSenderId and setSenderId.
     */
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
     * The body member is decoded using FileUploadDTO's own field mappings, so the accepted layout
     * of the body follows that class, not this one.
     */
    @SerializedName("body")
    private FileUploadDTO body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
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

    public FileUploadDTO getBody() {
        return body;
    }

    public void setBody(FileUploadDTO body) {
        this.body = body;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
