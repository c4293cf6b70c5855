/*
 * Keeps a disk cache per key of one downloaded zip and its extracted folder under the app path.
 * GetCacheFolderPath(url, key) returns the extracted folder at once if the zip named by the URL's
 * last segment is present. Otherwise it clears the key's folder, recreates it, downloads, then
 * unzips, clearing the folder again if either step fails.
 */
package co.kr.tortara.util;

import java.io.File;

public class ZipedFileCache {
	private static ZipedFileCache sharedCache = null;
	private static final String		CACHE_FOLDER = "zipFileCache";
	private static final String		UNZIP_FOLDER = "unziped";
	public static final String		NOTICE_KEY = "notice";
	public static final String		UPDATE_KEY = "update";
	
	/**
	 * Creates the single shared instance on the first call.
	 */
	public static ZipedFileCache getInstance() {
		if ( sharedCache == null) {
			sharedCache = new ZipedFileCache();
		}
		
		return sharedCache;
	}
	
	private ZipedFileCache() {
		
	}
	
	/**
	 * Returns null if the download or unzip fails, or if the extracted folder is missing
	 * afterwards. Example: url ".../files/data.zip" with key "notice" checks root +
	 * "zipFileCache/notice/data.zip".
	 */
	public String GetCacheFolderPath(String url, String key) {
		String filename = LastPathComponent(url);
		
		// Only the zip is checked; the extracted folder is not verified before its path is
		// returned.
		if ( ExistCacheFile(filename, key) == true ) {
			return GetCachedUnzipedFolderPath(key);
		}
		else {
			if ( DownAndUnzip(url, key) == false ) {
				return null;
			}
			
			String filepath = GetCachedUnzipedFolderPath( key);
			File f = new File(filepath);
			if ( f.exists() ) {
				return filepath;
			}
		}
		
		return  null;
	}
	
	private boolean DownAndUnzip(String url, String key) {
		// Clearing first drops stale files from an earlier URL; creating the unziped subfolder
		// also creates the key folder the zip is written into.
		DeleteCache(key);
		MakeCacheFolder(key);
		if ( Download(url, key) == false) {
			DeleteCache(key);
			return false;
		}
		
		if ( UnzipFile(url, key) == false ) {
			DeleteCache(key);
			return false;
		}
		
		return true;
	}
	
	private boolean Download(String url, String key) {
		String	filename = LastPathComponent(url);
		String filepath = GetCachedZipFilePath(filename, key);
		// Any nonzero result from DownloadFile counts as success.
		if ( FileUtil.getInstance().DownloadFile(url, filepath, null) != 0 ) {
			return true;
		}
		
		return false;
	}
	
	private boolean UnzipFile(String url, String key) {
		String filename = LastPathComponent(url);
		String zipFilePath = GetCachedZipFilePath( filename, key);
		String targetPath =GetCachedUnzipedFolderPath( key);
		return FileUtil.getInstance().ZipExtend(zipFilePath, targetPath);
	}
	
	private void MakeCacheFolder(String key) {
		String path = GetCachedUnzipedFolderPath( key);
		File f = new File(path);
		f.mkdirs();
	}
	
	private void DeleteCache(String key) {
		String filepath = GetCacheFolderPath(key);
		File f = new File(filepath);
		DeleteDirectory(f);
	}
	
	/**
	 * Children go first because a directory must be empty before delete succeeds.
	 */
	private void DeleteDirectory(File path) {
		if ( path.exists() ) {
			File[] files = path.listFiles();
			for(File file : files) { 
				if(file.isDirectory()) 
				{ 
					DeleteDirectory(file);
				} 
				else { 
					file.delete(); 
				} 
			}
		} 
		
		path.delete();
	}
	
	
	private String LastPathComponent(String url) {
		// split drops trailing empty strings, so "a/b/" yields "b".
		String[] pathcomponents = url.split("/");
		return pathcomponents[pathcomponents.length - 1];
	}
	
	
	private boolean ExistCacheFile(String filename, String key) {
		return FileUtil.getInstance().ExistFile(GetCachedZipFilePath(filename, key));
	}
	
	private String GetCachedZipFilePath(String filename, String key) {
		return GetCacheFolderPath(key) +"/" + filename;
	}
	
	private String GetCachedUnzipedFolderPath( String key) {
		return GetCacheFolderPath(key) + "/" + UNZIP_FOLDER;
	}
	
	private String GetCacheFolderPath(String key) {
		String root = FileUtil.getInstance().GetAppPath();
		// No separator is inserted between root and CACHE_FOLDER.
		return root + CACHE_FOLDER + "/" + key;
	}
}
