/*
 * Keeps a SQLite table mapping an image URL to a local file path, and saves bitmaps as PNG files
 * in the game cache directory. open must succeed first: it opens the database through DatabaseUtil
 * and creates cache_table inside a transaction. Every other database method returns false or null
 * while the database is missing or closed. getCachedPath checks that the recorded file still
 * exists and deletes the row when it doesn't. putPath and cacheBitmap insert only when no live
 * path is found, so they can replace a stale entry without hitting the primary key.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import co.kr.tortara.tapsonic.musiclist.GamePaths;

import java.util.Date;

public final class ImageCacheDb {

	public static ImageCacheDb instance;
	private SQLiteDatabase database = null;
	private final DatabaseUtil dbUtil = new DatabaseUtil();

	public static ImageCacheDb getInstance() {
		if (instance == null) {
			instance = new ImageCacheDb();
		}
		return instance;
	}

	public final boolean putPath(String id, String path) {
		boolean ret = false;
		if (database == null || !database.isOpen()) {
			return false;
		} else {
			// A null here means either no row or a row whose file was missing and has just been
			// deleted.
			if (getCachedPath(id) == null) {
				String sql = "insert into cache_table (image_url,cache_path) values ("
						+ sqlLiteral(id) + "," + sqlLiteral(path) + ");";
				ret = dbUtil.executeSql(database, sql);
			}
		}
		return ret;
	}

	public final boolean cacheBitmap(String id, Bitmap bitmap) {
		boolean ret = false;
		try {
			if (database == null || !database.isOpen()) {
				return false;
			} else {
				if (getCachedPath(id) == null) {
					// 기존 경로가 없는 것이 확인되면 새로 만든다.
					String filename = timestampName();
					if (filename == null) {
						ret = false;
					} else {
						String savePath = GamePaths.cacheDir + filename;
						// The row is inserted only after the PNG save reports success.
						if (FileManager.getInstance().saveBitmapPng(bitmap, savePath)) {
							String sql = "insert into cache_table (image_url,cache_path) values ("
									+ sqlLiteral(id) + "," + sqlLiteral(savePath) + ");";
							// image_url is the primary key, so executeSql's result is how a
							// duplicate insert would show.
							ret = dbUtil.executeSql(database, sql);
						}
					}
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The name is not checked against existing files or rows; two calls in the same millisecond
	 * return the same path.
	 */
	public final static String newCachePath(){
		String filename = timestampName();
		return GamePaths.cacheDir + filename;
	}

	/**
	 * 기존 캐시된 경로를 반환한다.
	 * 
	 * @param id
	 * @return 존재하지 않으면 null을 반환한다.
	 */
	public final String getCachedPath(String id) {
		String data = null;
		if (database == null || !database.isOpen()) {
			return data;
		} else {
			String sql = "select cache_path from cache_table where image_url="
					+ sqlLiteral(id) + ";";
			Cursor c = database.rawQuery(sql, null);
			try {
				// With zero rows moveToFirst leaves the cursor unpositioned, and getCount below
				// returns 0, so no column is read.
				c.moveToFirst();
				if (c.getCount() <= 0) {
					data = null;
				} else {
					data = c.getString(0);
					boolean e = FileManager.getInstance().fileExists(data);
					if (!e) {
						// The row is dropped so a later putPath or cacheBitmap can insert a fresh
						// path for the same id.
						deleteEntry(id);
						data = null;
					}
				}
			} catch (Exception e) {
				data = null;
			} finally {
				c.close();
			}
		}
		return data;
	}

	/**
	 * db를 연다.
	 * 
	 * @param filePath
	 *            db 경로
	 * @return
	 */
	public final boolean open(Application application, String filePath) {
		boolean result = false;
		try {
			database = dbUtil.openDatabase(application, filePath);
			if (database != null && database.isOpen()) {
				if (dbUtil.startTransaction(database)) {
					if (dbUtil
							.executeSql(
									database,
									"create table if not exists cache_table(image_url text primary key,cache_path text);")) {
						// success
						if (database.isOpen() && database.inTransaction()) {
							database.setTransactionSuccessful();
							database.endTransaction();
						}
						result = true;
					} else {
						// failure
						if (database.isOpen() && database.inTransaction()) {
							database.endTransaction();
						}
						result = false;
					}
				}
			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private boolean deleteEntry(String url) {
		boolean ret = false;
		try {
			if (database == null || !database.isOpen()) {
				return false;
			} else {
				String sql = "delete from cache_table where image_url=" + sqlLiteral(url)
						+ ";";
				ret = dbUtil.executeSql(database, sql);
			}
		} catch (Exception e) {

		}
		return ret;
	}

	// 작은따옴표를 이스케이프한 SQL 문자열 리터럴을 만든다.
	private static String sqlLiteral(String value) {
		// String.valueOf turns a null value into the text "null", so a null id is stored and
		// matched as that four-letter string.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private static String timestampName() {
		String ret = null;
		try {
			Date now = new Date();
			// The name is two-digit date and time fields separated by underscores, followed by the
			// millisecond count, which keeps names from separate seconds and milliseconds
			// distinct.
			ret = DateFormat.format("yy_MM_dd_hh_mm_ss_", now).toString()
					+ Long.toString(System.currentTimeMillis());
		} catch (Exception e) {

		}
		return ret;
	}
}
