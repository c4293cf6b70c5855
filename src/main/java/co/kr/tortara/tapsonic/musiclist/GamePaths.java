/*
 * Builds every directory and file path the game uses and stores it in static fields, from the
 * app's private data directory, the external storage root and string resources. initPaths must run
 * before any other member is used. All fields start null, and the per-track helpers only join a
 * directory field with a track id and a suffix. The last step of initPaths hands the index and
 * content file paths to native pattern storage.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;

import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.R;

import java.io.File;

public final class GamePaths {

	/**
	 * Fields named ...Path hold a relative segment ending in the separator, and ...Dir fields hold
	 * the absolute result; every field stays null until initPaths assigns it.
	 */
	public static String appDataDir = null;
	public static String externalRootDir = null;
	public static String appExternalDir = null;
	public static String sdAppPath = null;
	public static String sdSongPath = null;
	public static String songDir = null;
	public static String pakPath = null;
	public static String pakDir = null;
	public static String cachePath = null;
	public static String cacheDir = null;
	public static String skinPath = null;
	public static String skinDir = null;
	public static String patternPath = null;
	public static String patternDir = null;
	public static String databasesPath = null;
	public static String databasesDir = null;
	public static String trackCacheDir = null;
	public static String trackCacheFile = null;
	public static String apiCacheDir = null;
	public static String accountFile = null;
	public static String indexFile = null;
	public static String contentFile = null;

	/**
	 * Packages live under the private data directory; for example, track id 42 gives pakDir +
	 * "42.pak".
	 */
	public static String pakFilePath(final TrackItem item) {
		int id = item.getTiId();
		return pakDir + Integer.toString(id) + ".pak";
	}

	/**
	 * Preview and track files live under the song folder on external storage, not under the data
	 * directory.
	 */
	public static String prvFilePath(TrackItem item) {
		int id = item.getTiId();
		return songDir + Integer.toString(id) + ".prv";
	}

	public static String trackFilePath(TrackItem item) {
		int id = item.getTiId();
		return songDir + Integer.toString(id) + GameConstants.TRACK_FILE_SUFFIX;
	}

	/**
	 * Appends the track suffix after ".prv", so id 7 yields songDir + "7.prv" followed by
	 * TRACK_FILE_SUFFIX.
	 */
	public static String trackPrvFilePath(TrackItem item) {
		return prvFilePath(item) + GameConstants.TRACK_FILE_SUFFIX;
	}

	/**
	 * Returns two candidate paths: the bare id with no extension, and the same path with
	 * TRACK_EXTRA_SUFFIX appended.
	 */
	public static String[] trackFilePaths(TrackItem item) {
		String[] paths = new String[2];
		int id = item.getTiId();
		paths[0] = songDir + Integer.toString(id);
		paths[1] = paths[0] + GameConstants.TRACK_EXTRA_SUFFIX;
		return paths;
	}

	/**
	 * Order matters: appDataDir and externalRootDir are set first because every later path is
	 * built by concatenating onto one of them.
	 */
	public static void initPaths(Application app) {
		Resources res = app.getResources();

		appDataDir = app.getApplicationInfo().dataDir + File.separator;
		externalRootDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		// The app and song folders are placed under external storage; the pak, cache, skin and
		// pattern folders below go under the private data directory.
		sdAppPath = res.getString(R.string.sd_app_path) + File.separator;
		appExternalDir = externalRootDir + sdAppPath;
		sdSongPath = res.getString(R.string.sd_song_path) + File.separator;
		songDir = appExternalDir + sdSongPath;
		pakPath = res.getString(R.string.pak_path) + File.separator;
		pakDir = appDataDir + pakPath;
		cachePath = res.getString(R.string.cache_path) + File.separator;
		cacheDir = appDataDir + cachePath;
		skinPath = res.getString(R.string.skin_path) + File.separator;
		skinDir = appDataDir + skinPath;
		patternPath = res.getString(R.string.pattern_path) + File.separator;
		patternDir = appDataDir + patternPath;

		databasesPath = "databases/";
		databasesDir = appDataDir + databasesPath;

		
		// Unlike most Dir fields, trackCacheDir and apiCacheDir have no trailing separator, so the
		// cache file path adds its own "/".
		trackCacheDir = appDataDir + "trackCache";
		trackCacheFile = trackCacheDir + "/cache.dat";

		apiCacheDir = appDataDir + "apiCache";
		

		accountFile = appDataDir + "account.dat";
        indexFile = appDataDir + "index.dat";
        contentFile = appDataDir + "content.dat";
        
        // Runs last so that indexFile and contentFile are already assigned when passed to native
        // code.
        Natives.NativeInitializePatternStorage(indexFile, contentFile);
	}
}
