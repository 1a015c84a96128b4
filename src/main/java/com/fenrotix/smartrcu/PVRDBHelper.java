/*
 * Stores two kinds of per-smartcard records in a private SQLite database: "confirming" rows and
 * playback positions keyed by smartcard, service id and start time. OpenDB must run first, because
 * every other method uses mDB. The init methods then create each table only if sqlite_master lacks
 * it. Most reads and writes catch SQLiteException, log it and return a default such as 0 or false.
 * beginTranscation and commitTranscation wrap a batch of writes in raw SQL statements.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenrotix.smartrculibrary.common.Debug;

public class PVRDBHelper {
	private final String TAG = "PVRDBHelper";
	private final String DBASE_NAME = "pvr.db";
	private SQLiteDatabase mDB;
	private Context mContext;
		
	public PVRDBHelper(Context context) {
		mContext = context;
	}
	
	public boolean OpenDB() {
		try {
			mDB = mContext.openOrCreateDatabase(DBASE_NAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Debug.e(TAG, "Exception", e);
			return false;
		}
		
		// Returns false both when opening throws and when no open handle results, so callers can
		// skip the init calls.
		return mDB != null && mDB.isOpen();
	}
	
	/**
	 * Always returns true; a failing CREATE is not caught here, so it propagates as an exception
	 * instead.
	 */
	public boolean initConfirmingTable() {
		String tableName = "confirming";
		if (!isTableExist(tableName)) {
			String sql_create = "create table "+tableName+" (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
					"smartcard VARCHAR,"+
					"type INTEGER,"+
					"serviceid INTEGER,"+
					"starttime INTEGER,"+
					"uploadTime INTEGER)";
			mDB.execSQL(sql_create);
		}
		return true;
	}
	
	public boolean initPlaybackPositionTable() {
		String tableName = "playbackPosition";
		if (!isTableExist(tableName)) {
			String sql_create = "create table "+tableName+" ("+
					"smartcard VARCHAR,"+
					"serviceid INTEGER,"+
					"starttime INTEGER,"+
					"lastPlaybackPosition INTEGER)";
			mDB.execSQL(sql_create);

			// The unique index lets REPLACE in writePlaybackPositionTable overwrite the row for
			// the same program instead of adding one, so getPlaybackPosition finds at most one
			// row.
			sql_create = "CREATE UNIQUE INDEX "+tableName+"_idx ON "+tableName+" (smartcard,serviceid,starttime)";
			mDB.execSQL(sql_create);
		}
		return true;
	}
	
	/**
	 * Counts matches by fetching all rows and taking the cursor size; an SQLite error also yields
	 * 0. String.valueOf turns a null smartcard into the text "null", matching how the write
	 * methods store it.
	 */
	public int sizeOfConfirming(String smartcard) {		
		// quotes are doubled so the value stays inside the SQL string literal
		String sql = "SELECT * FROM confirming WHERE smartcard='"+String.valueOf(smartcard).replace("'", "''")+"'";
		Debug.d(TAG, sql);
		
		int ret = 0;
		try {
			Cursor cur = mDB.rawQuery(sql, null);
			Debug.d(TAG, "select confirming count = "+cur.getCount());
			ret = cur.getCount();
			cur.close();
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in readTable. ", e);
		}
		
		return ret;
	}
	
	public boolean isTableExist(String tableName) {
		boolean exists = true;
		
		final String sql = " SELECT name FROM sqlite_master WHERE type='table' AND name='"+tableName+"'";
	    Cursor cur = mDB.rawQuery(sql, null);
	    // Table names are unique in sqlite_master, so the count can only be 0 or 1.
	    int count =  cur.getCount(); //always 1 if table is exist, 0 if table is not exist.
	    if (count>=1) {
	    	cur.close();
	    } else {
	    	cur.close();
	    	exists = false;
	    }
	    return exists;
	}
	
	public void dropTable(String tableName) {
		String sql = "drop table "+tableName;
		Debug.d(TAG, sql);
		try {
			mDB.execSQL(sql);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Cannot drop table "+tableName, e);
		}
	}
	
	/**
	 * Must be paired with commitTranscation; a failed BEGIN is only logged, so later writes then
	 * commit one by one.
	 */
	public void beginTranscation() {
		try {
			mDB.execSQL("BEGIN TRANSACTION;");
		} catch (SQLiteException e) {
			Debug.e(TAG, "Exception", e);
		}
	}
	
	public void commitTranscation() {
		try {
			mDB.execSQL("COMMIT TRANSACTION;");
		} catch (SQLiteException e) {
			Debug.e(TAG, "Exception", e);
		}
	}
	
	public void writeConfirmingTable(String smartcard, int type, int serviceid, long starttime, long uploadTime) {
		String sql_insert = "insert into confirming (smartcard, type, serviceid, starttime, uploadTime) values(?, ?, ?, ? ,?)";
		// Bound values avoid quoting; a null smartcard is stored as the text "null".
		Object[] args = {String.valueOf(smartcard), type, serviceid, starttime, uploadTime};
		
		try {
			mDB.execSQL(sql_insert, args);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in writeConfirmingTable. ", e);
		}
	}
	
	public void writePlaybackPositionTable(String smartcard, int serviceid, long starttime, int lastPlaybackPosition) {
		String sql_insert = "REPLACE INTO playbackPosition (smartcard, serviceid, starttime, lastPlaybackPosition) values(?, ?, ?, ?)";
		
		Debug.d(TAG, sql_insert);
		Object[] args = {String.valueOf(smartcard), serviceid, starttime, lastPlaybackPosition};
		
		try {
			mDB.execSQL(sql_insert, args);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in writePlaybackPositionTable. ", e);
		}
	}
	
	/**
	 * True only if a row matches all five values; on an SQLite error it returns false. The quoted
	 * numbers still match INTEGER columns because SQLite applies the column's numeric affinity to
	 * the text operand.
	 */
	public boolean checkConfirming(String smartcard, int type, int serviceid, long starttime, long uploadTime) {
		boolean ret = false;
		String sql = "SELECT * FROM confirming WHERE smartcard='"+String.valueOf(smartcard).replace("'", "''")+"' AND type='"+type+
				"' AND serviceid='"+serviceid+"' AND starttime='"+starttime+"' AND uploadTime='"+uploadTime+"'";
		
		Debug.d(TAG, sql);
		
		Cursor cur;
		try {
			cur = mDB.rawQuery(sql, null);
			Debug.d(TAG, "select confirming count = "+cur.getCount());
			if (cur.getCount()>0) {
				ret = true;
				cur.close();
			} else {
				ret = false;
				cur.close();
			}
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in readTable. ", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 both when no position is stored and on error, so callers cannot tell these apart
	 * from a stored 0.
	 */
	public int getPlaybackPosition(String smartcard, int serviceid, long starttime) {
		
		int ret = 0; 
		String sql = "SELECT lastPlaybackPosition FROM playbackPosition WHERE "+
				"smartcard='"+String.valueOf(smartcard).replace("'", "''")+"' AND serviceid='"+serviceid+"' AND starttime='"+starttime+"'";
		Debug.d(TAG, sql);
		
		Cursor cur;
		try {
			cur = mDB.rawQuery(sql, null);
			Debug.d(TAG, "select lastPlaybackPosition count = "+cur.getCount());
			if (cur.getCount()>0 && cur.moveToNext()) {
				ret = cur.getInt(0);
			}
			cur.close();
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in select from table lastPlaybackPosition. ", e);
		}

		return ret;
	}
	
	/**
	 * Keeps only rows stamped with exactly this uploadTime; passing 500 deletes rows stamped 400
	 * and 600 alike.
	 */
	public void deleteConfirmingExpiredItems(long uploadTime) {
		String sql = "DELETE FROM confirming WHERE uploadTime != '"+uploadTime+"'";
		Debug.d(TAG, sql);
		try {
			mDB.execSQL(sql);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in deleteExpiredItems. ", e);
		}
	}
	
	/**
	 * mDB is not reset, so any later call needs OpenDB again.
	 */
	public void close() {
		mDB.close();
	}
}
