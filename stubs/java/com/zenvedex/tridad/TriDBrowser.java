// Stand-in for the Zenvedex 3D ad engine: opens the advertised app; it has no scene, so it draws nothing.
package com.zenvedex.tridad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TriDBrowser {

	private final Context context;

	public TriDBrowser(Context context, AdSettings settings, String writeablePath, boolean isGPR) {
		this.context = context;
	}

	/** Opens the advertised app's page. */
	public void goToApp(String url, String referrer) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// The scene's script, events, surface and frames: none, as there is no scene.

	public void notifyMessage(String prefix, String message) {
	}

	public void setPaused(boolean paused) {
	}

	public void onContextCreated() {
	}

	public void onContextDestroyed() {
	}

	public void handleEvent(int type, long arg1, long arg2) {
	}

	public void resize(int width, int height) {
	}

	public void drawFrame() {
	}
}
