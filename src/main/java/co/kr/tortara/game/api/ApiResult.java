/*
 * Base for API results: request builds an ApiRequest or records a session-expired message key, and
 * parseResult sends it, reads the api.common block and keeps the api object. Subclasses add
 * parameters between these two calls, then read their own fields through getItems once the base
 * parse succeeds.
 */
package co.kr.tortara.game.api;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 결과 클래스들의 기반 클래스.
 */
public class ApiResult
{	
	private String errorMessage = "";
	
	private int resultCode = 0;
	private String resultMemo = "";
	private String version = "";
	
	private JSONObject json;

	protected final ApiRequest request(ApiClient api, String command)
	{
		ApiRequest request;
		
		request = api.createRequest(command);
		if (request == null)
		{
			setErrorMessage("BUGS_API_REQUEST_ERROR_SESSION_EXPIRED");
			return null;
		}

		return request;
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	protected final void setErrorMessage(String message)
	{
		errorMessage = message;
	}

	/**
	 * 요청한 API의 JSON결과를 읽어들이고 파싱하는 메서드.
	 * 
	 * @return 요청 성공 여부
	 */
	protected boolean parseResult(ApiRequest request)
	{
		// A null response or a missing block surfaces as NullPointerException or JSONException,
		// both mapped to one format-error key.
		JSONObject o = request.requestJson();
		try
		{
			o = o.getJSONObject("api");
			JSONObject api = o.getJSONObject("common");
			resultMemo = api.getString("result_memo");
			resultCode = api.getInt("result_code");
			version = api.getString("version");
			// Stored before the code check, so getItems works even when the code is not 1000;
			// before any parse it is null and getItems throws.
			json = o;
			if (resultCode == 1000)
			{
				return true;
			}
			else
			{
				errorMessage = resultMemo;
			}
		}
		catch (JSONException | NullPointerException e)
		{
			errorMessage = "BUGS_API_RESPONSE_ERROR_WRONG_API_JSON_FORMAT";
		}
		return false;
	}
	
	public final JSONObject getItems() throws JSONException
	{
		return json.getJSONObject("items");
	}
}
