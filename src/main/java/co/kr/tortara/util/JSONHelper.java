package co.kr.tortara.util;

import android.app.Application;
import android.net.Uri;

import co.kr.tortara.json.JSONException;
import co.kr.tortara.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 리소스를 읽어와서 JSON 객체로 변환
 * 파일내의 | 라는 문자열은 \n으로 모두 변환된다.
 * */
public class JSONHelper {
    public static JSONHelper jsonHelper = null;
    /**
     * Created lazily, with no synchronization.
     */
    public static JSONHelper getInstance() {
        if (jsonHelper == null) {
            jsonHelper = new JSONHelper();
        }
        return jsonHelper;
    }
    
    /**
     * resource 아이디를 입력받아 json객체로 변환하여 리턴한다
     * @param Application
     * @param int R.raw.id
     * @return JSONObject
     * */
    public JSONObject loadJSONById(Application app , int resId) {
        // Returns an empty JSONObject, never null, when reading or parsing fails.
        InputStream is = app.getResources().openRawResource(resId);
        return getDataById(is);
    }
    
    /**
     * 로컬파일로 부터 읽어들어 json객체로 변환
     * @param String sdcard의 파일명
     * @return JSONObject
     * */
    public JSONObject loadJSONFile(String szFile) {
        // The path goes through Uri.parse and back to a string, then is opened as a plain file
        // path.
        Uri uri = Uri.parse(szFile);
        return getDataFile(uri.toString());
    }
    
    /**
     * 문자열을 읽어들어 json객체로 변환
     * @param String
     * @return JSONObject
     * */
    public JSONObject loadJSONString(String str) {
    	return getDataString(str);
    }
    
    /**
     * Resource ID로 부터 데이타를 얻어와 json객체로 변환
     * @param InputStream
     * @return JSONObject
     * */
    private JSONObject getDataById(InputStream is) {
        // Reads UTF-8 in 1024-char chunks and turns every '|' into a newline before parsing, so a
        // literal '|' never reaches the JSON text.
        JSONObject oReturn;
        char[] b = new char[1024];
        Writer writer = new StringWriter();
        int n;
        int i;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            while ((n = reader.read(b)) != -1) {
                for (i = 0; i < n; i++) {
                    if (b[i] == '|') {
                        writer.write('\n');
                    } else {
                        writer.write(b[i]);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // Read failures and parse failures both give an empty object, so callers can't tell
            // them from an empty document.
            return new JSONObject();
        }

        try {
			oReturn = new JSONObject(writer.toString());
		} catch (JSONException e) {
			oReturn = new JSONObject();
		}
        return oReturn;
    }
    
    /**
     * 문자열로 부터 데이타를 읽어들어 json객체로변환
     * @param String
     * @return JSONObject
     * */
    private JSONObject getDataString(String str) {
        JSONObject oReturn;
        // Drops the first three characters only when the default-charset bytes start with 0xC3
        // 0xAF 0xC2. A string encoding to fewer than three bytes is parsed as it is.
        if(str.getBytes().length >= 3 && str.getBytes()[0] == (byte)0xc3 && str.getBytes()[1] == (byte)0xaf && str.getBytes()[2] == (byte)0xc2)
        {
        	str = str.substring(3);// 파일의 처음 3바이트가 0xEF BB BF 일경우는 제외해주는 루틴추가
        }
        
        try {
			oReturn = new JSONObject(str);
		} catch (JSONException e) {
			oReturn = new JSONObject();
		}
        return oReturn;
    }
    /**
     * 로컬 파일의 데이타를 얻어와 JSON 객체로 변환
     * @param String requested file
     * @return JSONObject
     * */
    private JSONObject getDataFile(String szFile) {
        // A missing file also yields an empty object. The '|' rule applies here too because this
        // reuses getDataById.
        JSONObject oReturn =null;
        try{
        	InputStream is = new BufferedInputStream(new FileInputStream(szFile));
        	oReturn = getDataById(is);
        }catch(Exception e){
        	oReturn = new JSONObject();
        }
        return oReturn;
    }
}
