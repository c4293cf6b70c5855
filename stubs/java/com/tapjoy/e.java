// Stand-in for the Tapjoy SDK's connection (obfuscated as com.tapjoy.e): connect, user id, session start and the offer wall.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

public class e {

	private static e instance;

	final Context context;
	final String appId;
	String userId;
	long startedAt;

	private e(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Connects the app; the secret is kept by Tapjoy's server, never here. */
	public static void a(Context context, String appId, String secretKey) {
		instance = new e(context.getApplicationContext(), appId);
	}

	/** The connection made by a(Context, String, String), or null before it. */
	public static e a() {
		return instance;
	}

	/** Tags the connected user. */
	public static void a(String userId) {
		if (instance != null)
			instance.userId = userId;
	}

	/** Starts the connected user's session. */
	public void c() {
		startedAt = System.currentTimeMillis();
	}

	/** Opens the offer wall of a started session. */
	public static void b() {
		e connection = instance;
		if (connection == null || connection.startedAt == 0)
			return;
		Intent intent = new Intent(connection.context, OfferWall.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("app_id", connection.appId);
		intent.putExtra("user_id", connection.userId);
		connection.context.startActivity(intent);
	}
}
