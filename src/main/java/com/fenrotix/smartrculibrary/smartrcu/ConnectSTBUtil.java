/*
 * Connects the app to the set-top box chosen in STBManager, and relays the box's replies to a
 * registered ConnectSTBUtilCallback. Start either opens an STBClient at once or, when no key is
 * stored, first asks the pairing server for the device list and then the public key, and connects
 * from sd_getPublicKey_callback. Replies from STBClient arrive in stbClientCallback, which sets
 * bConnected and turns play-URL answers into play or error callbacks. A channel blocked by
 * parental rating opens a password dialog on the registered activity, and the box's answer returns
 * in epg_check_parental_controls. Network connect and disconnect events start and stop a local
 * streaming server.
 */
package com.fenrotix.smartrculibrary.smartrcu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.R;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.common.Pool;
import com.fenrotix.smartrculibrary.network.NetworkStatusChangeReceiver;
import com.fenrotix.smartrculibrary.network.NetworkUtil;
import com.fenrotix.smartrculibrary.remoteplayer.PlayerCallback;
import com.fenrotix.smartrculibrary.remoteplayer.StreamingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.GetPublicKeyResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.io.IOException;

public class ConnectSTBUtil implements NetworkStatusChangeReceiver.INetworkStatusChangeListener {
    private static final String TAG = "ConnectSTBUtil";

    /**
     * The one live box connection; it is closed and replaced each time a new STBClient is built,
     * and is null until the first connect or after Stop.
     */
    private STBClient mSTBClient = null;
    private STBManager mSTBMan = null;
    private SmartDevice mSD = null;
    private PairingServer mPS = null;
    /**
     * Marks that the pairing-server refresh has been used for the current attempt. Start clears
     * it, and a failed connect triggers a refresh only while it is false, so a box that still
     * fails after refresh gets an error instead of an endless loop.
     */
    private boolean bSyncPS = false;
    private Context mContext = null;
    private ConnectSTBUtilCallback	mCallback = null;
    private PlayerCallback mPlayerCallback = null;
    /**
     * Set true only when the box answers RCU_NOTIFY_PROTOCOL_CONNECTED, and cleared only by Stop.
     */
    private boolean bConnected = false;
    /**
     * Set when Start issues a connect and cleared only by Stop, so a further Start while this is
     * true and bConnected is false reports "Connect Timeout" instead of connecting again.
     */
    private boolean bTryConnect = false;
    /**
     * Owner of the parental password dialog; it must be registered before a blocked channel URL
     * arrives.
     */
    private Activity mActivity = null;

    /**
     * Once true, blocked channels play with no password prompt. Start and close_all_connection
     * reset it, so each new connection asks again.
     */
    private boolean bParentalControlsPasswordCorrect = false;

    /**
     * URL held back while the password dialog is open; it is played or dropped when the check
     * reply arrives.
     */
    private String mURLAfterCheckParental;

    private StreamingServer mMediaStreamingServer;
    private int mMediaStreamingServerPort;

    private NetworkUtil mNetworkUtil = null;
    private NetworkStatusChangeReceiver mNetworkStatusChangeReceiver = null;

    /**
     * The network receiver gets this object as listener, so onNetworkConnected and
     * onNetworkDisconnected start and stop the streaming server from now on.
     */
    public ConnectSTBUtil(Context c) {
        mContext = c;
        mSD = new SmartDevice(mContext);
        mPS = new PairingServer(mContext, new psCallback());
        mSTBMan = new STBManager(mContext, this);
        mNetworkUtil = new NetworkUtil(mContext, null);

        if (mNetworkStatusChangeReceiver == null) {
            mNetworkStatusChangeReceiver = new NetworkStatusChangeReceiver(mContext, this);
        }
    }

    /**
     * Failures and results are only reported while a callback is registered; with none, Start on a
     * disabled Wi-Fi returns silently.
     */
    public void registerCallback(Activity a, ConnectSTBUtilCallback callback) {
        mCallback = callback;
        mActivity = a;
    }

    public void unregisterCallback( ) {
        mCallback = null;
        mActivity = null;
    }

