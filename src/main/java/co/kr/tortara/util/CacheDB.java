/*
 * Keeps an SQLite table, cache_table, that maps each image URL to the path of a bitmap file saved
 * on disk. One shared instance comes from getDB, and CreateTable must run first: it sets the
 * directory parts and opens the database, and until then every query returns false or null.
 * InsertCachePath writes the file and then the row. GetCachePath returns a path only when its file
 * still exists and drops rows whose file is gone. The lowercase getCachePath and deleteCachePath
 * touch only the table, while DeleteCachePath also removes the file.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import co.kr.tortara.tapsonic.R;

import java.io.File;
import java.util.Date;

public class CacheDB {

	/** 싱글톤 방식으로 인스턴스화 시킬 필드 & 접근 메소드 **/
    public static CacheDB cacheDB;
    
    public static CacheDB getDB(){
    	if(cacheDB == null) cacheDB = new CacheDB();
    	return cacheDB;
    }
	
	private SQLiteDatabase mDataBase = null;
	private DBManager mDBManager = new DBManager();

	private String szAppPath = "";
	private String szCachePath = "";

	/**
	 * Builds a name from the formatted current time plus the millisecond clock, so two calls in
	 * the same second still differ when their milliseconds differ. Returns null if formatting
	 * throws.
	 */
	private String makeCacheName() {
		String imageName = null;
		try {
			imageName = DateFormat.format("yy_MM_dd_hh_mm_ss_", new Date())
					.toString() + Long.toString(System.currentTimeMillis());
		} catch (Exception e) {
		}
		return imageName;
	}
	
	public boolean deleteCachePath(String szImageUrl) {
		boolean blnReturn = false;

		try {

			if (mDataBase != null && mDataBase.isOpen()) {

			// Removes only the row and leaves the file on disk. It returns false if the database
			// is not open or execution fails.
			blnReturn = mDBManager.Execute(mDataBase,
					"delete from cache_table where image_url=?;",
					new Object[] { String.valueOf(szImageUrl) });
			}

		} catch (Exception e) {
		}
		return blnReturn;
	}

	public String getCachePath(String szImageUrl) {
		String szCachePath = null;
		Cursor cursor = null;

		// Reads the stored path without checking that the file exists. GetCachePath adds that
		// check.
		if (mDataBase != null && mDataBase.isOpen()) {
			String szSql = "select cache_path from cache_table where image_url=?;";
			cursor = mDataBase.rawQuery(szSql, new String[] { String.valueOf(szImageUrl) });
			try {
				cursor.moveToFirst();
				// With no matching row this returns null, and the finally block still closes the
				// cursor.
				if (cursor.getCount() < 1)
					return szCachePath;

				szCachePath = cursor.getString(0);

			} catch (Exception e) {
				szCachePath = null;
			} finally {
				cursor.close();
			}
		}

		return szCachePath;
	}
	
	/**
	 * application으로 부터 cache 경로를 설정하고 , db를 open하고 테이블을 생성한다.
	 * @param app	Application
	 * @param szDBName	database name
	 * @return		success or not
	 */
	public boolean CreateTable(Application app, String szDBName) {

		boolean blnReturn = true;

		String szFieldString = "";

		try {

			// New files go to szAppPath + szCachePath + name. For example, data directory D and
			// resource value C give "D/C/" followed by the generated name.
			szAppPath = app.getApplicationInfo().dataDir + File.separator;
			szCachePath = app.getResources().getString(R.string.cache_path)+ File.separator;

			mDataBase = mDBManager.OpenDB(app, szDBName);
			if (mDataBase == null || mDataBase.isOpen() == false)
				blnReturn = false;

			else {
				// Begin returns false when a transaction is already open, and the table is then
				// not created.
				if (mDBManager.Begin(mDataBase) == false)
					blnReturn = false;
				
				else {
					szFieldString = "create table if not exists cache_table(image_url text primary key," + 
							"cache_path text);";

					// A failed create rolls back and reports false. On success the transaction is
					// committed.
					if (mDBManager.Execute(mDataBase, szFieldString) == false)
					{
						mDBManager.Rollback(mDataBase);
						blnReturn = false;
					}
					else
					{
						mDBManager.Commit(mDataBase);
					}
				}
			}
		} catch (Exception e) {
			blnReturn = false;
		}
		return blnReturn;
	}
	
	/**
	 * cache파일을 delete하고 cache info 정보도 함께 delete한다.
	 * @param szImageUrl 	캐쉬 정보에 등록된 image url
	 * @return	success or not
	 */
	public boolean DeleteCachePath(String szImageUrl) {
		boolean blnReturn = false;

		try {

			if (mDataBase != null && mDataBase.isOpen()) {

				FileUtil fileUtil = FileUtil.getInstance();

				// The file is deleted using the path read before the row is removed, because that
				// path is lost once the row is gone.
				fileUtil.DeleteFile(getCachePath(szImageUrl));

				blnReturn = mDBManager.Execute(mDataBase, "delete from cache_table where image_url=?;",
						new Object[] { String.valueOf(szImageUrl) });
			}

		} catch (Exception e) {
		}
		return blnReturn;
	}
	
	/**
	 * 비트맵을 file로 저장하고 그 경로를 db에 저장한다.
	 * @param szImageUrl 		저장할 이미지의 url
	 * @param bitmap 			bitmap객체
	 * @return		success or not
	 */
	public boolean InsertCachePath(String szImageUrl, Bitmap bitmap) {
		boolean blnReturn = false;
		String szCacheName = "";
		String szCachePath = "";

		try {

			if (mDataBase != null && mDataBase.isOpen()) {
				// URLs already cached are rejected because image_url is the primary key.
				// GetCachePath first purges a row whose file is missing, so such a URL can be
				// inserted again.
				if(this.GetCachePath(szImageUrl) != null)
					return false;
				
				szCacheName = makeCacheName();
				if (szCacheName != null)
					szCachePath = this.szAppPath + this.szCachePath+ szCacheName;
				else
					return false;
				// The bitmap is written before the row, so the row is only added once the file
				// exists.
				if (!FileUtil.getInstance().CreateBitmapToFile(bitmap, szCachePath))
					return false;

				blnReturn = mDBManager
						.Execute(
									mDataBase,
									"insert into cache_table (image_url,cache_path) values (?,?);",
									new Object[] { String.valueOf(szImageUrl), szCachePath });

			}

		} catch (Exception e) {
		}
		return blnReturn;
	}
	
	/**
	 * 캐쉬된 image url을 받아서 저장된 파일이 존재하면 파일경로를 반환한다.
	 * 파일이 없으면 캐쉬 정보를 삭제하고 null을 반환한다.
	 */
	public String GetCachePath(String szImageUrl) {
		String szCachePath = null;
		Cursor cursor = null;

		if (mDataBase != null && mDataBase.isOpen()) {
			String szSql = "select cache_path from cache_table where image_url=?;";
			cursor = mDataBase.rawQuery(szSql, new String[] { String.valueOf(szImageUrl) });
			try {
				cursor.moveToFirst();
				if (cursor.getCount() < 1)
					return szCachePath;

				szCachePath = cursor.getString(0);

				// A stale row whose file has vanished is deleted here, and the caller gets null.
				if (FileUtil.getInstance().ExistFile(szCachePath))
					return szCachePath;
				else
				{
					deleteCachePath(szImageUrl);
					szCachePath = null;
				}

			} catch (Exception e) {
				szCachePath = null;
			} finally {
				cursor.close();
			}
		}

		return szCachePath;
	}
	
}
