/*
 * A mutable holder for one ICE candidate, written to or read from JSON through the SerializedName
 * keys. The setters store values without checks.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage;

import com.google.gson.annotations.SerializedName;

/**
 * A WebRTC ICE candidate: the candidate line, its media id and media line index.
 */
public class CandidateDTO {

	@SerializedName("candidate")
	private String candidate;

	@SerializedName("sdpMid")
	private String sdpMid;

	/**
	 * An int, so a missing "sdpMLineIndex" key reads as 0, the first media line, rather than as
	 * absent.
	 */
	@SerializedName("sdpMLineIndex")
	private int sdpMLineIndex;

	public CandidateDTO() {
	}

	public String getCandidate() {
		return candidate;
	}

	public void setCandidate(String candidate) {
		this.candidate = candidate;
	}

	public String getSdpMid() {
		return sdpMid;
	}

	public void setSdpMid(String sdpMid) {
		this.sdpMid = sdpMid;
	}

	public int getSdpMLineIndex() {
		return sdpMLineIndex;
	}

	public void setSdpMLineIndex(int sdpMLineIndex) {
		this.sdpMLineIndex = sdpMLineIndex;
	}
}