    public void registerPlayerCallback(PlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void unregisterPlayerCallback( ) {
        mPlayerCallback = null;
    }

    public boolean isWifiEnabled(){
        return mSD.isWifiEnabled();
    }

    /**
     * Calls updateDeviceID on demand while mMac is still null, before handing out the shared
     * SmartDevice.
     */
    public SmartDevice sd(){
        if (mSD.mMac==null){
            mSD.updateDeviceID();
        }
        return mSD;
    }

    public boolean isConnnected(){
        return bConnected;
    }

    public boolean isParentalControlsPasswordCorrect() {
        return bParentalControlsPasswordCorrect;
    }


    /**
     * Builds a new StreamingServer on the fixed port 8080 each time it is called. On an
     * IOException the failure is logged and the unstarted server stays in the field, so StopServer
     * still calls stop on it.
     */
    private void StartServer() {
        int nRetryCount;
        nRetryCount = 0;

        mMediaStreamingServerPort = 8080;

        mMediaStreamingServer = new StreamingServer(mContext, mMediaStreamingServerPort);

        try {
            mMediaStreamingServer.start();
        } catch(IOException ioe) {
            Debug.d(TAG, "[MediaStreamingServer] bind server failure!");

            nRetryCount++;
            if(nRetryCount > 100){}
        }
    }

    private void StopServer() {
        if(mMediaStreamingServer != null) {
            mMediaStreamingServer.stop();
            mMediaStreamingServer = null;
        }
    }

    /**
     * Three cases: not connected and no attempt pending starts a connect; already connected
     * reports onUtilConnected again; an attempt still pending reports "Connect Timeout".
     */
    public void Start(){
        if (!isConnnected() && !bTryConnect) {

            bParentalControlsPasswordCorrect = false ;
            // With Wi-Fi off, no box can be reached, so the attempt ends before any state changes
            // and bTryConnect stays false.
            if (!mSD.isWifiEnabled()){
                if (mCallback != null) {
                    mCallback.onUtilConnectFailed("WIFI_Off", true);
                }
                return;
            }

            bSyncPS = false;

            // A false result means no box is selected yet, and the user is sent to the device
            // list.
            if ( mSTBMan.getSeletedSTBInfo() ) {
                // With no key stored, the connection cannot be opened yet. The pairing server is
                // asked for the device list and the connect continues from
                // sd_getPublicKey_callback. bSyncPS is set first, so if that later connect fails
                // an error is reported rather than another refresh.
                if (mSTBMan.mSelectedSTB.mKeyString == null || mSTBMan.mSelectedSTB.mKeyString.isEmpty()){
                    bSyncPS = true;
                    mNetworkUtil.refresh();
                    mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
                    return;
                }
                // A PVR permission other than 1 is only reported; the connect still goes ahead.
                if (mSTBMan.mSelectedSTB.mPVRPerm != 1){
                    if (mCallback != null) {
                        mCallback.onUtilCheckPVRisOff();
                    }
                }
                // Closing first keeps a single STBClient open; the old one is dropped before the
                // field is replaced.
                close_all_connection();
                mSTBClient = new STBClient(mContext, mSD.mDeviceID, mSTBMan.mSelectedSTB.mIP, mSTBMan.mSelectedSTB.mKeyString, new stbClientCallback());

                Debug.d(TAG, "Connect to STB...");

                bTryConnect = true;
                // A paired box (mIsPaired 1) gets the real connect at once. Any other value sends
                // a test connect first, and protocol_testconnect_callback issues the real connect
                // on success.
                if (mSTBMan.mSelectedSTB != null && mSTBMan.mSelectedSTB.mIsPaired == 1) {
                    mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT);
                }else{
                    mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_TESTCONNECT);
                }
            }else{
                if (mCallback != null) {
                    mCallback.onUtilConnectFailed("Please go to Device list page to select or pair STB", true);
                }
            }
        }else if (isConnnected()){
            if (mCallback != null) {
                mCallback.onUtilConnected();
            }
        }else {
            bParentalControlsPasswordCorrect = false ;
            if (mCallback != null) {
                mCallback.onUtilConnectFailed("Connect Timeout", true);
            }
        }

    }



    /**
     * Clears both flags so the next Start begins a fresh attempt.
     */
    public void Stop(){
        close_all_connection();
        bConnected = false;
        bTryConnect = false;
    }


    public STBClient getSTBClient() {
        return mSTBClient;
    }

    public STBManager getSTBManager() {
        return mSTBMan;
    }


    /**
     * Clears the password flag along with the client, so a new connection asks for the password
     * again.
     */
    private void close_all_connection(){
        if (mSTBClient != null){
            bParentalControlsPasswordCorrect = false ;
            mSTBClient.close();
            mSTBClient = null;
        }
    }


    /**
     * Receives STBClient replies. Each method reads its values from the Pool with getInt and
     * getString, which take no position, so the order of those calls decides which value each
     * variable gets.
     */
    class stbClientCallback implements STBClientCallback {

        @Override
        public void protocol_testconnect_callback(Pool pool) {
               // A null pool is ignored here, with no failure reported. Only
               // RCU_NOTIFY_PROTOCOL_TESTCONNECT_SUCCESS leads on to a real connect; every other
               // value reports an error.
               if (pool != null ){
                   Integer notify = pool.getInt();
                   if (notify == SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_TESTCONNECT_SUCCESS){
                       if (mSTBClient != null) {
                           mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT);
                       }
                   }else if (notify == SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_TESTCONNECT_FAIL){
                       if (mCallback != null ) {
                           mCallback.onUtilConnectFailed("Connect to selected STB error", true);
                       }
                   }else{
                       if (mCallback != null ) {
                           mCallback.onUtilConnectFailed("Connect to selected STB error", true);
                       }
                   }
               }
        }

        @Override
        public void protocol_connect_callback(Pool pool) {

            // A null pool or any notify other than RCU_NOTIFY_PROTOCOL_CONNECTED counts as a
            // failure. On the first failure the box address and key are refreshed from the pairing
            // server. On the second failure an error is reported.
            if (pool == null ) {
                 if(!bSyncPS) {
                    bSyncPS = true;
                    mNetworkUtil.refresh();
                    mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
                 }else{
                    //could not get info from pairing server
                    if (mCallback != null ) {
                        mCallback.onUtilConnectFailed("Connect to selected STB error", true);
                    }
                 }
            }else {
                Integer notify = pool.getInt();

                if (notify == SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_CONNECTED) {
                    Debug.d(TAG, "RCU_NOTIFY_PROTOCOL_CONNECTED");
                    bConnected = true;
                    if (mCallback != null) {
                        mCallback.onUtilConnected();
                    }
                } else {
                    if (!bSyncPS) {
                        bSyncPS = true;
                        mNetworkUtil.refresh();
                        mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
                    } else {
                        // For example, a notify of 5 gives "Connect to selected STB error
                        // 0x00000005".
                        String msg = String.format("Connect to selected STB error  0x%08X", notify);
                        if (mCallback != null) {
                            mCallback.onUtilConnectFailed(msg, true);
                        }
                    }
                }
            }
        }

        /**
         * The pool holds notify, url and error in that order. An error of 0 with a non-empty url
         * plays it. A parental-rate or blocked-channel error either plays at once or asks for the
         * password. Any other error is mapped to a code and a message resource.
         */
        @Override
        public void epg_getchannelurl_callback(Pool pool) {

            if (pool == null){
                Debug.d(TAG, "RCU_METHOD_EPG_GETCHANNELURL can not get url");
                if (mCallback != null) {
                    mCallback.onUtilError("", mContext.getString(R.string.epg_error_01));
                }
                return;
            }

            Integer notify = pool.getInt();
            String url   = pool.getString();
            Integer error  = pool.getInt();

            Debug.d(TAG, String.format("RCU_METHOD_EPG_GETCHANNELURL receive notify[0x%08X] url[%s] error[0x%08X]",notify,url,error) );
            // Error 0 with a null or empty url is still reported as the generic play error.
            if (error == 0){
                Debug.d(TAG, "Go to play url[" + url + "]");
                if( (url != null) && !url.isEmpty() ) {
                    if (mCallback != null) {
                        mCallback.onUtilStartPlayLiveChannel(url);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onUtilError("", mContext.getString(R.string.epg_error_01));
                    }
                }

            }else{
                if (error == SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_PARENTAL_RATE || error == SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_BLOCK_CH){
                    if( (url != null) && !url.isEmpty() ) {
                        // A password confirmed earlier on this connection lets the blocked URL
                        // play without asking again.
                        if (isParentalControlsPasswordCorrect()) {  //passwd is correct already
                            Debug.d(TAG, "password is correct");
                            if( mCallback != null) {
                                mCallback.onUtilStartPlayLiveChannel(url);
                            }
                        } else {
                            // get password dialog
                            getPasswordDialog();
                            // The URL is kept so that epg_check_parental_controls, which runs only
                            // after the user answers the dialog, knows what to play.
                            mURLAfterCheckParental = url;

                            // will continue checkpassword or go to play new url
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onUtilError("", mContext.getString(R.string.epg_error_01));
                        }
                    }
                }else{

                    // The error value picks the string resource and the code text passed to
                    // onUtilError.
                    int res_msg = SmartRCUClientCommand.getMessageRes(error);
                    String code = SmartRCUClientCommand.getMessageCode(error);

                    if (mCallback != null) {
                        mCallback.onUtilError(code, mContext.getString(res_msg));
                    }
                }
            }

        }


        /**
         * Same reply layout as the live-channel case, but with no parental branch: any non-zero
         * error goes straight to onUtilError.
         */
        @Override
        public void pvr_getrecordurl_callback(Pool pool) {
            if (pool == null){
                Debug.d(TAG, "RCU_METHOD_PVR_GETRECORDURL can not get url");
                if (mCallback != null) {
                    mCallback.onUtilError("", mContext.getString(R.string.epg_error_01));
                }
                return;
            }


            Integer notify = pool.getInt();
            String url   = pool.getString();
            Integer error  = pool.getInt();

            Debug.d(TAG, String.format("RCU_METHOD_PVR_GETRECORDURL receive notify[0x%08X] url[%s] error[0x%08X]",notify,url,error) );
            if (error==0){
                Debug.d(TAG, "Go to play url[" + url + "]");
                if( (url != null) &&  !url.isEmpty() ){
                    if (mCallback != null) {
                        mCallback.onUtilStartPlayPVRVideo(url);
                    }
                }else{
                    if (mCallback != null) {
                        mCallback.onUtilError("", mContext.getString(R.string.epg_error_01));
                    }
                }
            }else{
                int res_msg = SmartRCUClientCommand.getMessageRes(error);
                String code = SmartRCUClientCommand.getMessageCode(error);

                if (mCallback != null) {
                    mCallback.onUtilError(code, mContext.getString(res_msg));
                }
            }
        }

        /**
         * A null pool reports level -1. Otherwise the second int is the box level, converted
         * before it is reported.
         */
        @Override
        public void epg_get_parental_controls_level(Pool pool) {
            if (pool == null) {
                Debug.d(TAG, "RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL can not get controls level");
                if (mCallback != null) {
                    mCallback.onUtilGetParentalControlsLevel(-1);
                }
                return;
            }

            Integer notify = pool.getInt();

            Debug.d(TAG, String.format("RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL receive 0x%08X", notify));

            int controlslevel = pool.getInt();

            Debug.d(TAG, "epg_get_parental_controls_level=" + controlslevel);
            //change for box level to app level
            controlslevel = convertBoxLevel(controlslevel);

            if (mCallback != null) {
                mCallback.onUtilGetParentalControlsLevel(controlslevel);

            }
        }

        /**
         * A null pool reports -1 to onUtilCheckParentalControls, even when a URL is waiting on the
         * dialog.
         */
        @Override
        public void epg_check_parental_controls(Pool pool) {
            if (pool == null){
                Debug.d(TAG, "RCU_METHOD_EPG_CHECKPARENTALCONTROLS can not get result");
                if (mCallback != null) {
                    mCallback.onUtilCheckParentalControls(-1);
                }
                return;
            }
            Integer notify = pool.getInt();
            Debug.d(TAG, String.format("RCU_METHOD_EPG_CHECKPARENTALCONTROLS receive 0x%08X", notify));

            int result = pool.getInt();

            Debug.d(TAG, "epg_check_parental_controls=" + result);

            // A pending URL means this check came from the password dialog. Result 1 plays it. Any
            // other result drops it, with no callback.
            if( mURLAfterCheckParental!=null && !mURLAfterCheckParental.isEmpty() ) {
                if (result == 1) { //correct

                    bParentalControlsPasswordCorrect = true ;

                    if( mCallback != null) {
                        mCallback.onUtilStartPlayLiveChannel(mURLAfterCheckParental);
                    }

                }

                // Cleared on both outcomes, so the next check is treated as a plain request, not a
                // dialog follow-up.
                mURLAfterCheckParental = null;
            }else{

                // Without a pending URL, the result is reduced to 1 or 0; for example, a result of
                // 2 is reported as 0.
                if( result == 1){
                    bParentalControlsPasswordCorrect = true ;
                }

                if (mCallback != null) {
                    mCallback.onUtilCheckParentalControls( (result == 1) ? 1 : 0 );
                }
            }
        }

        @Override
        public void disconnect_pvr_playback_callback() {
            if (mCallback != null) {
                mCallback.onUtilPVRVideoDisconnect();
            }
        }

        @Override
        public void disconnect_live_channel_playback_callback(int error) {
            if (mCallback != null) {
                mCallback.onUtilEpgVideoDisconnect(error);
            }
        }

        @Override
        public void player_notify_callback(int type, String url, int seektime) {
            if (mPlayerCallback != null )
            {
                mPlayerCallback.player_notify_callback(type, url, seektime);
            }
        }
    }

    // Maps the parental controls level reported by the box to the app level
    private int convertBoxLevel(int inputlevel){
        Debug.d(TAG, "input box level=" + inputlevel);

        // The default applies to any box level outside 0 to 18; for example, -1 or 20 both give
        // 15.
        int outputlevel = 15;

        // Box levels map down to the lowest value of their band: 0 gives 99, 1 to 3 give 1, 4 to 6
        // give 4, 7 to 9 give 7, 10 to 15 give 10, and 16 to 18 give 15.
        switch (inputlevel){
            case 0:
                outputlevel = 99;
                break;
            case 16:
            case 17:
            case 18:
                outputlevel = 15;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                outputlevel = 10;
                break;
            case 7:
            case 8:
            case 9:
                outputlevel = 7;
                break;
            case 4:
            case 5:
            case 6:
                outputlevel = 4;
                break;
            case 1:
            case 2:
            case 3:
                outputlevel = 1;
                break;
        }
        Debug.d(TAG, "output box level=" + outputlevel);

        return  outputlevel;
    }


    /**
     * Receives pairing-server replies as raw strings. Only the device-list and public-key replies
     * act; together they refresh the selected box's address and key, then reconnect.
     */
    class psCallback implements PairingServerCallback {

        @Override
        public void sd_register_callback(String response) {
        }

        @Override
        public void sd_sendPairNumber_callback(String response) {

        }

        @Override
        public void sd_getPairedStbList_callback(String response) {
            // An empty or null reply means the server could not be reached, and the attempt ends
            // here.
            if (TextUtils.isEmpty(response) ){
                if (mCallback != null ) {
                    mCallback.onUtilConnectFailed("Can not connect to Pairing Server ", true);
                }
                return;
            }


            DeviceListResponse res = DeviceListResponse.parse(response);

            if (res == null ){
                if (mCallback != null ) {
                    mCallback.onUtilConnectFailed("8.3.    Get paired STB device list fail, result=null", true);
                }
                return;
            }

            if (res.isSuccess()) {

                DeviceData curdevice = null;
                // The selected box is matched by single_sn; the first entry with the same serial
                // wins.
                for (DeviceData device : res.response.device) {

                    if (TextUtils.equals(device.single_sn, mSTBMan.mSelectedSTB.mSingleSN)) {
                        // found it
                        curdevice = device;
                        break;
                    }
                }

                if (curdevice == null) {
                    if (mCallback != null ) {
                        mCallback.onUtilConnectFailed("Fail to get selected STB info from pairing Server, please go to device page", true);
                    }
                    return;
                }

                Debug.d(TAG, "search json:" + curdevice.toString());
                mSTBMan.mSelectedSTB.mName = curdevice.name;
                // The address from the server replaces the stored one, so the reconnect in
                // sd_getPublicKey_callback goes to the box's current IP.
                mSTBMan.mSelectedSTB.mIP = curdevice.ip;
                mSTBMan.mSelectedSTB.mSingleSN = curdevice.single_sn;

                Debug.d(TAG, "get single_sn from paring server="+ curdevice.single_sn);
                Debug.d(TAG, "get ip  from paring server ="+ curdevice.ip);

                // Next step of the refresh: the reply arrives in sd_getPublicKey_callback.
                mPS.sd_getPublicKey(mSD, mSTBMan.mSelectedSTB.mSingleSN);
            }else{
                if (mCallback != null ) {
                    mCallback.onUtilConnectFailed("8.3.    Get paired STB device list fail, result=" + res.response.result, true);
                }
            }

        }

        @Override
        public void sd_getPublicKey_callback(String response) {
            GetPublicKeyResponse res = GetPublicKeyResponse.parse(response);

            if (res == null ){
                if (mCallback != null ) {
                    mCallback.onUtilConnectFailed("8.4.    Get STB Public Key fail, result=null", true);
                }
                return;
            }

            if (res.isSuccess()) {

                if( mSTBMan.mSelectedSTB != null ) {
                    // The new key is saved through setSeletedSTBInfo, so a later Start finds it
                    // and skips the pairing server.
                    mSTBMan.mSelectedSTB.mKeyString = res.response.key_string;

                    //store it
                    mSTBMan.setSeletedSTBInfo();

                    close_all_connection();
                    mSTBClient = new STBClient(mContext, mSD.mDeviceID, mSTBMan.mSelectedSTB.mIP, mSTBMan.mSelectedSTB.mKeyString, new stbClientCallback());

                    // The real connect is sent here, never the test connect. bSyncPS is already
                    // true, so a failure now ends in an error report.
                    mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_CONNECT);
                }
            }else{
                if (mCallback != null ) {
                    mCallback.onUtilConnectFailed("8.4.    Get STB Public Key fail, result=" + res.response.result, true);
                }
            }


        }

        @Override
        public void sd_removePairedStb_callback(String response) {

        }
    }


    /**
     * Builds an AlertDialog on mActivity, the activity that registered the callback. The entered
     * password is sent to the box, and the answer comes back in epg_check_parental_controls.
     */
    private void getPasswordDialog() {
        final EditText input = new EditText(mActivity);
        // Number keypad only, so the password is typed as digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        final AlertDialog.Builder inputAlert = new AlertDialog.Builder(mActivity);
        AlertDialog dialog = inputAlert
                .setTitle(R.string.ufi_parental_control_title)
                .setMessage(R.string.ufi_parental_control_msg)
                .setView(input)
                .setPositiveButton(R.string.ufi_ok, new DialogInterface.OnClickListener() {
                    // Sends the typed text to the box as an EPG_CHECKPARENTALCONTROLS request; the
                    // dialog closes through the button and the answer comes back later.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = input.getText().toString();
                        Debug.d(TAG, "password input");
                        //call check password to stb
                        mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, password);
                    }
                })
                .setNegativeButton(R.string.ufi_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create();

        // The keyboard's Done key does the same as OK and closes the dialog itself; other editor
        // actions are left to the default handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String password = input.getText().toString();
                    Debug.d(TAG, "password input");
                    //call check password to stb
                    mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, password);
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        dialog.show();

        // show the soft keyboard after a short delay
        input.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Focus is requested only after the delay, once the dialog is shown, so the
                // keyboard opens on the password field.
                input.requestFocus();
                final InputMethodManager inputMgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(input, 0);
            }
        }, 500);
    }


    //
    // Implements functions of INetworkStatusChangeListener
    //
    @Override
    public void onNetworkConnected() {
        Debug.d(TAG, "onNetworkConnected");

        // A new streaming server is created on every network-connected event.
        StartServer();
    }

    @Override
    public void onNetworkDisconnected() {
        Debug.d(TAG, "onNetworkDisconnected");

        // Losing the network stops the server and clears the field; the next connect event builds
        // a new one.
        StopServer();
    }

}
