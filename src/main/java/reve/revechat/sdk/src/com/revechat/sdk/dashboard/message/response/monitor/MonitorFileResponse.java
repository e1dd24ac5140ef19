/*
 * Represents a file-sharing event in a monitoring stream, shaped like the chat variant except that
 * the body key holds a nested object. Gson deserializes that object into the file upload type.
 * Shared envelope values are kept by the parent class, and each override below only forwards to
 * it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;

public class MonitorFileResponse extends MonitorMessageResponse {

    @SerializedName("aname")
    private String aname;

    /**
     * The field has the same name as its type, and in expressions Java resolves that simple name
     * to the field. That is why the accessors can use it unqualified, and renaming the field means
     * updating both of them.
     */
    @SerializedName("body")
    private FileUploadDTO FileUploadDTO;

    /**
     * Primitive ints stay 0 when the key is absent from the JSON, so a real 0 and a missing key
     * look the same.
     */
    @SerializedName("ftype")
    private int ftype;

    @SerializedName("ttype")
    private int ttype;

    @SerializedName("refer")
    private String refer;

    @SerializedName("tab_id")
    private String tab_id;

    @SerializedName("vsid")
    private String vsid;

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public FileUploadDTO getFileUploadDTO() {
        return FileUploadDTO;
    }

    /**
     * Stores the reference as given, so the object is shared with the caller and later changes to
     * it show through this response.
     */
    public void setFileUploadDTO(FileUploadDTO fileUploadDTO) {
        FileUploadDTO = fileUploadDTO;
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

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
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

    /**
     * This is pure delegation to the parent; keep envelope logic there so all monitor response
     * kinds stay consistent.
     */
    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public void setType(int type) {
        super.setType(type);
    }

    @Override
    public String getFrom() {
        return super.getFrom();
    }

    @Override
    public void setFrom(String from) {
        super.setFrom(from);
    }

    @Override
    public String getTo() {
        return super.getTo();
    }

    @Override
    public void setTo(String to) {
        super.setTo(to);
    }

    @Override
    public String getAccount() {
        return super.getAccount();
    }

    @Override
    public void setAccount(String account) {
        super.setAccount(account);
    }

    @Override
    public int getChatType() {
        return super.getChatType();
    }

    @Override
    public void setChatType(int chatType) {
        super.setChatType(chatType);
    }

    @Override
    public int getUserType() {
        return super.getUserType();
    }

    @Override
    public void setUserType(int userType) {
        super.setUserType(userType);
    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
    }
}
