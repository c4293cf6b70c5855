/*
 * Sends one form-encoded HTTP POST and parses its reply. A caller first calls open, which builds a
 * fresh POST and clears earlier parameters. It then calls addParam for each field, and then
 * requestJson or requestMap; both run execute and check the reply's api.common block. The request
 * and the parameter list are instance state shared by these calls, so one instance handles one
 * request at a time. Failures are swallowed and come back as false or null.
 */
package co.kr.tortara.util;

import co.kr.tortara.ingame.Natives;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import co.kr.tortara.codec.JsonCodec;

public final class ApiRequest
{
  private HttpPost request;
  private final List<NameValuePair> params;
  private String url;
  
  public ApiRequest()
  {
    ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
    this.params = list;
    this.url = null;
    this.request = null;
  }
  
  /**
   * Needs open to have run first, since request is null until then. The User-Agent comes from the
   * native layer, and the client is shut down in finally whether or not the call succeeds.
   * BasicResponseHandler throws for non-2xx statuses, so those reach the caller as exceptions.
   */
  private String execute() throws IOException
  {
    String userAgent = Natives.GetUserAgent();
    this.request.addHeader("User-Agent", userAgent);
    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.params, "UTF-8");
    this.request.setEntity(entity);
    DefaultHttpClient client = new DefaultHttpClient();
    BasicResponseHandler handler = new BasicResponseHandler();
    String response;
    try
    {
      response = client.execute(this.request, handler);
    }
    finally
    {
      client.getConnectionManager().shutdown();
    }
    // strip a UTF-8 byte order mark
    int first = response.charAt(0);
    // Compares the first three characters with the byte values of the mark and drops exactly those
    // three; a mark anywhere else is kept.
    if ((first == 239) && (response.charAt(1) == 187) && (response.charAt(2) == 191))
      return response.substring(3);
    return response;
  }
  
  /**
   * Returns null when execute or parsing fails. Once the JSON has parsed, the object is returned
   * even if the warning check throws. A reply with result_code 1000 and a memo starting with
   * "WARNING:" shows the memo in a dialog and is still returned.
   */
  public final JSONObject requestJson()
  {
    JSONObject result = null;
    try
    {
      String response = execute();
      result = new JSONObject(response);
      if (result.has("api") && result.getJSONObject("api").has("common"))
      {
        JSONObject common = result.getJSONObject("api").getJSONObject("common");
        if (common.has("result_code") && common.has("result_memo")
            && common.getInt("result_code") == 1000
            && common.getString("result_memo").startsWith("WARNING:"))
          DialogUtil.showWarning(common.getString("result_memo"));
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }
  
  /**
   * Clears parameters added earlier, so addParam calls must come after open. Returns true once the
   * POST is built with UTF-8 element and content charsets; a URL that HttpPost rejects gives
   * false.
   */
  public final boolean open(String url)
  {
    boolean opened = false;
    try
    {
      this.url = url;
      this.params.clear();
      HttpPost post = new HttpPost(url);
      this.request = post;
      BasicHttpParams httpParams = new BasicHttpParams();
      HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
      HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
      this.request.setParams(httpParams);
      opened = true;
    }
    catch (Exception e)
    {
    }
    return opened;
  }
  
  public final boolean addParam(String name, String value)
  {
    boolean added = false;
    try
    {
      BasicNameValuePair pair = new BasicNameValuePair(name, value);
      this.params.add(pair);
      added = true;
    }
    catch (Exception e)
    {
    }
    return added;
  }
  
  /**
   * Runs the same warning check as requestJson, but on a decoded map. A decode failure returns
   * null, while a failure inside the check, such as result_code not being an Integer, still
   * returns the map.
   */
  public final Map<String, Object> requestMap()
  {
    Map<String, Object> result = null;
    try
    {
      JsonCodec codec = new JsonCodec();
      byte[] bytes = execute().getBytes();
      result = codec.decodeMap(bytes);
    }
    catch (Exception e)
    {
      return result;
    }
    try
    {
      if (result.containsKey("api") && ((Map)result.get("api")).containsKey("common"))
      {
        Map common = (Map)((Map)result.get("api")).get("common");
        if (common.containsKey("result_code") && common.containsKey("result_memo")
            && ((Integer)common.get("result_code")).intValue() == 1000
            && ((String)common.get("result_memo")).startsWith("WARNING:"))
          DialogUtil.showWarning((String)common.get("result_memo"));
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }
}
