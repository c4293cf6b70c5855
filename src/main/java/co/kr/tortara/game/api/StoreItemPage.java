/*
 * Fetches one page of store items: requestPage sends mpitems with the page number, a fixed page
 * size of 30 and a type, and parseResult turns the response list into ItemBombProduct objects. The
 * parsed list and the response count replace the previous ones only after every entry parses, so a
 * failed request keeps the last good page; before any success getItemList returns null.
 */
package co.kr.tortara.game.api;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.ItemBombProduct;
import co.kr.tortara.util.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreItemPage extends ApiResult
{
	private int count = 0;
	private ArrayList<ItemBombProduct> items;

	public final boolean requestPage(ApiClient api, int page, String type)
	{
		ApiRequest request;
		
		request = request(api, "mpitems");
		if (request == null)
		{
			return false;
		}
		
		request.addParam("page", Integer.toString(page));
		request.addParam("listcnt", Integer.toString(30));
		request.addParam("type", type);
		return parseResult(request);
	}
	
	@Override
	protected final boolean parseResult(ApiRequest request)
	{
		if (super.parseResult(request) == false)
		{
			return false;
		}
		
		try
		{
			JSONObject object = getItems();
			JSONArray list = object.getJSONArray("list");
			// This local shadows the field, which is set only at the end through this.count.
			int count = object.getInt("count");
			
			int listLength = list.length();
			ArrayList<ItemBombProduct> newItems = new ArrayList<ItemBombProduct>(listLength);
			
			// Any missing or mistyped key throws JSONException and discards the whole page rather
			// than skipping one entry.
			for (int i = 0; i != listLength; ++i)
			{
				JSONObject item = list.getJSONObject(i);
				ItemBombProduct itemdata = new ItemBombProduct();
				
				itemdata.mpid = item.getInt("mpid");
				itemdata.mplid = item.getInt("mplid");
				itemdata.name = item.getString("mpitem_nm");
				itemdata.description = item.getString("mpitem_desc");
				itemdata.code = item.getString("mpitem_code");
				itemdata.count = item.getInt("mpitem_cnt");
				itemdata.originalCoupon = item.getInt("org_coupon");
				itemdata.coupon = item.getInt("coupon");
				itemdata.imageUrl = item.getString("image_url");
				itemdata.markNew = item.getString("mark_new");
				itemdata.markHot = item.getString("mark_hot");
				itemdata.markSale = item.getString("mark_sale");
				
				// Index i always equals the current size here, so this appends.
				newItems.add(i, itemdata);
			}
			
			items = newItems;
			this.count = count;
			return true;
		}
		catch (JSONException je)
		{
			setErrorMessage("BUGS_API_RESPONSE_ERROR_WRONG_ITEMS_JSON_FORMAT");
			return false;
		}
	}
	
	/**
	 * 이 페이지에 담긴 아이템들의 목록을 가져온다.
	 * @return 아이템들의 목록.
	 */
	public final ArrayList<ItemBombProduct> getItemList()
	{
		return items;
	}
	
	/**
	 * 응답에 담긴 전체 개수
	 */
	public final int getCount()
	{
		return count;
	}
}
