/*
 * Sends device-check and device-monitor GET requests to a pairing server and hands each raw
 * response body to a NetworkTestCallback on the main thread. The base URL comes from the "ps_url"
 * shared preference, or from a resource default when that is unset or empty. Both requests go
 * through executeTask, which cancels the previous task, so at most one request reports at a time.
 * The task's type chooses which callback method receives the body.
 */
package com.fenrotix.smartrcu.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenrotix.common.HttpRequest;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.UIUtils;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.net.HttpURLConnection;

public class NetworkTest {
	private static final String TAG = "NetworkTest";	
	private static final int TYPE_CHECKCONNECT = 1;
	private static final int TYPE_SENDDEVICESTATUS = 2;
		
	private Context 	mContext;
	private HttpRequestTask mTask;
	private String 		mUrl;
	private NetworkTestCallback mCallback;
    
	public NetworkTest(Context context, NetworkTestCallback callback) {
		mContext = context;
		SharedPreferences pref = mContext.getSharedPreferences("Preference",Context.MODE_PRIVATE);   
		mUrl = pref.getString("ps_url", null);	
			
		// An empty stored URL is treated like a missing one.
		if (mUrl == null || mUrl.isEmpty())
			mUrl = mContext.getString(R.string.PairingServerUrl);
		mCallback = callback;
	}

	public String getUrl() {
		return mUrl;
	}

	public void close() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
	
	/**
	 * Only the preference is written. mUrl is read in the constructor, so a new URL takes effect
	 * for NetworkTest instances created afterwards.
	 */
	public void setUrl(String seturl) {
		SharedPreferences selectedSTBInfo = mContext.getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		selectedSTBInfo.edit().putString("ps_url", seturl).commit();
	}

	/**
	 * A request still running is cancelled and never reaches the callback.
	 */
	private void executeTask(int type, String url) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new HttpRequestTask(type);
		mTask.execute(url);
	}

	public void sd_check_connect(SmartDevice sd) {
		Debug.d(TAG, "8.12. Smart Device Check connect");
		executeTask(TYPE_CHECKCONNECT, getUrl() + "/sd_check_connect.php?deviceid=" + sd.mDeviceID + "&h=" + sd.mHash + "&format=json");
	}

	public void sd_sendDeviceStatus(SmartDevice sd, String ip, String cpuload, String memusage, String ssid, String ssid_dbm, String apcnt) {
		Debug.d(TAG, "8.11. Send Device Monitor");
		
		// Each device and status value goes through UIUtils.URLEncode before it is joined into the
		// query string. mDeviceID and mHash are appended as they are.
		String en_brand = UIUtils.URLEncode(sd.mBrand);
		String en_model = UIUtils.URLEncode(sd.mModuleType);
		String en_osver = UIUtils.URLEncode(sd.mOSVer);
		String en_mac = UIUtils.URLEncode(sd.mMac);
		String en_ip = UIUtils.URLEncode(ip);
		String en_cpuload = UIUtils.URLEncode(cpuload);
		String en_memusage = UIUtils.URLEncode(memusage);
		String en_ssid = UIUtils.URLEncode(ssid);
		String en_ssid_dbm = UIUtils.URLEncode(ssid_dbm);
		String en_apcnt = UIUtils.URLEncode(apcnt);
		
		executeTask(TYPE_SENDDEVICESTATUS, getUrl() + "/sd_send_device_monitor.php?deviceid=" + sd.mDeviceID + "&h=" + sd.mHash + "&brand=" + en_brand + "&model=" + en_model + "&osver=" + en_osver + "&mac=" + en_mac + "&ip=" + en_ip + "&cpuload=" + en_cpuload + "&memusage=" + en_memusage + "&ssid=" + en_ssid + "&ssid_dbm=" + en_ssid_dbm + "&apcnt=" + en_apcnt + "&format=json");
	}

	private class HttpRequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Starts at HTTP_OK, so after an exception the code stays 200 and the callback gets null
		 * rather than "".
		 */
		private int mReturnCode = HttpURLConnection.HTTP_OK;
		private int mType;

		public HttpRequestTask(int type) {
			mType = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancelled()) {
				try {
					Debug.d(TAG, "HttpRequestTask url=" + params[0]);
					HttpRequest request = HttpRequest.get(params[0]);
					request.connectTimeout(Consts.HTTP_TIMEOUT);
					result = request.body();
					mReturnCode = request.code();
				} catch (Exception ex) {
					Debug.e(TAG, "Exception", ex);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			if (!isCancelled()) {
				if (response != null) {
					Debug.d(TAG, response);
				}

				// A non-200 status replaces the body with "". Callers thus see "" for a server
				// error and null for a failed request.
				if (mReturnCode != HttpURLConnection.HTTP_OK) {
					response = "";
				} 
				
				switch(mType) {
					case TYPE_CHECKCONNECT:
						mCallback.sd_checkConnect_callback(response);
						break;
					case TYPE_SENDDEVICESTATUS:
						mCallback.sd_sendDeviceStatus_callback(response);
						break;
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
