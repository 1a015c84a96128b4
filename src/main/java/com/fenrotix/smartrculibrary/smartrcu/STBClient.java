/*
 * Drives a set-top box over UDP. Each request is packed into a Pool as the client checksum, a
 * method code and any arguments, then queued to SendingThread, which encrypts it with the shared
 * RSA object and sends it to port 7777 of the remote host. NotifyThread listens on local port 7778
 * and decrypts datagrams from that host. It either stores a reply in mPoolMap under the matching
 * method code and wakes the monitor in mSemaphoreMap, or passes an event to mHandler. The blocking
 * player and event calls, and ConnectSTB's background task, each clear their slot, send, wait and
 * then read the slot; the constructor starts both threads and close stops them.
 */
package com.fenrotix.smartrculibrary.smartrcu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.common.Pool;
import com.fenrotix.smartrculibrary.common.RSA;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RecordedData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RemindData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.zip.Adler32;

public class STBClient{
    private static final String TAG = "STBClient";
    /**
     * Receive buffer size in bytes; DatagramSocket.receive cuts any longer datagram to this length
     * before decryption sees it.
     */
    private static final int DATA_SIZE = 2048;

    /**
     * All requests go to this address, and NotifyThread drops datagrams from any other address.
     */
    private InetAddress mRemote = null;
    private RSA mRsa = null;
    private String mIdent = null;
    /**
     * Adler-32 of the ident inside a fixed format string, computed once in the constructor and
     * written as the leading long of every request.
     */
    private long mChecksum = 0;
    /**
     * Upper bound for connect and test-connect retries in onPostExecute; at its value of 0, a
     * missing reply goes straight to the callback as null.
     */
    private int mMaxConnectRetry = 0;
    /**
     * The only tracked background task; ConnectSTB cancels it before starting another, and a
     * cancelled task skips its callback.
     */
    private ConnectSTBTask mTask = null;
    /**
     * Wait limits in milliseconds passed to Object.wait: short for player and event calls, medium
     * for connect and the parental-control requests, long for test-connect, record URL and channel
     * URL.
     */
    private int mTimoutShort = Consts.STBClient_TIMEOUT_SHORT;
    private int mTimoutMedium = Consts.STBClient_TIMEOUT_MEDIUM;
    private int mTimoutLong = Consts.STBClient_TIMEOUT_LONG;

    private NotifyThread mNotifyThread = null;
    private SendingThread mSendingThread = null;
    /**
     * Called only from onPostExecute and mHandler.handleMessage, never from the two network
     * threads.
     */
    private STBClientCallback mCallback;
    /**
     * Both maps are keyed by method code, with one slot each. Two calls in flight with the same
     * code share one reply slot and one monitor. The receive thread and the callers' threads
     * store in them at once, so their put and get are synchronized.
     */
    private SparseArray<Semaphore> mSemaphoreMap = new SparseArray<Semaphore>(30) {
        public synchronized void put(int key, Semaphore value) { super.put(key, value); }
        public synchronized Semaphore get(int key, Semaphore valueIfKeyNotFound) { return super.get(key, valueIfKeyNotFound); }
    };
    private SparseArray<Pool> mPoolMap = new SparseArray<Pool>(30) {
        public synchronized void put(int key, Pool value) { super.put(key, value); }
        public synchronized Pool get(int key, Pool valueIfKeyNotFound) { return super.get(key, valueIfKeyNotFound); }
    };

    /**
     * If the host can't be resolved, the exception is only logged and mRemote stays null. Both
     * threads start here, so local port 7778 stays bound from construction until close.
     */
    public STBClient(Context c, String ident, String target_ip, String key_string, STBClientCallback callback){
        try {
            mRemote = InetAddress.getByName(target_ip);
        }catch (UnknownHostException e){
            Debug.e(TAG, "Exception", e);
        }
        mRsa = new RSA(key_string);

        mIdent = ident;
        Adler32 adler32 = new Adler32();
        adler32.update(String.format("uFI (%s) sPACE", mIdent).getBytes());
        mChecksum = adler32.getValue();

        mCallback = callback;

        mNotifyThread = new NotifyThread(7778);
        mNotifyThread.start();

        mSendingThread = new SendingThread(7777);
        mSendingThread.start();
    }

