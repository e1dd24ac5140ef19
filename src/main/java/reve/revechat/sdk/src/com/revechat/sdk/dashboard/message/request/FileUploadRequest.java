/*
 * Describes a file upload message whose fields Gson maps to the JSON keys named in each
 * @SerializedName. The nested FileUploadDTO goes under body, and every other field is a plain
 * value the caller sets through its setter.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.FileUploadDTO;

public class FileUploadRequest extends Message {
	
	@SerializedName("timestamp")
    private long timestamp;
	@SerializedName("aname")
    private String aname;
	/**
	 * Unlike the chat and logout requests, type has no initializer and does have a setter, so the
	 * caller must set it; otherwise it stays 0.
	 */
	@SerializedName("type")
    private int type;
	@SerializedName("vsid")
    private String vsid;
	/**
	 * The JSON key keeps the underscore, matching the field and its getTab_id and setTab_id
	 * accessors.
	 */
	@SerializedName("tab_id")
    private String tab_id;
	@SerializedName("body")
    private FileUploadDTO body;
	@SerializedName("refer")
    private String refer;
	@SerializedName("ftype")
    private int ftype;
	@SerializedName("ttype")
    private int ttype;
    
    /** Getter and Setter  **/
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
    public FileUploadDTO getBody() {
        return body;
    }
    public void setBody(FileUploadDTO body) {
        this.body = body;
    }
    public String getRefer() {
        return refer;
    }
    public void setRefer(String refer) {
        this.refer = refer;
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
    public int getType() {
        return type;
    }
    public void setType(int type){
    	this.type = type;
    }
}
