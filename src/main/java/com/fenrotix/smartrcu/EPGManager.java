/*
 * Keeps a local EPG database in step with an HTTP server and answers channel and program lookups
 * from it. The two needUpdate methods decide whether a download is due by comparing timestamps
 * kept in the private "Preference" SharedPreferences with the server's stamp. get_channel and
 * get_program then fetch a zipped payload, unzip its first entry and write the rows to the
 * database inside a transaction. Network requests and list queries run as AsyncTasks on the thread
 * pool and report through EPGManagerCallback in onPostExecute, while the other public lookups open
 * the database on the calling thread. All HTTP requests share the mTask field, and close() cancels
 * whatever the three task fields currently hold.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenrotix.common.HttpRequest;
import com.fenrotix.smartrcu.struct.EPGBAT;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGChannelData;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrcu.struct.EPGProgramData;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EPGManager {

    private static final String TAG = "EPGManager";
    /**
     * Update-query stamps are kept to the hour: checks at 14:05 and at 14:50 both format to the
     * same string ending in 14, so the second check answers false without a request, while 15:00
     * gives a new string and the server is asked again.
     */
    private final static String mUpdateQueryFormatString = "yyyyMMddHH";

    private Context mContext;
    /**
     * Set once in the constructor, so it stays the construction day in GMT+8 for the life of this
     * object; today's lookups and clearProgramBeforeToday use it.
     */
    public String mToday = null;
    /**
     * These three values are read once from STBManager in the constructor and filter channel reads
     * and lookups, so this instance does not see later changes on the box.
     */
    public String mDefaultNitID = null;
    private String mDefaultBatID = null;
    private String mOrderChannel = "";

    private String mUrl;
    private SimpleDateFormat mUpdateQueryFormat;

    private HttpRequestTask mTask;
    private QuerySqlChannelTask mQueryChannelTask;
    private QuerySqlProgramTask mQueryProgramTask;

    private EPGManagerCallback mCallback;

    private final static boolean isZIP = true;

    /**
     * Snapshot taken at construction; channel reads and the type list receive its inverse.
     */
    private boolean bConnected = false;

    public EPGManager(Context c, EPGManagerCallback callback) {
        mContext = c;
        mUrl = mContext.getString(R.string.EPGServerUrl);

        // Both formats use GMT+8 whatever the device zone, so stored stamps and day keys match
        // those used for tab dates in EPGProgramActivity.
        mUpdateQueryFormat = new SimpleDateFormat(mUpdateQueryFormatString, Locale.TAIWAN);
        mUpdateQueryFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        final SimpleDateFormat todayf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        todayf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        mToday = todayf.format(new Date());

        // The application context must be an RCUApplication, otherwise the cast throws
        // ClassCastException.
        final STBManager stbMan = ((RCUApplication) mContext.getApplicationContext()).connectUtil().getSTBManager();
        mDefaultNitID = stbMan.get_default_nit();
        mDefaultBatID = stbMan.get_default_bat();
        mOrderChannel = stbMan.get_default_order_channel();
        bConnected = stbMan.isConnnected();
        Debug.d(TAG,"user nitid="+ mDefaultNitID);
        Debug.d(TAG,"user batid="+ mDefaultBatID);
        Debug.d(TAG,"user order_channel="+ mOrderChannel);
        Debug.d(TAG,"bConnected="+ bConnected);

        // May be null; every callback site checks it before calling.
        mCallback = callback;
    }

    /**
     * Cancelling makes isCancelled() true, so onPostExecute skips the callback; only the task each
     * field holds now is cancelled.
     */
    public void close() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (mQueryChannelTask != null) {
            mQueryChannelTask.cancel(true);
        }
        if (mQueryProgramTask != null) {
            mQueryProgramTask.cancel(true);
        }
    }

    /**
     * Three outcomes: with no channel table it reports true at once; with a stamp for the current
     * hour it reports false at once; otherwise it asks the server, and the answer arrives later
     * from the HTTP task.
     */
    public void channel_needUpdate() {
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
        } else {
            if (epgDB.isTableExist("channel")) {
                final String newstr = mUpdateQueryFormat.format(new Date());
                // Null when no stamp was ever stored; newstr.equals(null) is false, so the first
                // check always goes to the server.
                final String oldstr = getUpdateInfo("channel_updatequerytime");
                if (newstr.equals(oldstr)) {
                    if (mCallback != null) {
                        // Called directly on the caller's thread, not from a task.
                        mCallback.channel_needUpdate_callback(false);
                    }
                } else {
                    // The database is closed at the end of this method before the task runs; the
                    // task reopens it when it needs it.
                    mTask = new HttpRequestTask(1);
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl + "/epg_channel.php?&mode=1");
                }
            } else {
                // A missing table means a full download is needed, so true is reported without
                // contacting the server.
                if (mCallback != null) {
                    mCallback.channel_needUpdate_callback(true);
                }
            }
            epgDB.close();
        }
    }

    public void program_needUpdate(final String date) {
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
        } else {
            if (epgDB.isTableExist("program_" + date)) {
                // Each date has its own keys, such as "program_<date>_updatequerytime", so checks
                // for different days do not affect one another.
                String field = "program_" + date + "_updatequerytime";
                final String newstr = mUpdateQueryFormat.format(new Date());
                final String oldstr = getUpdateInfo(field);
                if (newstr.equals(oldstr)) {
                    if (mCallback != null) {
                        mCallback.program_needUpdate_callback(false);
                    }
                } else {
                    mTask = new HttpRequestTask(2);
                    // The date goes in as params[1], so the background handler can build the same
                    // per-date keys.
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl + "/epg_program.php?date=" + date + "&mode=1", date);
                }
            } else {
                if (mCallback != null) {
                    mCallback.program_needUpdate_callback(true);
                }
            }
            epgDB.close();
        }
    }

    /**
     * Mode 2 returns the zipped data that doInBackground unzips before it is written.
     */
    public void get_channel() {
        mTask = new HttpRequestTask(3);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl + "/epg_channel.php?mode=2");
    }

    public void get_program(final String date) {
        mTask = new HttpRequestTask(4);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl + "/epg_program.php?date=" + date + "&mode=2", date);
    }

    /**
     * Runs on the task's background thread. It returns true only when the server gives a non-empty
     * stamp that differs from the stored one, so a missing local stamp also gives true. A parse
     * failure or an empty remote stamp gives false, so no download starts.
     */
    private boolean channel_needUpdate_handle(final String response) {
        boolean needUpdate = false;

        final EPGChannelData data = EPGChannelData.parse(response);
        if (data != null) {
            final String local_updatetime = getUpdateInfo("channel_updatetime");
            final String remote_updatetime = data.UPDATETIME;

            Debug.d(TAG, "channel local_updatetime=" + local_updatetime);
            Debug.d(TAG, "channel remote_updatetime=" + remote_updatetime);

            if (!remote_updatetime.equals("")) {
                if (remote_updatetime.equals(local_updatetime)) {
                    String field = "channel_updatequerytime";
                    // Matching stamps refresh the query time, so further checks in the same hour
                    // skip the server.
                    setUpdateInfo(field, mUpdateQueryFormat.format(new Date()));
                } else {
                    needUpdate = true;
                }
            }
        }

        return needUpdate;
    }

    /**
     * Same rule as channel_needUpdate_handle, using the per-date keys for the given date.
     */
    private boolean program_needUpdate_handle(final String response, String date) {
        boolean needUpdate = false;

        final EPGProgramData data = EPGProgramData.parse(response);
        if (data != null) {
            String field = "program_" + date + "_updatetime";
            final String local_updatetime = getUpdateInfo(field);
            final String remote_updatetime = data.UPDATETIME;

            Debug.d(TAG, "program local_updatetime=" + local_updatetime);
            Debug.d(TAG, "program remote_updatetime=" + remote_updatetime);

            if (!remote_updatetime.equals("")) {
                if (remote_updatetime.equals(local_updatetime)) {
                    field = "program_" + date + "_updatequerytime";
                    setUpdateInfo(field, mUpdateQueryFormat.format(new Date()));
                } else {
                    needUpdate = true;
                }
            }
        }

        return needUpdate;
    }

    /**
     * Takes the unzipped payload; null bytes give false without opening the database. Both the
     * channel and the BAT tables must initialize before any parsing happens.
     */
    private boolean get_channel_handle(final byte[] bytes) {
        boolean success = false;
        if (bytes != null) {
            final EPGDBHelper epgDB = new EPGDBHelper(mContext);
            if (!epgDB.OpenDB()) {
                Debug.d(TAG, "EPGDBGenerator openDB fail");
            } else if (!epgDB.initChannelTable()) {
                Debug.d(TAG, "EPGDBGenerator initChannelTable fail");
                epgDB.close();
            } else if (!epgDB.initBatTable()) {
                Debug.d(TAG, "EPGDBGenerator initBatTable fail");
                epgDB.close();
            } else {
                epgDB.beginTranscation();

                final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                final EPGChannelData data = EPGChannelData.parse(bais);
                if (data != null) {
                    // Both stamps are saved once parsing succeeds, before the rows are written.
                    setUpdateInfo("channel_updatetime", data.UPDATETIME);
                    setUpdateInfo("channel_updatequerytime", mUpdateQueryFormat.format(new Date()));
                    for (final EPGChannel channel : data.CHANNELLIST) {
                        epgDB.writeChannelTable(channel);
                    }

                    for (final EPGBAT bat : data.BATLIST) {
                        epgDB.writeBATTable(bat);
                    }

                    success = true;
                }
                epgDB.commitTranscation();
                epgDB.close();
            }
        }

        return success;
    }

    /**
     * Reads the first entry of the zip stream into a byte array.
     */
    private byte[] unzip(final InputStream in) {
        // Gives null when the archive has no entry or an IOException occurs. Reading stops when
        // read returns -1 at the end of the first entry. The try-with-resources closes the zip
        // stream and, with it, the HTTP stream passed in.
        byte[] bytes = null;
        try (final ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry ze;
            if ((ze = zis.getNextEntry()) != null) {
                // getSize() is -1 when the entry header does not give a size.
                Debug.d(TAG, "ze.getSize()=" + ze.getSize());
                Debug.d(TAG, "ze.getName()=" + ze.getName());
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = zis.read(buffer, 0, buffer.length)) > 0) {
                    baos.write(buffer, 0, count);
                }
                bytes = baos.toByteArray();
            }
        } catch (IOException e) {
            Debug.e(TAG, "unzip error ", e);
            bytes = null;
        }
        if (bytes != null) {
            Debug.e(TAG, "unzip success: " + bytes.length);
        }
        return bytes;
    }

    /**
     * Null bytes from a failed unzip report false and leave the day's stored table as it is.
     */
    private boolean get_program_handle(final byte[] bytes, final String date) {
        boolean success = false;

        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (bytes == null) {
            Debug.d(TAG, "EPGDBGenerator no program data");
        } else if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator openDB fail");
        } else if (!epgDB.initProgamTable(date)) {
            Debug.d(TAG, "EPGDBGenerator init fail");
            epgDB.close();
        } else {
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            final EPGProgramData data = EPGProgramData.parse(bais);
            if (data != null) {
                // The transaction covers only the inserts.
                epgDB.beginTranscation();
                for (final EPGProgram program : data.PROG) {
                    epgDB.writeProgramTable(program, date);
                }
                epgDB.commitTranscation();

                // Stamps are written only after the commit, so a payload that fails to parse keeps
                // the old stamps and the next check asks the server again.
                String field = "program_" + date + "_updatetime";
                setUpdateInfo(field, data.UPDATETIME);
                field = "program_" + date + "_updatequerytime";
                setUpdateInfo(field, mUpdateQueryFormat.format(new Date()));
                success = true;
            }
            epgDB.close();
        }

        return success;
    }

    /**
     * commit() writes synchronously and blocks until done; its boolean result is not used.
     */
    private void setUpdateInfo(final String key, final String updatetime) {
        final SharedPreferences info = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        info.edit().putString(key, updatetime).commit();
    }

    private String getUpdateInfo(final String key) {
        final SharedPreferences info = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Null means no value was ever stored under this key.
        return info.getString(key, null);
    }

    public void query_channel() {
        // The default type is the localized all_channel resource string.
        query_channel(mContext.getString(R.string.all_channel));
    }

    public void query_channel(String channelType) {
        // Each call replaces the field, so close() can cancel only the latest query.
        mQueryChannelTask = new QuerySqlChannelTask();
        mQueryChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelType);
    }

    public void query_program(String channelid, String date) {
        Debug.d(TAG, "query_program(String channelid[" + channelid + "], String date[" + date + "])");
        mQueryProgramTask = new QuerySqlProgramTask();
        mQueryProgramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelid, date);
    }

    /**
     * Runs on the calling thread. A result is returned only when the read yields exactly one row;
     * no rows or several rows give null.
     */
    public EPGProgram query_current_program(String channelid) {
        EPGProgram program = null;
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
        } else {
            final Vector<EPGProgram> programs = epgDB.readProgramTable(channelid, mToday, true);
            epgDB.close();
            if(programs.size() == 1) {
                program = programs.get(0);
            }
        }
        return program;
    }

    public void clearProgramBeforeToday() {
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator openDB fail");
        } else {
            // mToday is the construction day, so tables older than that day are cleared.
            epgDB.clearProgramBefore(mToday);
            epgDB.close();
        }
    }

    /**
     * Null when the database cannot be opened; otherwise the list depends on the inverted
     * connection flag.
     */
    public List<String> getChannelTypeList() {
        List<String> list;
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator openDB fail");
            list = null;
        } else {
            list = epgDB.getChannelTypeList(!bConnected);
            epgDB.close();
        }

        return list;
    }

    /**
     * When no description is found and isFirstTime is true, a program download for that date
     * starts and null is returned now; the outcome later arrives through get_program_callback.
     * Passing false stops a repeated miss from starting another download.
     */
    public String getProgramDescr(String programname, String serviceid, String starttime, String date, boolean isFirstTime) {
        String str = null;
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
            str = null;
        } else {
            str = epgDB.queryProgramDescr(programname, serviceid, starttime, date);
            epgDB.close();

            if (str == null && isFirstTime) {
                get_program(date);
            }
        }
        return str;
    }

    public EPGProgram getProgram(String programname, String serviceid, String starttime) {
        EPGProgram program = null;
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
        } else {
            // Looks only in the table for mToday.
            program = epgDB.queryProgram(programname, serviceid, starttime, mToday);
            epgDB.close();
        }

        return program;
    }

    public EPGChannel getChannel(String serviceid) {
        EPGChannel channel = null;
        final EPGDBHelper epgDB = new EPGDBHelper(mContext);
        if (!epgDB.OpenDB()) {
            Debug.d(TAG, "EPGDBGenerator init fail");
        } else {
            // Scoped to the default NIT read at construction.
            channel = epgDB.queryChannel(mDefaultNitID, serviceid);
            epgDB.close();
        }

        return channel;
    }

    /**
     * params[0] is the channel type; reads run off the main thread and the result goes back in
     * onPostExecute.
     */
    private class QuerySqlChannelTask extends AsyncTask<String, Void, List<EPGChannel>> {
        @Override
        protected List<EPGChannel> doInBackground(String... params) {
            final EPGDBHelper epgDB = new EPGDBHelper(mContext);
            Vector<EPGChannel> channels;

            if (!epgDB.OpenDB()) {
                Debug.d(TAG, "EPGDBGenerator init fail");
                channels = null;
            } else {
                channels = epgDB.readChannelTable(mDefaultNitID, mDefaultBatID, mOrderChannel, params[0], !bConnected);
                // Runs while the database is still open, against the same channel list that is
                // returned.
                epgDB.getCurrentProgram(mToday, channels);
                epgDB.close();
            }
            return channels;
        }

        @Override
        protected void onPostExecute(List<EPGChannel> result) {
            if (!isCancelled()) {
                // An empty channel list is reported as needing an update, not as a query result,
                // so the caller can start a download. A null list (database not opened) goes to
                // query_channel_callback, whose callers take null.
                if (result != null && result.size() == 0) {
                    if (mCallback != null) {
                        mCallback.channel_needUpdate_callback(true);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.query_channel_callback(result);
                    }
                }
            }
        }
    }

    /**
     * Parameters are Objects so two values fit in one varargs call: params[0] is the channel id
     * and params[1] the yyyyMMdd date, both cast back to String.
     */
    private class QuerySqlProgramTask extends AsyncTask<Object, Void, List<EPGProgram>> {
        @Override
        protected List<EPGProgram> doInBackground(Object... params) {
            final EPGDBHelper epgDB = new EPGDBHelper(mContext);
            Vector<EPGProgram> programs;

            if (!epgDB.OpenDB()) {
                Debug.d(TAG, "EPGDBGenerator init fail");
                programs = null;
            } else {
                // The false flag here differs from the true that query_current_program passes for
                // the same table.
                programs = epgDB.readProgramTable((String) params[0], (String) params[1], false);
                epgDB.close();
            }

            return programs;
        }

        @Override
        protected void onPostExecute(List<EPGProgram> result) {
            if (!isCancelled() && mCallback != null) {
                mCallback.query_program_callback(result);
            }
        }
    }

    /**
     * One task class serves all four request kinds; mType chooses both the handler in
     * doInBackground and the callback in onPostExecute.
     */
    private class HttpRequestTask extends AsyncTask<String, Void, Boolean> {

        /*
         * type:
         * 1. channel_needUpdate
         * 2. program_needUpdate
         * 3. get_channel
         * 4. get_program
         */
        int mType;

        public HttpRequestTask(int type) {
            mType = type;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A task cancelled before it starts returns false without a request.
            if (!isCancelled()) {
                boolean result = false;
                try {
                    Debug.d(TAG, "HttpRequestTask url=" + params[0]);
                    final HttpRequest request = HttpRequest.get(params[0]);
                    // Only the connect timeout is set.
                    request.connectTimeout(Consts.HTTP_TIMEOUT);
                    String response;
                    switch (mType) {
                        case 1:
                            // Check requests read the whole body as a string, while download
                            // requests read the raw stream for unzip.
                            response = request.body();
                            result = channel_needUpdate_handle(response);
                            break;
                        case 2:
                            response = request.body();
                            result = program_needUpdate_handle(response, params[1]);
                            break;
                        case 3:
                            result = get_channel_handle(unzip(request.stream()));
                            break;
                        case 4:
                            result = get_program_handle(unzip(request.stream()), params[1]);
                            break;
                        // An unknown type leaves the result false.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception, whether from the network, parsing or the database, becomes
                    // false, so the callback receives a failure and the task does not crash.
                    Debug.e(TAG, "HttpRequestTask doInBackground with type=" + mType, e);
                    return false;
                }

                return result;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; result is never null because doInBackground returns only
            // true or false.
            if (!isCancelled()) {
                switch (mType) {
                    case 1:
                        if (mCallback != null) {
                            mCallback.channel_needUpdate_callback(result);
                        }
                        break;
                    case 2:
                        if (mCallback != null) {
                            mCallback.program_needUpdate_callback(result);
                        }
                        break;
                    case 3:
                        if (mCallback != null) {
                            mCallback.get_channel_callback(result);
                        }
                        break;
                    case 4:
                        if (mCallback != null) {
                            mCallback.get_program_callback(result);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * A cancelled task does nothing here, so it produces no callback at all.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
