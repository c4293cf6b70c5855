/*
 * Static helpers for the UI layer. They format TextView text from a template cached in the view's
 * tag, and ellipsize an argument so the text fits on one line. They also turn ranks into a top or
 * bottom percentage, turn a last-played date into a relative label, size a ListView to its rows,
 * resolve string attributes and apply the configured dialog background. Several read the PPCore or
 * PPImpl singletons, and the density is cached in a static field.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {

	private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	/**
	 * Stays negative until the first convertDpToPx call stores the density. Later calls reuse that
	 * value whatever Resources they pass.
	 */
	private static float dpToPxRatio = -1;
	private final static String ellipStr = "... ";
	/**
	 * 1000*60*60*24*11 = 950,400,000, which still fits in int arithmetic before it is widened to
	 * long.
	 */
	final static long elevenDayInMilliSeconds = 1000 * 60 * 60 * 24 * 11;
	final static long oneDayInMilliSeconds = 1000 * 60 * 60 * 24;

	public static void applyFormatArg(TextView textView, Object... objects) {
		// The tag keeps the unformatted template, so repeated calls format from it and not from
		// earlier output. For example, "%d pts" becomes "5 pts", and a later call with 7 gives "7
		// pts".
		String originStr = (String) textView.getTag(); 
		if (originStr == null) {
			textView.setTag(textView.getText());
			originStr = textView.getText().toString();
		}
		textView.setText(String.format(originStr, objects));
	}
	
	public static void applyFormatArgWithEllipsize(TextView tv, String data)
	{
		String originStr = (String) tv.getTag(); 
		if (originStr == null) {
			tv.setTag(tv.getText());
			originStr = tv.getText().toString();
		}
		// Ellipsizing reads the measured width, so this only works after tv has been measured.
		originStr = ellipsizeCustom(tv, originStr, data);
		tv.setText(originStr);
	}
	
	/*
	 * access internet resource and check whether can access or not. 
	 */
	public static boolean checkHttpConnection(String path){    
	    URL url;
		try {
			url = new URL(path.toString());
			HttpURLConnection c = (HttpURLConnection) url.openConnection();

			try {
		        // Only status 200 returns true. Other statuses, malformed URLs and I/O errors
		        // return false, and the connection is closed either way. Because this does network
		        // I/O, it must not run on the main thread.
		        if (c.getResponseCode() == 200)
		            return true;
			} finally {
				c.disconnect();
			}

		}catch(MalformedURLException e){}
		catch(IOException e){}
		
	    return false;
	}

	public static int convertDpToPx(float dpValue, Resources res) {
		if (dpToPxRatio < 0) {
			dpToPxRatio = res.getDisplayMetrics().density;
		}

		// For example, 1.5 dp at density 1.5 gives 2.25, which rounds to 2 px.
		int pixelVal = Math.round(dpValue * dpToPxRatio);
		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus", "dp" + dpValue + "-> px" + pixelVal);
		return pixelVal;
	}

	// Converts rank to a ratio (1 ~ 50) measured from the nearer end of the ranking
	public static int convertRankToRatio(long rank, long total) {
		if (rank == 0) {
			return 1; //if user's rank is not set or set 0, set min value
		}
		
		int absRatio = getAbsRatio(rank, total);
		if (absRatio <= 50) {
			return absRatio;
		}
		// Rank 3 of 10 gives 30, which is returned. Rank 8 of 10 gives 80, which becomes 20. Rank
		// 10 of 10 gives 100, which would become 0 and so becomes 1.
		return 100 - absRatio == 0 ? 1 : 100 - absRatio; //to avoid setting 0 into ratio
	}

	/**
	 * Ellipsizes the argument inserted at %s so that the formatted text fits the view width.
	 */
	public static String ellipsizeCustom(TextView textView, String textToEllipsize, String data) {
		// The template without its placeholder is the fixed text that must stay visible. Only the
		// data argument gets shortened.
		String cleanStr = textToEllipsize.replaceAll("%s", "");
		String allText = String.format(textToEllipsize, data);
		int allTextLength = allText.length();

		float textViewSpace = textView.getMeasuredWidth()
				- textView.getPaddingLeft() - textView.getPaddingRight();
		float fitAllLength = textView.getPaint().breakText(allText, true,
				textViewSpace, null);

		// breakText returns how many characters fit in the width. Fewer than the full length means
		// the text overflows one line.
		if (fitAllLength < allTextLength) {			
			float cleanTextLength = textView.getPaint().measureText(ellipStr + cleanStr);
			// The room left for data is the width minus the fixed text and the ellipsis. data is
			// cut to that many characters and the ellipsis is appended.
			int textViewLimitLength = textView.getPaint().breakText(data, true, textViewSpace - cleanTextLength, null);
			String shortenedUsersName = data.substring(0, textViewLimitLength) + ellipStr;
			allText = String.format(textToEllipsize, shortenedUsersName);
		}

		return allText;
	}
	

	public static int getAbsRatio(long rank, long total) {
		rank *= 100;
		total = (total ==0) ? 1 : total; // avoid zero division
		// Rank 1 of 3 gives ceil(100/3) = 34. A total of 0 counts as 1, so rank 2 gives 200.
		return (int) Math.ceil(((double) rank) / total);
	}

	public static String getAreaNameTxt(Resources resources) {
		String areaName = PPCore.getInstance().getAreaName();
		// Uses the unknown-district string when PPCore has no area name.
		return areaName == null ? resources
				.getString(R.string.pp_district_unknown) : areaName;	
	}

	public static int[] getBigProfileImageCoord(Resources resources) {
		int width = resources.getDimensionPixelSize(R.dimen.pp_img_profile_big);
		int height= width;
		return new int[] { width, height };
	}

	public static BitmapDrawable getBitmapDrawable(int resId,
            Resources resources) {
		return new BitmapDrawable(BitmapFactory.decodeResource(resources, resId));
	}

	public static String getDateStr(Date date) {
		return date == null ? PPCore.getInstance().getCtx().getResources()
				.getString(R.string.pp_not_found) : date.toLocaleString();
	}

	public static String getLastPlayedTxt(Date date) {
		Resources resources = PPCore.getInstance().getCtx().getResources();

		// A null date is shown as "today".
		if (date == null) {
			return resources.getString(R.string.pp_lastplay_today);
		}
		Calendar todayGuideCal = Calendar.getInstance();
		long lastPlayed = date.getTime();

		// Anything more than eleven days before now skips the relative labels and shows a
		// formatted date.
		if (todayGuideCal.getTimeInMillis() - lastPlayed > elevenDayInMilliSeconds) {
			return DateFormat.format(
					resources.getString(R.string.pp_message_format_date), date).toString();
		}

		// Truncating to today's midnight makes the checks below compare calendar days, not 24-hour
		// spans.
		todayGuideCal.set(Calendar.HOUR_OF_DAY, 0);
		todayGuideCal.set(Calendar.MINUTE, 0);
		todayGuideCal.set(Calendar.SECOND, 0);
		long todayGuideTime = todayGuideCal.getTimeInMillis();

		if (lastPlayed >= todayGuideTime)
			return resources.getString(R.string.pp_lastplay_today);

		if (lastPlayed >= todayGuideTime - oneDayInMilliSeconds)
			return resources.getString(R.string.pp_lastplay_yesterday);

		// For example, played 2.5 days before today's midnight gives 2 whole days + 1 = 3, shown
		// as "3 days ago". Results of 11 or more fall back to the formatted date.
		int daysDiff = (int) ((todayGuideTime - lastPlayed) / oneDayInMilliSeconds) + 1;
		if (daysDiff >= 11)
			return DateFormat.format(
					resources.getString(R.string.pp_message_format_date), date).toString();

		return resources.getString(R.string.pp_lastplay_ndaysago, daysDiff);
	}

	/**
	 * get listview row height
	 */
	private static int getListViewRowHeight(View listViewRow) {
		ViewGroup.LayoutParams params = listViewRow.getLayoutParams();
		// Rows built without a parent may have no layout params, which measuring needs. So
		// defaults with MATCH_PARENT width are attached.
		if (params == null) {
			int height = listViewRow.getHeight();
			if (height < 0) {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

			listViewRow.setLayoutParams(params);
		}
		// measure(0, 0) passes UNSPECIFIED for both dimensions, so the row reports its natural
		// height.
		listViewRow.measure(0, 0);
		return listViewRow.getMeasuredHeight();
	}

	public static int getPPQuantity(long pp) {
		int PPQuantity = (int) pp;
		// 0 is raised to 1. All other values pass through the int cast unchanged.
		if (pp == 0) {
			PPQuantity = 1;
		}
		return PPQuantity;
	}

	/**
	 * like "top 10%" 
	 */
	public static String getRatioTitle(long rank, long total, Resources resources) {
		if (rank == 0) {
			return resources.getString(R.string.pp_rank_not_exist_compare);
		}
		int absRatio = getAbsRatio(rank, total);
		// Uses the same 50 split as convertRankToRatio: 30 is "top" and 80 is "bottom".
		return absRatio <= 50 ? resources.getString(R.string.pp_position_top)
				: resources.getString(R.string.pp_position_bottom);
	}

	public static String getResourceSafely(Resources res, int resId) {
		try {
			return res.getString(resId);
		} catch (Resources.NotFoundException e) {
			// When the id has no string value, the resource's entry name is returned instead.
			return res.getResourceEntryName(resId);
		}
	}

	/*
	 * Utility method to access resource value
	 */
	public static String getString(Resources resources, AttributeSet attrs,
			String propName) {
		// -1 means the attribute is not a resource reference, so its literal value is returned.
		// That value is null if the attribute is absent.
		int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, propName,
				-1);
		if (resId == -1) {
			return attrs.getAttributeValue(ANDROID_SCHEMA, propName);
		}
		
		try {
			return resources.getString(resId);
		} catch (Resources.NotFoundException e) {
			String resourceEntryName = resources.getResourceEntryName(resId); // need localization
			if (PPCore.isLoggable(LogLevel.DEBUG))
				Log.d("pplus", "resource not found. need localization?" + resourceEntryName);
			return resourceEntryName;
		}
	}

	/**
	 * check whether the default locale is Korean
	 */
	public static boolean isKoreanLocale() {
		Locale myLocale = Locale.getDefault();
		String lang = myLocale.getLanguage();
		// Compares only the language code, so Korean with any country matches.
		return lang.equals(Locale.KOREAN.getLanguage());
	}

	/**
	 * Set background  
	 */
	public static void setBackground(final Activity activity) {
		String bgImagePath = PPImpl.getInstance().getBgImageAssetPath();
		// With a background asset, the full dialog theme is applied first. A later decode or I/O
		// failure is only logged, and the theme stays.
		if (bgImagePath != null) {
			activity.setTheme(R.style.pp_dialog_full);

			InputStream inputStream = null;
			try {
				Context ctx = activity.getApplicationContext();
				inputStream = ctx.getAssets().open(bgImagePath);
				BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));

				// Tile mode repeats the bitmap along both axes. Otherwise it is drawn untiled.
				if (PPImpl.getInstance().getBgImageTileMode() == PP.BgTileMode.Tile) {
					bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
				activity.getWindow().setBackgroundDrawable(bg);
			} catch (Throwable e) {
				Log.w("pplus_ui", "set dialog background failed", e);
			} finally {					
				// Runs whether or not decoding succeeded, so the asset stream is always released.
				// A null stream from a failed open is passed here too.
				Util.closeQuietly(inputStream);
			}
		} else {
			activity.setTheme(R.style.pp_dialog);
		}
	}

	
	/**
	 * Utility method to set listview height
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean header) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		
		if (header) {
			// Headers are all taken as tall as adapter row 0, and every other row as tall as the
			// first row after the headers, so only two rows are measured.
			int itemCount = listView.getHeaderViewsCount(),
					itemCountExceptHeader = listAdapter.getCount() - itemCount;

			// total header view height
			if (listView.getHeaderViewsCount() > 0) {
				totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView))
							* listView.getHeaderViewsCount();
			}
			
			// normal view height
			if (itemCountExceptHeader > 0) {
				totalHeight += getListViewRowHeight(listAdapter.getView(itemCount, null, listView)) * itemCountExceptHeader;
			}

			// add divider 
			totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		} else {
			// total height for all content item
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				totalHeight += getListViewRowHeight(listItem);
			}
			
			 // add divider
			totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Setting the height to the summed content height lets the list lay out all of its rows at
		// once.
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
