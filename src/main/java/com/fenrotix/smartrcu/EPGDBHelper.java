/*
 * Stores program guide data in a private SQLite database: a channel table, a bat table that maps a
 * batid to a stored list of service ids, and one program table per day, named program_ plus a date
 * string. OpenDB must run first, because the methods that touch the database use the handle it
 * sets. The init methods drop and rebuild tables, the write methods insert one row per call (bulk
 * loads can sit between beginTranscation and commitTranscation), and the read and query methods
 * turn rows back into EPGChannel and EPGProgram objects. Program times are stored as epoch seconds
 * parsed from yyyyMMddHHmmss strings in GMT+8, so SQL can compare them with strftime('%s','now').
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.fenrotix.smartrcu.struct.EPGBAT;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrculibrary.common.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class EPGDBHelper {

    private Context mContext;
    /**
     * Null until OpenDB succeeds; no method checks it, so any database call made before that
     * throws NullPointerException.
     */
    private SQLiteDatabase mEPGDataDB = null;
    private static final String DBASE_NAME = "epg.db";
    private static final String TAG = "EPGDBHelper";
    
    private static final String JSON_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Shared parser used only by getLongTime; SimpleDateFormat keeps state while parsing, so this
     * helper should not be used from several threads at once.
     */
    private SimpleDateFormat mSDF;
    public EPGDBHelper(Context context) {
        mContext = context;       
        mSDF = new SimpleDateFormat(JSON_DATE_FORMAT,Locale.TAIWAN);
        // Fixing the zone makes parsing independent of the device zone: a string whose time part
        // is 200000 becomes 12:00 UTC of that day.
        mSDF.setTimeZone(TimeZone.getTimeZone("GMT+8"));  
    }
    
    /**
     * Returns true only when the handle is open; an exception from opening is logged and yields
     * false.
     */
    public boolean OpenDB() {
        
        try {
            
            mEPGDataDB = mContext.openOrCreateDatabase(DBASE_NAME, Context.MODE_PRIVATE,  null);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
            return false;
        }
        if (mEPGDataDB != null && mEPGDataDB.isOpen())
            return true;
        else
            return false;
    }
    
    /**
     * Existing data is dropped before the table is recreated; unlike the index step, a create
     * failure is not caught here and propagates to the caller.
     */
    public boolean initChannelTable()
    {
        String tableName = "channel";
        boolean isExist = isTableExist(tableName);
        if(isExist)
            dropTable(tableName);
        // _ID is column 0, so nitid through channeltype are cursor columns 1 to 6, the positions
        // readChannelTable and queryChannel read by number.
        String cmd = "create table "+tableName+" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
                "nitid INTEGER,serviceid INTEGER,channelid INTEGER,channelnumber INTEGER,channelname VARCHAR,channeltype VARCHAR)";
        Debug.d(TAG, cmd);
        mEPGDataDB.execSQL(cmd);
        // Dropping the table also removed its index, so the index is rebuilt on every init.
        initChannelIndex();
        return true;
    } 
    
    /**
     * Any old index is dropped first so CREATE INDEX does not fail on a duplicate name; a create
     * failure is only logged, and the result is always true.
     */
    public boolean initChannelIndex(){
        String tableName = "channel";
        dropIndex(tableName);
        String cmd = "CREATE INDEX "+tableName+"_index ON "+tableName+" "+ "(nitid, serviceid, channelid, channelnumber, channeltype)";
        Debug.d(TAG, cmd);
        
        try{
            mEPGDataDB.execSQL(cmd);
        }catch(SQLiteException e){
            Debug.e(TAG, "Cannot create index" + tableName, e);
        }
        return true;
    }
    
    public boolean initBatTable()
    {
        String tableName = "bat";
        boolean isExist = isTableExist(tableName);
        if(isExist)
            dropTable(tableName);
        // No key or uniqueness: writing the same batid twice adds a second row, and readBatTable
        // reads just the first one returned.
        String cmd = "create table "+tableName+" (" +
                "batid VARCHAR,serviceid VARCHAR)";
        mEPGDataDB.execSQL(cmd);
        return true;
    } 
        
    /**
     * The date goes into the table name as given, so it must be a valid identifier part;
     * clearProgramBefore expects the text after the underscore to parse as yyyyMMdd. The result is
     * true even if creation failed.
     */
    public boolean initProgamTable(String date)
    {
        String tableName = "program_"+date;
        boolean isExist = isTableExist(tableName);
        if(isExist){
            dropTable(tableName);
        }
        // _ID is column 0, then channelid 1 through programrating 9, the positions
        // readProgramTable and queryProgram read; starttime and endtime hold epoch seconds.
        String cmd = "create table "+tableName+"" + 
        	    " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
        	    "channelid INTEGER,serviceid INTEGER,programname VARCHAR,programdescr VARCHAR," +
        	    "eventid VARCHAR,starttime INTEGER,endtime INTEGER,duration INTEGER," +
        	    "programrating VARCHAR)" ;
        try{
            mEPGDataDB.execSQL(cmd);
        }catch(SQLiteException e){
            Debug.e(TAG, "Cannot create table" + tableName, e);
        }
        initProgramIndex(date);
        return true;
    }

    public boolean initProgramIndex(String date){
        String tableName = "program_"+date;
        dropIndex(tableName);
        // Leading with channelid then endtime matches the channelid=? plus endtime filters in
        // getCurrentProgram and readProgramTable.
        String cmd = "CREATE INDEX "+tableName+"_index ON "+tableName+" "+ "(channelid, endtime, serviceid, starttime)";
        Debug.d(TAG, cmd);
        
        try{
            mEPGDataDB.execSQL(cmd);
        }catch(SQLiteException e){
            Debug.e(TAG, "Cannot create index" + tableName, e);
        }
        return true;
    }
    
    /**
     * Existence is decided by sqlite_master; SELECT count(*) always returns exactly one row, so
     * the second check passes even for an empty table.
     */
    public boolean isTableExist(String tableName) {
        boolean isTableExist = false;
        String sql = " SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cur = mEPGDataDB.rawQuery(sql, new String[] { String.valueOf(tableName) });
        if (cur.getCount() == 0) {
          //do nothing
          cur.close();          
        } else {
          //TableExist
          cur.close();          
          // Quoted so the name is read as an identifier even though it is concatenated rather than
          // bound.
          sql=" SELECT count(*) FROM '"+tableName+"'";
          cur = mEPGDataDB.rawQuery(sql, null);
          if (cur.getCount() == 0) {
            //do nothing
              cur.close();
          } else {
            //TableExist
              isTableExist = true;
              cur.close();
          }
        }
        return isTableExist;
    }

    public void dropIndex(String tableName){
        // Index names follow the tableName_index pattern used by both init index methods; IF
        // EXISTS makes a missing index a no-op.
        String cmd = "DROP INDEX IF EXISTS " + tableName+"_index";
        Debug.d(TAG, cmd);
        try{
            mEPGDataDB.execSQL(cmd);
        }catch(SQLiteException e){
            Debug.e(TAG, "Cannot drop table " + tableName, e);
        }
        
    }
    
    public void dropTable(String tableName){
        // IF EXISTS makes dropping a missing table harmless; other SQLite errors are logged, not
        // thrown.
        String cmd = "DROP TABLE IF EXISTS " + tableName;
        Debug.d(TAG, cmd);
        try{
            mEPGDataDB.execSQL(cmd);
        }catch(SQLiteException e){
            Debug.e(TAG, "Cannot drop table " + tableName, e);
        }
        
    }
    
    /**
     * Started with raw SQL, so inserts run afterwards are grouped until commitTranscation; errors
     * are only logged, and each call must be paired with a commit.
     */
    public void beginTranscation(){
        try {
            mEPGDataDB.execSQL("BEGIN TRANSACTION;");
        } catch (SQLiteException e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    public void commitTranscation(){
        try {
            mEPGDataDB.execSQL("COMMIT TRANSACTION;");
        } catch (SQLiteException e) {
            Debug.e(TAG, "Exception", e);
        }
    }
    
    public void writeChannelTable(EPGChannel channel)
    {
        String cmd = "insert into channel (nitid, serviceid, channelid, channelnumber, channelname, channeltype) values(?, ?, ?, ? ,?, ?)";
        // The type list is stored as one comma-joined string, e.g. [A, B] becomes A,B; readers
        // split it back on commas.
        String channeltype = TextUtils.join(",", channel.channeltype);
        Object[] args = new Object[] { 
                channel.nitid, 
                channel.serviceid,
                channel.channelid,
                channel.channelnumber,
                channel.channelname,
                channeltype,
                };
        try {
            mEPGDataDB.execSQL(cmd, args);
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in writeChannelTable. ", e);
        }
    }
    
    /**
     * Filters channels of one nitid by type and, when the bat row for default_batid has ids, by
     * service id, ordered by channel number; returns null on a SQLite error.
     */
    public Vector<EPGChannel> readChannelTable(String nitid, String default_batid, String order_channel, String channeltype, boolean isGuest)
    {

        // An empty list means no bat row was found, which turns the bat filter off below.
        Vector<String> bat_serviceid_list = readBatTable(default_batid);
        
        Debug.d(TAG, "bat_serviceid_list size="+bat_serviceid_list.size());
        
        ArrayList<String> sqlArgs = new ArrayList<String>();
        String sql = "SELECT * FROM channel WHERE nitid=? ";
        sqlArgs.add(String.valueOf(nitid));

        // The all-channels choice applies no type filter, except that guests lose every channel
        // whose type text contains the adult label; any other choice keeps rows whose type text
        // contains it.
        if(channeltype.equals(mContext.getString(R.string.all_channel))){
            if(isGuest) {
                sql += " AND channeltype NOT like ?";
                sqlArgs.add("%"+mContext.getString(R.string.adult)+"%");
            }
        }else{
            sql += " AND channeltype like ?";
            sqlArgs.add("%"+channeltype+"%");
        }
        sql += " ORDER BY channelnumber";
        Debug.d(TAG, "sql="+sql);
        Vector<EPGChannel> channels = new Vector<EPGChannel>();
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, sqlArgs.toArray(new String[0]));
            Debug.d(TAG, "select channel count = " + cur.getCount());
            while (cur.moveToNext()) {
                String curServiceid = cur.getString(2);
                
                // Service ids are compared as strings, so they must match the exact text
                // readBatTable split out.
                if(bat_serviceid_list.size() != 0 && bat_serviceid_list.indexOf(curServiceid) == -1){
                    Debug.d(TAG, "filter channel(number="+cur.getString(4)+", " + cur.getString(5) + ") because of bat="+default_batid);
                    continue;
                }
                
                // Arrays.asList gives a fixed-size list, so callers cannot add or remove types on
                // the returned channel.
                String[] type =  cur.getString(6).split(",");
                EPGChannel c = new EPGChannel();
                c.nitid = cur.getString(1);
                c.serviceid = cur.getString(2);
                c.channelid = cur.getString(3);
                c.channelnumber = cur.getString(4);
                c.channelname = cur.getString(5);
                c.channeltype = Arrays.asList(type);
                
                if(c.channeltype.contains(mContext.getString(R.string.adult)))
                    c.bAdult = true;
                
                if(c.channeltype.contains(mContext.getString(R.string.hd_video)))
                    c.bHD = true;
                
                channels.add(c);
            }
            cur.close();
            Debug.d(TAG, "channels filter by batid & channels = " + channels.size());
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in readChannelTable. ", e);
            // Null tells callers the query failed, as opposed to an empty vector for no matching
            // channels.
            channels = null;
        }
        return channels;
    }
    
    public void writeProgramTable(EPGProgram program, String date)
    {
        String tableName = "program_"+date;
        // Both times are converted from yyyyMMddHHmmss to epoch seconds on the way in; a string
        // that does not parse is stored as 0.
        String cmd = "insert into " +tableName+ " (channelid, serviceid,programname,programdescr,eventid,starttime,endtime,duration,programrating) values(?, ?, ?, ? ,?, ?, ?, ?, ?)";
        Object[] args = new Object[] { 
                program.channelid, 
                program.serviceid,
                program.programname,
                program.programdescr,
                program.eventid,
                getLongTime(program.starttime), 
                getLongTime(program.endtime),
                program.duration,
                program.programrating
                };
        try {
            mEPGDataDB.execSQL(cmd, args);
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in writeProgramTable "+tableName, e);
        }
    }

    /**
     * For each channel, fills mCurProgram and mNextProgram from the first two rows that end after
     * now, earliest end first; each text is the start as HH:mm in GMT+8, a space, then the name.
     */
    public void getCurrentProgram(String today, List<EPGChannel> channels){
        String tableName = "program_"+today;
        
        String Channel_TIME_format = "HH:mm";
        SimpleDateFormat ctf = new SimpleDateFormat(Channel_TIME_format,Locale.TAIWAN);
        ctf.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
        
        for(EPGChannel channel: channels){
            // strftime returns text, but because endtime has INTEGER affinity SQLite compares
            // numerically against the current epoch seconds.
            String sql = "SELECT starttime, programname FROM "+ tableName + " WHERE channelid=?" + " AND strftime('%s','now') < endtime ORDER BY endtime ASC LIMIT 0,2";
            try {
                Cursor cur = mEPGDataDB.rawQuery(sql, new String[] { String.valueOf(channel.channelid) });
                if(cur.moveToNext()){
                    // Stored seconds become milliseconds for Date: a starttime of 0 formats as
                    // 08:00 in GMT+8.
                    String current = ctf.format(new Date(Long.valueOf(cur.getString(0)) * 1000)) + " " +  cur.getString(1);
                    channel.mCurProgram = current;
                }
                // The fields are left untouched when fewer rows exist, so stale values from an
                // earlier call remain.
                if(cur.moveToNext()){
                    String next = ctf.format(new Date(Long.valueOf(cur.getString(0)) * 1000)) + " " +  cur.getString(1);
                    channel.mNextProgram = next;
                }
                cur.close();
            } catch (SQLiteException e) {
                Debug.e(TAG, "Error in opening or creating new DB. ", e);
            }
        }
    }
    
    public void close() {
        mEPGDataDB.close();
    }
    
    /**
     * Returns epoch seconds rather than milliseconds, matching the starttime and endtime columns;
     * a parse failure is logged and gives 0.
     */
    public long getLongTime(String strTime){
        Date date = null;
        try {
            date = mSDF.parse(strTime);
        } catch (ParseException e) {
            Debug.e(TAG, "Exception",e);
        }
        return (date != null) ? date.getTime()/1000 : 0;
    }
    
    public void writeBATTable(EPGBAT bat)
    {
        String cmd = "insert into bat (batid, serviceid) values(?, ?)";
        Object[] args = new Object[] { 
                bat.batid, 
                bat.serviceid_list.toString(),
                };
        try {
            mEPGDataDB.execSQL(cmd, args);
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in writeBATTable",e);
        }
    }
    
    /**
     * Only the first matching row is read; no row or a SQLite error yields an empty vector.
     * Splitting "[101, 102]" gives "", "101", "102", and the empty piece is skipped.
     */
    public Vector<String> readBatTable(String batid){
        String sql = "SELECT serviceid FROM bat WHERE batid=? ";
        Vector<String> serviceid_list = new Vector<String>();
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, new String[] { String.valueOf(batid) });
            if(cur.moveToNext()){
                String[] array = cur.getString(0).split("\\[|, |,|\\]");
                for(String s: array){
                    if(!s.isEmpty())
                        serviceid_list.add(s);
                }
            }
            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in opening or creating new DB. ", e);
        }
        return serviceid_list;
        
    }
    
    public Vector<EPGProgram> readProgramTable(String channelid, String date, boolean getCurrentOne)
    {
        String sql = null;
        String tableName = "program_"+date;
        // Current-only mode returns at most one row: the program with the earliest end after now.
        if(getCurrentOne){

            sql = "SELECT * FROM "+tableName+ " WHERE channelid=?" +
                    " AND strftime('%s','now') < endtime ORDER BY endtime ASC  LIMIT 0,1";
        }
        else
        {
            SimpleDateFormat todayf = new SimpleDateFormat("yyyyMMdd",Locale.TAIWAN);
            todayf.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
            // The date argument must use the same yyyyMMdd GMT+8 form to be recognised as today;
            // only then are finished programs excluded.
            String today = todayf.format(new Date());
            Boolean isToday = today.equals(date);
            if(isToday){
                sql = "SELECT * FROM "+tableName+ " WHERE channelid=?" + " AND strftime('%s','now') < endtime";
            }else{
                sql = "SELECT * FROM "+tableName+ " WHERE channelid=? ";
            }            
        }
        Debug.d(TAG, sql);
        Vector<EPGProgram> programs = new Vector<EPGProgram>();
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, new String[] { String.valueOf(channelid) });
            while (cur.moveToNext()) {
                EPGProgram p = new EPGProgram();
                p.channelid = cur.getString(1);
                p.serviceid = cur.getString(2);
                p.programname = cur.getString(3);
                p.programdescr = cur.getString(4);
                p.eventid = cur.getString(5);
                p.starttime = cur.getString(6);
                p.endtime = cur.getString(7);
                p.duration = cur.getString(8);
                p.programrating = cur.getString(9);
                programs.add(p);
            }
            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in readProgramTable ", e);
            // Null on error, distinct from an empty vector when the channel has no programs.
            programs = null;
        }
        return programs;

    } 
    
    /**
     * Drops each program table whose date part is strictly earlier than str_today, so today's and
     * later tables survive.
     */
    public void clearProgramBefore(String str_today){
        SimpleDateFormat tableDateFormat = new SimpleDateFormat("yyyyMMdd",Locale.TAIWAN);
        tableDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
        
        Date today = null;
        Date tableDate = null;
        try {
            today = tableDateFormat.parse(str_today);
        } catch (ParseException e) {
            Debug.e(TAG, "Exception",e);
        }
        
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name like 'program_%'";
        Debug.d(TAG, sql);
        Cursor cur = mEPGDataDB.rawQuery(sql, null);
        
        while(cur.moveToNext()){
            String tableName = cur.getString(0);
            Debug.d(TAG, "tableName="+tableName);
            // The date is the part after the first underscore, as built by initProgamTable.
            String[] ss = tableName.split("_");
            try {
                tableDate = tableDateFormat.parse(ss[1]);
            } catch (ParseException e) {
                Debug.e(TAG, "Exception",e);
            }
            if(tableDate.compareTo(today) < 0){
                Debug.d(TAG, "Drop table "+tableName);
                dropTable(tableName);
            }
        }
        cur.close();
    }

    
    /**
     * The list starts with the all-channels label, then adds each type found in the stored type
     * strings in first-seen order, skipping empty pieces, duplicates and the adult and
     * pay-per-view labels.
     */
    public List<String> getChannelTypeList(boolean isGuest){
        String sql = "SELECT DISTINCT channeltype FROM channel;";
        Debug.d(TAG, sql);
        Cursor cur = mEPGDataDB.rawQuery(sql, null);
        
        ArrayList<String> list = new ArrayList<String>();
        
        list.add(mContext.getString(R.string.all_channel));
        while(cur.moveToNext()){
            String[] array = cur.getString(0).split("\\[|, |,|\\]");

            for(String s: array){
                if(!s.equals("") && !s.equals(mContext.getString(R.string.adult)) && !s.equals(mContext.getString(R.string.pay_per_view)) && list.indexOf(s) == -1)
                    list.add(s);
            }
        }

        cur.close();
        return list;
    }

    /**
     * starttime is matched as given against the stored epoch seconds, and programname must match
     * exactly; returns null when nothing matches or on error.
     */
    public String queryProgramDescr(String programname, String serviceid, String starttime, String date){
        String ret = null;
        String tableName = "program_"+date;
        String sql = "SELECT programdescr FROM "+tableName+" WHERE serviceid=?"
                + " AND starttime=? AND programname=? LIMIT 1";
        Debug.d(TAG, sql);
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, new String[] {
                    String.valueOf(serviceid), String.valueOf(starttime), String.valueOf(programname) });

            if(cur.moveToNext()){
                ret = cur.getString(0);
            }
            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in queryProgramDescr ", e);
        }
        return ret;

        
    }

    /**
     * Unlike queryProgramDescr, starttime arrives as yyyyMMddHHmmss and is converted to epoch
     * seconds, and the name matches as a substring; returns null when nothing matches or on error.
     */
    public EPGProgram queryProgram(String programname, String serviceid, String starttime, String date){
        EPGProgram p = null;
        String tableName = "program_"+date;
        String sql = "SELECT * FROM "+tableName+" WHERE serviceid=?"
                + " AND starttime=? AND programname like ? LIMIT 1";
        Debug.d(TAG, sql);
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, new String[] {
                    String.valueOf(serviceid), String.valueOf(getLongTime(starttime)), "%"+programname+"%" });

            if(cur.moveToNext()){
                p = new EPGProgram();
                p.channelid = cur.getString(1);
                p.serviceid = cur.getString(2);
                p.programname = cur.getString(3);
                p.programdescr = cur.getString(4);
                p.eventid = cur.getString(5);
                p.starttime = cur.getString(6);
                p.endtime = cur.getString(7);
                p.duration = cur.getString(8);
                p.programrating = cur.getString(9);                
            }
            cur.close();
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in queryProgram", e);
        }
        return p;
    }
    
    /**
     * Builds the channel like readChannelTable but without bat or type filtering; returns null
     * when no row matches or the query fails.
     */
    public EPGChannel queryChannel(String nitid, String serviceid){
        EPGChannel channel = null;
        String sql = "SELECT * FROM channel WHERE nitid=? AND serviceid=? LIMIT 1";
        Debug.d(TAG, "sql="+sql);
        EPGChannel c = null;
        try {
            Cursor cur = mEPGDataDB.rawQuery(sql, new String[] { String.valueOf(nitid), String.valueOf(serviceid) });
            Debug.d(TAG, "select channel count = " + cur.getCount());
            if (cur.moveToNext()) {
                String[] type =  cur.getString(6).split(",");
                c = new EPGChannel();
                c.nitid = cur.getString(1);
                c.serviceid = cur.getString(2);
                c.channelid = cur.getString(3);
                c.channelnumber = cur.getString(4);
                c.channelname = cur.getString(5);
                c.channeltype = Arrays.asList(type);
                
                if(c.channeltype.contains(mContext.getString(R.string.adult)))
                    c.bAdult = true;
                
                if(c.channeltype.contains(mContext.getString(R.string.hd_video)))
                    c.bHD = true;
            }
            cur.close();
            channel = c;
        } catch (SQLiteException e) {
            Debug.e(TAG, "Error in queryChannel. ", e);
        }
        
        return channel;
    }
}
