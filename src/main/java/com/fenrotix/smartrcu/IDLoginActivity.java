/*
 * Collects an ID and phone number, saves them to "IDPreference", clears the chosen box and sends a
 * login request. On success it marks the account as logged in, resets the notification database
 * and opens IDInfoActivity for a result. If "isLogin" is already true when this screen is created,
 * it goes straight to IDInfoActivity. When IDInfoActivity returns success or fail, this screen
 * passes the code to its caller and finishes. On a clear result it blanks the fields and stays
 * open.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServer;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.util.Locale;

public class IDLoginActivity extends BaseActivity {
	private final static String TAG = "IDLoginActivity";

	/**
	 * Read in onResume from the "FromMainActivity" extra. It picks the page code reported to rms()
	 * and is passed on to IDInfoActivity after a successful login.
	 */
	private boolean bFromMainActivity = false;

	private EditText mID = null;
	private EditText mPassword = null;

	private LoginServer mLS = null;
	private SmartDevice mSD = null;
	
	private STBManager mSTBMan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		disableSlidingMenu();
		tabletAsPhone();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_login);

		mSTBMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
		mLS = new LoginServer(this, new lsCallback());
		mSD = ((RCUApplication)getApplication()).connectUtil().sd();

		SharedPreferences settings = getSharedPreferences("IDPreference", 0);

		String id = settings.getString("ID", null);
		String password = settings.getString("Phone", null);

		boolean isLogin = settings.getBoolean("isLogin",  false);

		mID = (EditText)findViewById(R.id.editText1);
		mPassword = (EditText)findViewById(R.id.editText2);
		// The fields are prefilled only when a non-empty ID is saved; a cleared account stores "".
		if(id != null && !id.isEmpty()) {
			mID.setText(id);
			mPassword.setText(password);
		}
		
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's send action on the phone field submits the same way as the OK
				// button.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					onClickOK();
					handled = true;
				}
				return handled;
			}
		});
		// Gives the phone field a numeric keyboard.
		mPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		// Skips the form when already logged in; this screen stays underneath and receives
		// IDInfoActivity's result in onActivityResult.
		if(isLogin) {
			Intent intent = new Intent(this, IDInfoActivity.class);
			startActivityForResult(intent, Consts.RPVR_INFO);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.d(TAG, "onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Debug.d(TAG, "onResume");

		mID.postDelayed(new Runnable() {

            @Override
            public void run() {
        		mID.requestFocus();
        	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	    imm.showSoftInput(mID, 0);
            }
        }, 500);   

		// The extra is re-read on each resume.
		if(getIntent() != null && getIntent().getExtras() != null)
			bFromMainActivity = getIntent().getExtras().getBoolean("FromMainActivity");
		
		if (bFromMainActivity)
			((RCUApplication) getApplication()).rms().changePage("2-3");
		else
			((RCUApplication) getApplication()).rms().changePage("11-3");
	}

	@Override
	protected void onCreateActionBar() {
		setActionBarLeftBtnAsBack();

		super.onCreateActionBar();
		tvCenter.setText(getText(R.string.title_activity_id_login));
		tvLeft.setText(getString(R.string.id_cancel));
		tvRight.setText(getString(R.string.ok));

		leftMenuSetSelected(LeftMenu.ITEM_SETTING);
	}
	
	@Override
	public void onClickNavigateRight(View v) {
		onClickOK();
	}

	@Override
	public void onClickNavigateLeft(View v) {
		// Same rule as IDInfoActivity: the result shows whether STBManager holds a chosen box.
		if( mSTBMan.getIDInfo() == null )
			setResult(Consts.RESULT_RPVR_LOGIN_FAIL);
		else
			setResult(Consts.RESULT_RPVR_LOGIN_SUCCESS);
		
		finish();
	}

	@Override
	public void onBackPressed()
	{
		Debug.d(TAG, "onBackPressed");
		onClickNavigateLeft(null);
	}

	public void onClickOK() {
		String id = mID.getText().toString();
		String password = mPassword.getText().toString();
		// Locale.US keeps the upper-casing independent of the device language; "ab12" becomes
		// "AB12" both in the field and in what is saved and sent.
		id = id.toUpperCase(Locale.US);
		mID.setText(id);

		SharedPreferences settings = getSharedPreferences("IDPreference", 0);
		// "isLogin" stays false and "PushStatus" is reset to "{}" until the server confirms the
		// login; clearIDInfo drops any box chosen for a previous account.
		settings.edit()
			.putString("ID", id)
			.putString("Phone", password)
			.putBoolean("isLogin", false)
			.putString("PushStatus", "{}")
			.commit();

		mSTBMan.clearIDInfo();
		mLS.sd_user_login(mSD, id, password, 1);
	}

	class lsCallback implements LoginServerCallback  {

		@Override
		public void sd_user_login_callback(String json) {
			if(json == null) {
				// The last argument false is passed here, while IDInfoActivity passes true for the
				// same error.
				UIUtils.Alert(IDLoginActivity.this, getString(R.string.error), getString(R.string.idlogin_error_04), false);
			} else {

				BaseResponse res = BaseResponse.parse(json);
				if(res == null){
					Debug.e(TAG, "JsonPath.read");
					UIUtils.Alert(IDLoginActivity.this, getString(R.string.error), getString(R.string.idlogin_error_04), false);
				} else if(res.isSuccess()) {
					SharedPreferences settings = getSharedPreferences("IDPreference", 0);
					String id = settings.getString("ID", null);
					String password = settings.getString("Phone", null);

					settings.edit()
						.putBoolean("isLogin", true)
						.putString("PushStatus", "1")
						.commit();

					NotificationDBHelper NDB = new NotificationDBHelper(IDLoginActivity.this);
					NDB.reset();
					NDB.close();

					Intent intent = new Intent(IDLoginActivity.this, IDInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID", id);
					bundle.putString("Phone", password);

					if(bFromMainActivity)
						bundle.putBoolean("FromMainActivity", true);
					
					intent.putExtras(bundle);

					// Uses the RPVR_INFO request code so that onActivityResult handles the reply.
					startActivityForResult(intent, Consts.RPVR_INFO);
				} else {
					UIUtils.AlertError(IDLoginActivity.this, getString(R.string.error), getString(R.string.idlogin_error_02), false, "R3001");
				}
			}
		}

		@Override
		public void sd_set_pushstatus_callback(String json) {
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Debug.d(TAG, "requestCode:" + requestCode);
		Debug.d(TAG, "resultCode:" + resultCode);
		
		switch(requestCode) {
			case Consts.RPVR_INFO:
				switch(resultCode) {
					case Consts.RESULT_RPVR_LOGIN_SUCCESS:
					case Consts.RESULT_RPVR_LOGIN_FAIL:
						// Forwards IDInfoActivity's result code to this screen's own caller.
						setResult(resultCode);
						finish();
						break;
					case Consts.RESULT_RPVR_LOGIN_CLEAR:
						// After a clear, the screen stays open with empty fields for a new login.
						mID.setText("");
						mPassword.setText("");
						break;
				}
				break;
		}
	}
}
