package com.fenrotix.smartrculibrary.smartrcu.server;

import android.content.Context;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

public class NotificationServer extends DefaultServer {
	private static final String TAG = "NotificationServer";
	private static String SERVER_SCHEME = "https";
	private static String SERVER_HOST = "api.rcu-service.example";
	private static int SERVER_PORT = 50443;
	private static String SERVER_PATH = "/";
	
	private NotificationServerCallback mCallback;
	
	public NotificationServer(Context c, NotificationServerCallback callback) {
		super(c);
		mCallback = callback;
	}

	/**
	 * 8.8.  Get Message
	 *
	 * @param sd
	 * @param account
	 * @param msgid
	 * @param act
	 */
	public void sd_get_msg(SmartDevice sd, String account, int msgid, int act) {
		Debug.d(TAG, "8.8.  Get Message");
		
		String path = SERVER_PATH + "sd_get_msg.php";
		HttpUrl.Builder builder = new HttpUrl.Builder();
		builder
			.scheme(SERVER_SCHEME)
			.host(SERVER_HOST)
			.port(SERVER_PORT)
			.encodedPath(path);
		
		if (addParameter(builder, "format", "json") &&
				addParameter(builder, "deviceid", sd.mDeviceID) &&
				addParameter(builder, "h", String.valueOf(sd.mHash)) &&
				addParameter(builder, "account", account) &&
				addParameter(builder, "msgid", String.valueOf(msgid)) &&
				addParameter(builder, "act", String.valueOf(act))) {
			
			HttpUrl httpurl = builder.build();
			Debug.d(TAG, httpurl.toString());
			
			cancelLastRequest();
			Request request = new Request.Builder().url(httpurl).get().build();
			mCall = mClient.newCall(request);
			mCall.enqueue(new APICallback(new APIListener() {
				@Override
				public void onResponse(final String response) {
					if (mCallback != null)
						mCallback.sd_get_msg_callback(response);
				}

				@Override
				public void onError(String errorCode, String errorMsg) {
					if (mCallback != null)
						mCallback.sd_get_msg_callback(null);
				}
			}));
		}
	}
	

	/**
	 * 8.9.  Del Message
	 *
	 * @param sd
	 * @param msgid
	 * @param msgref
	 */
	public void sd_del_msg(SmartDevice sd, int msgid, int msgref) {
		Debug.d(TAG, "8.9.  Del Message");
		
		String path = SERVER_PATH + "sd_del_msg.php";
		HttpUrl.Builder builder = new HttpUrl.Builder();
		builder
			.scheme(SERVER_SCHEME)
			.host(SERVER_HOST)
			.port(SERVER_PORT)
			.encodedPath(path);
		
		if (addParameter(builder, "format", "json") &&
				addParameter(builder, "deviceid", sd.mDeviceID) &&
				addParameter(builder, "h", String.valueOf(sd.mHash)) &&
				addParameter(builder, "msgid", String.valueOf(msgid)) &&
				addParameter(builder, "msgref", String.valueOf(msgref))) {
			
			HttpUrl httpurl = builder.build();
			Debug.d(TAG, httpurl.toString());
			
			cancelLastRequest();
			Request request = new Request.Builder().url(httpurl).get().build();
			mCall = mClient.newCall(request);
			mCall.enqueue(new APICallback(new APIListener() {
				@Override
				public void onResponse(final String response) {
					if (mCallback != null)
						mCallback.sd_del_msg_callback(response);
				}

				@Override
				public void onError(String errorCode, String errorMsg) {
					if (mCallback != null)
						mCallback.sd_del_msg_callback(null);
				}
			}));
		}
	}
	
	/**
	 * 8.10.  Query Unread Mesaage Count
	 *
	 * @param sd
	 * @param account
	 */
	public void sd_get_unread_count(SmartDevice sd, String account) {
		Debug.d(TAG, "8.10.  Query Unread Mesaage Count");
		
		String path = SERVER_PATH + "sd_get_unread_msg_count.php";
		HttpUrl.Builder builder = new HttpUrl.Builder();
		builder
			.scheme(SERVER_SCHEME)
			.host(SERVER_HOST)
			.port(SERVER_PORT)
			.encodedPath(path);
		
		if (addParameter(builder, "format", "json") &&
				addParameter(builder, "deviceid", sd.mDeviceID) &&
				addParameter(builder, "h", String.valueOf(sd.mHash)) &&
				addParameter(builder, "account", account)) {			
			
			HttpUrl httpurl = builder.build();
			Debug.d(TAG, httpurl.toString());
			
			cancelLastRequest();
			Request request = new Request.Builder().url(httpurl).get().build();
			mCall = mClient.newCall(request);
			mCall.enqueue(new APICallback(new APIListener() {
				@Override
				public void onResponse(final String response) {
					if (mCallback != null)
						mCallback.sd_get_unread_count_callback(response);
				}

				@Override
				public void onError(String errorCode, String errorMsg) {
					if (mCallback != null)
						mCallback.sd_get_unread_count_callback(null);
				}
			}));
		}
	}
}
