// Stand-in for the game platform's client library (com.brareno.core): loads, scales and caches images.
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images come from files (file: URLs or paths, such as uploaded profile pictures) on the calling
 * thread, or from http(s) on a background thread. Answers go to the main thread. A URL that
 * failed once is not tried again until resetNotExistUrlSet.
 */
public final class ImageGetter {
	/** The longest side an image is scaled to when no bound is given. */
	private static final int MAX_SIDE = 480;

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static final Set<String> notExistUrls = Collections.synchronizedSet(new HashSet<String>());
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();
	private static Handler mainHandler;

	private ImageGetter() {
	}

	private static synchronized Handler main() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static void getImage(final ImageCallbackAdapter cb, final String url, final boolean useCache) {
		if (url == null || url.length() == 0 || notExistUrls.contains(url)) {
			deliver(cb, url, null, useCache);
			return;
		}
		Bitmap cached = useCache ? cache.get(url) : null;
		if (cached != null) {
			deliver(cb, url, cached, useCache);
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			loader.execute(new Runnable() {
				@Override
				public void run() {
					deliver(cb, url, download(url), useCache);
				}
			});
		} else {
			String path = url.startsWith("file://") ? url.substring(7) : url.startsWith("file:") ? url.substring(5) : url;
			deliver(cb, url, decodeFile(new File(path)), useCache);
		}
	}

	private static Bitmap download(String url) {
		InputStream in = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			in = c.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			Util.closeQuietly(in);
		}
	}

	private static void deliver(final ImageCallbackAdapter cb, final String url, final Bitmap bitmap, boolean useCache) {
		if (bitmap == null) {
			if (url != null) {
				notExistUrls.add(url);
			}
		} else if (useCache) {
			cache.put(url, bitmap);
		}
		main().post(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					cb.onLoad(bitmap);
				} else {
					cb.onError(new IOException("no image at " + url));
				}
			}
		});
	}

	public static void resetNotExistUrlSet() {
		notExistUrls.clear();
	}

	public static void clearCache() {
		cache.evictAll();
		notExistUrls.clear();
		File dir = tempDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Turns the bitmap by rotate degrees (null: not at all) and scales it to fit bound
	 * {width, height}, or to MAX_SIDE on its longer side when bound is null. Null stays null.
	 */
	public static Bitmap resize(Bitmap bitmap, Integer rotate, int[] bound) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale;
		if (bound != null && bound.length >= 2 && bound[0] > 0 && bound[1] > 0) {
			scale = Math.min(bound[0] / (float) w, bound[1] / (float) h);
		} else {
			scale = Math.min(1f, MAX_SIDE / (float) Math.max(w, h));
		}
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		if (rotate != null && rotate % 360 != 0) {
			m.postRotate(rotate);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
	}

	public static Bitmap decodeFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), o);
	}

	/** Decodes data, reading the size from sizeStream first (a second stream on the same image). */
	public static Bitmap decodeStream(InputStream data, InputStream sizeStream) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(sizeStream, null, o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
		return BitmapFactory.decodeStream(data, null, o);
	}

	private static int sampleSize(int w, int h) {
		int sample = 1;
		while (w / (sample * 2) >= MAX_SIDE || h / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	private static File tempDir() {
		PPCore core = PPCore.peek();
		File base = core != null ? core.getCtx().getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "pp_images");
		dir.mkdirs();
		return dir;
	}

	/** Writes the bitmap as a PNG into the image cache folder and returns the file. */
	public static File createTempPngFile(Bitmap bitmap) {
		File f = new File(tempDir(), "img_" + System.nanoTime() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + f, e);
		} finally {
			Util.closeQuietly(out);
		}
		return f;
	}
}
