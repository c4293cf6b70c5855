/*
 * Downloads a zip from a URL into a named folder under the app data directory's zipFileCache,
 * unpacks it into an unziped subfolder and returns that subfolder's path. A later call with the
 * same cacheName returns the subfolder at once when the file named by the URL's last path segment
 * is already there. Otherwise the whole folder is deleted and rebuilt. A failed download or unzip
 * clears the folder and yields null.
 */
package co.kr.tortara.util;

import co.kr.tortara.tapsonic.musiclist.GamePaths;

import java.io.File;

public final class ZipFileCache {

	// 필요한 기능
	// <zip파일을 application cache에 다운로드받는다.> 이를 unzip한 곳의 경로를 제공한다.
	// 경로 정보는 조회되는 즉시 소비되어야 한다. clearCache()등의 호출로 문제가 발생하지 않도록.
	// 캐시를 지운다.

	private static ZipFileCache instance = null;

	public static ZipFileCache getInstance() {
		if (instance == null) {
			instance = new ZipFileCache();
		}
		return instance;
	}

	private ZipFileCache() {

	}

	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			for (File child : fileOrDirectory.listFiles())
				if (child.isDirectory())
					deleteRecursive(child);
				else
					child.delete();
		}
		// The directory is deleted only after its children, because File.delete can't remove a
		// directory that still has entries.
		fileOrDirectory.delete();
	}

	private void clearCache(String cacheName) {
		String cacheRoot = getRootPath(cacheName);
		File f = new File(cacheRoot);
		deleteRecursive(f);
	}

	private static String cacheRoot = null;

	private static String getUnzipDir(String cacheName) {
		return getRootPath(cacheName) + "/unziped/";
	}

	private static String getFileName(String url) {
		String spl[] = url.split("/");
		// "a/b/pack.zip" gives "pack.zip"; split drops trailing empty strings, so "a/b/" gives
		// "b".
		return spl[spl.length - 1];
	}

	private static String getFilePath(String filename, String cacheName) {
		return getRootPath(cacheName) + "/" + filename;
	}

	private static String getRootPath(String cacheName) {
		if (cacheRoot == null) {
			// Computed once; a later change to GamePaths.appDataDir does not move this root.
			cacheRoot = GamePaths.appDataDir + "zipFileCache/";
		}
		return cacheRoot + cacheName;
	}

	/**
	 * url의 zip 파일을 받아 압축을 푼 디렉터리 경로를 반환한다.
	 * 
	 * @param url
	 * @param cacheName
	 * @return 압축을 푼 디렉터리 경로. 실패하면 null
	 */
	public final String getCachedFile(String url, String cacheName) {
		String ret = null;
		String filename = getFileName(url);
		boolean fileExists = FileManager.getInstance().fileExists(getFilePath(filename, cacheName));
		// Reuse is keyed only on the file name, so a different URL ending in the same name also
		// takes this branch.
		if (fileExists) {
			return getUnzipDir(cacheName);
		} else {
			clearCache(cacheName);
			String dirname = getUnzipDir(cacheName);
			File dir = new File(dirname);
			// mkdirs creates the cache root and unziped together, so the download target's
			// directory exists.
			dir.mkdirs();

			// A download returning -1 counts as failure, and the unzip is then skipped.
			boolean downloadSuccess = (FileManager.getInstance().download(url, getFilePath(getFileName(url), cacheName)) != -1);
			boolean unzipSuccess = false;
			if (downloadSuccess) {
				unzipSuccess = FileManager.getInstance().unzip(getFilePath(getFileName(url), cacheName),
						getUnzipDir(cacheName));
			}

			if (unzipSuccess == false) {
				clearCache(cacheName);
				ret = null;
			} else {
				String unzipDirPath = getUnzipDir(cacheName);

				File unzipDir = new File(unzipDirPath);
				if (!unzipDir.exists()) {
					ret = null;
				} else {
					ret = unzipDirPath;
				}
			}
		}

		return ret;
	}
}
