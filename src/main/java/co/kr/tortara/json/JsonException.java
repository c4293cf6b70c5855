package co.kr.tortara.json;

/**
 * Thrown by JsonObject and JsonArray when a key or index is missing, a value has the wrong type,
 * or a text does not parse.
 */
public class JsonException extends Exception {

	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
