package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage;

import com.google.gson.annotations.SerializedName;

/**
 * A WebRTC session description: type "offer" or "answer" and the SDP text.
 */
public class Content {

	/**
	 * Lower case, as in WebRTC's RTCSessionDescription: "offer" or "answer". There is no getter to
	 * check it later.
	 */
	@SerializedName("type")
	private String type;

	@SerializedName("sdp")
	private String sdp;

	public Content() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSdp() {
		return sdp;
	}

	public void setSdp(String sdp) {
		this.sdp = sdp;
	}
}
