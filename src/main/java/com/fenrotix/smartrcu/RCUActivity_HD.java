/*
 * Shows a single-page remote control that uses the same key wiring as the paged screen but has no
 * pages to switch. onCreate shows a busy layout, sets the StrictMode policies and fetches the
 * shared RMS object. onConnected swaps in the remote layout, wires every view-backed key in
 * SmartRCUKey.KeyCode and sizes the cross pad from the screen height. Each key sent is recorded
 * with rms.addEvent_Key, and the page code 5-1 is reported on every resume. The voice and search
 * buttons start their screens directly and close this one with RESULT_OK.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;
import com.fenrotix.smartrculibrary.smartrcu.struct.Command;

public class RCUActivity_HD extends ConnectSTBDialog {
	private static final String TAG = "RCUActivity_HD";
    
    /**
     * Repeat timer of the held button, shared by every key, so a new press or a release cancels
     * the current repeat.
     */
    private CountDownTimer Counter = null;
    private boolean singleClick = false;
    
	private RMS rms;
	
    /* cross key */
    private LinearLayout cross = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Placeholder shown until onConnected sets the remote layout; key views cannot be found
		// before that.
		setContentView(R.layout.busy);
		
        mCMDConntected = new Command(3);

		//-- StrictMode
		StrictMode.ThreadPolicy policy = 
		new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork() // or .detectAll() for all detectable problems
		.penaltyLog()
		.build();
		StrictMode.setThreadPolicy(policy);
		
        StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()   // detect leaks of SQLiteCursor or unclosed SQLiteDatabase
				.penaltyLog()                   // print to logcat
				.penaltyDeath()
				.build());
		
		rms = ((RCUApplication)getApplication()).rms();
	}
	
  	@Override
  	public void onConnected() {
    	// Must come before setupButtons, which looks key views up in this layout.
    	setContentView(R.layout.activity_rcu_hd_v2);
    	
        setupButtons();
        
        //-- set relative to cross image
		DisplayMetrics l_dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(l_dm);
		int l_nScreenWidth = l_dm.widthPixels;
		int l_nScreenHeight = l_dm.heightPixels;
		
		Debug.d(TAG, "screen width:" + l_nScreenWidth + " height:" + l_nScreenHeight);
		
		// The cast requires the pad's parent to be a LinearLayout, since the type of the layout
		// params follows the parent.
		cross = (LinearLayout) findViewById(R.id.gridLayout2);
		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) cross.getLayoutParams();
		
		Debug.d(TAG, "params:" + params.height);
		// Square side of two fifths of the screen height, capped at 300 px: a height of 640 gives
		// 256, while 1280 gives 512, which is cut to 300.
		int size = l_nScreenHeight * 2 / 5;
		if (size > 300) size = 300;
		params.width=size;
		params.height=size;
		
		cross.setLayoutParams(params);
  	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // Reported on each resume, including a return from another screen, not only on first show.
        rms.changePage("5-1");
	}
	
    private void setupButtons() {
		for (int i=0; i<SmartRCUKey.KeyCode.length; i++) {
			final int code = (Integer)SmartRCUKey.KeyCode[i][0];
			final int id   = (Integer)SmartRCUKey.KeyCode[i][1];
			int continusly = (Integer)SmartRCUKey.KeyCode[i][2];
			final String name = (String)SmartRCUKey.KeyCode[i][3];

	        if (id!=0) {
	        	// Every key is looked up in the one content view; an id not found there only logs.
	        	ImageView btn = (ImageView) findViewById(id);
				if (btn==null)
					Debug.d(TAG, "error, can not findViewById on key=" + name);
				else {
					if (continusly==1) {
						btn.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {

								if (event.getAction() == MotionEvent.ACTION_DOWN) {

									if(Counter != null){
										Counter.cancel();
										Counter = null;
									}
									singleClick = true;
									// repeat the key while the button is held
									Counter = new CountDownTimer( 20000, 500 ) {
										@Override
										public void onTick( long millisUnilFinished ) {
											if(millisUnilFinished<=19500){
												singleClick = false;
		
												STBClient stbClient = mConnectUtil.getSTBClient();
												if (stbClient != null) {
													Debug.d(TAG, "onclick key=" + name);
													stbClient.sendRCU_KeyPress( (short)code, (short)2);
													rms.addEvent_Key(code);
												}
											}
										}
		
										@Override
										public void onFinish() { }
									};
									Counter.start();

								} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
									// A touch taken away by a parent view sends nothing, but the repeat stops.
									if(Counter != null){
										Counter.cancel();
										Counter = null;
									}

								} else if (event.getAction() == MotionEvent.ACTION_UP) {

									if(Counter != null){
										Counter.cancel();
										Counter = null;
									}
		
									// Sends on release only if no repeat went out, so a short tap
									// gives one key press and a hold gives only its repeats.
									if(singleClick){
										STBClient stbClient = mConnectUtil.getSTBClient();
										if (stbClient != null) {
											Debug.d(TAG, "onclick key=" + name);
											stbClient.sendRCU_KeyPress( (short)code, (short)2);
											rms.addEvent_Key(code);
										}
									}
								}
								// False leaves the event to the view's own touch handling.
								return false;
							}
						});
					}
					else {
						// Unlike the paged screen, no key here changes what is shown.
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								STBClient stbClient = mConnectUtil.getSTBClient();
								if (stbClient != null) {
									Debug.d(TAG, "onclick key=" + name);
									stbClient.sendRCU_KeyPress( (short)code, (short)2);
									rms.addEvent_Key(code);
								}
							}
						});
					}
				}
			}
		}
  	}
	
    

    ////////////////////////////////////////////////////////////////////////
  	// onClick
    ////////////////////////////////////////////////////////////////////////
	public void onClick_x(View v) {
		Debug.d(TAG, "onClick_x");
		finish();
	}

	public void onClick_input(View v) {
		Debug.d(TAG, "onClick_input");

		final EditText input = new EditText(this);

		// Unlike the paged screen, this dialog reports no page codes; OK sends the text only when
		// a client exists.
		new AlertDialog.Builder(this)
		    .setMessage(R.string.rcu_text_input)
		    .setView(input)
		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int whichButton) {
		          String value = input.getText().toString();

		          Debug.d(TAG, "Text input=" + value);

		          STBClient stbClient = mConnectUtil.getSTBClient();
		          if (stbClient != null)
		        	  stbClient.sendRCU_SetText(value);
		        }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		        }
		    })
		    .show();
	}
	
	/**
	 * Voice search
	 * @param v
	 */
	public void onClick_voice(View v) {
		Debug.d(TAG, "onClick_voice");

		Intent intent = new Intent(this, VoiceActivity.class);
		// CLEAR_TOP reuses an existing VoiceActivity in the task rather than stacking a copy; no
		// result is awaited, and this screen closes with RESULT_OK.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);
		setResult(Activity.RESULT_OK);

		finish();	
	}

	/**
	 * Local search
	 * @param v
	 */
	public void onClick_search(View v) {
		Debug.d(TAG, "onClick_search");

		Intent intent = new Intent(this, SearchActivity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);
		setResult(Activity.RESULT_OK);

		finish();	
	}
}
