/*
 * Sends five pairing requests as HTTPS GET queries to one fixed endpoint and reports each result
 * to a PairingServerCallback. Every public method follows the same steps. It builds a URL from the
 * shared scheme, host, port and an operation-specific script path, then appends query parameters
 * through addParameter. If any add fails it returns without sending and without calling back.
 * Otherwise it calls cancelLastRequest, stores the new call in the shared mCall and enqueues it. A
 * success passes the raw body to the matching callback method and an error passes null. Only the
 * paired-list request parses the body and records a device count in shared preferences.
 */
package com.fenrotix.smartrculibrary.smartrcu.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

/**
 * Relies on mClient, mCall, mContext, addParameter, addParameterIfNotEmpty, cancelLastRequest,
 * APICallback and APIListener, which none of this class's code declares.
 */
public class PairingServer extends DefaultServer {
    private static final String TAG = "PairingServer";

    private static String SERVER_SCHEME = "https";
    private static String SERVER_HOST = "pairing.provider.example";
    private static int SERVER_PORT = 50443;
    /**
     * Ends with "/", so the script names appended to it carry no leading slash.
     */
    private static String SERVER_PATH = "/";

    /**
     * May be null, and every handler checks it before calling, so with a null callback the results
     * are dropped.
     */
    private PairingServerCallback mCallback;

    //construction ------------------------------------------------------------
    public PairingServer(Context c, PairingServerCallback callback) {
        super(c);

        mCallback = callback;
    }

    /**
     * Registers the device by sending its id, hash, name, MAC address, module type, push token and
     * firmware and app versions. The outcome arrives through sd_register_callback.
     */
    public void sd_register(SmartDevice sd) {
        Debug.d(TAG, "8.1.    Smart Device Register");

        boolean result = true;
        String path = SERVER_PATH + "sd_register.php";
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(SERVER_SCHEME)
                   .host(SERVER_HOST)
                   .port(SERVER_PORT)
                   .encodedPath(path);

        //add parameters
        if (!addParameter(httpBuilder, "format", "json") ||
            !addParameter(httpBuilder, "deviceid", sd.mDeviceID) ||
            !addParameter(httpBuilder, "h", String.valueOf(sd.mHash)) ||
            !addParameter(httpBuilder, "os_type", "Android") ||
            !addParameter(httpBuilder, "name", sd.mName) ||
            !addParameter(httpBuilder, "mac", sd.mMac) ||
            !addParameter(httpBuilder, "app_id", "YOUR_APP_ID") ||
            !addParameter(httpBuilder, "module_type", sd.mModuleType) ||
            !addParameter(httpBuilder, "token", sd.mGCMid) ||
            !addParameter(httpBuilder, "frm_ver", sd.mOSVer) ||
            !addParameter(httpBuilder, "app_ver", sd.mAPPVer)) {
            // The || chain stops at the first addParameter that returns false, so later parameters
            // are not added. With result false nothing is sent and the callback is never invoked.
            result = false;
        }

        if (result)
        {
            HttpUrl httpurl = httpBuilder.build();
            // Logs the complete query string, including the device id, hash and token.
            Debug.d(TAG, httpurl.toString());

            // A plain GET with no body, because every value travels in the query string.
            Request request = new Request.Builder()
                                         .url(httpurl)
                                         .get()
                                         .build();

            //stop last call
            cancelLastRequest();

            //make a call and enqueue
            mCall = mClient.newCall(request);
            // The listener's two branches give the caller one callback method in both cases: the
            // response body on success and null on error.
            mCall.enqueue(new APICallback(new APIListener() {
                @Override
                public void onResponse(String responseString) {
                    if (mCallback != null)
                        mCallback.sd_register_callback(responseString);
                }

                @Override
                public void onError(String error, String errorMsg) {
                    // Null is the only failure signal the callback receives, and the error and
                    // errorMsg strings are discarded.
                    if (mCallback != null)
                        mCallback.sd_register_callback(null);
                }
            }));
        }
    }

