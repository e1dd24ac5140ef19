package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.VcardRequest;

/**
 * Visitor vCard (type 19): the request's keys plus the visitor's name and position; lat and lon
 * are text.
 */
public class VcardReponse extends VcardRequest {

	@SerializedName("name")
	private String name;

	/**
	 * Text, so parse with Double.parseDouble before use; an absent key leaves null, which that
	 * call rejects with NullPointerException.
	 */
	@SerializedName("lat")
	private String lat;

	@SerializedName("lon")
	private String lon;

	public VcardReponse() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
