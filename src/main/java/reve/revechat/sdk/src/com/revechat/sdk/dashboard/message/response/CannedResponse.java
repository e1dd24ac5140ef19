package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * One canned response from the HTTP list: a short key to search by and the text it stands for.
 */
public class CannedResponse {

	/**
	 * Key and value may be null if the JSON lacks them; check before searching by key.
	 */
	@SerializedName("key")
	private String key;

	@SerializedName("value")
	private String value;

	public CannedResponse() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
