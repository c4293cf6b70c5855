// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: log-out and graph reads of the posts made here, on a worker thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				facebook.clearSession();
				listener.onComplete("true", null);
			}
		}.start();
	}

	/** Reads a post made through the feed dialog as JSON; any other path is not found. */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				Bundle post = Facebook.posts.get(graphPath);
				if (post == null) {
					listener.onFacebookError(new FacebookError("Unsupported get request: " + graphPath), null);
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("id", graphPath);
					for (String key : post.keySet())
						json.put(key, post.get(key));
					listener.onComplete(json.toString(), null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}
}
