/*
 * Models a whisper message whose payload is a WhisperDTO stored under the JSON key body, with
 * type, aname, ftype, refer and ttype beside it. userType, account, from and to come from Message
 * through overrides that only forward to super.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;

public class WhisperMessage extends Message {
	
	/**
	 * There is no default here, so the caller must call setType; if type is never set it is
	 * written as 0.
	 */
	@SerializedName("type")
	private int type;
	
	@SerializedName("body")
	private WhisperDTO whisperDTO;
	
	@SerializedName("aname")
	private String aname;
	@SerializedName("ftype")
	private int ftype;
	@SerializedName("refer")
	private String refer;
	@SerializedName("ttype")
	private int ttype;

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

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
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

	public void setType(int type) {
		this.type = type;
	}
	
	public WhisperDTO getWhisperDTO() {
		return whisperDTO;
	}
	
	public void setWhisperDTO(WhisperDTO whisperDTO) {
		this.whisperDTO = whisperDTO;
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
	public String getAccount() {
		return super.getAccount();
	}
	
	@Override
	public void setAccount(String account) {
		super.setAccount(account);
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

}
