/*
 * Checks how ConfigParser maps XML onto JsonObject: numbers and booleans get typed values, and
 * text is trimmed. Repeated sibling elements become an array while a single one stays an object,
 * and attributes sit beside the element's text under "content". Malformed XML is refused with a
 * JsonException.
 */
package co.kr.tortara.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the title's reading of raw/outgame and raw/scenario rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
	@Test
	public void repeatedElementsBecomeArraysAndTextItsValue() throws Exception {
		// Worked example: "7" becomes Integer 7, "0.5" a number, " two\nlines " trims to
		// "two\nlines" with its inner newline kept, and "true" becomes Boolean.TRUE.
		JsonObject root = ConfigParser.parse("<root><a><n>7</n><f>0.5</f><t> two\nlines </t><on>true</on></a>"
				+ "<page>1</page><page>2</page><page>3</page><one kind=\"x\">body</one></root>").getJsonObject("root");
		JsonObject a = root.getJsonObject("a");
		assertEquals(Integer.valueOf(7), a.get("n"));
		assertEquals(0.5, a.getNumber("f").doubleValue(), 0);
		assertEquals("two\nlines", a.getString("t"));
		assertEquals(Boolean.TRUE, a.get("on"));
		// Three <page> siblings give a three-element array, and index 1 holds 2.
		assertEquals(3, root.getJsonArray("page").size());
		assertEquals(2, root.getJsonArray("page").getInt(1));
		assertEquals("x", root.getJsonObject("one").getString("kind"));
		// The attribute kind becomes a key, and the element's text is kept under "content".
		assertEquals("body", root.getJsonObject("one").getString("content"));
		// A single element is an object, not an array of one.
		try {
			root.getJsonArray("a");
			fail();
		} catch (JsonException expected) {
		}
	}

	@Test(expected = JsonException.class)
	public void textThatIsNotXmlIsRefused() throws Exception {
		// The <a> element is never closed, so the parse must fail.
		ConfigParser.parse("<root><a>1</root>");
	}
}
