/*
 * Reads XML text from a raw resource or a file path, turns every | into a newline while copying
 * it, and converts the result with XML.toJSONObject. Every read or parse failure yields an empty
 * JSONObject instead of an exception, so an empty result may mean either. getManager creates the
 * one shared instance on the first call.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.net.Uri;

import co.kr.tortara.json.JSONObject;
import co.kr.tortara.xml.XML;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class XMLHelper {
    public static XMLHelper xmlHelper = null;

    public static XMLHelper getManager() {
        if (xmlHelper == null)
            xmlHelper = new XMLHelper();
        return xmlHelper;
    }

    public JSONObject loadXMLById(Application app, int resId) {
        JSONObject oReturn = null;
        try {
            // The catch also covers a resource ID that cannot be opened.
            InputStream is = app.getResources().openRawResource(resId);
            oReturn = getDataById(is);
        } catch (Exception e) {
            oReturn = new JSONObject();
        }
        return oReturn;
    }

    public JSONObject loadXMLFile(String szFile) {
        Uri uri = Uri.parse(szFile);
        return getDataFile(uri.toString());
    }

    private JSONObject getDataById(InputStream is) {
        JSONObject oReturn;
        // Reads 1024 characters at a time as UTF-8. n is how many characters arrived, so only
        // b[0..n-1] are copied.
        char[] b = new char[1024];
        Writer writer = new StringWriter();
        int n;
        int i;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            is, "UTF-8"));
            while ((n = reader.read(b)) != -1) {
                for (i = 0; i < n; i++) {
                    // Example: a|b is copied as a, newline, b.
                    if (b[i] == '|') {
                        writer.write('\n');
                    } else {
                        writer.write(b[i]);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            return new JSONObject();
        }

        try {
            oReturn = XML.toJSONObject(writer.toString());
        } catch (Exception e) {
            oReturn = new JSONObject();
        }
        return oReturn;
    }

    private JSONObject getDataFile(String szFile) {
        JSONObject oReturn;
        try{
	        // A missing file throws here, and the outer catch returns an empty object.
	        InputStream is = new BufferedInputStream(new FileInputStream(szFile));
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        Writer writer = new StringWriter();
	        char[] b = new char[1024];
	        int n;
	        int i;
	        try {            
	            // Same copy loop as getDataById, applied to the file's text.
	            while ((n = reader.read(b)) != -1) {
	                for (i = 0; i < n; i++) {
	                    if (b[i] == '|') {
	                        writer.write('\n');
	                    } else {
	                        writer.write(b[i]);
	                    }
	                }
	            }
	            is.close();
	        } catch (IOException e) {
	            return new JSONObject();
	        }   
	        try {
	            // Parse failures are caught here, so the result stays an empty object rather than
	            // falling through to the outer catch.
	            oReturn = XML.toJSONObject(writer.toString());
	        } catch (Exception e) {
	            oReturn = new JSONObject();
	        }
	    }catch(Exception e){
	    	oReturn = new JSONObject();
	    }
        return oReturn;
    }
}
