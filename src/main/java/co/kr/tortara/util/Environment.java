/*
 * Reads environment.json from the app assets into one JSONObject held by a lazily created shared
 * instance. load must run before any getter. Otherwise table stays null and every getter returns
 * its default. Getters resolve dot-separated key paths such as "a.b" through nested objects. Typed
 * getters fall back to 0, "" or false when a key is missing or holds another type.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.res.AssetManager;

import co.kr.tortara.json.JSONException;
import co.kr.tortara.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Environment  {
	static final String ENVIRONMENT_JSON_FILENAME = "environment.json";
	static Environment sharedObject = null;
	
	private JSONObject table;
	
	static Environment getInstance()
	{
		if (sharedObject == null) { 
	    	sharedObject = new Environment();
	    }	
		return sharedObject;
	}
	
	public static void load(Application application)
	{
		Environment env = getInstance();
		env.loadTable(application);
	}
	
	public static Object getObject(String keypath)
	{
		Environment env = getInstance();
		return env.getObjectByKeyPath(keypath);
	}
	
	public static int getInteger(String keypath)
	{
		Environment env = getInstance();
		return env.getIntegerByKeyPath(keypath);
	}
	
	public static String getString(String keypath)
	{
		Environment env = getInstance();
		return env.getStringByKeyPath(keypath);
	}
	
	public static boolean getBoolean(String keypath)
	{
		Environment env = getInstance();
		return env.getBooleanByKeyPath(keypath);
	}
	
	public void loadTable(Application application)
	{
		String jsonStr;
		BufferedReader bufreader = null;
		
		AssetManager assetManager = application.getAssets();
		
		try {
			InputStream istream = assetManager.open(ENVIRONMENT_JSON_FILENAME);
			InputStreamReader istreamreader = new InputStreamReader(istream);
			
			bufreader = new BufferedReader(istreamreader);
			StringBuffer bufferedStrBuilder = new StringBuffer();
			
			// Lines are appended without line breaks, so the JSON text is rebuilt as one line.
			String line = "";
			while(line != null) {
				line = bufreader.readLine();
				bufferedStrBuilder.append(line);			
			}
			
			jsonStr = bufferedStrBuilder.toString();
			table = new JSONObject(jsonStr);
			
		} catch (IOException e) {				
			// On a read or parse error table is set to null, so later lookups return defaults
			// instead of throwing.
			table = null;
			e.printStackTrace();
		} catch (JSONException e) {			
			table = null;
			e.printStackTrace();
		} finally {
			if (bufreader != null) {
				try {
					bufreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}			
	}
	
	public Object getObjectByKeyPath(String keypath)
	{
		// The dot is escaped because split takes a regular expression. "a.b" yields the keys a and
		// b.
		String keys[] = keypath.split("\\.");
		
		Object obj = table;
		for (String key: keys) {
			// If a step reaches a value that is not an object, the search ends with null. For
			// example, "a.b" returns null when a holds a number.
			if (!(obj instanceof JSONObject)) {
				obj = null;
				// key is not found
				break;
			}
			
			try {
				obj = ((JSONObject)obj).get(key);
			} catch (JSONException e) {
				e.printStackTrace();
				obj = null;
				break;
			}
		}
		
		return obj;
	}
	
	public int getIntegerByKeyPath(String keypath)
	{
		Object obj = getObjectByKeyPath(keypath);
		int result = 0;
		
		// Only values held as Integer count. Anything else, including the string "5", yields 0.
		if (obj instanceof Integer) {
			result = ((Integer)obj).intValue();
		} 
		return result;
	}
	
	public String getStringByKeyPath(String keypath)
	{
		Object obj = getObjectByKeyPath(keypath);
		
		if (obj instanceof String) {
			// ok
		} else {
			// A missing key or a non-String value becomes "", so callers never get null.
			obj = "";
		}
		return (String)obj;
	}
	
	public boolean getBooleanByKeyPath(String keypath)
	{
		boolean result = false;
		String stringValue = getStringByKeyPath(keypath);

		// Only "on", "true" or "yes" in any case mean true. Any value not held as a String reads
		// as "" and therefore false.
		if (stringValue.equalsIgnoreCase("on") || 
				stringValue.equalsIgnoreCase("true") ||
				stringValue.equalsIgnoreCase("yes"))
			result = true;
		else
			result = false;
		
		return result;
	}
}
