/*
 * Gson fills this from an incoming whisper, mapping each field to its SerializedName key. The
 * getters and setters neither check nor convert values, so a key missing from the JSON leaves its
 * field at null, 0 or 0L.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Incoming whisper (type 257): refer is the visitor whose chat it belongs to, and body holds the
 * text, the sender and the visitor id.
 */
public class WhisperResponse extends Message {

	@SerializedName("type")
	private int type;

	@SerializedName("aname")
	private String aname;

	@SerializedName("ftype")
	private int ftype;

	@SerializedName("ttype")
	private int ttype;

	@SerializedName("refer")
	private String refer;

	/**
	 * Read as a long, so values beyond the int range are read without overflow.
	 */
	@SerializedName("timestamp")
	private long timestamp;

	/**
	 * "body" is parsed into WhisperBodyResponse, so the JSON must hold an object there. Gson
	 * rejects plain text under that key, and the field stays null when the key is absent.
	 */
	@SerializedName("body")
	private WhisperBodyResponse body;

	public WhisperResponse() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public WhisperBodyResponse getBody() {
		return body;
	}

	public void setBody(WhisperBodyResponse body) {
		this.body = body;
	}
}