    /**
     * Setting bTerminate and closing each socket unblocks the receive and send loops so they end.
     * Afterwards sendPacket would dereference the now null mSendingThread, so no request may
     * follow close.
     */
    public void close(){
        Debug.d(TAG, "STBClicent close mSocket, mNotifySocket, cancel task");
        if(mNotifyThread != null) {
            mNotifyThread.requestStop();
            mNotifyThread = null;
        }
        if(mSendingThread != null) {
            mSendingThread.requestStop();
            mSendingThread = null;
        }
        if(mTask!=null){
            mTask.cancel(true);
        }
    }

    /**
     * Only the short and long limits have setters; a new value applies to waits that start after
     * the call, and 0 makes Object.wait block until notified.
     */
    public void set_short_timeout(int ms){
        mTimoutShort = ms;
    }

    public void set_long_timeout(int ms){
        mTimoutLong = ms;
    }

    /**
     * Only queues the pool; encryption and the datagram send happen later on SendingThread, so
     * returning here doesn't mean the packet has left.
     */
    private void sendPacket(Pool pool){
        mSendingThread.sendPacket(pool);
    }

    /**
     * Key press, channel and text are fire-and-forget: no reply slot is cleared and nothing waits.
     */
    public void sendRCU_KeyPress(short value, short press){
        Pool pool = new Pool();
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_RCU_KEYPRESS);
        pool.putShort(value);
        pool.putShort(press);
        sendPacket(pool);
    }

    public void sendRCU_SetChannel(int channel){
        Pool pool = new Pool();
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_RCU_SETCHANNEL);
        pool.putInt(channel);
        sendPacket(pool);
    }

    public void sendRCU_SetText(String text){
        Pool pool = new Pool();
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_RCU_SETTEXT);
        pool.putString(text);
        sendPacket(pool);
    }

    /**
     * The version, seek and control state requests go out as 0x01050009, 0x01050007 and
     * 0x01050008, not as the RCU_METHOD_PLAYER_ codes of those names; the box answers each with
     * the RCU_NOTIFY_PLAYER_ code of its name.
     */
    public int sendPlayer_Version(){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_VERSION()");
        // Clearing the slot first keeps an earlier reply with this code from being read as the
        // answer to this call.
        mPoolMap.put(0x01050009, null);
        pool.putLong(mChecksum);
        pool.putInt(0x01050009);
        sendPacket(pool);
        //wait
        NotifyWait(0x01050009, mTimoutShort);

        // Reply layout after the rewind in notify: the type word, one skipped int, then the
        // version; -1 remains if the wait timed out.
        Pool poolrecv = mPoolMap.get(0x01050009, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Blocks the calling thread for up to mTimoutShort ms. The reply's first int is the type word
     * read again, and the second is returned.
     */
    public int sendPlayer_DisplayPhoto(String input_stream){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_DISPLAYPHOTO()");
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_DISPLAYPHOTO, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_DISPLAYPHOTO);
        pool.putString(input_stream);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_DISPLAYPHOTO, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_DISPLAYPHOTO, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * A null title, author or album is sent as an empty string; input_stream goes out as given.
     * Returns the second reply int, or -1 on timeout.
     */
    public int sendPlayer_SetupStream(String input_stream, int type, long duration, String title,
                                           String author, String album){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_SETUPSTREAM()");
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_SETUPSTREAM, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_SETUPSTREAM);
        pool.putString(input_stream);
        pool.putInt(type);
        pool.putLong(duration);
        pool.putString(title==null?"":title);
        pool.putString(author==null?"":author);
        pool.putString(album==null?"":album);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_SETUPSTREAM, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_SETUPSTREAM, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Same round trip as DisplayPhoto with no arguments; the box's status int is returned, or -1
     * if nothing arrives within mTimoutShort.
     */
    public int sendPlayer_Play(){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_PLAY()");
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_PLAY, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_PLAY);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_PLAY, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_PLAY, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    public int sendPlayer_Stop(){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_STOP()");
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_STOP, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_STOP);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_STOP, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_STOP, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    public int sendPlayer_Pause(){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_PAUSE()");
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_PAUSE, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_PAUSE);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_PAUSE, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_PAUSE, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Starts at 0, not -1, so a timeout reads as position 0. The position is the third int: the
     * type word, one skipped int, then the value.
     */
    public int sendPlayer_GetTimePosition(){
        int ret = 0;
        Pool pool = new Pool();
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_PLAYER_GETTIMEPOSITION, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_PLAYER_GETTIMEPOSITION);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_PLAYER_GETTIMEPOSITION, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_PLAYER_GETTIMEPOSITION, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Sends the target position as one int under the bare seek code; the second reply int is
     * returned.
     */
    public int sendPlayer_Seek(int position){
        int ret = -1;
        Pool pool = new Pool();
        Debug.d(TAG, "RCU_METHOD_PLAYER_PLAY()");
        mPoolMap.put(0x01050007, null);
        pool.putLong(mChecksum);
        pool.putInt(0x01050007);
        pool.putInt(position);
        sendPacket(pool);
        //wait
        NotifyWait(0x01050007, mTimoutShort);

        Pool poolrecv = mPoolMap.get(0x01050007, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Like GetTimePosition: 0 on timeout, otherwise the third reply int.
     */
    public int sendPlayer_GetControlState(){
        int ret = 0;
        Pool pool = new Pool();
        mPoolMap.put(0x01050008, null);
        pool.putLong(mChecksum);
        pool.putInt(0x01050008);
        sendPacket(pool);
        //wait
        NotifyWait(0x01050008, mTimoutShort);

        Pool poolrecv = mPoolMap.get(0x01050008, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * An int 0 goes before the app and params strings; the second reply int is returned, or -1 on
     * timeout.
     */
    public int sendEvent_Event(String app, String params){
        int ret = -1;
        Pool pool = new Pool();
        mPoolMap.put(SmartRCUClientCommand.RCU_METHOD_EVENT_EVENT, null);
        pool.putLong(mChecksum);
        pool.putInt(SmartRCUClientCommand.RCU_METHOD_EVENT_EVENT);
        pool.putInt(0);
        pool.putString(app);
        pool.putString(params);
        sendPacket(pool);
        //wait
        NotifyWait(SmartRCUClientCommand.RCU_METHOD_EVENT_EVENT, mTimoutShort);

        Pool poolrecv = mPoolMap.get(SmartRCUClientCommand.RCU_METHOD_EVENT_EVENT, null);
        if(poolrecv!=null){
            poolrecv.getInt();
            ret = poolrecv.getInt();
        }
        return ret;
    }

    /**
     * Installs a fresh monitor for the method and waits on it until NotifyThread.notify wakes it
     * or timeout ms pass. The Semaphore serves only as a lock object; its permits are never used.
     * An interrupt is logged and ends the wait early, and the caller then reads whatever is in the
     * slot.
     */
    private void NotifyWait(int method, int timeout){
        try {
            // The monitor is held in a local: another thread may install a new one meanwhile.
            Semaphore monitor = new Semaphore(0);
            mSemaphoreMap.put(method, monitor);
            synchronized (monitor) {
                monitor.wait(timeout);
            }
        }catch (InterruptedException e){
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * params[0] is the method code and the rest depend on it, e.g. (RCU_METHOD_EPG_GETCHANNELURL,
     * serviceId) or (RCU_METHOD_PROTOCOL_CONNECT, retry). THREAD_POOL_EXECUTOR lets the task run
     * beside other AsyncTasks instead of queueing behind them on the serial executor.
     */
    public void ConnectSTB(Object... params){
        if(mTask!=null){
            mTask.cancel(true);
        }
        mTask = new ConnectSTBTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Handles one request per instance: doInBackground sends and, for methods with a reply, waits;
     * onPostExecute then reads mPoolMap and calls the callback. The fields method, retry and json
     * carry state from the background step to the post step.
     */
    private class ConnectSTBTask extends AsyncTask<Object, Void, Object> {
        private int method;
        private int retry;
        private String json;

        /**
         * Same scheme as the outer NotifyWait: a new monitor is stored under method and waited on
         * for up to timeout ms.
         */
        private void wait(int method, int timeout){
            try {
                Semaphore monitor = new Semaphore(0);
                mSemaphoreMap.put(method, monitor);
                synchronized (monitor) {
                    monitor.wait(timeout);
                }
            }catch (InterruptedException e){
                Debug.e(TAG, "Exception", e);
            }
        }

        @Override
        protected void onPreExecute() {
            // here you could do all preparation for loading data.
            // this code runs in ui thread

        }

        @Override
        protected Object doInBackground(Object... params) {
            if(!isCancelled()) {
                method = (int)params[0];
                switch (method){
                    case SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT:{
                        // A first call passes only the method, so retry starts at 0; onPostExecute
                        // passes the raised count as params[1] when it schedules a retry.
                        if(params.length==2){
                            retry = (int)params[1];
                        }else{
                            retry = 0;
                        }
                        Debug.d(TAG, "ConnectSTB to " + mRemote.getHostAddress());
                        mPoolMap.put(method, null);
                        // connect stb
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(mIdent);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutMedium);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_PROTOCOL_TESTCONNECT:{
                        // A second Adler-32, over the ident in a different fixed string, follows
                        // the ident. The int cast keeps its 32 bits, so values at or above 2^31 go
                        // out negative.
                        Adler32 adler32 = new Adler32();
                        adler32.update(String.format("uFI (%s) sPACE CONNECT", mIdent).getBytes());
                        int connectChecksum = (int)adler32.getValue();
                        if(params.length==2){
                            retry = (int)params[1];
                        }else{
                            retry = 0;
                        }
                        Debug.d(TAG, "Test Connect to " + mRemote.getHostAddress());
                        mPoolMap.put(method, null);
                        // connect stb
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(mIdent);
                        pool.putInt(connectChecksum);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutLong);
                    }
                    break;
                    // Play record, remove record and the remind and reservation requests expect no
                    // reply: no slot is cleared, nothing waits, and onPostExecute has no case for
                    // them.
                    case SmartRCUClientCommand.RCU_METHOD_PVR_PLAYRECORD:{
                        String record_id = (String)params[1];
                        Debug.d(TAG, "RCU_METHOD_PVR_PLAYRECORD ("+
                                "String record_id "+ record_id + ")");

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(record_id);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_PVR_REMOVERECORD:{
                        // params[1] must be a RecordedData; its toString text is what gets sent.
                        RecordedData recorded = (RecordedData)params[1];
                        json = recorded.toString();
                        Debug.d(TAG, "sendPVR_RemoveRecord " + json);

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(json);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL:{
                        String record_id = (String)params[1];
                        int seek = (int)params[2];
                        Debug.d(TAG, "sendPVR_GetRecordURL("+
                                "String record_id ["+ record_id + "], "+
                                "int seek [" + seek + "]"+
                                ")");
                        mPoolMap.put(method, null);
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(record_id);
                        pool.putInt(seek);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutLong);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:{
                        int serviceid = (int)params[1];
                        Debug.d(TAG, "sendEPG_GetChannelUrl("+
                                "int serviceid "+ serviceid + ")");
                        mPoolMap.put(method, null);
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putInt(serviceid);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutLong);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND:{
                        // When params[2] equals "formated", params[1] is taken as the finished
                        // JSON. Otherwise params[1] through params[6] are the remind fields as
                        // strings, built by format_remind.
                        if(params.length>=3 && ((String)params[2]).equals("formated")){
                            json = (String)params[1];
                        }else{
                            json = format_remind((String)params[1]/*smartcard*/,
                                    (String)params[2]/*serviceId*/,
                                    (String)params[3]/*startTime*/,
                                    (String)params[4]/*endTime*/,
                                    (String)params[5]/*eventId*/,
                                    (String)params[6]/*eventName*/);
                        }
                        Debug.d(TAG, "sendEPG_AddRemind " + json);

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(json);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION:{
                        if(params.length>=3 && ((String)params[2]).equals("formated")){
                            json = (String)params[1];
                        }else{
                            // Without the marker, params[1] must be a ReservedData, and its
                            // toString text is sent.
                            ReservedData reserved = (ReservedData)params[1];
                            json = reserved.toString();
                        }
                        Debug.d(TAG, "sendEPG_AddReservation " + json);

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(json);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION:{
                        if(params.length>=3 && ((String)params[2]).equals("formated")){
                            json = (String)params[1];
                        }else{
                            ReservedData reserved = (ReservedData)params[1];
                            json = reserved.toString();
                        }
                        Debug.d(TAG, "sendEPG_RemoveReservation " + json);

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(json);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND:{
                        if(params.length>=3 && ((String)params[2]).equals("formated")){
                            json = (String)params[1];
                        }else {
                            json = format_remind((String)params[1]/*smartcard*/,
                                    (String) params[2]/*serviceId*/,
                                    (String) params[3]/*startTime*/,
                                    (String) params[4]/*endTime*/,
                                    (String) params[5]/*eventId*/,
                                    (String) params[6]/*eventName*/);
                        }
                        Debug.d(TAG, "sendEPG_RemoveRemind " + json);

                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(json);
                        sendPacket(pool);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL:{
                        Debug.d(TAG, "sendEPG_GetParentalControlsLevel()");
                        mPoolMap.put(method, null);
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutMedium);
                    }
                    break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS:{
                        // The password is sent as a string inside the encrypted packet; the reply
                        // goes to epg_check_parental_controls.
                        String password = (String)params[1];
                        Debug.d(TAG, "sendEPG_CheckParentalControls()");
                        mPoolMap.put(method, null);
                        Pool pool = new Pool();
                        pool.putLong(mChecksum);
                        pool.putInt(method);
                        pool.putString(password);
                        sendPacket(pool);
                        //wait
                        wait(method, mTimoutMedium);
                    }
                    break;
                }
            }
            return null;
        }

        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Object obj) {
            // Runs on the main thread after doInBackground, including its wait, has returned.
            if(!isCancelled()) {
                switch (method){
                    case SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT:
                        // A null slot means no reply came within the timeout. Trace with
                        // mMaxConnectRetry at 2: retry 0 fails and a task with retry 1 starts,
                        // that fails and one with retry 2 starts, and its failure passes null to
                        // protocol_connect_callback.
                        if(mPoolMap.get(method, null)==null){
                            if(retry<mMaxConnectRetry){
                                Debug.d(TAG, "pool==null, retry("+retry+") "+" connect");
                                retry++;
                                // ConnectSTB makes the new task mTask; this task has already
                                // finished, so cancelling it has no effect.
                                ConnectSTB(method, retry);
                            }else{
                                Debug.d(TAG, "PROTOCOL_CONNECT fail");
                                mCallback.protocol_connect_callback(mPoolMap.get(method, null));
                            }
                        }else{
                            mCallback.protocol_connect_callback(mPoolMap.get(method, null));
                        }
                        break;
                    case SmartRCUClientCommand.RCU_METHOD_PROTOCOL_TESTCONNECT:
                        if(mPoolMap.get(method, null)==null){
                            if(retry<mMaxConnectRetry){
                                Debug.d(TAG, "pool==null, retry("+retry+") test connect");
                                retry++;
                                ConnectSTB(method, retry);
                            }else{
                                Debug.d(TAG, "PROTOCOL_TESTCONNECT fail");
                                mCallback.protocol_testconnect_callback(mPoolMap.get(method, null));
                            }
                        }else{
                            mCallback.protocol_testconnect_callback(mPoolMap.get(method, null));
                        }
                        break;
                    // For these methods the callback gets the stored reply, or null after a
                    // timeout, with no retry.
                    case SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL:
                        Debug.d(TAG, "get RCU_METHOD_PVR_GETRECORDURL");
                        mCallback.pvr_getrecordurl_callback(mPoolMap.get(method, null));
                        break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:
                        mCallback.epg_getchannelurl_callback(mPoolMap.get(method, null));
                        break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL:
                        mCallback.epg_get_parental_controls_level(mPoolMap.get(method, null));
                        break;
                    case SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS:
                        mCallback.epg_check_parental_controls(mPoolMap.get(method, null));
                        break;
                }
            }
        }
    }

    /**
     * Receive loop: the leading int of each decrypted datagram decides whether it answers a
     * pending request or is an event for mHandler.
     */
    class NotifyThread extends Thread {
        private boolean bTerminate = false;
        private DatagramSocket mNotifySocket = null;
        private int mNotifyPort  = 7778;
        private byte[] mBuffer = new byte[DATA_SIZE];
        /**
         * One buffer and one packet object serve every receive, and only this thread uses them.
         */
        private DatagramPacket mPacket = new DatagramPacket(mBuffer, mBuffer.length);

        NotifyThread(int port){
            try{
                Debug.d(TAG, "create NotifySocket socket");
                mNotifyPort = port;
                // If binding fails, for example because the port is in use, mNotifySocket stays
                // null and GetPacket only sleeps a second per call.
                mNotifySocket = new DatagramSocket(mNotifyPort);
            }catch (SocketException e){
                Debug.e(TAG, "Exception", e);
            }
        }

        public void requestStop() {
            bTerminate = true;
            if(mNotifySocket!=null){
                mNotifySocket.close();
            }
        }

        /**
         * Stores the reply before waking the waiter, so the woken thread finds it. p is rewound
         * first, and each reader discards its first getInt as the type word. If no monitor has
         * been installed for the method, the reply is only stored.
         */
        private void notify(int method, Pool p){
            p.rewind();
            mPoolMap.put(method, p);
            Semaphore monitor = mSemaphoreMap.get(method);
            if(monitor!=null) {
                synchronized (monitor) {
                    monitor.notify();
                }
            }
        }

        private Pool GetPacket(){
            Pool p = null;
            // receive shrinks the packet length to the size of the last datagram, so the length is
            // reset to the full buffer before each receive.
            mPacket.setLength(DATA_SIZE);
            if(mNotifySocket==null){
                try{
                    sleep(1000);
                }catch (InterruptedException e) {}
            }else if(!mNotifySocket.isClosed()) {
                try {
                    // The one-second timeout makes receive throw SocketTimeoutException, which
                    // returns null, so run rechecks bTerminate at least once a second.
                    mNotifySocket.setSoTimeout(1000);
                    mNotifySocket.receive(mPacket);
                } catch (IOException e) {
                    return null;
                }
                if(mPacket.getAddress().equals(mRemote)){
                    Debug.d(TAG, "receive data length:"+mPacket.getLength());
                    byte[] decryptedbuffer = null;
                    try {
                        // The lock on mRsa is shared with SendingThread's encrypt, so the two
                        // threads never use the RSA object at the same time.
                        synchronized (mRsa) {
                            decryptedbuffer = mRsa.decrypt(mBuffer, 0, mPacket.getLength());
                        }
                    }catch (Exception e){
                    }
                    if(decryptedbuffer!=null) {
                        p = new Pool(decryptedbuffer);
                    }else{
                        Debug.e(TAG, "decrypt failed, data length:" + mPacket.getLength());
                    }
                }
            }
            return p;
        }

        @Override
        public void run() {
            int type = 0;
            Pool p = null;
            Debug.d(TAG, "Notify start");
            while (!bTerminate) {
                p = GetPacket();
                if(p!=null){
                    type = p.getInt();
                    Debug.d(TAG, "type: "+type);
                    // Only types whose top byte equals the notify group are handled; for example
                    // 0x12345678 & 0xff000000 gives 0x12000000 for the comparison. Anything else
                    // is dropped.
                    if((type & 0xff000000) == SmartRCUClientCommand.RCU_GROUP_NOTIFY ){
                        switch (type){
                            // Replies are stored under the method code of the request they answer,
                            // so the waiting caller finds them under the code it sent.
                            case SmartRCUClientCommand.RCU_NOTIFY_PVR_GETRECORDURL:
                                notify(SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_EPG_GETCHANNELURL:
                                notify(SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_EPG_GETPARENTALCONTROLSLEVEL:
                                notify(SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_EPG_CHECKPARENTALCONTROLS:
                                notify(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_CONNECTED:
                                notify(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_TESTCONNECT_SUCCESS:
                                notify(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_TESTCONNECT, p);
                                break;
                            case SmartRCUClientCommand.RCU_NOTIFY_EPG_NOTIFY_GETCHANNELURL: {
                                p.rewind();
                                Message msg = new Message();
                                msg.what = type;
                                msg.obj = p;
                                // This event reaches the handler one second later instead of at
                                // once.
                                mHandler.sendMessageDelayed(msg, 1000);
                            }
                            break;
                            // forwarded to the handler on the main thread
                            case SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_PING:
                            case SmartRCUClientCommand.RCU_NOTIFY_PVR_DISCONNECT_PVR:
                            case SmartRCUClientCommand.RCU_NOTIFY_EPG_DISCONNECT_LIVE_CHANNEL:
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_NOTIFY: {
                                // A ping reaches the handler but matches no case in handleMessage,
                                // so it has no effect.
                                p.rewind();
                                Message msg = new Message();
                                msg.what = type;
                                msg.obj = p;
                                mHandler.sendMessage(msg);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_VERSION: {
                                // The version, seek and control-state replies are stored under the
                                // same bare codes their requests used.
                                notify(0x01050009,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_DISPLAYPHOTO: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_DISPLAYPHOTO,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_SETUPSTREAM: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_SETUPSTREAM,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_PLAY: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_PLAY,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_STOP: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_STOP,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_PAUSE: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_PAUSE,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_GETTIMEPOSITION: {
                                notify(SmartRCUClientCommand.RCU_METHOD_PLAYER_GETTIMEPOSITION,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_SEEK: {
                                notify(0x01050007,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_GETCONTROLSTATE: {
                                notify(0x01050008,p);
                            }
                            break;
                            case SmartRCUClientCommand.RCU_NOTIFY_EVENT_EVENT: {
                                notify(SmartRCUClientCommand.RCU_METHOD_EVENT_EVENT,p);
                            }
                            break;
                        }
                    }
                }
            }
            Debug.d(TAG, "Notify stop");
        }
    }

    /**
     * Holds a FIFO queue of pools that this thread drains; sendPacket may be called from any
     * thread.
     */
    class SendingThread extends Thread {
        private boolean bTerminate = false;
        private ArrayList<Pool> mPools = new ArrayList<Pool>();
        private DatagramSocket mSocket = null;
        private int mRemotePort  = 7777;

        SendingThread(int remoteport){
            try{
                mRemotePort = remoteport;
                Debug.d(TAG, "create Sending socket");
                // The socket binds to a system-chosen local port and is used only for sending; all
                // receiving goes through NotifyThread's socket.
                mSocket = new DatagramSocket();
            }catch (SocketException e){
                Debug.e(TAG, "Exception", e);
            }
        }

        /**
         * The notify wakes run if it is waiting, so it sees bTerminate without sitting out its 100
         * ms poll.
         */
        public void requestStop() {
            bTerminate = true;
            if(mSocket!=null){
                mSocket.close();
            }
            synchronized(mPools) {
                mPools.notify();
            }
        }

        public void sendPacket(Pool pool) {
            synchronized(mPools) {
                mPools.add(pool);
                mPools.notify();
            }
        }

        @Override
        public void run() {
            byte[] encryptedBytes = null;
            Debug.d(TAG, "SendingThread start");
            while (!bTerminate){
                synchronized(mPools) {
                    // An empty queue is polled every 100 ms, and continue rechecks bTerminate. The
                    // inner synchronized block on the same lock is reentrant and adds nothing.
                    if(mPools.isEmpty()) {
                        try {
                            synchronized(mPools){
                                mPools.wait(100);
                            }
                        } catch (InterruptedException e) {
                            Debug.e(TAG, "Exception", e);
                        }
                        continue;
                    }
                    Pool pool = mPools.get(0);
                    mPools.remove(0);
                    // Encryption and the send both happen while mPools is locked, so callers of
                    // sendPacket block until this datagram has gone out.
                    synchronized (mRsa) {
                        encryptedBytes = mRsa.encrypt(pool.array());
                    }
                    Debug.d(TAG, "sendPacket:" + mRemote + " port:" + mRemotePort + " length:" + encryptedBytes.length);
                    DatagramPacket packet = new DatagramPacket(encryptedBytes, encryptedBytes.length, mRemote, mRemotePort);
                    try {
                        // A failed send is logged and its pool is dropped, not retried.
                        mSocket.send(packet);
                    } catch (IOException e) {
                        Debug.e(TAG, "Exception", e);
                    }
                }
            }
            Debug.d(TAG, "SendingThread stop");
        }
    }

    /**
     * Built with the no-argument constructor, this Handler runs messages on the looper of the
     * thread that constructs STBClient, so that thread needs a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.d(TAG, "Handler handleMessage");

            switch (msg.what){
                case SmartRCUClientCommand.RCU_NOTIFY_EPG_DISCONNECT_LIVE_CHANNEL:{
                    Debug.d(TAG, "get RCU_NOTIFY_EPG_DISCONNECT_LIVE_CHANNEL");
                    // A live-channel disconnect is reported as state 100; the GETCHANNELURL event
                    // below reports its own second int through the same callback.
                    mCallback.disconnect_live_channel_playback_callback(100);
                }
                break;
                case SmartRCUClientCommand.RCU_NOTIFY_EPG_NOTIFY_GETCHANNELURL:{
                    Pool pool = (Pool)msg.obj;
                    pool.getInt();
                    int state = pool.getInt();
                    mCallback.disconnect_live_channel_playback_callback(state);
                }
                break;
                case SmartRCUClientCommand.RCU_NOTIFY_PVR_DISCONNECT_PVR: {
                    Debug.d(TAG, "get RCU_NOTIFY_PVR_DISCONNECT_PVR");
                    mCallback.disconnect_pvr_playback_callback();
                }
                break;
                case SmartRCUClientCommand.RCU_NOTIFY_PLAYER_NOTIFY: {
                    // Player event layout: the type word, then the event type, the text and the
                    // position.
                    Pool pool = (Pool)msg.obj;
                    pool.getInt();
                    int type = pool.getInt();
                    String text = pool.getString();
                    int position = pool.getInt();
                    mCallback.player_notify_callback(type,text, position);
                }
                break;
            }
        }
    };

    /**
     * Builds a RemindData from strings. Start and end times are read as seconds and stored as
     * milliseconds, so a startTime of "60" becomes 60000; eventID is fixed at -1 and repeate at 0.
     * Integer.valueOf and Long.valueOf throw NumberFormatException on non-numeric input.
     */
    public String format_remind(String msno, String serviceId, String startTime, String endTime, String eventId, String eventName){
        RemindData p = new RemindData();
        p.ServiceId = Integer.valueOf(serviceId);
        p.startTime = Long.valueOf(startTime)*1000;
        p.endTime = Long.valueOf(endTime)*1000;
        p.repeate = 0;
        p.eventID = -1;
        p.eventName = eventName;
        return p.toString();
    }
}
