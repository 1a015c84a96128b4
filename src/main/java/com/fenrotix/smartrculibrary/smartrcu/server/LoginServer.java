package com.fenrotix.smartrculibrary.smartrcu.server;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

public class LoginServer extends DefaultServer {
	private static final String TAG = "LoginServer";
	private static String SERVER_SCHEME = "https";
	private static String SERVER_HOST = "api.rcu-service.example";
	private static int SERVER_PORT = 50443;
	private static String SERVER_PATH = "/";
	
	private LoginServerCallback mCallback;
	
	public LoginServer(Context c, LoginServerCallback callback) {
		super(c);
		mCallback = callback;
	}

	/**
	 * 8.6.  Get User List
	 *
	 * @param sd
	 * @param account
	 * @param password
	 * @param act
	 */
	public void sd_user_login(SmartDevice sd, String account, String password, int act) {
		Debug.d(TAG, "8.6.  Get User List");
		
		String path = SERVER_PATH + "sd_user_login.php";
		HttpUrl.Builder builder = new HttpUrl.Builder();
		builder
			.scheme(SERVER_SCHEME)
			.host(SERVER_HOST)
			.port(SERVER_PORT)
			.encodedPath(path);
		
		if (addParameter(builder, "format", "json") &&
				addParameter(builder, "deviceid", sd.mDeviceID) &&
				addParameter(builder, "h", String.valueOf(sd.mHash)) &&
				addParameter(builder, "os", "Android") &&
				addParameter(builder, "account", account) &&
				addParameter(builder, "act", String.valueOf(act))) {
			
			HttpUrl httpurl = builder.build();
			// The query carries the account, so only the path is logged.
			Debug.d(TAG, httpurl.encodedPath());
			
			cancelLastRequest();
			// The password goes in the POST body, out of the URL.
			Request request = new Request.Builder().url(httpurl)
					.post(new FormEncodingBuilder().add("password", password == null ? "" : password).build()).build();
			mCall = mClient.newCall(request);
			mCall.enqueue(new APICallback(new APIListener() {
				@Override
				public void onResponse(final String response) {
					if (mCallback != null)
						mCallback.sd_user_login_callback(response);
				}

				@Override
				public void onError(String errorCode, String errorMsg) {
					if (mCallback != null)
						mCallback.sd_user_login_callback(null);
				}
			}));
		}
	}

	/**
	 * 8.7.  Set Push Status
	 *
	 * @param sd
	 * @param type
	 * @param pushstatus
	 */
	public void sd_set_push_status(SmartDevice sd, String type, String pushstatus) {
		Debug.d(TAG, "8.7.  Set Push Status");
		
		pushstatus = canonicalize(pushstatus, FORM_ENCODE_SET, false, true);
		String path = SERVER_PATH + "sd_set_pushstatus.php";
		HttpUrl.Builder builder = new HttpUrl.Builder();
		builder
			.scheme(SERVER_SCHEME)
			.host(SERVER_HOST)
			.port(SERVER_PORT)
			.encodedPath(path);
		
		if (addParameter(builder, "format", "json") &&
				addParameter(builder, "deviceid", sd.mDeviceID) &&
				addParameter(builder, "h", String.valueOf(sd.mHash)) &&
				addParameter(builder, "os", "Android") &&
				addParameter(builder, "type", type) &&
				addEncodedParameter(builder, "pushstatus", pushstatus)) {
			
			HttpUrl httpurl = builder.build();
			Debug.d(TAG, httpurl.toString());
			
			cancelLastRequest();
			Request request = new Request.Builder().url(httpurl).get().build();
			mCall = mClient.newCall(request);
			mCall.enqueue(new APICallback(new APIListener() {
				@Override
				public void onResponse(final String response) {
					if (mCallback != null)
						mCallback.sd_set_pushstatus_callback(response);
				}

				@Override
				public void onError(String errorCode, String errorMsg) {
					if (mCallback != null)
						mCallback.sd_set_pushstatus_callback(null);
				}
			}));
		}		
	}

}
