// Stand-in for the Facebook Android SDK's Facebook class: sign-in and the feed dialog, kept in this process, no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** A session lasts 60 days from sign-in. */
	static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	/** The posts made through the feed dialog, by post id: what the graph requests read back. */
	static final Map<String, Bundle> posts = new ConcurrentHashMap<String, Bundle>();
	private static int postCount = 0;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/** The sign-in dialog answers at once with a session made up for this call. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		final String token = appId + "|" + UUID.randomUUID().toString().replace("-", "");
		final long expires = System.currentTimeMillis() + SESSION_MILLIS;
		handler.post(new Runnable() {
			public void run() {
				accessToken = token;
				accessExpires = expires;
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
				listener.onComplete(values);
			}
		});
	}

	/** "feed" posts the given fields and answers with the new post's id; other dialogs are unknown here. */
	public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
		handler.post(new Runnable() {
			public void run() {
				if (!"feed".equals(action)) {
					listener.onError(new DialogError("Unknown dialog: " + action));
					return;
				}
				String postId;
				synchronized (posts) {
					postId = appId + "_" + (++postCount);
				}
				posts.put(postId, new Bundle(parameters));
				Bundle values = new Bundle();
				values.putString("post_id", postId);
				listener.onComplete(values);
			}
		});
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	void clearSession() {
		accessToken = null;
		accessExpires = 0;
	}
}
