package co.kr.tortara.parser;

import android.util.Xml;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reads a raw config (outgame, scenario) written as XML into a JsonObject: the root element
 * becomes the one key of the result, an element with children or attributes an object, an
 * element with only text its value (numbers and true/false as such, other text trimmed), and an
 * element name repeated under one parent an array in document order.
 */
public final class ConfigParser {

	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	private ConfigParser() {
	}

	public static JsonObject parse(String text) throws JsonException {
		JsonObject result = new JsonObject();
		// One frame per open element: its object (made when it gets a child or an attribute)
		// and its text.
		ArrayList<JsonObject> objects = new ArrayList<JsonObject>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		objects.add(result);
		texts.add(new StringBuilder());
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(text));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					JsonObject element = null;
					if (parser.getAttributeCount() > 0) {
						element = new JsonObject();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							element.put(parser.getAttributeName(i), toValue(parser.getAttributeValue(i)));
						}
					}
					objects.add(element);
					texts.add(new StringBuilder());
				} else if (event == XmlPullParser.TEXT) {
					texts.get(texts.size() - 1).append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					int last = objects.size() - 1;
					JsonObject element = objects.remove(last);
					String content = texts.remove(last).toString().trim();
					Object value;
					if (element == null) {
						value = toValue(content);
					} else {
						if (content.length() > 0) {
							element.put("content", toValue(content));
						}
						value = element;
					}
					JsonObject parent = objects.get(last - 1);
					if (parent == null) {
						parent = new JsonObject();
						objects.set(last - 1, parent);
					}
					parent.accumulate(parser.getName(), value);
				}
			}
		} catch (Exception e) {
			throw new JsonException(e);
		}
		return result;
	}

	private static Object toValue(String text) {
		if (NUMBER.matcher(text).matches()) {
			if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
				try {
					long number = Long.parseLong(text);
					if (number == (int) number) {
						return Integer.valueOf((int) number);
					}
					return Long.valueOf(number);
				} catch (NumberFormatException e) {
					// Too long for a long: read as a double below.
				}
			}
			return Double.valueOf(text);
		}
		if (text.equals("true")) {
			return Boolean.TRUE;
		}
		if (text.equals("false")) {
			return Boolean.FALSE;
		}
		return text;
	}
}
