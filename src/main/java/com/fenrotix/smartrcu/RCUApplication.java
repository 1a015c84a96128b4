/*
 * Holds the objects the remote screens share: one RMS and one ConnectSTBUtil, both built on the
 * application context in onCreate and handed out by rms() and connectUtil(). It raises the debug
 * level when the package's signing digest equals a fixed value. As a lifecycle listener for every
 * activity, it checks on each activity stop whether another package's activity is now on top. If
 * so, it reports a null page, asks RMS to check its upload and stops the connection.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;

import com.fenrotix.common.GaUtils;
import com.fenrotix.common.exception.ExceptionHandler;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class RCUApplication extends Application implements Application.ActivityLifecycleCallbacks	{
	private static final String TAG = "RCUApplication";
	
    private Context mContext = null;
    private RMS rms = null;
    private ConnectSTBUtil mConnectUtil = null;
    
    /**
     * In-memory flag only, false again on each process start.
     */
    private boolean bGuideShow = false;
    
	@Override
	public void onCreate() {
		super.onCreate();
		
        ExceptionHandler.register(this);

        // google analytics
        GaUtils.init(this);
		
		
		// set the debug level when signed with the matching key
		if (getHashKey().equals("VYSQVzion6QMbQM0kUExntcJ76E=")) {
			// Only a match raises the level; a failed digest lookup leaves the level unchanged.
			Debug.setDebugLevel(5);
		}

		
		Debug.d(TAG, "onCreate()");
		
        mContext = getApplicationContext();
        mConnectUtil = new ConnectSTBUtil(mContext);
        // Both are built before the callbacks are registered, so CheckAppToBackground never sees
        // them unset.
        rms = new RMS(mContext);
        
        registerActivityLifecycleCallbacks (this);
	}
	
	@Override
	public void onTerminate () {
		super.onTerminate();
		Debug.d(TAG, "onTerminate()");
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.d(TAG, "onConfigurationChanged()");
	}
	
	@Override
	public void onLowMemory () {
		super.onLowMemory();
		Debug.d(TAG, "onLowMemory()");
	}
	
	@Override
	public void onTrimMemory (int level) {
		super.onTrimMemory(level);
		Debug.d(TAG, "onTrimMemory() : " + level);
	}
	
	public RMS rms() {
		return rms;
	}
	
	public boolean isGuideShow() {
		return bGuideShow;
	}
	
	public void setGuideShow( boolean isShow ) {
		bGuideShow = isShow;
	}
	
	public ConnectSTBUtil connectUtil() {
		return mConnectUtil;
	}
	
	//-- Life cycle

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
	}


	@Override
	public void onActivityPaused(Activity activity) {
	}


	@Override
	public void onActivityResumed(Activity activity) {
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}


	@Override
	public void onActivityStarted(Activity activity) {
	}


	@Override
	public void onActivityStopped(Activity activity) {
		// Checked on every stop, since a stopped activity can mean the user has left the app.
		CheckAppToBackground();        
	}	

	private boolean isApplicationBroughtToBackground(){
		boolean inBackground = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty list counts as still in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if  (!tasks.isEmpty()){
			ComponentName topActivity = tasks.get(0).topActivity;
			if  (!topActivity.getPackageName().equals(getPackageName())){
				inBackground = true;
			}
		}
		return inBackground;
	}
	public void CheckAppToBackground(){
		Debug.d(TAG, "CheckAppToBackground()");

		if  (isApplicationBroughtToBackground()){
			Debug.d(TAG, "isApplicationBroughtToBackground()");

			// Runs in this order: a null page is reported, the upload check runs, then the
			// connection stops.
			rms.changePage(null);
			rms.checkUpload(true);
	    	mConnectUtil.Stop();
		}	 
	}
	
	
	private String getHashKey(){
        String hashkey = "";

        try{
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            // When there are several signatures, only the last one's digest is kept.
            for(Signature signature : info.signatures){
                // SHA here is SHA-1, a 20-byte digest that Base64 encodes to 28 characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashkey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        }catch(PackageManager.NameNotFoundException e){
        }catch (NoSuchAlgorithmException e) {
        }

        // Either caught exception leaves the result empty.
        return hashkey;
	}
}