    /**
     * Sends a pairing number entered for a set-top box. The raw reply goes to
     * sd_sendPairNumber_callback.
     */
    public void sd_sendPairNumber(SmartDevice sd, String pair_num) {
        Debug.d(TAG, "8.2.    Get STB info by pairing number");

        boolean result = true;
        String path = SERVER_PATH + "sd_sendPairNumber.php";
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(SERVER_SCHEME)
                   .host(SERVER_HOST)
                   .port(SERVER_PORT)
                   .encodedPath(path);

        //add parameters
        if (!addParameter(httpBuilder, "format", "json") ||
            !addParameter(httpBuilder, "deviceid", sd.mDeviceID) ||
            !addParameter(httpBuilder, "h", String.valueOf(sd.mHash)) ||
            !addParameter(httpBuilder, "pair_num", pair_num)) {
            // The fourth parameter is pair_num exactly as the caller passed it, and no format
            // check happens here.
            result = false;
        }

        if (result)
        {
            HttpUrl httpurl = httpBuilder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                                         .url(httpurl)
                                         .get()
                                         .build();

            //stop last call
            cancelLastRequest();

            //make a call and enqueue
            mCall = mClient.newCall(request);
            mCall.enqueue(new APICallback(new APIListener() {
                @Override
                public void onResponse(String responseString) {
                    if (mCallback != null)
                        mCallback.sd_sendPairNumber_callback(responseString);
                }

                @Override
                public void onError(String error, String errorMsg) {
                    if (mCallback != null)
                        mCallback.sd_sendPairNumber_callback(null);
                }
            }));
        }
    }

    /**
     * Asks for the set-top boxes paired with this device, optionally filtered by a Wi-Fi access
     * point's BSSID. The parsed result also updates the "STBListSize" preference.
     */
    public void sd_getPairedStbList(SmartDevice sd, String bssid) {
        Debug.d(TAG, "8.3.    Get paired STB device list");

        boolean result = true;
        String path = SERVER_PATH + "sd_getPairedStbList.php";
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(SERVER_SCHEME)
                   .host(SERVER_HOST)
                   .port(SERVER_PORT)
                   .encodedPath(path);

        //add parameters
        if (!addParameter(httpBuilder, "format", "json") ||
            !addParameter(httpBuilder, "deviceid", sd.mDeviceID) ||
            !addParameter(httpBuilder, "h", String.valueOf(sd.mHash)) ||
            !addParameterIfNotEmpty(httpBuilder, "wifiap_bssid", bssid)) {
            // Only the BSSID goes through addParameterIfNotEmpty instead of addParameter. Its
            // boolean result still decides whether the request is sent.
            result = false;
        }

        if (result)
        {
            HttpUrl httpurl = httpBuilder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                                         .url(httpurl)
                                         .get()
                                         .build();

            //stop last call
            cancelLastRequest();

            //make a call and enqueue
            mCall = mClient.newCall(request);
            mCall.enqueue(new APICallback(new APIListener() {
                @Override
                public void onResponse(String responseString) {
                    // Unlike the other handlers, this one parses the body before deciding what to
                    // report.
                    DeviceListResponse res = DeviceListResponse.parse(responseString);
                    // On success the stored size is the parsed device count. On failure the size
                    // is reset to 0 and the callback gets null instead of the body.
                    if (res.isSuccess())
                    {
                        //SharedPreferences for stb selected
                        SharedPreferences selectedSTBInfo = mContext.getSharedPreferences("Preference",
                                Context.MODE_PRIVATE);

                        //write STBListSize to SharedPreferences
                        int STBListSize = res.response.device.size();
                        // With three devices in res.response.device, "STBListSize" becomes 3 in
                        // the private "Preference" file. commit writes synchronously and its
                        // boolean result is ignored.
                        selectedSTBInfo.edit().putInt("STBListSize", STBListSize).commit();

                        //callback
                        if (mCallback != null)
                            mCallback.sd_getPairedStbList_callback(responseString);
                    }
                    else
                    {
                        //SharedPreferences for stb selected
                        SharedPreferences selectedSTBInfo = mContext.getSharedPreferences("Preference",
                                Context.MODE_PRIVATE);

                        //write STBListSize to SharedPreferences
                        selectedSTBInfo.edit().putInt("STBListSize", 0).commit();

                        //callback
                        if (mCallback != null)
                            mCallback.sd_getPairedStbList_callback(null);
                    }
                }

                @Override
                public void onError(String error, String errorMsg) {
                    // An error reports null but leaves "STBListSize" at whatever value an earlier
                    // list request wrote.
                    if (mCallback != null)
                        mCallback.sd_getPairedStbList_callback(null);
                }
            }));
        }
    }

