/*
 * Keeps a key-value cache with one file per key in the API cache directory and an in-memory map in
 * front of it. Each stored value is wrapped in a map together with the server version that
 * ApiClient reported at write time. get returns the value only when that version still equals the
 * current one or offline mode is on. Files are encoded and decoded with PacketCodec, and
 * getInstance must run first because it sets and creates the directory.
 */
package co.kr.tortara.cache;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.codec.PacketCodec;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.util.FileManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class CacheManager {
    /**
     * Lazily created singleton; clearInstance drops it, which loses the in-memory entries but
     * leaves the files on disk.
     */
    private static CacheManager instance = null;
    private String cacheDir;
    private PacketCodec serializer = new PacketCodec();
    /**
     * Keyed by cache key; each inner map holds the "version" and "value" entries that put builds
     * or that a file decodes to.
     */
    private Map<String, Map<String, Object>> memoryCache = new HashMap<String, Map<String, Object>>();

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
            // cacheDir is assigned only here, so the directory must be known before any get or
            // put.
            instance.cacheDir = GamePaths.apiCacheDir;
            FileManager.getInstance();
            FileManager.makeDirectory(instance.cacheDir);
        }
        return instance;
    }

    /**
     * For example, key "BugsPremiumSong" maps to cacheDir + "/BugsPremiumSong.cache"; the key is
     * used unescaped.
     */
    private String cachePath(String key) {
        return cacheDir + "/" + key + ".cache";
    }

    @SuppressWarnings("unchecked")
    public final Object get(String key) {
        String serverVersion = ApiClient.getInstance().getVersion();
        Map<String, Object> data = null;
        String path = cachePath(key);
        // A memory hit skips the disk, but the version check below still applies, so a stale entry
        // stays in memory and keeps returning null.
        if (memoryCache.containsKey(key)) {
            data = memoryCache.get(key);
        } else {
			FileManager.getInstance();
			if (FileManager.fileExists(path)) {
				try {
					PacketCodec serializer = this.serializer;
					File file = new File(path);
					FileInputStream inputStream = new FileInputStream(file);
					// Buffer is sized to the whole file; readFully either fills it or throws, and
					// any read or decode error below is treated as a miss.
					byte[] bytes = new byte[(int) file.length()];
					try {
						new DataInputStream(inputStream).readFully(bytes);
					} finally {
						inputStream.close();
					}
					data = serializer.decode(bytes);
				} catch (Exception e) {
					// ignore
				}
				// Only a successful decode is kept in memory, so a missing or unreadable file is
				// tried again on the next call.
				if (data != null) {
					memoryCache.put(key, data);
				}
			}
		}
        // cached values only count for the current server version, unless offline
        if (data != null && (OfflineModeManager.getInstance().isOfflineMode() || serverVersion.equals(data.get("version")))) {
            // Reached only when offline mode is on or the stored version equals the current server
            // version; otherwise the caller gets null as on a miss.
            return data.get("value");
        }
        return null;
    }

    /**
     * Replaces the memory entry first and then overwrites the file; write errors are swallowed, so
     * the value is still served from memory for this process.
     */
    public final void put(String key, Object value) {
        String serverVersion = ApiClient.getInstance().getVersion();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("version", serverVersion);
        data.put("value", value);
        memoryCache.put(key, data);
        data = this.memoryCache.get(key);
        String path = cachePath(key);
        try {
            byte[] bytes = serializer.encode(data);
            // Opening the stream truncates any earlier file for the key; the directory is the one
            // created in getInstance.
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void clearInstance() {
        instance = null;
    }
}
