package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Visitor vCard request with the fixed type 19 (MessageType.VCARD); subType 55 (GET) is set by the
 * factory, and vsid is the visitor's session id.
 */
public class VcardRequest extends Message {
	/**
	 * VcardReponse extends this, so these keys are also read from replies, where type takes the
	 * incoming value.
	 */
	@SerializedName("type")
	private int type = MessageType.VCARD;
	/**
	 * A primitive, so it is sent as 0 if the factory never sets it.
	 */
	@SerializedName("subType")
	private int subType;
	@SerializedName("vsid")
	private String vsid;

	public VcardRequest() {
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
	public void setVsid(String vsid) {
		this.vsid = vsid;
	}
}
