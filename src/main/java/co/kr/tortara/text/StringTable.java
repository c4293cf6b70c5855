package co.kr.tortara.text;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;

/**
 * The game's text table: a JSON object from text key to the text shown. getString throws
 * JsonException for a key the table lacks; getText hands back the key itself instead.
 */
public class StringTable extends JsonObject {

	public StringTable() {
		super();
	}

	public StringTable(JsonObject table) {
		super(table);
	}

	/** The text for the key. */
	@Override
	public String get(String key) throws JsonException {
		return getString(key);
	}

	public String getText(String key) {
		try {
			return getString(key);
		} catch (JsonException e) {
			return key;
		}
	}
}
