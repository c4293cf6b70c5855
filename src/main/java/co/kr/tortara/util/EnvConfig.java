/*
 * Loads environment.json from the app assets into one shared JSONObject and answers lookups on it
 * by dotted key paths such as "a.b". loadEnvironment must run first. Until then, or after a read
 * or parse error, config is null and every getter returns its default ("", false or 0). Loading
 * also copies per-device tuning values from the "device" array into GameConstants.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import co.kr.tortara.tapsonic.GameConstants;

public final class EnvConfig {

	/**
	 * Created lazily by getInstance; each call to loadEnvironment replaces its config.
	 */
	static EnvConfig instance = null;
	private JSONObject config = null;

	private static EnvConfig getInstance() {
		if (instance == null) {
			instance = new EnvConfig();
		}
		return instance;
	}

	public static void loadEnvironment(Application application) {
		EnvConfig env = getInstance();
		AssetManager manager = application.getAssets();
		BufferedReader reader = null;
		try {
			InputStream is = manager.open("environment.json");
			InputStreamReader is_reader = new InputStreamReader(is);
			reader = new BufferedReader(is_reader);

			StringBuffer buffer = new StringBuffer();
			String str = "";
			// Lines are joined with no separator; JSON needs no line breaks between its tokens.
			while (str != null) {
				str = reader.readLine();
				buffer.append(str);
			}
			String string = buffer.toString();

			env.config = new JSONObject(string);

		} catch (IOException e) {
			env.config = null;
			e.printStackTrace();
		} catch (JSONException e) {
			env.config = null;
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs even when loading failed; in that case findJsonArray sees a null config and no
		// device settings change.
		applyDeviceSettings();
	}

	public static boolean isFlagOn(String key) {
		EnvConfig e = EnvConfig.getInstance();
		String value = e.findString(key);
		// Matches ignore case. A JSON boolean true is not a String, so findString gives "" and the
		// flag reads as off.
		if(value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true")|| value.equalsIgnoreCase("yes")) {
			return true;
		} else {
			return false;
		}
	}

	public static int getInt(String key) {
		EnvConfig e = EnvConfig.getInstance();
		Object obj = e.findValue(key);
		// Only values parsed as Integer count: 5 returns 5, but 5.0, "5" or a number too large for
		// int returns 0.
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		return 0;
	}
	
	/**
	 * Each "device" entry is [pattern, primary, secondary, tertiary]; the pattern is a regex tried
	 * on MODEL and on "MODEL-SDK". Later matches overwrite earlier ones, and malformed entries are
	 * skipped. Does nothing when config has no "device" array.
	 */
	private static void applyDeviceSettings() {
		EnvConfig e = EnvConfig.getInstance();
		
		JSONArray devices = e.findJsonArray("device");
		if (devices == null) {
			return;
		}
		String glVer = android.os.Build.VERSION.SDK;
		for(int i = 0; i < devices.length(); i ++) {
			try {
				JSONArray device = devices.getJSONArray(i);
				String model = android.os.Build.MODEL + "-" + glVer;
				// The pattern is wrapped in .* so it may match anywhere. With a model of ABC-100
				// on SDK 16, the pattern "100-16" matches only that SDK, while "ABC" matches any
				// SDK.
				if( android.os.Build.MODEL.matches(".*" + device.getString(0) + ".*") || model.matches(".*" + device.getString(0) + ".*") ) {
					// 모델이 있으면..
					GameConstants.deviceSettingPrimary = device.getInt(1);
					// The fields are written one by one, so an entry that fails at index 2 or 3
					// leaves the values set before the exception in place.
					GameConstants.deviceSettingSecondary = device.getInt(2);
					GameConstants.deviceSettingTertiary = device.getInt(3);
					
				}
			} catch (JSONException e1) {
			}
		}
	}

	public static String getString(String key) {
		EnvConfig e = EnvConfig.getInstance();
		return e.findString(key);
	}

	private Object findValue(String key) {
		String keys[] = key.split("\\.");
		Object returnValue = null;

		returnValue = config;

		// Each part descends one level. For example, "a.b" returns config.a.b, while a missing key
		// or a non-object in the middle of the path yields null.
		for (String k : keys) {
			if (returnValue instanceof JSONObject) {
				try {
					returnValue = ((JSONObject) returnValue).get(k);
				} catch (JSONException e) {
					e.printStackTrace();
					returnValue = null;
					break;
				}
			} else {
				returnValue = null;
				break;
			}
		}
		return returnValue;
	}
	
	// Every key part is looked up as an array on the root object
	private JSONArray findJsonArray(String key) {
		String keys[] = key.split("\\.");
		JSONArray returnValue = null;
		Object returnObject = config;

		for (String k : keys) {
			if (returnObject instanceof JSONObject) {
				try {
					returnValue = ((JSONObject) returnObject).getJSONArray(k);
				} catch (JSONException e) {
					e.printStackTrace();
					returnValue = null;
					break;
				}
			} else {
				returnValue = null;
				break;
			}
		}
		return returnValue;
	}
	
	
	private String findString(String key) {
		Object obj = findValue(key);
		if (obj instanceof String) {
			return (String) obj;
		}
		return "";
	}
}
