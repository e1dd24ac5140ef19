/*
 * Receives a chat message as Gson parses it: each field is filled from the JSON key in its
 * @SerializedName. Keys missing from the input leave ints and timestamp at 0 and strings at null.
 * It stands alone rather than extending Message, so it declares its own userType, account, from
 * and to.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

public class ChatReponse {

    @SerializedName("type")
    private int type;

    @SerializedName("userType")
    private int userType;

    /**
     * account is an int here, whereas Message-based requests expose it as a String. Gson accepts a
     * numeric JSON string for an int, but parsing fails on one that is not a number.
     */
    @SerializedName("account")
    private int account;

    @SerializedName("ftype")
    private int ftype;

    @SerializedName("ttype")
    private int ttype;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("body")
    private String body;

    @SerializedName("vsid")
    private String vsid;

    /**
     * Held as a long, so values above the int range, such as 3000000000, fit without overflow.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("aname")
    private String aname;

    /**
     * The key keeps its underscore, matching tab_id in FileUploadRequest.
     */
    @SerializedName("tab_id")
    private String tab_id;

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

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

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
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
}
