/*
 * Reads a raw resource as UTF-8 text, turns every '|' into a newline and hands the text to
 * ConfigParser. When the resource can't be opened or read, or the text fails to parse, it returns
 * an empty JsonObject instead of throwing.
 */
package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.json.JsonObject;
import co.kr.tortara.parser.ConfigParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public final class ConfigLoader {

	public static ConfigLoader instance;

	public static ConfigLoader getInstance() {
		if (instance == null) {
			instance = new ConfigLoader();
		}
		return instance;
	}

	/**
	 * resource id로 config 파일을 불러온다.
	 * 
	 * @param application
	 * @param resId
	 * @return
	 */
	public JsonObject load(Application application, int resId) {
		JsonObject ret = null;
		try {
			// An unknown resource id throws here and falls to the catch below, which yields an
			// empty object.
			InputStream is = application.getResources().openRawResource(resId);
			ret = readConfigStream(is);
		} catch (Exception e) {
			ret = new JsonObject();
		}
		return ret;
	}

	private static JsonObject readConfigStream(InputStream is) {
		JsonObject ret = null;
		final char[] buffer = new char[1024];
		final Writer writer = new StringWriter();
		int n;
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			// read may fill fewer than 1024 chars, so only the first n of each chunk are copied.
			while ((n = reader.read(buffer)) != -1) {
				// |기호는 줄바꿈으로 바꾼다.
				for (int i = 0; i < n; i++) {
					if (buffer[i] == '|') {
						writer.write('\n');
					} else {
						writer.write(buffer[i]);
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			return new JsonObject();
		}

		try {
			ret = ConfigParser.parse(writer.toString());
		} catch (Exception e) {
			ret = new JsonObject();
		}
		return ret;
	}

}
