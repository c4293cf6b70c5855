/*
 * Buys one store item: purchase sends mpitem/purchase with the given mplid, and the overriding
 * parseResult reads the outcome from the response items after the base checks pass. Only the
 * coupon and item count are exposed afterwards; failure reasons go to the inherited error message.
 */
package co.kr.tortara.game.api;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseResult extends ApiResult
{
	private boolean success = false;

	private int coupon = 0;
	private int money = 0;
	private int mpid = 0;
	private int mpitemCount = 0;
	private String mpitemCode = "";

	public final boolean purchase(ApiClient api, int mplid)
	{
		ApiRequest request;
		
		request = request(api, "mpitem/purchase");
		if (request == null)
		{
			return false;
		}
		
		request.addParam("mplid", Integer.toString(mplid));
		return parseResult(request);
	}
	
	@Override
	protected final boolean parseResult(ApiRequest request)
	{
		JSONObject object;
		
		if (super.parseResult(request))
		{
			try
			{
				object = getItems();
				// Fields are assigned in this order, so a JSONException partway leaves the earlier
				// ones updated; a false result still stores every value but returns false with an
				// invalid-result key.
				success = object.getBoolean("result");
				coupon = object.getInt("coupon");
				money = object.getInt("money");
				mpid = object.getInt("mpid");
				mpitemCount = object.getInt("mpitem_cnt");
				mpitemCode = object.getString("mpitem_code");
				
				if (success == false)
				{
					setErrorMessage("BUGS_API_RESPONSE_ERROR_INVALID_RESULT");
					return false;
				}
				return true;
			}
			catch (JSONException je)
			{
				setErrorMessage("BUGS_API_RESPONSE_ERROR_WRONG_ITEMS_JSON_FORMAT");
			}
		}
		return false;
	}
	
	public final int getCoupon()
	{
		return coupon;
	}
	
	public final int getMpitemCount()
	{
		return mpitemCount;
	}
}
