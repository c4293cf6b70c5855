/*
 * Keeps two maps guarded by the Store's own monitor: decoded bitmaps by URL, and for each view the
 * URL it asked for last. loadImage either sets a cached bitmap at once or starts a daemon thread.
 * That thread downloads and caches the image, then posts to the main thread. There the view is set
 * only if its pending URL still matches.
 */
package co.kr.tortara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from the network into ImageViews: each URL is downloaded once on a background
 * thread and kept in memory; the view gets the bitmap on the main thread, unless it was given
 * another URL meanwhile (list cells are reused).
 */
public final class Store {

	/**
	 * Gains an entry for each URL that decodes; nothing here removes one.
	 */
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * A later call for the same view overwrites its URL, which is how a finished older download is
	 * recognised as stale.
	 */
	private final HashMap<ImageView, String> pending = new HashMap<ImageView, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void loadImage(final String url, final ImageView view) {
		// With a null URL or view nothing changes and the view keeps its image.
		if (url == null || view == null) {
			return;
		}
		Bitmap cached;
		synchronized (this) {
			cached = cache.get(url);
			if (cached != null) {
				// A hit drops the view's pending entry, so a download still running for an older
				// URL cannot later replace this bitmap.
				pending.remove(view);
			} else {
				pending.put(view, url);
			}
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		Thread loader = new Thread("Store") {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					synchronized (Store.this) {
						// Clears the entry only if it still names this URL; a newer request for
						// the view stays pending.
						if (url.equals(pending.get(view))) {
							pending.remove(view);
						}
					}
					return;
				}
				synchronized (Store.this) {
					// Cached even when the view has moved on, so later requests for this URL are
					// hits.
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (Store.this) {
							// Example: a view asks for A, then B; when A arrives the entry holds
							// B, so A is not shown.
							if (!url.equals(pending.get(view))) {
								return;
							}
							pending.remove(view);
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		};
		loader.setDaemon(true);
		loader.start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure to connect, read or open the URL gives null, as does a stream
			// BitmapFactory cannot decode.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
