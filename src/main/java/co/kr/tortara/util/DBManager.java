package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper over SQLiteDatabase. Begin and both Execute methods turn SQLException into false,
 * and OpenDB turns any failure into null.
 */
public class DBManager {
	
	/**
	 * application으로 부터 mDataBase를 open <br/>
	 * database가 없을 경우 자동으로 생성
	 * @param app	Application
	 * @param szDBName	database name
	 * @return		SQLiteDatabase, 실패시 null
	 */
	public SQLiteDatabase OpenDB(Application app, String szDBName) {
		
		SQLiteDatabase mDataBase = null;
		try {
			mDataBase = app.openOrCreateDatabase(szDBName,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
		}
		return mDataBase;
	}
	
	/**
	 * mDataBase가 OPEN 상태이고 inTransaction() 상태가 아니면 거래를 시작한다.
	 * @param mDataBase
	 * @return	거래 시작 여부
	 */
	public boolean Begin(SQLiteDatabase mDataBase) 
	{ 
		try { 
			if (mDataBase.isOpen() == false) 
				return false;
			else if (mDataBase.inTransaction()) 
				return false; 
			else 
				mDataBase.beginTransaction(); 
		} 
		catch (SQLException e) { 
			return false; 
		} 
		return true; 
	}
	
	/** mDataBase가 OPEN 상태, inTransaction() 상태이면 거래를 종료 ! ! ! **/
	public void Commit(SQLiteDatabase mDataBase) 
	{ 
		if (mDataBase.isOpen() == false) 
			return; 
		else if (mDataBase.inTransaction() == false) 
			return; 
		else 
		{ 
			// Marking the transaction successful before endTransaction is what keeps the changes.
			// endTransaction alone rolls back, which is how Rollback works.
			mDataBase.setTransactionSuccessful(); 
			mDataBase.endTransaction(); 
		} 
	}
	/** mDataBase가 OPEN 상태, inTransaction() 상태이면 원상태로 되돌린다 ! ! ! **/
	public void Rollback(SQLiteDatabase mDataBase) 
	{ 
		if (mDataBase.isOpen() == false) 
			return; 
		else if (mDataBase.inTransaction() == false) 
			return; 
		else 
			mDataBase.endTransaction(); 
		} 
	
	/**
	 * For statements without bind parameters. Returns false if the database is closed or the SQL
	 * fails.
	 */
	public boolean Execute(SQLiteDatabase mDataBase, String szQuery) {
		try {
			if (mDataBase.isOpen() == false) 
				return false; 
			
			else 
			{ 
				mDataBase.execSQL(szQuery); 
				return true; 
			}		
			
		} catch (SQLException e) 
		{ 
		return false; 
		} 
	} 
	
	/** szQuery의 ? 자리에 bindArgs 값을 바인딩하여 실행한다. **/
	public boolean Execute(SQLiteDatabase mDataBase, String szQuery, Object[] bindArgs) {
		try {
			if (mDataBase.isOpen() == false) 
				return false; 
			
			else 
			{ 
				mDataBase.execSQL(szQuery, bindArgs); 
				return true; 
			}		
			
		} catch (SQLException e) 
		{ 
		return false; 
		} 
	} 
}
