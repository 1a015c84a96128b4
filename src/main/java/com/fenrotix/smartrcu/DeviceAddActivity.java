/*
 * Walks a smart device through pairing with a set-top box: the user types a pairing number, then a
 * chain of pairing-server requests and one direct box connection runs, each step started from the
 * previous step's callback. The order is register device, send pairing number, fetch the box's
 * public key, test-connect to the box, then reload the paired box list. Progress is held in the
 * shared STBManager's pairing record and in the fields for the device, pairing number and box
 * client. A result dialog ends the flow and either returns to the caller or opens the ID login
 * screen, depending on how the screen was opened.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.common.Pool;
import com.fenrotix.smartrculibrary.network.NetworkUtil;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;
import com.fenrotix.smartrculibrary.smartrcu.STBClientCallback;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.SmartRCUClientCommand;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.GetPublicKeyResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.SendPairingNumResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

public class DeviceAddActivity extends BaseActivity {

    private static final String TAG = "DeviceAddActivity";
    /**
     * Non-cancelable spinner, shown once registration succeeds and dismissed on most later
     * failures or at the final result.
     */
    private ProgressDialog mMessageBox;
    /**
     * At most one box client is held; it is closed and replaced before each test connection and
     * also closed on pause.
     */
    private STBClient mSTBClient = null;
    private STBManager mSTBMan;

    private PairingServer mPS;
    /**
     * Taken from the connectivity helper on each OK press and reused by every later pairing-server
     * request in the chain.
     */
    private SmartDevice mSD;
    /**
     * Read when OK is pressed but sent only after registration succeeds; it is not checked, so an
     * empty entry is sent as is.
     */
    private String mPairNumber;
    /**
     * Chooses the page ids reported on resume and at the result, what the back button does, and
     * where the result dialog leads.
     */
    private boolean bFromMainActivity = false;
    private EditText mEditPairNumber = null;
    private NetworkUtil mNetworkUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableSlidingMenu();
        tabletAsPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        // Disconnect connectivity if it has connected
        ((RCUApplication) getApplication()).connectUtil().Stop();

        // Used only after a successful test connection, to refresh and read the Wi-Fi BSSID sent
        // with the paired-list request.
        mNetworkUtil = new NetworkUtil(this, null);
        mMessageBox = new ProgressDialog(this);
        mMessageBox.setCancelable(false);
        mMessageBox.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mEditPairNumber = (EditText)findViewById(R.id.editText1);
        mEditPairNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditPairNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send action starts the same pairing path as the right action-bar
                // button; it returns true only for that action, so other editor actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Start Device Add
                    onClickOK();
                    handled = true;
                }
                return handled;
            }
        });

        // With no extras the flag stays false and the screen behaves as if opened from elsewhere.
        if (getIntent() != null && getIntent().getExtras() != null){
            bFromMainActivity = getIntent().getExtras().getBoolean("FromMainActivity");
        }

        // One pairing-server object serves the whole lifetime of the activity; every reply comes
        // back through psCallback, and onDestroy cancels the last pending request.
        mPS = new PairingServer(this, new psCallback());
        // Taken from the application's connectivity helper, so the pairing record and the box list
        // it holds are shared beyond this screen.
        mSTBMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.d(TAG, "onResume");
        // Disconnect connectivity if it has connected
        ((RCUApplication) getApplication()).connectUtil().Stop();

        // Force the keyboard to appear automatically
        mEditPairNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after resume: it focuses the pairing-number field first, then asks
                // the input method to show the keyboard for it.
                mEditPairNumber.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditPairNumber,0);
            }
        },500);

        // The page id reported to rms depends on which route opened this screen.
        if (bFromMainActivity) {
            ((RCUApplication) getApplication()).rms().changePage("2-1");
        } else {
            ((RCUApplication) getApplication()).rms().changePage("4-2");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Debug.d(TAG, "onPause");

        //----- Close connection
        close_client_connection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pairing-server request still pending, if any, when the activity is torn
        // down.
        mPS.cancelLastRequest();
    }

    @Override
    protected void onCreateActionBar() {
        // The left button is set to act as back before the base action bar setup runs; the three
        // labels are set after it.
        setActionBarLeftBtnAsBack();
        super.onCreateActionBar();
        tvCenter.setText(getText(R.string.device_add_title));
        tvLeft.setText(getText(R.string.device_add_cancel));
        tvRight.setText(getText(R.string.device_add_start));

        leftMenuSetSelected(LeftMenu.ITEM_DEVICE);
    }

    @Override
    public void onClickNavigateLeft(View v) {
        // When opened from the main screen, back opens the ID login screen and passes the flag on;
        // in every case this screen then finishes.
        if (bFromMainActivity) {
            Intent intentID = new Intent(this, IDLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FromMainActivity", true);
            intentID.putExtras(bundle);
            startActivity(intentID);
        }

        finish();
    }

    @Override
    public void onClickNavigateRight(View v) {
        onClickOK();
    }

    /**
     * Starts pairing: without Wi-Fi it shows the error with code R0001 and goes no further;
     * otherwise it stores the typed number and registers the device.
     */
    public void onClickOK() {
        mSD = ((RCUApplication) getApplication()).connectUtil().sd();
        if (!mSD.isWifiEnabled()) {
            UIUtils.AlertError(this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_06), false, "R0001");
        } else {
            EditText et1 = (EditText) findViewById(R.id.editText1);
            mPairNumber =et1.getText().toString();
            mPS.sd_register(mSD);
        }
    }

    class psCallback implements PairingServerCallback {
        @Override
        public void sd_register_callback(String response) {
            // An empty reply means the pairing server could not be reached; a reply that fails to
            // parse gets a separate error message.
            if (TextUtils.isEmpty(response)){
                Debug.d(TAG, "Can not connect to Pairing Server ");
                UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_01), true);
            }else{
                BaseResponse res = BaseResponse.parse(response);
                if (res == null) {
                    Debug.e(TAG, "8.1.    Smart Device Register fail");
                    UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_02), true);
                } else {
                    // On success the pairing number goes out and the spinner appears. A failure
                    // result is only logged.
                    if (res.isSuccess()) {
                        mPS.sd_sendPairNumber(mSD, mPairNumber);
                        mMessageBox.setMessage(getString(R.string.device_add_pairing));
                        mMessageBox.show();
                    } else {
                        Debug.d(TAG, "8.1.    Smart Device Register fail, result=" + res.response.result);
                    }
                }
            }
        }

        @Override
        public void sd_sendPairNumber_callback(String response) {
            if (TextUtils.isEmpty(response)){
                Debug.d(TAG, "Can not connect to Pairing Server ");
                UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_01), true);
            }else {
                SendPairingNumResponse res = SendPairingNumResponse.parse(response);
                if (res == null) {
                    Debug.e(TAG, "JsonPath.read");
                    UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_02), true);
                } else {
                    if (res.isSuccess()) {
                        // startPairing comes first so the isPairing checks in the later callbacks
                        // pass.
                        mSTBMan.startPairing();
                        mSTBMan.mPairingSTB.mName = res.response.name;
                        mSTBMan.mPairingSTB.mSingleSN = res.response.single_sn;
                        mSTBMan.mPairingSTB.mIP = res.response.ip;

                        Debug.d(TAG, "sd_sendPairNumber OK!!!");
                        mPS.sd_getPublicKey(mSD, mSTBMan.mPairingSTB.mSingleSN);
                    } else {
                        mMessageBox.dismiss();
                        Debug.d(TAG, getString(R.string.pairing_error_00) + "(" + res.response.result + ")");
                        // Maps the server result to a message and code: for example -16 gives
                        // pairing_error_08 with R2002, -15 gives pairing_error_09 with R2010, and
                        // any unlisted value such as -3 is treated like -6.
                        switch (res.response.result) {
                            case -6:
                                UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_00), false, "R2001");
                                break;
                            case -16:
                                UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_08), false, "R2002");
                                break;
                            case -15:
                                UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_09), false, "R2010");
                                break;
                            default:
                                UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_00), false, "R2001");
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void sd_getPairedStbList_callback(String response){
            if (TextUtils.isEmpty(response)){
                Debug.d(TAG, "Can not connect to Pairing Server ");
                mMessageBox.dismiss();
                UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_01), true);
            }else {
                DeviceListResponse res = DeviceListResponse.parse(response);
                if (res == null) {
                    mMessageBox.dismiss();
                    UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_02), true);
                    Debug.d(TAG, "8.3.    Get paired STB device list fail, result=null");
                } else {
                    if (res.isSuccess()) {
                        // The list is cleared before being refilled, so boxes missing from this
                        // reply are dropped rather than kept from earlier.
                        mSTBMan.clearList();
                        for (DeviceData dev : res.response.device) {
                            mSTBMan.addSTB(dev);
                        }
                        if (mSTBMan.isPairing()) {
                            String PairedName = mSTBMan.getPairedNameFromList(mSTBMan.mPairingSTB);
                            // A null name means the box being paired is not in the returned list,
                            // so the fail dialog is shown instead.
                            if (PairedName != null) {
                                mMessageBox.dismiss();
                                PairingResultDialog(getString(R.string.device_add_result_ok_1), getString(R.string.device_add_result_ok_2) + PairedName);
                            } else {
                                mMessageBox.dismiss();
                                PairingResultDialog(getString(R.string.device_add_result_fail), getString(R.string.pairing_error_02));
                            }
                            // Pairing ends whether it succeeded or failed, and only then is the
                            // selected box info set.
                            mSTBMan.finishPairing();

                            mSTBMan.setSeletedSTBInfo();
                        }
                    } else {
                        mMessageBox.dismiss();
                        Debug.d(TAG, "8.3.    Get paired STB device list fail, result=" + res.response.result);
                    }
                }
            }
        }

        @Override
        public void sd_getPublicKey_callback(String response) {
            if (TextUtils.isEmpty(response)){
                Debug.d(TAG, "Can not connect to Pairing Server ");
                mMessageBox.dismiss();
                UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_01), true);
            }else {
                GetPublicKeyResponse res = GetPublicKeyResponse.parse(response);
                if (res == null) {
                    mMessageBox.dismiss();
                    UIUtils.Alert(DeviceAddActivity.this,getString(R.string.error), getString(R.string.pairing_error_02), true);
                } else {
                    if (res.isSuccess()) {
                        // Continue only while pairing is still in progress
                        if (mSTBMan.isPairing()) {
                            mSTBMan.mPairingSTB.mKeyString = res.response.key_string;
                            Debug.d(TAG, "sd_getPublicKey=" + mSTBMan.mPairingSTB.mKeyString);
                            // Closes any earlier client so that two connections are never left
                            // open at once.
                            close_client_connection();
                            mSTBClient = new STBClient(DeviceAddActivity.this, mSD.mDeviceID, mSTBMan.mPairingSTB.mIP, mSTBMan.mPairingSTB.mKeyString, new stbClientCallback());
                            mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PROTOCOL_TESTCONNECT);
                        } else {
                            UIUtils.Alert(DeviceAddActivity.this, getString(R.string.error), "unknown error", false);
                            Debug.d(TAG, "unknown error 1");
                        }
                    } else {
                        mMessageBox.dismiss();
                    }
                }
            }
        }

        @Override
        public void sd_removePairedStb_callback(String response) {

        }
    }

    /**
     * Shows the final pairing result. The dialog cannot be cancelled, so its OK button is the only
     * way out of this screen.
     */
    private void PairingResultDialog(String title, String msg){
        if (bFromMainActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // From the main screen, OK opens the ID login screen with no extras.
                            // In the other branch the caller gets RESULT_OK, whatever the pairing
                            // result was.
                            Intent intentID = new Intent(DeviceAddActivity.this, IDLoginActivity.class);
                            startActivity(intentID);
                            finish();
                        }
                    })
                    .show();
            ((RCUApplication) getApplication()).rms().changePage("2-2");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
            ((RCUApplication) getApplication()).rms().changePage("4-3");
        }
    }

    /**
     * Only the test-connect reply matters during pairing; the other box notifications are accepted
     * and ignored.
     */
    class stbClientCallback implements STBClientCallback{
        @Override
        public void protocol_connect_callback(Pool pool) {

        }

        @Override
        public void protocol_testconnect_callback(Pool pool) {
            if (pool == null) {
                mMessageBox.dismiss();
                UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_06), false, "R0001");
            }else{
                Integer notify = pool.getInt();
                if (notify == SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_TESTCONNECT_SUCCESS){
                    // Refreshes the network info first so the BSSID sent matches the current Wi-Fi
                    // network.
                    mNetworkUtil.refresh();
                    mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
                }else if (notify == SmartRCUClientCommand.RCU_NOTIFY_PROTOCOL_TESTCONNECT_FAIL){
                    mMessageBox.dismiss();
                    UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_06), false, "R0001");
                }else{
                    // Unexpected codes are logged as eight hex digits; for example, 255 is logged
                    // as 0x000000FF.
                    String err =String.format("sd_TestConnectStb_handle Error  0x%08X", notify);
                    Debug.d(TAG, err);
                    mMessageBox.dismiss();
                    UIUtils.AlertError(DeviceAddActivity.this, getString(R.string.device_add_result_fail), getString(R.string.pairing_error_06), false, "R0001");
                }
            }
        }

        @Override
        public void epg_getchannelurl_callback(Pool pool) {

        }

        @Override
        public void pvr_getrecordurl_callback(Pool pool) {

        }

        @Override
        public void epg_get_parental_controls_level(Pool pool) {

        }

        @Override
        public void epg_check_parental_controls(Pool pool) {

        }

        @Override
        public void disconnect_pvr_playback_callback() {

        }

        @Override
        public void disconnect_live_channel_playback_callback(int notify) {

        }

        @Override
        public void player_notify_callback(int id, String msg, int arg) {

        }
    }

    /**
     * Safe to call repeatedly: the field is set to null after close, so later calls do nothing
     * until a new client is created.
     */
    private void close_client_connection(){
        if (mSTBClient != null) {
            mSTBClient.close();
            mSTBClient = null;
        }
    }
}
