/*
 * Maps a push payload with the shared envelope but without tab_id or vsid, whose body is decoded
 * into WhisperBodyResponse. Gson fills the fields by reflection from the @SerializedName keys.
 * Keys this class does not declare, such as tab_id if one arrives, are skipped by default rather
 * than causing an error.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.WhisperBodyResponse;

public class PushWhisperResponse {

    /**
     * Declared String, so a numeric JSON value is kept as its text, for example 1205 becomes
     * "1205".
     */
    @SerializedName("account")
    private String account;

    @SerializedName("aname")
    private String aname;

    @SerializedName("ftype")
    private int ftype;

    @SerializedName("refer")
    private String refer;

    /**
     * A JSON timestamp with a fraction, such as 1.5, fails to decode into this long. An integer,
     * or a string holding an integer, is accepted.
     */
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

    /**
     * The body member is read with WhisperBodyResponse's own mappings, and getBody returns null
     * when the key is absent.
     */
    @SerializedName("body")
    private WhisperBodyResponse body;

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

    public WhisperBodyResponse getBody() {
        return body;
    }

    public void setBody(WhisperBodyResponse body) {
        this.body = body;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
