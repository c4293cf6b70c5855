/*
 * Wraps an org.json JSONArray so callers deal with JsonObject, JsonArray and JsonException rather
 * than org.json types; values going in are unwrapped and values coming out are wrapped.
 */
package co.kr.tortara.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The game's JSON array, over Android's org.json. Objects and arrays in it are handed out wrapped
 * as JsonObject and JsonArray.
 */
public class JsonArray {

	final JSONArray array;

	public JsonArray() {
		array = new JSONArray();
	}

	/**
	 * Keeps the given array itself, so changes made through this wrapper show in the array it came
	 * from.
	 */
	JsonArray(JSONArray array) {
		this.array = array;
	}

	public JsonArray put(Object value) {
		// unwrap turns the game's wrappers back into org.json values and null into
		// JSONObject.NULL, so nesting works.
		array.put(JsonObject.unwrap(value));
		return this;
	}

	public JsonArray putInt(int value) {
		array.put(value);
		return this;
	}

	public JsonArray add(Object value) {
		return put(value);
	}

	public Object get(int index) throws JsonException {
		try {
			return JsonObject.wrap(array.get(index));
		} catch (JSONException e) {
			// An index out of range is rethrown as JsonException.
			throw new JsonException(e);
		}
	}

	public int getInt(int index) throws JsonException {
		try {
			return array.getInt(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject getJsonObject(int index) throws JsonException {
		try {
			return new JsonObject(array.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int length() {
		return array.length();
	}

	public int size() {
		return array.length();
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
