/*
 * Builds the point-shop and premium-shop data from the lists BugsManager returns and writes each
 * one as a small script file under layout/json. ExtractDefaultLayout passes layout.zip and the
 * layout folder to FileUtil. Each Make method serialises a JSONObject, then strips or rewrites
 * backslashes and the quotes around brackets so that arrays appear bare. It wraps the text as a
 * var assignment between DATA BEGIN and DATA END comment lines and returns the boolean from
 * FileUtil.StringToAppFile. A null source list makes a method return false without writing
 * anything.
 */
package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.bugs.BugsCoupon;
import co.kr.tortara.bugs.BugsManager;
import co.kr.tortara.bugs.BugsMyPremiumSong;
import co.kr.tortara.bugs.BugsPremiumSong;
import co.kr.tortara.json.JSONException;
import co.kr.tortara.json.JSONObject;

import java.util.ArrayList;

import org.json.JSONArray;

public class LayoutJSONMaker {

	public static LayoutJSONMaker mInstance = null;
	
	/**
	 * Creates the one instance on the first call and returns that same object afterwards.
	 */
	public static LayoutJSONMaker getInstance()
	{
		if( mInstance == null )
			mInstance = new LayoutJSONMaker();
		
		return mInstance;
	}
	
	public void ExtractDefaultLayout( Application v_App )
	{
		FileUtil.getInstance().AssetZipAppExtend( v_App, "layout.zip", "layout" );
	}
	
	public boolean MakePointShop()
	{
		ArrayList<BugsCoupon> bugsProductList = BugsManager.getInstance().BugsCouponList();
		// With no list there is nothing to show, so no file is written and the caller gets false.
		if(bugsProductList == null)
			return false;
		
		JSONObject obj = new JSONObject();
		String NewData = "";
		try {
			String product_url = "tapsonicapp://buy_point?pcid=";
			// Six parallel arrays, one per output key. Index i in each array describes the same
			// coupon, so item_no[i], point[i] and price[i] line up in the written data.
			int[] arrPCID = new int[bugsProductList.size()];
			String[] arrPointImage = new String[bugsProductList.size()];
			String[] arrDecoImage = new String[bugsProductList.size()];
			int[] arrPoint = new int[bugsProductList.size()];
			int[] arrPointPlus = new int[bugsProductList.size()];
			String[] arrPriceTxt = new String[bugsProductList.size()];
			
			for(int i=0;i<bugsProductList.size();i++)
			{
				arrPCID[i] = bugsProductList.get(i).pcid;
				arrPointImage[i] = bugsProductList.get(i).point_image_url;
				arrDecoImage[i] = bugsProductList.get(i).deco_image_url;
				
				// Titles carry grouping commas, so "1,000" becomes 1000. A title that is still not
				// an integer throws NumberFormatException, which the JSONException catch does not
				// take, so the exception leaves the method.
				arrPoint[i] = Integer.parseInt(bugsProductList.get(i).title.replaceAll(",",""));
				arrPointPlus[i] = Integer.parseInt(bugsProductList.get(i).sub_title.replaceAll(",",""));
				// U+20A9 is written as the HTML numeric reference for the same code point, since
				// 0x20A9 = 8361.
				arrPriceTxt[i] = bugsProductList.get(i).display_price.replace("\u20a9",  "&#8361;");
			}
			
			obj.put("item_no", aryJSONValues(arrPCID));
			obj.put("point_image", aryJSONValues(arrPointImage));
			obj.put("deco", aryJSONValues(arrDecoImage));
			obj.put("point", aryJSONValues(arrPoint));
			obj.put("point_plus", aryJSONValues(arrPointPlus));
			obj.put("price", aryJSONValues(arrPriceTxt));
			// Every coupon shares this one link prefix; the pcid values are supplied separately
			// under item_no.
			obj.put("url", product_url);
		} catch (JSONException e) {
		}
		
		FileUtil instance = FileUtil.getInstance();
		String pathname = "layout/json/music_point.json";
		// Removes every backslash, then drops a double quote just before [ or just after ]. An
		// array that appears as the quoted text "[1,2]" therefore ends up as the bare array [1,2].
		NewData += String.format("// DATA BEGIN\r\nvar _music_point = %s\r\n// DATA END"
						,obj.toString().replaceAll("\\\\", "")
						.replaceAll("\"\\[", "\\[")
						.replaceAll("\\]\"", "\\]"));
		
		return instance.StringToAppFile(pathname, NewData);
	}
	
