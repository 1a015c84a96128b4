/*
 * Keeps notification messages in a private SQLite database. It has a message table of msgid,
 * msgref and content, indexed on msgid, and a one-row record table that holds the lowest and
 * highest msgid seen. The constructor opens the database and creates the tables, seeding the
 * record row with 0 and 0 when it is missing. addMsg inserts or updates a message, then widens the
 * bounds through setFirstMsgid and setLastMsgid, which write both the row and an in-memory cache.
 * The getters read the cache first and the row otherwise. After close, nothing in this class
 * reopens the database.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenrotix.smartrculibrary.common.Debug;

import java.util.Vector;

public class NotificationDBHelper {
	private final String TAG = "NotificationDBHelper";
	private final String DBASE_NAME = "notification.db";
	private static final String TABLEMSG = "msgtable";
	private static final String TABLERECORD = "recordtable";
	/**
	 * These stay null until read from or written to recordtable, and reset sets them back to null.
	 * While set, the getters use the cache instead of the database.
	 */
	private String mLastID = null; 
	private String mFirstID = null; 
    private static final String TABLEMSG_INDEX = "msgtable_index";

    private SQLiteDatabase mDB;
    private Context mContext;
    
    /**
     * initTable runs only when open reports success.
     */
    public NotificationDBHelper(Context context) {
    	mContext = context;
    	if (open()) {
    		initTable();
		}
	}

	/**
	 * Reports failure when opening throws, returns null or gives a handle that is not open.
	 */
	private boolean open() {
		boolean opened = true;
		try {
			mDB = mContext.openOrCreateDatabase(DBASE_NAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Debug.e(TAG, "Exception", e);
			return false;
		}
		if (mDB == null) {
			opened = false;
		} else {
			if (!mDB.isOpen()) {
				opened = false;
			}
		}
		return opened;
	}
	
	/**
	 * Clearing the caches makes the getters read the reseeded record row of 0 and 0 again. Always
	 * returns true.
	 */
	public boolean reset() {
		dropTable();
		mLastID = null;
		mFirstID = null;
		initTable();
		return true;
	}
	
	/**
	 * drop table msgtable/recordtable and index msgtable_index
	 */
	private void dropTable() {
		String sql;

		sql = "drop table if exists " + TABLEMSG;
		Debug.d(TAG, sql);
        try {
            mDB.execSQL(sql);
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Cannot drop table " + TABLEMSG, e);
        }

        sql = "drop table if exists " + TABLERECORD;
		Debug.d(TAG, sql);
        try {
            mDB.execSQL(sql);
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Cannot drop table " + TABLERECORD, e);
        }
        
		sql = "drop index if exists " + TABLEMSG_INDEX;
		Debug.d(TAG, sql);
        try {
            mDB.execSQL(sql);
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Cannot drop index " + TABLEMSG_INDEX, e);
        }
	}
	
	/**
	 * The message table has no unique key, so the existence check is what keeps one row per msgid.
	 * A msgid that is not a number is still stored, with imsgid left at 0.
	 */
	public void addMsg(String msgid, String msgref, String content) {

		int lastid = getLastMsgid();
		int firstid = getFirstMsgid();
		int imsgid = 0;
		try {
			imsgid = Integer.valueOf(msgid);
		} catch (Exception e) {
			Debug.e(TAG, "Integer parser error", e);
		}
		
		if ( isMsgidExists(msgid) ) {
			String sql_insert = "update " + TABLEMSG + " set msgref=?, content=? where msgid=?";
			Object[] args = {msgref, content, msgid};
			try {
				mDB.execSQL(sql_insert, args);
			} catch (SQLiteException e) {
				Debug.e(TAG, "Error in addMsg. ", e);
			}
		} else {
			String sql_insert = "insert into " + TABLEMSG + " (msgid, msgref, content) values(?, ?, ?)";
			Object[] args = {msgid, msgref, content};
			try {
				mDB.execSQL(sql_insert, args);
			} catch (SQLiteException e) {
				Debug.e(TAG, "Error in addMsg. ", e);
			}
		}
		
		// 0 means no message seen yet, so the first message sets both bounds. With bounds
		// 100..120, msgid 125 raises last to 125, 90 lowers first to 90, and 110 changes neither.
		// A msgid that is not a number never becomes the first bound.
		if (imsgid > lastid || lastid == 0) {
			setLastMsgid(msgid);
		}
		if (imsgid != 0 && (imsgid < firstid || firstid == 0)) {
			setFirstMsgid(msgid);
		}
	}

	/**
	 * Removes every row with that msgid. The recorded first and last bounds are left as they were,
	 * so they can still name a deleted id.
	 */
	public void delMsg(int msgid) {
		String sql_insert = "delete from " + TABLEMSG + " where msgid=?";
		Object[] args = {msgid};
		try {
			mDB.execSQL(sql_insert, args);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in addMsg. ", e);
		}
	}

	/**
	 * Returns true when at least one row matches, and false on a query error.
	 */
	public boolean isMsgidExists(String msgid) {
		boolean exists = true;
		String sql = "SELECT * FROM " + TABLEMSG + " where msgid=?";
		String[] args = {String.valueOf(msgid)};
		Debug.d(TAG, sql);

		Cursor cur = null;
        try {
            cur = mDB.rawQuery(sql, args);
            if (cur.getCount() > 0) {
            } else {
            	exists = false;
            }
            cur.close();
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Error in getMsgs. ", e);
            cur.close();
            exists = false;
        }
		return exists;
	}
	
	/**
	 * Returns an empty Vector for an empty table and null on a query error.
	 */
	public Vector<MSGData> getMsgs() {
		String sql = "SELECT * FROM " + TABLEMSG + " order by msgid desc";
		Debug.d(TAG, sql);

		Cursor cur = null;
        try {
            cur = mDB.rawQuery(sql, null);
            Vector<MSGData> list = new Vector<MSGData>();
            while (cur.moveToNext()) {
		        MSGData item = new MSGData();
		        // Columns are read by position: 0 is msgid, 1 is msgref, 2 is content. A row whose
		        // msgid is not a number is skipped.
		        try {
		        	item.mMsgID = Integer.parseInt(cur.getString(0));
		        } catch (NumberFormatException e) {
		        	continue;
		        }
		        item.mMsgRef = cur.getInt(1);
		        item.mContent = cur.getString(2);
		        list.add(item);
            }
            cur.close();
            return list;
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Error in getMsgs. ", e);
            cur.close();
        }
		return null;
	}

    /**
     * When the cache is set, an unparseable value returns 0 without querying the database.
     * Otherwise only the first record row is read, and 0 comes back when there is no row or the
     * query fails.
     */
    public int getLastMsgid() {
        int result = 0;

        if (mLastID != null) {
        	try {
        		result = Integer.parseInt(mLastID);
			} catch (Exception e) {
			}
        	return result;
		}
        
        String sql = "SELECT lastid FROM " + TABLERECORD + " limit 0,1";
        Debug.d(TAG, sql);
        
        Cursor cur = null;
        try {
            cur = mDB.rawQuery(sql, null);
            while (cur.moveToNext()) {
            	mLastID = cur.getString(0);
                result = Integer.parseInt(mLastID);
            }
            cur.close();
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Error in getLastMsgid. ", e);
            cur.close();
        }
        catch (Exception e) {
            Debug.e(TAG, "Error in getLastMsgid. ", e);
            cur.close();
        }
        return result;
    }

    /**
     * Mirrors getLastMsgid for the firstid column and the mFirstID cache.
     */
    public int getFirstMsgid() {
        int result = 0;
        
        if (mFirstID != null) {
        	try {
        		result = Integer.parseInt(mFirstID);
			} catch (Exception e) {
			}
        	return result;
		}

        String sql = "SELECT firstid FROM " + TABLERECORD + " limit 0,1";
        Debug.d(TAG, sql);
        
        Cursor cur = null;
        try {
            cur = mDB.rawQuery(sql, null);
            while (cur.moveToNext()) {
            	mFirstID = cur.getString(0);
                result = Integer.parseInt(mFirstID);
            }
            cur.close();
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Error in getLastMsgid. ", e);
            cur.close();
        }
        catch (Exception e) {
            Debug.e(TAG, "Error in getLastMsgid. ", e);
            cur.close();
        }
        return result;
    }

    /**
     * The update has no where clause, so it writes the single record row. The cache is set even
     * when the update fails, so the getters return the new value until reset.
     */
    public void setLastMsgid(String msgid) {
		String sql_insert = "update " + TABLERECORD + " set lastid=?";
		Object[] args = {msgid};
		try {
			mDB.execSQL(sql_insert, args);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in setLastMsgid. ", e);
		}
		mLastID = msgid;
    }

    public void setFirstMsgid(String msgid) {
		String sql_insert = "update " + TABLERECORD + " set firstid=?";
		Object[] args = {msgid};
		try {
			mDB.execSQL(sql_insert, args);
		} catch (SQLiteException e) {
			Debug.e(TAG, "Error in setFirstMsgid. ", e);
		}
		mFirstID = msgid;
    }

    
    /**
     * Needed before this instance is dropped. NotificationActivity calls it in onPause and builds
     * a new helper on the next resume.
     */
    public void close() {
    	mDB.close();
    }
    
    /**
     * Existing bounds survive a reopen because the 0, 0 row is inserted only when the record table
     * is empty. If the count query fails, the row is inserted anyway.
     */
    private void initTable() {
		String sql_create = "create table if not exists " + TABLEMSG + " (msgid INTEGER,msgref INTEGER,content TEXT)";
		Debug.d(TAG, sql_create);
		mDB.execSQL(sql_create);
		
		sql_create = "create table if not exists " + TABLERECORD + " (firstid INTEGER,lastid INTEGER)";
		Debug.d(TAG, sql_create);
		mDB.execSQL(sql_create);

        String sql = "SELECT firstid FROM " + TABLERECORD + " limit 0,1";
        Debug.d(TAG, sql);
        
        Cursor cur = null;
        try {
            cur = mDB.rawQuery(sql, null);
            if (cur.getCount() > 0) {
            	cur.close();
            } else {
            	cur.close();
            	sql_create = "insert into " + TABLERECORD + " (firstid, lastid) values (0, 0)";
        		Debug.d(TAG, sql_create);
        		mDB.execSQL(sql_create);
            }
        }
        catch (SQLiteException e) {
            Debug.e(TAG, "Error in getLastMsgid. ", e);
            cur.close();
            
        	sql_create = "insert into " + TABLERECORD + " (firstid, lastid) values (0, 0)";
    		Debug.d(TAG, sql_create);
    		mDB.execSQL(sql_create);
        }
        
		sql_create = "create index if not exists " + TABLEMSG_INDEX + " on " + TABLEMSG + "(msgid)";
		Debug.d(TAG, sql_create);
		mDB.execSQL(sql_create);
	}
}
