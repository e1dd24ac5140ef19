/*
 * Holds one push message decoded by Gson, with plain text in the body. The @SerializedName strings
 * decide which JSON member fills each field. Gson writes the fields directly by reflection and
 * never calls the setters, and any key absent from the JSON leaves numbers at 0 and strings null.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

public class PushChatResponse {

    /**
     * Declared int here. Gson turns a JSON string such as "42" into 42, but a non-numeric string
     * makes the whole decode fail. The file, monitor and whisper responses keep account as a
     * String instead.
     */
    @SerializedName("account")
    private int account;

    @SerializedName("aname")
    private String aname;

    @SerializedName("ftype")
    private int ftype;

    @SerializedName("refer")
    private String refer;

    /**
     * The JSON key "senderId" fills a field named from, so getFrom and setFrom read and write the
     * sender id. Renaming the field is harmless, but editing the annotation string stops the key
     * from being matched.
     */
    @SerializedName("senderId")
    private String from;

    /**
     * Declared long, so values above 2147483647 still fit where an int field would reject them.
     */
    @SerializedName("timestamp")
    private long timestamp;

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
     * Unlike the other responses, body is plain text, so any structure inside it stays unparsed.
     */
    @SerializedName("body")
    private String body;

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

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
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

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }
}
