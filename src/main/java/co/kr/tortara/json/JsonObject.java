package co.kr.tortara.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The game's JSON object, over Android's org.json. Nested objects and arrays are handed out
 * wrapped as JsonObject and JsonArray; toString() is org.json's text.
 */
public class JsonObject {

	final JSONObject object;

	public JsonObject() {
		object = new JSONObject();
	}

	public JsonObject(String text) throws JsonException {
		try {
			object = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonObject(JSONObject object) {
		this.object = object;
	}

	/** A view of the same entries as the given object. */
	protected JsonObject(JsonObject other) {
		this.object = other.object;
	}

	/** Wraps org.json values as the game's types; other values come back as they are. */
	static Object wrap(Object value) {
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return new JsonArray((JSONArray) value);
		}
		return value;
	}

	/** Unwraps the game's types so org.json nests them. */
	static Object unwrap(Object value) {
		if (value instanceof JsonObject) {
			return ((JsonObject) value).object;
		}
		if (value instanceof JsonArray) {
			return ((JsonArray) value).array;
		}
		return value == null ? JSONObject.NULL : value;
	}

	public JsonObject put(String key, int value) throws JsonException {
		return putObject(key, Integer.valueOf(value));
	}

	public JsonObject put(String key, String value) throws JsonException {
		return putObject(key, value);
	}

	public JsonObject put(String key, Object value) throws JsonException {
		return putObject(key, value);
	}

	public JsonObject putObject(String key, Object value) throws JsonException {
		try {
			object.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	/**
	 * Puts the value under the key; a second value under the same key turns the entry into an
	 * array holding both, and later values are appended to it.
	 */
	public JsonObject accumulate(String key, Object value) throws JsonException {
		try {
			object.accumulate(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	public Object get(String key) throws JsonException {
		try {
			return wrap(object.get(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String getString(String key) throws JsonException {
		try {
			return object.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(String key) throws JsonException {
		try {
			return object.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/** The value as a number; a numeric text is parsed. */
	public Number getNumber(String key) throws JsonException {
		Object value = get(key);
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JsonException("JsonObject[" + key + "] is not a number.");
		}
	}

	public JsonObject getJsonObject(String key) throws JsonException {
		try {
			return new JsonObject(object.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArray getJsonArray(String key) throws JsonException {
		try {
			return new JsonArray(object.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean has(String key) {
		return object.has(key);
	}

	public Iterator<String> keys() {
		return object.keys();
	}

	public int length() {
		return object.length();
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
