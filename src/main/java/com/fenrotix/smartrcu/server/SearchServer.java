/*
 * Sends suggestion and search GET requests to the search server and turns their bodies into
 * callback data on the main thread. Each public request cancels the running task and starts a new
 * one, typed 1 for suggestion or 2 for search. onPostExecute routes by that type to
 * suggestion_handle or search_handle, which parse the body and call the SearchServerCallback. A
 * missing body becomes connectException, a non-200 status an empty body, and a null parse result
 * an empty result.
 */
package com.fenrotix.smartrcu.server;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrotix.common.HttpRequest;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.UIUtils;
import com.fenrotix.smartrcu.struct.NitTable;
import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrcu.struct.SearchResponse;
import com.fenrotix.smartrcu.struct.SearchSuggestion;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;

import java.net.HttpURLConnection;
import java.util.Vector;

public class SearchServer {
	private static final String TAG = "SearchServer";

	private String mUrl;
    private HttpRequestTask mTask;
    private SearchServerCallback mCallback;

    public SearchServer(Context c, SearchServerCallback callback) {
        mUrl = c.getString(R.string.SearchServerURL);
        mCallback = callback;
    }

    private String getUrl() {
    	return mUrl;
    }
    
    public void close() {
    	//cancel task if any
    	if (mTask != null) mTask.cancel(true); 
    }

    public void suggestion() {
    	if (mTask != null) mTask.cancel(true);
    	mTask = new HttpRequestTask(1);
    	mTask.execute(getUrl() + "/kbro/suggestion");
    }

    public void suggestion(String q) {
    	String encode_q = UIUtils.URLEncode(q);
    	
    	if (mTask != null) mTask.cancel(true);
    	mTask = new HttpRequestTask(1);
    	mTask.execute(getUrl() + "/kbro/suggestion?q=" + encode_q);
    }

    /**
     * A null or empty nitid falls back to NitTable.getDefaultNitID(), and a null or empty batid to
     * "0"; order is appended as given. Cancelling first drops the callback of any earlier request.
     */
    public void search(String nitid, String batid, String q, String order) {
    	String encode_q = UIUtils.URLEncode(q);
    	
    	if (mTask != null) mTask.cancel(true);
    	mTask = new HttpRequestTask(2);
    	if (TextUtils.isEmpty(nitid)) nitid = NitTable.getDefaultNitID();
    	if (TextUtils.isEmpty(batid)) batid ="0";
    	mTask.execute(getUrl() + "/kbro/search?nitid=" + nitid + "&batid="+ batid + "&q=" + encode_q + "&order="+ order);
    }
    
    private void suggestion_handle(String response) {
    	SearchSuggestion res = SearchSuggestion.parse(response);

    	// A null parse result reports an empty keyword with a null list, so callers must handle a
    	// null list.
    	if (res == null) {
    		mCallback.suggestion_callback("", null);
    	} else {
    		mCallback.suggestion_callback(res.keyword, res.list);
    	}
    			
    }

    public void search_handle(String response) {
    	SearchResponse res = SearchResponse.parse(response);

    	// A null parse result gives an empty Vector, so search_callback never receives null.
    	if (res == null) {
    		mCallback.search_callback(new Vector<SearchProgram>());
    	} else {
    		mCallback.search_callback(res.list);
    	}
    }
    
    private class HttpRequestTask extends AsyncTask<String, Void, String> {
    	private int mType;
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
   	            mReturnCode = request.code();
	    	} catch (HttpRequest.HttpRequestException e) {
	    		Debug.e(TAG, "Can not connect to server", e);
	    	} catch (Exception e) {
	    		Debug.e(TAG, "Exception", e);
	    	}    		
    		return response;
    	}

    	@Override
    	protected void onPostExecute(String response) {
    		if (isCancelled()) return;

    		// The body stays null only when the request threw, so that case goes to
    		// connectException instead of the handlers.
    		if (response == null) {
    			mCallback.connectException();
    		} else {
    			Debug.d(TAG, response);

        		// A non-200 status sends "" to the handler, e.g. a 500 with a body is parsed as ""
        		// and whatever the parser makes of it is reported.
        		if (mReturnCode != HttpURLConnection.HTTP_OK) {
        			response = "";
        		}
        		
        		switch (mType) {
        			case 1:
        				suggestion_handle(response);
        				break;

        			case 2:
        				search_handle(response);
        				break;
        		}    			
    		}
    	}
    	 
        @Override
        protected void onCancelled() {
     	}   	
    }
}
