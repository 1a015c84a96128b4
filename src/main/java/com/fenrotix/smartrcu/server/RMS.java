/*
 * Records app usage (errors, key presses, app start, watched streams, page visits, recommendation
 * messages) as JSON strings in a local database, tagged with the selected set-top box's serial and
 * smart card, and posts them to a server URL read from resources. changePage closes the previous
 * page visit as an "app" record that runs from when the page was entered until now, then starts
 * timing the new page and checks whether an upload is due. Uploads run on an AsyncTask that adds
 * device fields to each pending record and posts it. Only when every post answers "OK" does the
 * task reset the 30-minute upload clock and call finish_uploading.
 */
package com.fenrotix.smartrcu.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.fenrotix.common.GaUtils;
import com.fenrotix.common.HttpRequest;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrcu.RMSDBHelper;
import com.fenrotix.smartrcu.UIUtils;
import com.fenrotix.smartrcu.struct.RMSData;
import com.fenrotix.smartrcu.struct.RMSLog;
import com.fenrotix.smartrcu.struct.RMSResponse;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class RMS {
	private static final String TAG ="RMS";
	private static final String UNKNOWN = "UNKNOWN";
	private String mSingleSN = null;
	private String mSmartCard = null;
	
	private String mDeviceID;
	private String mMac;
	private String mModelType;
	private String mPageStay;
	private String mFunc;
	private Date   mPageStayTime;
	private String mPageID;
	private String mPagePT;
	
	private String mSavedPageStay=null;
	private String mSavedPageID = "";
	private String mSavedPagePT = "";
	
	private String mRMSUrl ="";
	private RMSDBHelper mDB;
	private Context mContext=null;
	private HashMap<String, String> mPageInfo = new HashMap<String,String>();
	private Date mLastUploadTime;
	
	public RMS(Context context) {
		mContext = context;
		mMac = ((RCUApplication)mContext.getApplicationContext()).connectUtil().sd().mMac;
		mDeviceID = ((RCUApplication)mContext.getApplicationContext()).connectUtil().sd().mDeviceID;
		try {
			// The model name is URL-encoded as UTF-8; if that encoding were unsupported, the field
			// falls back to UNKNOWN.
			mModelType = URLEncoder.encode(Build.MODEL,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			mModelType = UNKNOWN;
		}
		mFunc = "smartdev";
		initSTB(mContext);
		mDB = new RMSDBHelper(mContext);
		mRMSUrl = mContext.getString(R.string.RMS_URL);
		// The clock starts at construction, so the first timed upload check passes only 30 minutes
		// after this object is created.
		mLastUploadTime = new Date();
		mPageID = "";
		mPagePT = "";
		//12-1 => 12: parent page, 1: subpage number, 
		mPageInfo.put("1" ,					"首次開啟APP / Step 1. Demo教學 - 步驟1~5");
		mPageInfo.put("2-1",				"首次開啟APP / Step 2. 配對及身份驗證 - 輸入配對碼");
		mPageInfo.put("2-2",				"首次開啟APP / Step 2. 配對及身份驗證 - 成功訊息");
		mPageInfo.put("2-3",				"首次開啟APP / Step 2. 配對及身份驗證 - 輸入身分證");
		mPageInfo.put("2-4",				"首次開啟APP / Step 2. 配對及身份驗證 - 選擇機上盒");
		mPageInfo.put("3-1",				"首頁，內頁及選單 - 首頁");
		mPageInfo.put("3-2",				"首頁，內頁及選單 - 側選單");
		mPageInfo.put("4-1",				"裝置管理 Pairing / 新增裝置 - 裝置清單頁");
		mPageInfo.put("4-2",				"裝置管理 Pairing / 新增裝置 - 輸入配對碼");
		mPageInfo.put("4-3",				"裝置管理 Pairing / 新增裝置 - 錯誤訊息");
		mPageInfo.put("4-4",				"裝置管理 Pairing / 新增裝置 - 裝置管理 Pairing / 編輯清單");
		mPageInfo.put("5-1",				"遙控器 RCU - Live channel 情境");
		mPageInfo.put("5-2",				"遙控器 RCU - SMOD + PVR 情境");
		mPageInfo.put("5-3",				"遙控器 RCU - 數字鍵頁面");
		mPageInfo.put("5-4",				"遙控器 RCU - 遙控器 RCU / 文字輸入");
		mPageInfo.put("6-1",				"搜尋 Search / 搜尋首頁 - search首頁");
		mPageInfo.put("6-2",				"搜尋 Search / 搜尋首頁 - search出現關鍵字頁");
		mPageInfo.put("6-3",				"搜尋 Search / 搜尋首頁 - 搜尋結果");
		mPageInfo.put("7-1",				"聲控 Voice Control & Search - 聲控頁面");
		mPageInfo.put("8-1",				"頻道節目表 EPG - 頻道節目表 EPG");
		mPageInfo.put("8-2",				"頻道節目表 EPG - 選擇頻道分類");
		mPageInfo.put("8-3",				"頻道節目表 EPG - 切換系統台");
		mPageInfo.put("8-4",				"頻道節目表 EPG - 頻道列表");
		mPageInfo.put("8-5",				"頻道節目表 EPG - 現正播放節目之功能");
		mPageInfo.put("8-6",				"頻道節目表 EPG - 尚未播放節目之功能");
		mPageInfo.put("8-7",				"頻道節目表 EPG - 提示進入遠端預約錄影");
		mPageInfo.put("8-8",				"頻道節目表 EPG - 輸入親子鎖畫面");
		mPageInfo.put("8-9",				"頻道節目表 EPG - 播放影片playbar");
		mPageInfo.put("9-1",				"超級錄影機 PVR - 無申請PVR畫面");
		mPageInfo.put("9-2",				"超級錄影機 PVR - PVR主頁");
		mPageInfo.put("9-3",				"超級錄影機 PVR - PVR主頁(遠端)");
		mPageInfo.put("9-4",				"超級錄影機 PVR - 預約錄影清單");
		mPageInfo.put("9-5",				"超級錄影機 PVR - 預約錄影清單(系列)");
		mPageInfo.put("9-6",				"超級錄影機 PVR - 已錄清單");
		mPageInfo.put("9-7",				"超級錄影機 PVR - 已錄清單(系列)");
		mPageInfo.put("9-8",				"超級錄影機 PVR - 預約錄影清單(編輯)");
		mPageInfo.put("9-9",				"超級錄影機 PVR - 已錄清單(編輯)");
		mPageInfo.put("9-10",				"超級錄影機 PVR - 遠端已錄節目  確認中");
		mPageInfo.put("9-11",				"超級錄影機 PVR - 遠端已錄節目(編輯)  確認中");
		mPageInfo.put("9-12",				"超級錄影機 PVR - 手機播放影片playbar");
		mPageInfo.put("10-1",				"檔案分享 Share - 瀏覽內容主頁");
		mPageInfo.put("10-2",				"檔案分享 Share - 音樂/影片/照片清單");
		mPageInfo.put("10-3",				"檔案分享 Share - 本機播放 / 影片  playbar");
		mPageInfo.put("10-4",				"檔案分享 Share - 本機播放 / 音樂 playbar (無照片預設圖示)");
		mPageInfo.put("10-5",				"檔案分享 Share - 本機播放 / 照片 播放畫面");
		mPageInfo.put("10-6",				"檔案分享 Share - 分享至機上盒播放(選擇STB畫面)");
		mPageInfo.put("10-7",				"檔案分享 Share - 機上盒播放 / 影片");
		mPageInfo.put("10-8",				"檔案分享 Share - 機上盒播放 / 音樂");
		mPageInfo.put("10-9",				"檔案分享 Share - 機上盒播放 / 照片");
		mPageInfo.put("11-1",				"設定 - 設定");
		mPageInfo.put("11-2",				"設定 - 遠端預約錄影身份驗證(已登入)");
		mPageInfo.put("11-3",				"設定 - 輸入身分證");
		mPageInfo.put("11-4",				"設定 - 本機身分");
		mPageInfo.put("11-5",				"設定 - 選擇機上盒(選擇遠端預約錄影機上盒)");
		mPageInfo.put("11-6",				"設定 - 連線障礙排除");
		mPageInfo.put("12-1",				"熱門推薦 - 熱播排行");
		mPageInfo.put("12-2",				"熱門推薦 - 精選推薦");
		mPageInfo.put("12-3",				"熱門推薦 - 精選推薦(影片介紹)");
		mPageInfo.put("12-4",				"熱門推薦 - 精選推薦facebook/Email/訊息");
		mPageInfo.put("12-5",				"熱門推薦 - 強檔電影");
		mPageInfo.put("12-6",				"熱門推薦 - 強檔電影(影片介紹)");
		mPageInfo.put("12-7",				"熱門推薦 - 強檔電影facebook/Email/訊息");
		mPageInfo.put("12-8",				"熱門推薦 - SMOD隨選影片");
		mPageInfo.put("12-9",				"熱門推薦 - SMOD隨選影片(影片介紹)");
		mPageInfo.put("12-10",				"熱門推薦 - SMOD隨選影片facebook/Email/訊息");
		mPageInfo.put("12-11",				"熱門推薦 - SMOD隨選影片開啟機上盒收看");
		mPageInfo.put("13-1",				"專屬好康 - 專屬好康list頁");
		mPageInfo.put("13-2",				"專屬好康 - 專屬好康詳細頁");
	}
	
	/**
	 * Can be called again to re-read the selected box. The serial and smart card are always set as
	 * a pair: if no box is selected, or either value is null or empty, both become UNKNOWN.
	 */
	public void initSTB(Context context){
		STBManager stbMan = ((RCUApplication)context.getApplicationContext()).connectUtil().getSTBManager();
		if(stbMan.mSelectedSTB != null){
			mSingleSN = stbMan.mSelectedSTB.mSingleSN;
			mSmartCard = stbMan.mSelectedSTB.mSmartCard;
		}else{
			mSingleSN = UNKNOWN;
			mSmartCard = UNKNOWN;
		}
		if(mSingleSN == null || mSingleSN.isEmpty() || mSmartCard == null || mSmartCard.isEmpty()){
			mSingleSN = UNKNOWN;
			mSmartCard = UNKNOWN;
		}
		Debug.d(TAG, "single_sn["+mSingleSN+"] smartcard["+mSmartCard+"]");
	}
	
	/**
	 * If the database fails to open, the record is dropped without any report. Guest sessions are
	 * stored under UNKNOWN identifiers instead of the box's serial and smart card.
	 */
	private void writeDB(String json){
		if(mDB.open()){
			mDB.init();
			STBManager stbMan = ((RCUApplication)mContext.getApplicationContext()).connectUtil().getSTBManager();
			if(stbMan.isGuest()){
				mDB.writeLog(UNKNOWN,UNKNOWN,json);
			}else{
				mDB.writeLog(mSingleSN, mSmartCard, json);
			}
			mDB.close();
		}
	}
	
	/**
	 * Error events carry one timestamp in ti, while the app-start event below puts its time in st.
	 */
	public void addEvent_Error(String code){
		RMSLog log = new RMSLog();
		log.li = "event";
		log.ty = "error";
		log.code = code;
		log.ti = UIUtils.getCurrentDateTimeString();
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	public void addEvent_Key(int key){
		RMSLog log = new RMSLog();
		log.li = "event";
		log.ty = "key";
		log.code = String.valueOf(key);
		log.ti = UIUtils.getCurrentDateTimeString();
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	public void addEvent_AppStart(){
		RMSLog log = new RMSLog();
		log.li = "event";
		log.ty = "appstart";
		log.st = UIUtils.getCurrentDateTimeString();
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	/**
	 * The service id goes into cur; addWatching_RemotePlay builds the same record without it.
	 */
	public void addWatching_Stream(String type, String serviceid, Date start, Date end){
		RMSLog log = new RMSLog();
		log.li = "watching";
		log.ty = type;
		log.st = UIUtils.convertDateToString(start);
		log.et = UIUtils.convertDateToString(end);
		log.cur = serviceid;
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	public void addWatching_RemotePlay(String type, Date start, Date end){
		RMSLog log = new RMSLog();
		log.li = "watching";
		log.ty = type;
		log.st = UIUtils.convertDateToString(start);
		log.et = UIUtils.convertDateToString(end);
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	/**
	 * Called by changePage with the page that was just left, its id and pt, and the span from
	 * entering it until the switch.
	 */
	public void addAPP(String page, String id, String pt, Date start, Date end){
		RMSLog log = new RMSLog();
		log.li = "app";
		log.ty = "smartrcu";
		log.pg = page;
		log.id = id;
		log.pt = pt;
		log.st = UIUtils.convertDateToString(start);
		log.et = UIUtils.convertDateToString(end);
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}

	/**
	 * Recommendation records use the "msg" category, with actid and id taken from the caller.
	 */
	public void addRecommend(String type, String id, String actid, Date start, Date end){
		RMSLog log = new RMSLog();
		log.li = "msg";
		log.ty = type;
		log.actid = actid;
		log.id = id;
		log.st = UIUtils.convertDateToString(start);
		log.et = UIUtils.convertDateToString(end);
		String json = log.toString();
		Debug.d(TAG, json);
		writeDB(json);
	}
	
	public void changePage(String page){
		changePage(page,"","");
	}
	
	/**
	 * The first call after construction logs nothing, because mPageStay is still null. Example:
	 * while on "5-1", changePage("5-1") with the same id and pt returns early, but
	 * changePage("6-1") logs the "5-1" visit from its entry time to now.
	 */
	public void changePage(String page, String id, String pt){
		Debug.d(TAG, "changePage:"+page+" id:"+id+" pt:"+pt);
		// The screen report uses the description from mPageInfo, which is null for codes not in
		// the table. It runs before the same-page check, so repeated calls still report.
		if(!TextUtils.isEmpty(page))
			GaUtils.reportScreen(mPageInfo.get(page));
		Date enddate = new Date();
		// Null id or pt become "", so the equals checks on mPageID and mPagePT below never see a
		// null argument, and the saved values are never null.
		if(id == null) id = "";
		if(pt == null) pt = "";
		if(mPageStay!= null){
			// A null page never equals mPageStay, so it still closes the previous visit and
			// becomes the current page.
			if(!mPageStay.equals(page) || !mPageID.equals(id) || !mPagePT.equals(pt))
				addAPP(mPageStay, mPageID, mPagePT, mPageStayTime, enddate);
			else
				return; // same page, id and pt: nothing changed
		}
		mPageID = id;
		mPagePT = pt;
		mPageStay = page;
		mPageStayTime = enddate;
		// Reached only after a real change of page, id or pt, so the upload timer is checked only
		// on navigation.
		checkUpload(false);
	}
	
	/**
	 * Keeps a snapshot of the current page, so restorePage can return to it after a temporary
	 * page.
	 */
	public void savePage(){
		Debug.d(TAG, "savePage:"+mPageStay+" id:"+mPageID+" pt:"+mPagePT);
		mSavedPageStay = mPageStay;
		mSavedPageID = mPageID;
		mSavedPagePT = mPagePT;
	}
	
	/**
	 * Goes through changePage, so the visit in progress is logged and the restored page's timing
	 * restarts now. Before any savePage call, the saved page is null.
	 */
	public void restorePage(){
		Debug.d(TAG, "restorePage:"+mSavedPageStay+" id:"+mSavedPageID+" pt:"+mSavedPagePT);
		changePage(mSavedPageStay, mSavedPageID, mSavedPagePT);
	}
	
	public void checkUpload(boolean instant){
		Debug.d(TAG, "checkUpload "+instant);
		boolean needupload = false;
		// instant skips the 30-minute interval check and tries to upload right away.
		if(instant) {
			needupload = true;
		}else{
			//check every 30 min.
			Date cur = new Date();
			long diff = cur.getTime()-mLastUploadTime.getTime();
			// 1800000 ms is 30 minutes. Example: last upload at 10:00, check at 10:31 gives a diff
			// of 1860000, so an upload starts.
			if(diff > 1800000){
				Debug.d(TAG, "needupload");
				needupload = true;
			}
		}
		if(needupload){
			if(mDB.open()){
				// The pending list is read only when prepare_uploading returns true.
				if(mDB.prepare_uploading()){
					Vector<RMSData> list = mDB.getUploadList();
					SendLogTask task = new SendLogTask();
					task.execute(list);
				}
				// The database is closed right after the task starts; the task works on the Vector
				// it already received.
				mDB.close();
			}
		}
	}
	
	/**
	 * Changes the given object: it adds this device's id, MAC, model and function fields, and a
	 * send-time stamp, before turning it into a string.
	 */
	public String makeLog(RMSData data)
	{
		data.deviceid = mDeviceID;
		data.MAC = mMac;
		data.modeltype = mModelType;
		data.func = mFunc;
		data.stamp = UIUtils.convertDateToString(new Date());
		return data.toString();
	}
	
	private class SendLogTask extends AsyncTask<Vector<RMSData>, Void, Boolean>
	{			
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(Vector<RMSData>... params) 
		{
			// A task cancelled before it starts reports false. Otherwise it assumes success and
			// any failed record turns the result false, while the loop still sends the rest. An
			// empty list gives true.
			Boolean allSent = false;
			if(isCancelled()) return allSent;
			allSent = true;
			for(RMSData data : params[0]){
				// Each record is sent as the form field p.
				String log = "p="+makeLog(data);
				try{
					Debug.d(TAG, "SendLogTask " +"POST url="+mRMSUrl);
					Debug.d(TAG, "SendLogTask " + log);
					// Three-second read and connect timeouts keep one stalled request from holding
					// up the batch for long.
					String response = HttpRequest.post(mRMSUrl)
							.readTimeout(3000).connectTimeout(3000)
							.send(log)
							.body();
					Debug.d(TAG, response);
					RMSResponse res = RMSResponse.parse(response);
					// A missing response, a missing message or any message other than "OK" counts
					// as a failure.
					if(res == null || res.message == null || !res.message.equals("OK")) allSent = false;
				}catch(Exception e){
					Debug.e(TAG, "SendLogTask ", e);
					allSent = false;
				}
			}
			return allSent;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Runs on the main thread. On failure nothing changes, so the upload clock keeps its
			// old time and the next navigation after the interval tries again.
			if(isCancelled()) return;
			if(result){
				mLastUploadTime = new Date();
				if(mDB.open()){
					mDB.finish_uploading();
					mDB.close();
				}
			}
		}

		@Override
		protected void onCancelled()
		{
		}
	}
}
