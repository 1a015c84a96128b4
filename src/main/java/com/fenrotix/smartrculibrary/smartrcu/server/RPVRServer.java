/*
 * Wraps the RPVR web endpoints. Each public method builds an HTTPS URL from the shared static
 * scheme, host, port and path plus one script name, sends one asynchronous request through the
 * inherited client, and reports to the RPVRServerCallback given at construction. The login and
 * three list calls put the device ID, hash and their own arguments in the query string. The five
 * add and delete calls put only format=json in the query and post a JSON body from one of the
 * three format_ helpers, which carry the device ID and hash themselves. A success hands the raw
 * response text to the matching callback method, and an error hands it null.
 */
package com.fenrotix.smartrculibrary.smartrcu.server;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRRecordedData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRRecordedPost;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRRemindData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRRemindPost;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRReservedData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RPVRReservedPost;

/**
 * RPVR server APIs.
 */
public class RPVRServer extends DefaultServer {

    private static final String TAG = "RPVRServer";

    /**
     * Media type given to the posted bodies of the five add and delete calls.
     */
    private static final MediaType MIME_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * These endpoint parts are static, so every instance sends to the same server; each method
     * appends a script name to SERVER_PATH, e.g. "/" + "comm_add.php" gives "/comm_add.php".
     */
    private static String SERVER_SCHEME = "https";
    private static String SERVER_HOST = "rpvr.tvprovider.example";
    private static int SERVER_PORT = 50443;
    private static String SERVER_PATH = "/";


    /**
     * Receives every result; if it is null, each response and error is dropped by the null checks
     * below.
     */
    private RPVRServerCallback mCallback;

    /**
     * Sent with every request: in the query for login and the list calls, inside the posted body
     * for the others.
     */
    private String mDeviceID = null ;

    /**
     * Sent under the name "h" as its decimal text from String.valueOf, e.g. 1234 becomes "1234"
     * and -5 becomes "-5".
     */
    private long   mHash = 0 ;

    /**
     * Construct a server instance.
     *
     * @param c context
     * @param callback receiver of the API results
     * @param deviceid device identifier sent with each request
     * @param h hash sent with each request
     */
    public RPVRServer(Context c, RPVRServerCallback callback, String deviceid, long h) {
        super(c);
        mCallback = callback ;
        mDeviceID = deviceid ;
        mHash = h ;
    }

