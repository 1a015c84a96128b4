/*
 * Settings screen with three toggles: calendar reminders, set-top-box reminders and push
 * notifications. Each is stored as a boolean in the "Preference" shared preferences and shown by
 * the visibility of a check ImageView. onCreate reads each flag, defaulting to true, and click
 * handlers flip the image and commit the opposite value. The calendar toggle also creates or
 * deletes a calendar through CalendarUtil, and the notification toggle sends the new state through
 * mLS for mSD. Other buttons open the ID login, guide and troubleshooting screens.
 */
package com.fenrotix.smartrcu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServer;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

public class SettingActivity extends BaseActivity {
	private final static String TAG = "SettingActivity";
	
	/**
	 * Created in onCreate with lsCallback; onDestroy cancels its last request.
	 */
	private LoginServer mLS = null;
	private SmartDevice mSD = null;
    
    @Override
    protected void onCreateActionBar() {
    	super.onCreateActionBar();
        tvCenter.setText((String) getText(R.string.title_activity_setting));
        leftMenuSetSelected(LeftMenu.ITEM_SETTING);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting);
        super.onFinishSetContentView();
        
        setupAd(AD_SETTING);
        
        mLS = new LoginServer(this, new lsCallback());
        // Device record passed with each push-status change.
        mSD = ((RCUApplication)getApplication()).connectUtil().sd();
        
        SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
        ImageView img;
        TextView version;
      
        img = (ImageView) findViewById(R.id.bRemindByCalender);
        version = (TextView)findViewById(R.id.bVersion);
        
        // Missing keys default to true, so on first run all three toggles show as enabled.
        if(pref.getBoolean("bRemindByCalender", true)) {
        	img.setVisibility(View.VISIBLE);
        }
        else {
        	img.setVisibility(View.INVISIBLE);
        }
        
        img = (ImageView) findViewById(R.id.bRemindBySTB);
        if(pref.getBoolean("bRemindBySTB", true)) {
        	img.setVisibility(View.VISIBLE);
        }
        else {
        	img.setVisibility(View.INVISIBLE);
        }
        
        img = (ImageView) findViewById(R.id.bNotification);
        if(pref.getBoolean("bNotification", true)) {
        	img.setVisibility(View.VISIBLE);
        }
        else {
        	img.setVisibility(View.INVISIBLE);
        }
        
        try {
        	// Appends the installed versionName in parentheses; a failed lookup only logs and
        	// leaves the layout's text.
        	version.setText(getString(R.string.Setting_App_Version) + "("+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
			Debug.e(TAG, "Exception", e);
		}
    }
   
    
    @Override
    public void onStart() {
        super.onStart();
        
        Debug.d(TAG, "SettingActivity onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        
        Debug.d(TAG, "SettingActivity onRestart");
    }
    
    @Override
    public void onResume() {
        // The page id is reported on every resume, not only the first time the screen is shown.
        super.onResume();
        
        Debug.d(TAG, "SettingActivity onResume");
        
        ((RCUApplication) getApplication()).rms().changePage("11-1");


    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        Debug.d(TAG, "SettingActivity onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        
        Debug.d(TAG, "SettingActivity onStop");
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Debug.d(TAG, "SettingActivity onDestroy");
        
        mLS.cancelLastRequest(); //取消連線
    }
    
    public void onClickPVR(View v) {
    	Intent intent = new Intent(this, IDLoginActivity.class);

		startActivity(intent);
    }
    
    public void onClickRemindByCalender(View v) {
    	ImageView img = (ImageView) findViewById(R.id.bRemindByCalender);
    	// The image visibility, not the stored preference, is read as the current state, so the
    	// two must stay in step.
    	if(img.getVisibility() == View.VISIBLE) {
    		img.setVisibility(View.INVISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bRemindByCalender", false).commit();
            
            // Turning reminders off deletes the calendar whose id queryCalendars returns, parsed
            // as a long; a CalendarUtil failure is logged and the preference change still stands.
            String id = CalendarUtil.queryCalendars(this);
            if(id!=null) {
            	try {
            		CalendarUtil.deleteCalendar(this, Long.valueOf(id));
            	} catch (Exception e) {
        			Debug.d(TAG, "Exception", e);
        		}
            }
    	}
    	else {
    		img.setVisibility(View.VISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bRemindByCalender", true).commit();
            
            // Turning reminders on creates a calendar only when queryCalendars finds none, so
            // toggling repeatedly does not create duplicates.
            String id = CalendarUtil.queryCalendars(this);
            if(id==null) {
            	try {
            		CalendarUtil.createCalendar(this);
            	} catch (Exception e) {
        			Debug.d(TAG, "Exception", e);
        		}
            }
    	}
    }
    
    public void onClickRemindBySTB(View v) {
    	ImageView img = (ImageView) findViewById(R.id.bRemindBySTB);
		// Only the preference changes here; no server or calendar call is made.
		if(img.getVisibility() == View.VISIBLE) {
    		img.setVisibility(View.INVISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bRemindBySTB", false).commit();
                        
    	}
    	else {
    		img.setVisibility(View.VISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bRemindBySTB", true).commit();
    	}
    }
    
    
    public void onClickDemo(View v) {
    	Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        
    }
    
    public void onClickTroubleshooting(View v) {
    	Debug.d(TAG, "onClickTroubleshooting");
    	
    	Intent intent = new Intent(this, TroubleShootingActivity.class);
        startActivity(intent);
    }
    
    public void onClickNotification(View v) {
    	Debug.d(TAG, "onClickNotification");
    	ImageView img = (ImageView) findViewById(R.id.bNotification);
		if(img.getVisibility() == View.VISIBLE) {
    		img.setVisibility(View.INVISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bNotification", false).commit();
            
            // The second argument is "0" in both branches; only the third changes.
            mLS.sd_set_push_status(mSD, "0", "0"); //disable
    	}
    	else {
    		img.setVisibility(View.VISIBLE);
            SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
            pref.edit().putBoolean("bNotification", true).commit();
            
            mLS.sd_set_push_status(mSD, "0", "1"); //enable
    	}
    }
	
    /**
     * The login reply is ignored, and push-status replies are only logged, so a failed update does
     * not revert the toggle.
     */
    class lsCallback implements LoginServerCallback {
    	@Override
    	public void sd_user_login_callback(String response) {

    	}
        
		@Override
		public void sd_set_pushstatus_callback(String response) {
			Debug.d(TAG, "sd_set_pushstatus_callback:" + response);
		}
	}

}
