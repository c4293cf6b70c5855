// Stand-in for the TNK Factory SDK's TnkSession: the user's name and the offer wall, drawn in TnkStyle.AdWall.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TnkSession {

	private static final String PREFS = "tnkfactory";

	/** Tags the offers this device earns with the given user name. */
	public static void setUserName(Context context, String userName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user_name", userName).commit();
	}

	/** Opens the offer wall over the activity: a header, the offers (none here) and the user's name; a touch closes it. */
	public static void showAdList(Activity activity) {
		TnkStyle$AdWallStyle style = TnkStyle.AdWall;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		style.applyStyle(layout);

		TextView header = new TextView(activity);
		header.setText("Free points");
		style.Header.applyStyle(header);
		layout.addView(header);

		TextView empty = new TextView(activity);
		empty.setText("No offers right now.");
		style.Item.applyStyle(empty);
		layout.addView(empty);

		TextView user = new TextView(activity);
		user.setText(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_name", ""));
		style.CopyRight.applyStyle(user);
		layout.addView(user);

		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
}