    /**
     * Sends the login as a POST with the account in the query string and the password in the
     * form body.
     * sd_pvr_login_callback receives the response text, or null on any error.
     */
    public void sd_pvr_login(final String account, final String password) {

        Debug.d(TAG, "11.1.    RPVR Login");
        String path = SERVER_PATH + "sd_pvr_login.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        // The && chain stops at the first addParameter that returns false; then no URL is built,
        // nothing is sent and no callback fires, so a caller waiting on sd_pvr_login_callback
        // hears nothing.
        if (addParameter(builder, "format", "json") &&
                addParameter(builder, "deviceid", mDeviceID) &&
                addParameter(builder, "h", String.valueOf(mHash)) &&
                addParameter(builder, "account", account) &&
                addParameter(builder, "app_id", "YOUR_APP_ID")) {

            HttpUrl httpurl = builder.build();
            // The query carries the account, so only the path is logged
            Debug.d(TAG, httpurl.encodedPath());
            // Only login calls cancelLastRequest and keeps its call in mCall; the other methods
            // neither call it nor store their call.
            cancelLastRequest();
            // A null password is sent as an empty "password" form field rather than left out.
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(new FormEncodingBuilder().add("password", password == null ? "" : password).build())
                    .build();
            mCall = mClient.newCall(request);

            mCall.enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.sd_pvr_login_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    // The error code and message are not passed on; the callback only receives
                    // null.
                    if (mCallback != null) {
                        mCallback.sd_pvr_login_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Fetches, with a GET, the recorded list for one smartcard. The smartcard value goes into the
     * query unchanged, unlike the posted calls, whose formatters keep only the first 10 characters
     * of smcId. The result goes to sd_getRecordedList_callback, or null on error.
     */
    public void sd_getRecordedList(final String smartcard) {

        Debug.d(TAG, "11.2.    RPVR Getrecorded list");
        String path = SERVER_PATH + "sd_getRecordedList.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        // If any parameter is refused, the chain stops and neither a request nor a callback
        // follows.
        if (addParameter(builder, "format", "json") &&
                addParameter(builder, "deviceid", mDeviceID) &&
                addParameter(builder, "h", String.valueOf(mHash)) &&
                addParameter(builder, "smartcard", smartcard)) {

            HttpUrl httpurl = builder.build();
            // The logged URL includes the device ID and hash, unlike login, which logs only the
            // path.
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                    .url(httpurl)
                    .get()
                    .build();
            // The call is enqueued without being stored, so several list requests can be in flight
            // at once, each reporting through its own callback method.
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.sd_getRecordedList_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.sd_getRecordedList_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Same query and flow as sd_getRecordedList, but sent to sd_getReminderList.php, with the
     * result reported to sd_getReminderList_callback.
     */
    public void sd_getReminderList(final String smartcard) {

        Debug.d(TAG, "11.3.    RPVR Get reminder list");
        String path = SERVER_PATH + "sd_getReminderList.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json") &&
                addParameter(builder, "deviceid", mDeviceID) &&
                addParameter(builder, "h", String.valueOf(mHash)) &&
                addParameter(builder, "smartcard", smartcard)) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                    .url(httpurl)
                    .get()
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.sd_getReminderList_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.sd_getReminderList_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Same query and flow as sd_getRecordedList, but sent to sd_getReserveList.php, with the
     * result reported to sd_getReserveList_callback.
     */
    public void sd_getReserveList(final String smartcard) {

        Debug.d(TAG, "11.4.    RPVR Get reserve list");
        String path = SERVER_PATH + "sd_getReserveList.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json") &&
                addParameter(builder, "deviceid", mDeviceID) &&
                addParameter(builder, "h", String.valueOf(mHash)) &&
                addParameter(builder, "smartcard", smartcard)) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            Request request = new Request.Builder()
                    .url(httpurl)
                    .get()
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.sd_getReserveList_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.sd_getReserveList_callback(null);
                    }
                }
            }));
        }
    }


    /**
     * Posts a new reservation. format_reservation packs the fields, the device ID and the hash
     * into the body, and the query carries only format=json. smcId needs at least 10 characters; a
     * shorter or null smcId throws while the body is built, before anything is sent, and no
     * callback fires.
     */
    public void comm_add(final String smcId, final String serviceId, final String eventName, final String recType,
                         final String recStartDate, final String recEndDate, final String status, final String repeat,
                         final String eventId) {

        Debug.d(TAG, "11.6.    RPVR command add reservation");
        String path = SERVER_PATH + "comm_add.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        // If format cannot be added, no body is built, nothing is sent and comm_add_callback is
        // never called.
        if (addParameter(builder, "format", "json")) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            // The body is built before the request, so an exception from the formatter reaches the
            // caller of comm_add directly, not the callback.
            String body_json = format_reservation(smcId, serviceId, eventName, recType, recStartDate, recEndDate, status, repeat, eventId);
            Debug.d(TAG, body_json);

            RequestBody requestBody = RequestBody.create(MIME_TYPE_JSON, body_json);
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(requestBody)
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        // Receives the raw response text; any checking of the server's reply is
                        // left to the callback.
                        mCallback.comm_add_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.comm_add_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Takes the same arguments and builds the same body as comm_add, but posts to comm_del.php;
     * only the script path tells the two operations apart. The outcome goes to comm_del_callback,
     * or null on error.
     */
    public void comm_del(final String smcId, final String serviceId, final String eventName, final String recType,
                         final String recStartDate, final String recEndDate, final String status, final String repeat,
                         final String eventId) {

        Debug.d(TAG, "11.7.    RPVR command delete");
        String path = SERVER_PATH + "comm_del.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json")) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            String body_json = format_reservation(smcId, serviceId, eventName, recType, recStartDate, recEndDate, status, repeat, eventId);
            Debug.d(TAG, body_json);

            RequestBody requestBody = RequestBody.create(MIME_TYPE_JSON, body_json);
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(requestBody)
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.comm_del_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.comm_del_callback(null);
                    }
                }
            }));
        }
    }


    /**
     * Deletes a recording. The body is the reservation fields plus recId, packed by
     * format_recorded, and it shares the same 10-character smcId precondition. The outcome goes to
     * rec_del_callback, or null on error.
     */
    public void rec_del(final String smcId, final String serviceId, final String eventName, final String recType,
                        final String recStartDate, final String recEndDate, final String status, final String repeat,
                        final String eventId, final String recId) {

        Debug.d(TAG, "11.8.    RPVR Record delete");
        String path = SERVER_PATH + "rec_del.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json")) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            String body_json = format_recorded(smcId, serviceId, eventName, recType, recStartDate, recEndDate, status, repeat, eventId, recId);
            Debug.d(TAG, body_json);

            RequestBody requestBody = RequestBody.create(MIME_TYPE_JSON, body_json);
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(requestBody)
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.rec_del_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.rec_del_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Adds a reminder. Reminders carry no eventId, so format_remind packs only the eight event
     * fields with the device ID and hash. The outcome goes to reminder_add_callback, or null on
     * error.
     */
    public void reminder_add(final String smcId, final String serviceId, final String eventName, final String recType,
                             final String recStartDate, final String recEndDate, final String status, final String repeat) {

        Debug.d(TAG, "11.9.    RPVR reminder add");
        String path = SERVER_PATH + "reminder_add.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json")) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            String body_json = format_remind(smcId, serviceId, eventName, recType, recStartDate, recEndDate, status, repeat);
            Debug.d(TAG, body_json);

            RequestBody requestBody = RequestBody.create(MIME_TYPE_JSON, body_json);
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(requestBody)
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.reminder_add_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.reminder_add_callback(null);
                    }
                }
            }));
        }
    }

    /**
     * Builds the same body as reminder_add but posts to reminder_del.php; the outcome goes to
     * reminder_del_callback, or null on error.
     */
    public void reminder_del(final String smcId, final String serviceId, final String eventName, final String recType,
                             final String recStartDate, final String recEndDate, final String status, final String repeat) {

        Debug.d(TAG, "11.10.    RPVR reminder delete");
        String path = SERVER_PATH + "reminder_del.php";
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(SERVER_SCHEME).host(SERVER_HOST).port(SERVER_PORT).encodedPath(path);
        if (addParameter(builder, "format", "json")) {

            HttpUrl httpurl = builder.build();
            Debug.d(TAG, httpurl.toString());

            String body_json = format_remind(smcId, serviceId, eventName, recType, recStartDate, recEndDate, status, repeat);
            Debug.d(TAG, body_json);

            RequestBody requestBody = RequestBody.create(MIME_TYPE_JSON, body_json);
            Request request = new Request.Builder()
                    .url(httpurl)
                    .post(requestBody)
                    .build();
            mClient.newCall(request).enqueue(new APICallback(new APIListener() {

                @Override
                public void onResponse(String data) {
                    if (mCallback != null) {
                        mCallback.reminder_del_callback(data);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    if (mCallback != null) {
                        mCallback.reminder_del_callback(null);
                    }
                }
            }));
        }
    }


    /**
     * Builds the reservation post, with the device ID and hash at top level and the event fields
     * in a nested item. It returns the post's toString() result, which comm_add and comm_del send
     * as the request body.
     */
    private String format_reservation(final String smcId, final String serviceId, final String eventName, final String recType,
                                      final String recStartDate, final String recEndDate, final String status, final String repeat,
                                      final String eventId) {
        RPVRReservedPost   postData = new RPVRReservedPost() ;
        postData.deviceid = mDeviceID ;
        postData.h = String.valueOf(mHash) ;
        RPVRReservedData item = new RPVRReservedData() ;
        postData.item = item ;
        // Keeps the first 10 characters, e.g. "12345678901234" becomes "1234567890". Fewer than 10
        // characters throws StringIndexOutOfBoundsException, and null throws NullPointerException;
        // either one propagates to the public caller before any request exists.
        item.smcId            = smcId.substring(0, 10) ;
        item.serviceId        = serviceId;
        item.eventName        = eventName;
        item.recType          = recType;
        item.recStartDate     = recStartDate;
        item.recEndDate       = recEndDate;
        item.status           = status;
        item.repeat           = repeat;
        item.eventId          = eventId;

        return postData.toString() ;
    }

    /**
     * Builds the post for rec_del: the same layout as format_reservation, with recId added to the
     * nested item.
     */
    private String format_recorded(final String smcId, final String serviceId, final String eventName, final String recType,
                                      final String recStartDate, final String recEndDate, final String status, final String repeat,
                                      final String eventId, final String recId) {
        RPVRRecordedPost   postData = new RPVRRecordedPost() ;
        postData.deviceid = mDeviceID ;
        postData.h = String.valueOf(mHash) ;
        RPVRRecordedData item = new RPVRRecordedData() ;
        postData.item = item ;
        // Same 10-character truncation and exceptions as in format_reservation.
        item.smcId            = smcId.substring(0, 10) ;
        item.serviceId        = serviceId;
        item.eventName        = eventName;
        item.recType          = recType;
        item.recStartDate     = recStartDate;
        item.recEndDate       = recEndDate;
        item.status           = status;
        item.repeat           = repeat;
        item.eventId          = eventId;
        item.recId            = recId;

        return postData.toString() ;
    }

    /**
     * Builds the post for both reminder calls: the same layout as format_reservation without
     * eventId.
     */
    private String format_remind(final String smcId, final String serviceId, final String eventName, final String recType,
                                       final String recStartDate, final String recEndDate, final String status, final String repeat) {
        RPVRRemindPost   postData = new RPVRRemindPost() ;
        postData.deviceid = mDeviceID ;
        postData.h = String.valueOf(mHash) ;
        RPVRRemindData item = new RPVRRemindData() ;
        postData.item = item ;
        // Same 10-character truncation; a shorter or null smcId throws before the reminder request
        // is sent.
        item.smcId            = smcId.substring(0, 10) ;
        item.serviceId        = serviceId;
        item.eventName        = eventName;
        item.recType          = recType;
        item.recStartDate     = recStartDate;
        item.recEndDate       = recEndDate;
        item.status           = status;
        item.repeat           = repeat;

        return postData.toString() ;
    }

}
