/*
 * Collects URL/path pairs to download and drains them on a daemon thread. enqueueMissing queues
 * items whose thumbnailPath is the text "null" and whose name has no cached path. It starts a
 * worker only when flushing was false. The worker repeats flush and clears flushing under the same
 * locks that enqueue and the start check use. A later caller then either finds the flag still set,
 * with its entries certain to be drained, or finds it clear and starts a new worker.
 */
package co.kr.tortara.util;

import co.kr.tortara.tapsonic.musiclist.MusicListManager;

import java.util.ArrayList;

/**
 * 다운로드할 항목을 대기열에 넣어놓고 일괄 처리한다.
 * 
 */
public final class PendingCacheQueue {

	private final ArrayList<PendingEntry> pending = new ArrayList<PendingEntry>();

	private static PendingCacheQueue instance = null;

	/**
	 * @return the instance
	 */
	public static PendingCacheQueue getInstance() {
		if (instance == null) {
			instance = new PendingCacheQueue();
		}
		return instance;
	}

	public PendingCacheQueue() {

	}

	public final void enqueue(String url) {
		// The target path is fixed when the entry is queued, not when it is downloaded.
		String path = ImageCacheDb.getInstance().newCachePath();
		synchronized (pending) {
			pending.add(new PendingEntry(url, path));
		}
	}

	public final void enqueueMissing(ArrayList<MusicListManager.MusicItem> items) {
		// 캐시 디비상에 id가 없는 것만을 더한다.
		for (MusicListManager.MusicItem mi : items) {
			if (mi.thumbnailPath.equals("null")) {
				if (ImageCacheDb.getInstance().getCachedPath(mi.name) == null) {
					enqueue(mi.name);
				}
			}
		}
		boolean start;
		synchronized (this) {
			start = !flushing;
			flushing = true;
		}
		if (start) {
			Thread t = new Thread() {
				@Override
				public void run() {
					while (true) {
						flush();
						// entries added during the flush are flushed before the flag is cleared
						synchronized (PendingCacheQueue.this) {
							synchronized (pending) {
								if (pending.isEmpty()) {
									flushing = false;
									return;
								}
							}
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	boolean flushing = false;

	public final void flush() {
		ArrayList<PendingEntry> batch;
		synchronized (pending) {
			// Copying then clearing under the lock lets downloads run without holding it, so
			// enqueue never waits on a download.
			batch = new ArrayList<PendingEntry>(pending);
			pending.clear();
		}
		for (PendingEntry pe : batch) {
			FileManager.getInstance().download(pe.url, pe.path);
			ImageCacheDb.getInstance().putPath(pe.url, pe.path);
		}
	}

	private final class PendingEntry {

		public String url;
		public String path;

		public PendingEntry(String url, String path) {
			this.url = url;
			this.path = path;
		}
	}
}
