/*
 * Sends a UTF-8 form-encoded POST and parses the reply as a JSON object. SetURL must be called
 * first: it creates the request and clears the parameters that AddParam collects. ExcuteResult
 * then adds a User-Agent built from the app version and device details, sends the parameters and
 * strips a leading byte-order mark. It returns null on any failure, including when no URL was set.
 */
package co.kr.tortara.util;

import co.kr.tortara.bugs.BugsManager;
import co.kr.tortara.tapsonic.GameOptionData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpUtil
{
    private String m_url = null;
    private HttpPost m_request = null;
    /**
     * Parameters build up across AddParam calls until the next SetURL. Duplicate names are kept as
     * separate pairs.
     */
    private List<NameValuePair> m_params = new ArrayList<NameValuePair>();
    
    public boolean AddParam(String sName, String sValue)
    {
        boolean bSuccess = false;
        try
        {
            m_params.add(new BasicNameValuePair(sName, sValue));
            
            bSuccess = true;
        }
        catch (Exception e)
        {
        }
        
        return bSuccess;
    }
    
    public JSONObject ExcuteResult()
    {
        JSONObject jsonRet = null;
        HttpClient cli = null;
        try
        {
            BugsManager bugsMngr = BugsManager.getInstance();
            // The "h" marker appears only when the device reports root; otherwise that slot is
            // empty.
            m_request.addHeader("User-Agent", String.format("TapSonic %s (Android %s %s, %s, %s)", 
                                                                GameOptionData.App_Version,
                                                                bugsMngr.GetOSVersion(),
                                                                bugsMngr.IsRooted() ? "h" : "",
                                                                bugsMngr.GetDeviceName(),
                                                                bugsMngr.GetManufacturer()));
            // Produces a body such as name=a+b&id=7 from the pairs, in the order they were added.
            m_request.setEntity(new UrlEncodedFormEntity(m_params, "UTF-8"));
            
            // A new client is made for each call, and the finally block shuts its connection
            // manager even when the request fails.
            cli = new DefaultHttpClient();

            ResponseHandler<String> reshandler = new BasicResponseHandler();
            
            // BasicResponseHandler throws for status 300 or above, so such replies end in a null
            // result.
            String szResponse = cli.execute(m_request, reshandler);
            // BOM을 제거 한다. 0xEF, 0xBB, 0xBF
            if (szResponse.charAt(0) == 0xEF 
                    && szResponse.charAt(1) == 0xBB 
                    && szResponse.charAt(2) == 0xBF)
            {
                szResponse = szResponse.substring(3);
            }
            
            jsonRet = new JSONObject(szResponse);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cli != null)
            {
                cli.getConnectionManager().shutdown();
            }
        }
        
        return jsonRet;
    }
    
    public boolean SetURL(String sURL)
    {
        boolean bSuccess = false;
        try
        {
            m_url = sURL;
            // Clearing here keeps parameters from a previous request out of the next one.
            m_params.clear();
            m_request = new HttpPost(sURL);
            HttpParams pms = new BasicHttpParams();
            HttpProtocolParams.setHttpElementCharset(pms, "UTF-8");
            HttpProtocolParams.setContentCharset(pms, "UTF-8");
            m_request.setParams(pms);

            bSuccess = true;
        }
        catch (Exception e)
        {
        }
        
        return bSuccess;
    }
}
