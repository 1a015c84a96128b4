/*
 * Keeps a rolling log store in a private SQLite database whose two tables swap roles. The table at
 * mCurIndex receives new rows from writeLog, and the other table, chosen by uploadIndex, holds a
 * frozen batch waiting for upload. open must succeed before any other call, and init then creates
 * the current table if it is missing. prepare_uploading freezes the current table, getUploadList
 * reads that batch grouped by serial and smart card, and finish_uploading drops it so the next
 * swap can happen.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.fenrotix.smartrcu.struct.RMSData;
import com.fenrotix.smartrcu.struct.RMSLog;
import com.fenrotix.smartrculibrary.common.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RMSDBHelper {
    private final String TAG = "RMSDBHelper";
    private final String DBASE_NAME = "rms.db";
    private static final String[] TABLES = { "table_1", "table_2" };
    /**
     * Static, so every instance in the process shares it, and it restarts at 0 when the process
     * starts even though both tables persist in the database file.
     */
    private static int mCurIndex = 0;

    private Context mContext = null;
    private SQLiteDatabase mDB;

    public RMSDBHelper (Context c) {
        mContext = c;
    }

    public boolean open () {
        try {
            mDB = mContext.openOrCreateDatabase(DBASE_NAME, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
            return false;
        }

        // A null or closed handle also counts as failure, so true means mDB is usable by every
        // other method.
        if (mDB == null || !mDB.isOpen ()) {
            return false;
        }

        return true;
    }

    public void init () {
        initTable(TABLES[mCurIndex]);
    }

    public int uploadIndex() {
        // The table after the current one, wrapping round: with two tables, index 0 gives 1 and
        // index 1 gives 0.
        return (mCurIndex + 1) % TABLES.length;
    }

    /**
     * Returns true when a batch is ready in the upload table. A batch still pending from an
     * unfinished upload is kept and nothing swaps. Otherwise the existing current table becomes
     * the batch and a fresh current table is created. False means neither table exists.
     */
    public boolean prepare_uploading() {
        // No pending upload table: switch the current table over to uploading
        if (!isTableExist(TABLES[uploadIndex()])) {
            if (!isTableExist(TABLES[mCurIndex])) {
                return false;
            }

            // Counts are appended before the index moves, so the summary rows land in the table
            // that is being frozen for upload.
            addEvent_KCount();
            mCurIndex = (mCurIndex + 1) % TABLES.length;
            initTable(TABLES[mCurIndex]);
        }

        return true;
    }

    /**
     * Takes each distinct serial and smart card pair in the current table, counts its key logs per
     * code, and appends one kcount event row per code. For example, key logs with codes A, A and B
     * give two rows: A with cn 2 and B with cn 1. Logs with an empty code are not counted.
     */
    private void addEvent_KCount () {
        String sql = "SELECT DISTINCT single_sn, smartcard FROM " + TABLES[mCurIndex];
        Debug.d(TAG, sql);
        Cursor cur = null;

        try {
            cur = mDB.rawQuery(sql, null);

            while (cur.moveToNext()) {
                String single_sn = cur.getString(0);
                String smartcard = cur.getString(1);

                HashMap<String, Integer> map = new HashMap<String, Integer>();
                List<RMSLog> logs = getKeyLog(single_sn, smartcard);
                for (RMSLog log : logs) {
                    if (!TextUtils.isEmpty(log.code)) {
                        map.put(log.code, map.get(log.code) == null ? 1 : map.get(log.code) + 1);                    }
                }

                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    String code = entry.getKey();
                    int cn = entry.getValue();

                    RMSLog log = new RMSLog();
                    log.li = "event";
                    log.ty = "kcount";
                    log.code = code;
                    log.cn = cn;
                    String json = log.toString();

                    Debug.d(TAG, json);
                    writeLog(single_sn, smartcard, json);
                }
            }

            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in addEvent_KCount. ", e);
            cur.close();
        }
    }

    /**
     * Dropping the upload table lets the next prepare_uploading swap again; until then, later
     * batches wait behind the pending one.
     */
    public void finish_uploading() {
        dropTable(TABLES[uploadIndex()]);
    }

    public void dropTable (String tableName) {
        String sql = "drop table " + tableName;
        Debug.d(TAG, sql);

        try {
            mDB.execSQL(sql);
        } catch (SQLiteException e) {
            Debug.e(TAG, "Cannot drop table " + tableName, e);
        }
    }

    public void writeLog (String single_sn, String smartcard, String log) {
        String sql_insert = "INSERT INTO " + TABLES[mCurIndex] + " (single_sn, smartcard, log) values(?, ?, ?)";
        Object[] args = { single_sn, smartcard, log };

        try {
            mDB.execSQL(sql_insert, args);
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in writeTable. ", e);
        }
    }

    /**
     * Returns one entry per distinct pair in the upload table, with all its parsed logs. The
     * result is an empty vector when the table has no rows and null on a database error.
     */
    public Vector<RMSData> getUploadList () {
        String sql = "SELECT DISTINCT single_sn, smartcard FROM " + TABLES[uploadIndex()];
        Debug.d(TAG, sql);
        Cursor cur = null;

        try {
            cur = mDB.rawQuery(sql, null);
            Vector<RMSData> list = new Vector<RMSData>();

            while (cur.moveToNext()) {
                RMSData data = new RMSData();
                data.id = cur.getString(0);
                data.scid = cur.getString(1);
                data.log = getUploadLog(data.id, data.scid);
                list.add(data);
            }

            cur.close();
            return list;
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in getUploadList. ", e);
            if (cur != null)
                cur.close();
            return null;
        }
    }

    /**
     * Rows whose text RMSLog.parse turns into null are skipped, so the list can be shorter than
     * the row count.
     */
    protected List<RMSLog> getUploadLog(String single_sn, String smartcard) {
        String sql = "SELECT log FROM " + TABLES[uploadIndex()] + " WHERE single_sn=? AND smartcard=?";
        Debug.d(TAG, sql);
        List<RMSLog> ret = new ArrayList<RMSLog> ();
        Cursor cur = null;

        try {
            cur = mDB.rawQuery(sql, new String[] { String.valueOf(single_sn), String.valueOf(smartcard) });

            while (cur.moveToNext()) {
                RMSLog data = RMSLog.parse (cur.getString(0));
                if (data != null) {
                    ret.add(data);
                }
            }

            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in readDebug. ", e);
            cur.close();
        }

        return ret;
    }

    public List<RMSLog> getKeyLog(String single_sn, String smartcard) {
        String sql = "SELECT log FROM " + TABLES[mCurIndex]
                + " WHERE single_sn=? AND smartcard=?"
                + " AND log LIKE ?";
        Debug.d(TAG, sql);
        ArrayList<RMSLog> ret = new ArrayList<RMSLog> ();
        Cursor cur = null;

        try {
            // The LIKE pattern keeps only rows whose stored text contains a ty field equal to key,
            // matched as raw text rather than parsed.
            cur = mDB.rawQuery(sql, new String[] { String.valueOf(single_sn), String.valueOf(smartcard), "%\"ty\":\"key\"%" });

            while (cur.moveToNext()) {
                RMSLog data = RMSLog.parse (cur.getString(0));
                if (data != null) {
                    ret.add(data);
                }
            }

            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in getKeyDebug. ", e);
            cur.close();
        }

        return ret;
    }

    public void close () {
        mDB.close ();
    }

    private void initTable(String tableName) {
        // exclude to over-write existing table
        if (!isTableExist(tableName)) {
            String sql_create = "create table " + tableName + " (single_sn VARCHAR,smartcard VARCHAR,log VARCHAR)";
            Debug.d(TAG, sql_create);
            mDB.execSQL(sql_create);
        }
    }

    private boolean isTableExist (String tableName) {
        // The name is concatenated into the query, so it is expected to come from TABLES; one or
        // more matching rows means the table exists.
        String sql = " SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "'";

        Cursor cur = mDB.rawQuery(sql, null);
        int count = cur.getCount();
        if (count >= 1) {
            cur.close();
        } else {
            cur.close();
            return false;
        }

        return true;
    }
}
