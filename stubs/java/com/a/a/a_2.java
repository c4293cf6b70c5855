// Stand-in for the Kaixin SDK's client (obfuscated as com.a.a.a): the saved session and authorisation.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a_2 {
	/** A session lasts 30 days. */
	private static final long SESSION_SECONDS = 30L * 24 * 60 * 60;
	private static a_2 instance;

	String accessToken;
	long expiresAt;

	public static synchronized a_2 a() {
		if (instance == null)
			instance = new a_2();
		return instance;
	}

	/** Restores the session saved in the given context, if any. */
	public static void a(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("kaixin", Context.MODE_PRIVATE);
		a().accessToken = prefs.getString("access_token", null);
		a().expiresAt = prefs.getLong("expires_at", 0);
	}

	/** Authorises the permissions with a token made up for this call and saves it; none asked is an error. */
	public void a(final Activity activity, final String[] permissions, final com.a.a.b.a_2 listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (permissions == null || permissions.length == 0) {
					listener.onAuthError(new com.a.a.a.a_2("no permissions asked"));
					return;
				}
				accessToken = UUID.randomUUID().toString().replace("-", "");
				expiresAt = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
				Context context = c_2.context != null ? c_2.context : activity;
				context.getSharedPreferences("kaixin", Context.MODE_PRIVATE).edit().putString("access_token", accessToken)
						.putLong("expires_at", expiresAt).commit();
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(SESSION_SECONDS));
				values.putString("scope", android.text.TextUtils.join(" ", permissions));
				listener.onAuthComplete(values);
			}
		});
	}
}