	public boolean MakePremiumShop()
	{
		ArrayList<BugsPremiumSong> bugsProductList = BugsManager.getInstance().BugsPremiumList();
		ArrayList<BugsMyPremiumSong> my_psong_list = BugsManager.getInstance().GetMyPremiumSongList();
		// Both lists are needed: the product list supplies the items, and the owned-song list
		// decides the purchased flag.
		if(bugsProductList == null || my_psong_list == null)
			return false;
		
		JSONObject obj = new JSONObject();
		try {
			for(int i=0;i<bugsProductList.size();i++)
			{
				JSONObject item = new JSONObject();
				item.put("slid", bugsProductList.get(i).slid);
				item.put("tiid", bugsProductList.get(i).tiid);
				// Square brackets in names become parentheses so the later quote-before-[ and
				// ]-after-quote replacements cannot match text inside a name. Backslashes and
				// double quotes are escaped by hand as well.
				item.put("track_nm", bugsProductList.get(i).track_nm.replaceAll("\\[", "(").replaceAll("\\]", ")").replace("\\", "\\\\").replace("\"", "\\\""));
				item.put("album_nm", bugsProductList.get(i).album_nm.replaceAll("\\[", "(").replaceAll("\\]", ")").replace("\\", "\\\\").replace("\"", "\\\""));
				item.put("artist_nm", bugsProductList.get(i).artist_nm.replaceAll("\\[", "(").replaceAll("\\]", ")").replace("\\", "\\\\").replace("\"", "\\\""));
				item.put("coupon", bugsProductList.get(i).coupon);
				// org_coupon and sale_percentage are parsed from text, and non-numeric text throws
				// NumberFormatException out of the method.
				item.put("original_coupon", Integer.parseInt(bugsProductList.get(i).org_coupon));
				item.put("sale_percentage", Integer.parseInt(bugsProductList.get(i).sale_percentage));
				
				item.put("image_url", bugsProductList.get(i).image_url);
				item.put("image_thumb_url", bugsProductList.get(i).image_thumb_url);
				// The local_* keys get the same remote URLs as image_url and image_thumb_url.
				item.put("local_image_url", bugsProductList.get(i).image_url);
				item.put("local_image_thumb_url", bugsProductList.get(i).image_thumb_url);
				
				JSONArray arr = new JSONArray();
				if(bugsProductList.get(i).mark_new)
				{
					arr.put("new");
				}
				if(bugsProductList.get(i).mark_hot)
				{
					arr.put("hot");
				}
				if(bugsProductList.get(i).mark_sale)
				{
					arr.put("sale");
				}
				
				// Marks the product purchased when its slid matches any owned song; break keeps
				// the flag from being added more than once.
				for(int j=0; j<my_psong_list.size(); j++){
					if(bugsProductList.get(i).slid == my_psong_list.get(j).slid)
					{
						arr.put("purchased");
					break;
					}
				}
				item.put("flags", arr);
				
				// append gathers the items under the single key pitemds, in product order.
				obj.append("pitemds", item);
			}
		} catch (JSONException e) {
		}
		
		FileUtil instance = FileUtil.getInstance();
		String pathname = "layout/json/music_premium.json";
		
		// the JSON text is cleaned in two halves and written as separate parts
		String str = obj.toString();
		// Splits near length/2, moved back so that no quote-bracket pair or escape sequence
		// straddles the split.
		int half = str.length()/2;
		// Example: if str.charAt(half-1) is a backslash or a closing quote, half drops by one and
		// the next character back is checked. The cut then lands before the whole run of such
		// characters.
		while(half > 0 && "\"]\\".indexOf(str.charAt(half-1)) >= 0)
			half--;
		str = str.substring(0, half);
		// Removes each escaping backslash but keeps the character after it, so a backslash-quote
		// pair becomes a bare quote. Brackets are then unquoted the same way as in MakePointShop.
		String firstHalf = str.replaceAll("\\\\(.)", "$1").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		
		str = obj.toString();
		str = str.substring(half, str.length());
		String secondHalf = str.replaceAll("\\\\(.)", "$1").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		
		// Prefix, first half, second half and suffix are passed in that order, and the method
		// returns whatever StringToAppFile reports.
		return instance.StringToAppFile(pathname, "// DATA BEGIN\r\nvar _music_premium = ",
				firstHalf, secondHalf, "\r\n// DATA END");
	}
	
	/**
	 * Copies the values into a JSONArray in index order, and an empty input gives an empty array.
	 * The int overload works the same way for numbers.
	 */
	private JSONArray aryJSONValues( String[] ary ) {
		JSONArray jsonArr = new JSONArray();

		for(int i = 0; i < ary.length; i++) {
			jsonArr.put(ary[i]);
		}

		return jsonArr;
	}

	private JSONArray aryJSONValues( int[] ary ) {
		
		JSONArray jsonArr = new JSONArray();
		
		for(int i = 0; i < ary.length; i++) {
			jsonArr.put(ary[i]);
		}
		
		return jsonArr;
	}
}
