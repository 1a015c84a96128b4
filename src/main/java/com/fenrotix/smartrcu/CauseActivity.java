/*
 * Shows a consent screen whose continue button appears only while the checkbox is ticked. Pressing
 * it records acceptance in the Preference store and, when no set-top boxes are stored yet
 * (STBListSize is 0), opens GuideActivity before finishing. Orientation is fixed by device type.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenrotix.smartrculibrary.common.Debug;

public class CauseActivity extends Activity {

	private static final String TAG = "CauseActivity";
	private CheckBox mCheckBox = null;
	private Button mButton = null;
	private boolean bChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cause);
		mCheckBox = (CheckBox)findViewById(R.id.checkBox1);
		mButton = (Button)findViewById(R.id.button1);
		// Hidden at start so the screen can only be left after the checkbox is ticked.
		mButton.setVisibility(View.GONE);

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				bChecked = isChecked;
				if (bChecked)
				    mButton.setVisibility(View.VISIBLE);
				else
					mButton.setVisibility(View.GONE);
			}
		});

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.d(TAG, "First open the APP");
				// Stores acceptcause as 1; commit writes synchronously, so the value is saved
				// before finish runs.
				SharedPreferences pref = getSharedPreferences("Preference", 0);
				pref.edit().putInt("acceptcause", 1).commit();
				int size = pref.getInt("STBListSize", 0);
				if (size == 0) {
					//new one、jump to GuideActivity
					Intent intent = new Intent(CauseActivity.this, GuideActivity.class);
					Bundle cfg = new Bundle();
					cfg.putBoolean("FromMainActivity", true);
					intent.putExtras(cfg);
					startActivity(intent);
				}
				// Finishes in both cases, so when boxes are already stored the user returns to the
				// activity beneath this one.
				finish();
			}
		});
		boolean isTablet = UIUtils.isTablet(this);
		Debug.d(TAG, "UIUtils.isTablet=" + isTablet);
		// Tablets may turn between both landscape orientations; phones stay in portrait.
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			Debug.d(TAG, "setRequestedOrientation SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Debug.d(TAG, "setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
		}
	}
}
