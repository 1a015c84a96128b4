/*
 * Sends HTTP GET requests to a recommendation server and a second server, and passes each response
 * body to a RecommendServerCallback on the main thread. Both base URLs come from the "Preference"
 * shared preferences, with string resources as the fallback when a value is unset or empty. Each
 * public get method builds a query URL and calls executeTask with a numeric type, which
 * onPostExecute later uses to pick the callback method. A new request cancels the running one, so
 * one request is in flight per instance.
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

import java.net.HttpURLConnection;

public class RecommendServer {
	private static final String TAG = "RecommendServer";

    private Context mContext;
	private String mUrl;
	private String mSMODUrl;
    private HttpRequestTask mTask;
    private RecommendServerCallback mCallback;

    public RecommendServer(Context c, RecommendServerCallback callback) {
        mContext = c;     
        SharedPreferences selectedSTBInfo = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        
        mUrl = selectedSTBInfo.getString("rs_url", null);
        if (mUrl == null || mUrl.isEmpty()) {
        	mUrl = mContext.getString(R.string.RecommendServerUrl);
        }

        mSMODUrl = selectedSTBInfo.getString("smod_url", null);
        if (mSMODUrl == null || mSMODUrl.isEmpty()) {
        	mSMODUrl = mContext.getString(R.string.SMODUrl);
        }        
        mCallback = callback;
    }

    public String getUrl() {
    	return mUrl;
    }

    public String getSMODUrl() {
    	return mSMODUrl;
    }

    /**
     * Cancelled tasks skip onPostExecute, so a request still running when this is called never
     * reaches the callback.
     */
    public void close() {
    	if (mTask != null) mTask.cancel(true); 
    }
    
    /**
     * Only the stored "rs_url" changes; this instance keeps its mUrl, so the new URL takes effect
     * in instances constructed later.
     */
    public void setUrl(String seturl) {
    	SharedPreferences selectedSTBInfo = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    	selectedSTBInfo.edit().putString("rs_url", seturl).commit();
    }

    /**
     * Cancelling the previous task first means a request started before the last one finished
     * never reaches its callback.
     */
    private void executeTask(int type, String url) {
		if (mTask != null) mTask.cancel(true); 
    	mTask = new HttpRequestTask(type);
    	mTask.execute(url);    	
    }

    public void getSMOD_list() {
    	Debug.d(TAG, "getSMOD_list");
    	executeTask(4, getUrl() + "?page=7");
    }

    public void getSMOD_item(String id) {
    	Debug.d(TAG, "getSMOD_item");
		String en_id = UIUtils.URLEncode(id);    
		executeTask(5, getSMODUrl() + "?id=" + en_id + "&type=2");
    }

    public void getHOT_list(String nid) {
    	Debug.d(TAG, "getHOT_list");
    	// nid is appended as given, whereas getSMOD_item encodes its id first.
    	executeTask(1, getUrl() + "?page=1&nid=" + nid);
    }

    public void getRecommend_list() {
    	Debug.d(TAG, "getRecommend_list");
    	executeTask(2,  getUrl() + "?page=2");
    }

    public void getMovie_list() {
    	Debug.d(TAG, "getMovie_list");
    	executeTask(3,  getUrl() + "?page=3");
    }
    
    private class HttpRequestTask extends AsyncTask<String, Void, String> {
    	private int mType;
    	/**
    	 * Stays HTTP_OK when the request throws, so the callback then gets null instead of an
    	 * empty string.
    	 */
    	private int mReturnCode = HttpURLConnection.HTTP_OK;
    	
    	public HttpRequestTask(int type) {
    		mType = type;
    	}
    	
    	@Override
        protected void onPreExecute() {
        }

    	@Override
    	protected String doInBackground(String... params) {
    		if (isCancelled()) return null;

    		String response = null;
    		HttpRequest request;
    		try {
    			Debug.d(TAG, "HttpRequestTask url=" + params[0]);
        		request = HttpRequest.get(params[0]);
   	            request.connectTimeout(Consts.HTTP_TIMEOUT);
   	            response = request.body();
   	         Debug.d(TAG, "request.code()"+ request.code());
   	         mReturnCode = request.code();
	    	} catch (Exception e) {
	    		Debug.e(TAG, "Exception", e);
	    	}    		
    		return response;
    	}

    	@Override
    	protected void onPostExecute(String response) {
    		if (isCancelled()) return;
    		
    		if (response != null) Debug.d(TAG, response);
    		// Any non-200 status replaces the body with "", e.g. a 404 error page reaches the
    		// callback as "".
    		if (mReturnCode != HttpURLConnection.HTTP_OK) {
    			response = "";
    		}    		
    		// Types match the executeTask calls: 1 hot list, 2 recommend list, 3 movie list, 4
    		// SMOD list, 5 SMOD item; any other value fires no callback.
    		switch (mType) {
    			case 1:
					mCallback.getHOT_list_callback(response);
					break;

    			case 2:
    				mCallback.getRecommend_list_callback(response);
    				break;

    			case 3:
    				mCallback.getMovie_list_callback(response);
    				break;

    			case 4:
    				mCallback.getSMOD_list_callback(response);
    				break;

    			case 5:
    				mCallback.getSMOD_item_callback(response);
    				break;
    		}
    	}
    	 
        @Override
        protected void onCancelled() {
        	
     	}   	
    }
}