    /**
     * Requests the public key of the set-top box identified by single_sn. The reply is passed
     * unparsed to sd_getPublicKey_callback.
     */
    public void sd_getPublicKey(SmartDevice sd, String single_sn) {
        Debug.d(TAG, "8.4.    Get STB Public Key");

        boolean result = true;
        String path = SERVER_PATH + "sd_getPublicKey.php";
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(SERVER_SCHEME)
                   .host(SERVER_HOST)
                   .port(SERVER_PORT)
                   .encodedPath(path);

        //add parameters
        if (!addParameter(httpBuilder, "format", "json") ||
            !addParameter(httpBuilder, "deviceid", sd.mDeviceID) ||
            !addParameter(httpBuilder, "h", String.valueOf(sd.mHash)) ||
            !addParameter(httpBuilder, "single_sn", single_sn)) {
            // Uses the same three identity parameters as the other requests, plus the serial
            // number.
            result = false;
        }

        if (result)
        {
            HttpUrl httpurl = httpBuilder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                                         .url(httpurl)
                                         .get()
                                         .build();

            //stop last call
            cancelLastRequest();

            //make a call and enqueue
            mCall = mClient.newCall(request);
            mCall.enqueue(new APICallback(new APIListener() {
                @Override
                public void onResponse(String responseString) {
                    if (mCallback != null)
                        mCallback.sd_getPublicKey_callback(responseString);
                }

                @Override
                public void onError(String error, String errorMsg) {
                    if (mCallback != null)
                        mCallback.sd_getPublicKey_callback(null);
                }
            }));
        }
    }

    /**
     * Asks the server to unpair the set-top box identified by single_sn. The raw reply goes to
     * sd_removePairedStb_callback.
     */
    public void sd_removePairedStb(SmartDevice sd, String single_sn) {
        Debug.d(TAG, "8.5.    Remove paired STB");

        boolean result = true;
        String path = SERVER_PATH + "sd_removePairedStb.php";
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(SERVER_SCHEME)
                   .host(SERVER_HOST)
                   .port(SERVER_PORT)
                   .encodedPath(path);

        //add parameters
        if (!addParameter(httpBuilder, "format", "json") ||
            !addParameter(httpBuilder, "deviceid", sd.mDeviceID) ||
            !addParameter(httpBuilder, "h", String.valueOf(sd.mHash)) ||
            !addParameter(httpBuilder, "single_sn", single_sn)) {
            // The parameters match sd_getPublicKey exactly, and only the script path distinguishes
            // the two requests.
            result = false;
        }

        if (result)
        {
            HttpUrl httpurl = httpBuilder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                                         .url(httpurl)
                                         .get()
                                         .build();

            //stop last call
            cancelLastRequest();

            //make a call and enqueue
            mCall = mClient.newCall(request);
            mCall.enqueue(new APICallback(new APIListener() {
                @Override
                public void onResponse(String responseString) {
                    if (mCallback != null)
                        mCallback.sd_removePairedStb_callback(responseString);
                }

                @Override
                public void onError(String error, String errorMsg) {
                    // As elsewhere, a transport or server error reaches the caller only as null.
                    if (mCallback != null)
                        mCallback.sd_removePairedStb_callback(null);
                }
            }));
        }
    }
}
