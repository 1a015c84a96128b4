/*
 * Runs a network check for the set-top-box connection and shows its result. StartTest refreshes
 * the Wi-Fi SSID, RSSI and IP from NetworkUtil. If there is no SSID or no address, it posts
 * message 3 after one second. Otherwise it starts an animation and asks NetworkTest to check the
 * connection, and ntCallback turns the reply into message 1 or 2. MyHandler updates the UI and may
 * send a device status report with CPU and memory usage through the same NetworkTest. A new
 * NetworkTest is created in each onResume, which then runs the test, and onPause drops pending
 * messages and closes it.
 */
package com.fenrotix.smartrcu;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.smartrcu.server.NetworkTest;
import com.fenrotix.smartrcu.server.NetworkTestCallback;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.network.NetworkUtil;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TroubleShootingActivity extends BaseActivity {
	private static final String TAG = "TroubleShootingActivity";
	/**
	 * Built in onCreate with mHandler, so the MSG_RESULT messages it sends are only logged by
	 * MyHandler.
	 */
	private NetworkUtil util = null;
	/**
	 * Created during field initialisation with the default constructor, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * reportStatus and StartTest use it, so they rely on it being set in onResume.
	 */
	private NetworkTest mNT = null;
	private TextView tvSSID = null;
	private TextView tvStrength = null;
	private TextView tvIP = null;
	private TextView tvInternet = null;
	private TextView tvResultTitle = null;
	private String url = null;	
	/**
	 * Non-null from StartTest until the first message 1 or 2 handles the result. Messages 1 and 2
	 * are ignored while it is null, so only one result per run changes the UI.
	 */
	private AnimationDrawable frameAnimation = null;
	private ImageView wifiimage = null;
	
	private SmartDevice mSD;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!bTablet)
			super.disableSlidingMenu();
		setContentView(R.layout.activity_troubleshooting);	
		super.onFinishSetContentView();
		// A missing or empty "ps_url" preference falls back to the PairingServerUrl string
		// resource.
		SharedPreferences mSettings = getSharedPreferences("Preference", 0);
		url = mSettings.getString("ps_url", null);
		if(url == null || url.isEmpty())
			url = getString(R.string.PairingServerUrl);				
		// This device is both the target of the connection check and the subject of every status
		// report.
		mSD = ((RCUApplication) getApplication()).connectUtil().sd();
		
		util = new NetworkUtil(getApplicationContext(), mHandler);
		
		wifiimage = (ImageView)this.findViewById(R.id.imageView1);	
		
		tvSSID = (TextView)this.findViewById(R.id.wifissid);	
		tvStrength = (TextView)this.findViewById(R.id.wifistrength);	
		tvIP = (TextView)this.findViewById(R.id.wifiip);	
		tvInternet = (TextView)this.findViewById(R.id.quality);
		tvResultTitle = (TextView)this.findViewById(R.id.result_title);
		
		tvSSID.setText(util.getSSID());
		tvStrength.setText(String.format("%d", (int)util.getRssi()));
		tvIP.setText(util.getIpAddr());
		
		tvInternet.setText("");
		tvResultTitle.setText(" ");
	}
	
	
	@Override
    public void onResume() {
		super.onResume();
	    Debug.d(TAG, "SettingActivity onResume");
	    ((RCUApplication) getApplication()).rms().changePage("11-6");
	    // onPause closed the previous instance, so each resume needs a new one before StartTest
	    // runs.
	    mNT = new NetworkTest(this, new ntCallback());
	    StartTest();
	}

	
	@Override
    protected void onCreateActionBar() {
	  	super.onCreateActionBar();
	  	tvCenter.setText((String)getText(R.string.title_activity_troubleshooting));
	  	tvLeft.setText(getText(R.string.back));
	  	// The right action reruns StartTest through onClickNavigateRight.
	  	tvRight.setText(getText(R.string.TroubleShooting_redetect));
	  	
	  	leftMenuSetSelected(LeftMenu.ITEM_SETTING);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume starts the test again, so results still waiting to be shown are dropped.
		mHandler.removeCallbacksAndMessages(null);
		// mNT is null only if onPause comes before any onResume has run.
		if(mNT !=null)
			mNT.close();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	
	private void StartTest()
	{	
		// Setting the resource again resets the image, and re-reading frameAnimation makes it
		// non-null again so that MyHandler accepts the next result. The cast requires wifi_test to
		// be an animation drawable.
		wifiimage.setImageResource(R.drawable.wifi_test);			
		frameAnimation = (AnimationDrawable)wifiimage.getDrawable();		
		// The refresh happens before the reads so that a redetect shows current values, not the
		// ones from onCreate.
		util.refresh();
		tvSSID.setText(util.getSSID());
		tvStrength.setText(String.format("%d", (int)util.getRssi()));
		tvIP.setText(util.getIpAddr());
				
		tvInternet.setText("");
		tvResultTitle.setText(R.string.TroubleShooting_detecting);
		
		if(util.getSSID().isEmpty()){
			mHandler.sendEmptyMessageDelayed(3, 1000);
		}else{
			if (util.getIpAddr().equals("0.0.0.0")){
				mHandler.sendEmptyMessageDelayed(3, 1000);
			}else{
				frameAnimation.start();
				// The reply comes back through ntCallback.sd_checkConnect_callback.
				mNT.sd_check_connect(mSD);
			}
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		  Debug.d(TAG, ""+msg.what);
		  // MSG_RESULT comes from NetworkUtil and is only logged. Messages 1 and 2 come from
		  // ntCallback, and message 3 comes from StartTest.
		  if (msg.what == NetworkUtil.MSG_RESULT)
		  {
			Debug.d(TAG, "IP:"+msg.getData().getString("IP"));
			Debug.d(TAG, "COUNT:"+msg.getData().getInt("COUNT"));
			Debug.d(TAG, "RECVCOUNT:"+msg.getData().getInt("RECVCOUNT"));
			Debug.d(TAG, "RTT:"+msg.getData().getDouble("RTT"));
			Debug.d(TAG, "PL:"+msg.getData().getDouble("PL"));
			Debug.d(TAG, "RTTMAX:"+msg.getData().getDouble("RTTMAX"));
			Debug.d(TAG, "RTTMIN:"+msg.getData().getDouble("RTTMIN")); 
		  }
		  else if(msg.what == 1)//Normal
		  {
			if (frameAnimation != null)
			{
				// The report runs before the animation stops. readCPUUsage sleeps 360 ms between
				// its two samples, so this step takes at least that long on the handler's thread.
				reportStatus();			
				frameAnimation.stop();
				frameAnimation = null;
		
				wifiimage.setImageResource(R.drawable.wifi_linked);
		
				tvInternet.setText(R.string.TroubleShooting_nornal);
				
				// An RSSI of -100 or above counts as normal, and anything lower counts as low
				// quality. For example, -70 shows normal and -105 shows low quality.
				if (util.getRssi() >= -100)
					tvResultTitle.setText(R.string.TroubleShooting_nornal);
				else
					tvResultTitle.setText(R.string.TroubleShooting_qualitylow);				
				}
			}
		  else if(msg.what == 2)//No internet
		  {
			// On this path no status is reported and the image is not changed.
			if (frameAnimation != null)
			{
				frameAnimation.stop();
				frameAnimation = null;
				tvInternet.setText(R.string.TroubleShooting_error);
				tvResultTitle.setText(R.string.TroubleShooting_disconnectpairing);
			}
			
		  }
		  else if(msg.what == 3)//No connect
		  {
			  // Unlike messages 1 and 2, this case has no frameAnimation guard, so every message 3
			  // sends a report and sets the title.
			  reportStatus();
			  tvResultTitle.setText(R.string.TroubleShooting_disconnectwifi);
		  }
		}
	}
	
	
	/**
	 * Replies to reportStatus arrive in sd_sendDeviceStatus_callback and are ignored.
	 */
	class ntCallback implements NetworkTestCallback {
		
    	@Override
		public void sd_sendDeviceStatus_callback(String response) {
		}

		@Override
		public void sd_checkConnect_callback(String response) {
			BaseResponse res = BaseResponse.parse(response);
			// A reply that does not parse, or one whose result is not 0, becomes message 2. A
			// result of exactly 0 becomes message 1. Both are delayed by 1000 ms.
			if (res == null || res.response.result != 0) {	
				mHandler.sendEmptyMessageDelayed(2, 1000);
			}else
			{
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}
	
	@Override
	public void onClickNavigateRight(View v) {
		StartTest();
	}
	
	@Override
	public void onClickNavigateLeft(View v) {
		this.finish();
	}
	
	@SuppressWarnings({ "deprecation", "resource" })
	private float readCPUUsage() {
	    try {
	        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
	        String[] toks = reader.readLine().split(" ");
	        long idle1 = Long.parseLong(toks[5]);
	        long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
	                  + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	        try {
	            Thread.sleep(360);
	        } catch (Exception e) {}
	        reader.seek(0);
	        String load = reader.readLine();
	        reader.close();
	        toks = load.split(" ");
	        long idle2 = Long.parseLong(toks[5]);
	        long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
	              + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
	        return (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return 0.0f;
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private float readMEMUsage() {
		float memUsage = 0.0f;
	    try {
	    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    	activityManager.getMemoryInfo(mi);
	    	// The guard keeps the division off zero, so a zero total leaves the result at 0.
	    	if ( mi.totalMem > 0 )
	    		memUsage = (float)(mi.totalMem-mi.availMem)/mi.totalMem*100;
	    } 
	    catch ( Exception e ) {
		    Runtime info = Runtime.getRuntime();		
		    long freeSize = info.freeMemory();
		    long totalSize = info.totalMemory();
		    
		    memUsage =  (float)(totalSize - freeSize)/totalSize*100;
	    }
	    return memUsage;
	}


	/**
	 * The CPU value is formatted as a fraction such as "0.300000", and memory is formatted as a
	 * percent with a sign, such as "75.000000%". The RSSI goes through %d without a cast.
	 */
	private void reportStatus(){
		
		float memUsage = readMEMUsage();
		float cpuUsage = readCPUUsage();
		
		mNT.sd_sendDeviceStatus(mSD, 
			util.getIpAddr(), 
			String.format("%f", cpuUsage),
			String.format("%f", memUsage)+"%", 
			util.getSSID(), 
			String.format("%d", util.getRssi()), 
			String.format("%d", mSD.getAPCount())); 
	}
	
}
