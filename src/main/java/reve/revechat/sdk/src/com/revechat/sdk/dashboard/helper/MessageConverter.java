package reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Enum singleton that turns messages into JSON and back with one shared Gson instance. Null fields
 * are left out of the JSON, and toJson(null) gives the text "null".
 */
public enum MessageConverter {
	INSTANCE;

	/**
	 * Gson is thread-safe, so one instance serves every thread.
	 */
	private final Gson gson = new Gson();

	public String toJson(Object o) {
		return gson.toJson(o);
	}

	/**
	 * Throws Gson's unchecked JsonSyntaxException when the text does not fit the class.
	 */
	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	/**
	 * A message body arrives as a JsonObject, as JSON text, or as the map Gson builds for an
	 * object declared as Object.
	 */
	public JsonObject asJsonObject(Object body) {
		if (body instanceof JsonObject) {
			return (JsonObject) body;
		}
		if (body instanceof String) {
			// Malformed text throws JsonSyntaxException; valid JSON that is not an object throws
			// IllegalStateException.
			return JsonParser.parseString((String) body).getAsJsonObject();
		}
		// A null body becomes JsonNull, and getAsJsonObject then throws IllegalStateException.
		return gson.toJsonTree(body).getAsJsonObject();
	}
}
