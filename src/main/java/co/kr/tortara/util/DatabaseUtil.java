/*
 * Wraps Android SQLite calls so that failures come back as null or false instead of exceptions:
 * opening a private database, beginning a transaction and running one SQL statement.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseUtil {

	public static SQLiteDatabase openDatabase( Application application, String databaseName )
	{
		SQLiteDatabase db = null;
		try
		{
			db = application.openOrCreateDatabase( databaseName, Context.MODE_PRIVATE, null );
		}
		catch (Exception e)
		{
		    db = null;
		}
		
		return db;
	}
	
	public static boolean startTransaction( SQLiteDatabase db )
	{
		boolean ret = false;
		try
		{
			// Returns false when a transaction is already running, so a caller only ends a
			// transaction it began itself.
			if( db.isOpen() && !db.inTransaction() )
			{
				db.beginTransaction();
				ret = true;
			}
		}
		catch (SQLException e)
		{
		    ret = false;
		}
		
		return ret;
	}
	
	public static boolean executeSql( SQLiteDatabase db, String sql )
	{
		boolean ret = false;
		try
		{
			if( db.isOpen() )
			{
				db.execSQL( sql );
				ret = true;
			}
		}
		catch (SQLException e)
		{
		    ret = false;
		}
		
		return ret;
		
	}
}
