/*
 * Receives a visitor list reply: a type code and the VisitorResponse entries under the JSON key
 * vlist, on top of the Message base fields.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

public class VlistResponse extends Message {

	@SerializedName("type")
	private int type;

	@SerializedName("vlist")
	List<VisitorResponse> vlist;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<VisitorResponse> getVlist() {
		return vlist;
	}

	public void setVlist(List<VisitorResponse> vlist) {
		this.vlist = vlist;
	}



}
