/*
 * Fetches the ad entries for a named ad position in two HTTP steps on a background AsyncTask. The
 * first step reads the position list XML and finds the position_id whose position_name matches.
 * The second step reads that position's data list XML into an AdData. The result goes to the
 * AdServerCallback on the main thread. get_data cancels any running request before starting a new
 * one, so only the latest request reports, and close cancels the outstanding one.
 */
package com.fenrotix.smartrcu.server;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrcu.struct.AdData;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdServer {
	private static final String TAG = "AdServer";
	private Context mContext;
	/**
	 * The request in flight. get_data replaces it, and it is kept so that close or the next
	 * get_data can cancel it.
	 */
	private HttpRequestTask mTask;
	private String mADUrl;
	private String mPlatform;
	private AdServerCallback mCallback;
    
	/**
	 * The base ad URL is read from resources once here. The platform value is sent with every
	 * position-list request.
	 */
	public AdServer(Context context, String platform, AdServerCallback callback) {
		mContext = context;
		mADUrl = mContext.getString(R.string.AD_URL);
		mPlatform = platform;
		mCallback = callback;
		((RCUApplication) mContext.getApplicationContext()).connectUtil().getSTBManager();
	}

	public String getUrl() {
		return mADUrl;
	}

	public void close() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Cancelling before replacing mTask means a superseded request never reaches the callback,
	 * because a cancelled AsyncTask runs onCancelled instead of onPostExecute.
	 */
	public void get_data(String position_name) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new HttpRequestTask();
		mTask.execute(position_name);
	}

	private class HttpRequestTask extends AsyncTask<String, Void, AdData> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * The position list maps params[0] to a position_id, then the data list for that id is
		 * parsed. isCancelled is checked before each request, so a task cancelled in between
		 * starts no second request and returns null.
		 */
		@Override
		protected AdData doInBackground(String... params) { // input is position_name
			AdData data = null;
			
			if (!isCancelled()) {
				String position_id = parse_position(mADUrl + "/ad_position_list.php?interface=RCU&platform=" + mPlatform, params[0]);
				if (position_id != null) {
					if (!isCancelled()) {
						data = parse_data(mADUrl + "/ad_data_list.php?company=KBRO&position_id=" + position_id);
					}
				} else {
					Debug.d(TAG, "Can not find the poistion_id of " + params[0]);
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(AdData data) {
			// Null data, from a failed lookup or parse, is passed to the callback as is.
			if (!isCancelled()) {
				mCallback.get_data_callback(data);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Returns the position_id text of the first data element whose position_name equals
	 * position_name, or null. For example, entries named "banner" then "home", looked up with
	 * "home", return the second entry's id. A missing element, an empty text or a non-numeric
	 * error_code throws, is logged below, and also gives null.
	 */
	private String parse_position(String strurl, String position_name) {
        try
        {
            Debug.d(TAG, strurl);
            URL url = new URL(strurl);
            URLConnection conn = url.openConnection();
            // Connect and read each give up after 3000 ms, throwing into the catch below.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
            try {
            	// With this feature accepted, a response that declares a DOCTYPE fails to parse
            	// and ends in the catch, returning null.
            	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
            	// the parser does not know this feature; entity expansion is still turned off below
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(bis));
            // Merges adjacent text nodes, so item(0) of an element's children carries its whole
            // text value.
            doc.getDocumentElement().normalize();
            
           	NodeList nodeList = doc.getElementsByTagName("error_code");
           	nodeList = ((Element) nodeList.item(0)).getChildNodes();
           	// error_code is only logged here; the list is scanned whatever its value.
           	int error_code = Integer.valueOf(nodeList.item(0).getNodeValue());
           	Debug.d(TAG, "error_code[" + error_code + "]");
           	
           	nodeList = doc.getElementsByTagName("data");
           	// getElementsByTagName matches data elements at any depth, in document order.
           	for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Element fstElmnt = (Element) node;
				
				NodeList subNodeList = fstElmnt.getElementsByTagName("position_name");
				subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
				String this_position_name = subNodeList.item(0).getNodeValue();
				Debug.d(TAG, "this_position_name[" + this_position_name + "]");
				
				if (this_position_name.equals(position_name)) {
					subNodeList = fstElmnt.getElementsByTagName("position_id");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					String position_id = subNodeList.item(0).getNodeValue();
					Debug.d(TAG, "position_id[" + position_id + "]");
					return position_id;
				}
           	}
        } catch (Exception ex)
        {
        	Debug.e(TAG, "Parse ad_position_list.php fail" , ex);
        }
        
        return null;
    }

	/**
	 * Returns an AdData only when error_code is 0. Any other code, or any parse or network
	 * failure, gives null.
	 */
	private AdData parse_data(String strurl) {
		Debug.d(TAG, strurl);
		AdData data = null;
		
        try {
            URL url = new URL(strurl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
            try {
            	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
            	// the parser does not know this feature; entity expansion is still turned off below
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(bis));
            doc.getDocumentElement().normalize();

           	NodeList nodeList = doc.getElementsByTagName("error_code");
           	nodeList = ((Element) nodeList.item(0)).getChildNodes();
           	int error_code = Integer.valueOf(nodeList.item(0).getNodeValue());
           	Debug.d(TAG, "error_code[" + error_code + "]");
           	
           	if (error_code == 0) {
	           	data = new AdData();
	           	
	           	nodeList = doc.getElementsByTagName("interval");
	           	nodeList = ((Element) nodeList.item(0)).getChildNodes();
	           	// interval and each entry's seqID must be present and numeric, otherwise the whole
	           	// parse fails.
	           	data.mInterval = Integer.valueOf(nodeList.item(0).getNodeValue());
	           	Debug.d(TAG, "interval[" + data.mInterval + "]");	
	           	
	           	nodeList = doc.getElementsByTagName("data");
	           	for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					Element fstElmnt = (Element) node;
					
					NodeList subNodeList = fstElmnt.getElementsByTagName("seqID");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					int seqID = Integer.valueOf(subNodeList.item(0).getNodeValue());
					Debug.d(TAG, "seqID[" + seqID + "]");
					
					subNodeList = fstElmnt.getElementsByTagName("message");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					String message = "";
					// An empty element such as <message/> has no child nodes, so the field keeps
					// "" instead of throwing. The element itself must still exist.
					if (subNodeList.getLength() >0) {
						message = subNodeList.item(0).getNodeValue();
						Debug.d(TAG, "message[" + message + "]");
					}
					
					subNodeList = fstElmnt.getElementsByTagName("content");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					String content = "";
					if (subNodeList.getLength() >0) {
						content = subNodeList.item(0).getNodeValue();
						Debug.d(TAG, "content[" + content + "]");
					}
					
					subNodeList = fstElmnt.getElementsByTagName("action");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					String action = "";
					if (subNodeList.getLength() >0) {
						action = subNodeList.item(0).getNodeValue();
						Debug.d(TAG, "action[" + action + "]");
					}
					
					subNodeList = fstElmnt.getElementsByTagName("actionStr");
					subNodeList = ((Element) subNodeList.item(0)).getChildNodes();
					String actionStr = "";
					if (subNodeList.getLength() >0) {
						actionStr = subNodeList.item(0).getNodeValue();
						Debug.d(TAG, "actionStr[" + actionStr + "]");
					}
					
					data.add(seqID, message, content, action, actionStr);
	           	}
           	}
        } catch (Exception ex)
        {
        	Debug.e(TAG, "Parse ad_data_list.php fail" , ex);
        	// Entries already added are discarded, so a failure partway through never yields a
        	// partial AdData.
        	data = null;
        }
        
        return data;
    }
}
