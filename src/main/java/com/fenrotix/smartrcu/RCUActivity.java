/*
 * Runs a three-page swipeable remote control that sends key presses to a set-top box once the
 * connection is made. onCreate sets the layout and the StrictMode policies and fetches the shared
 * RMS object from the application. onConnected inflates the pages, wires every view-backed key in
 * SmartRCUKey.KeyCode to a click or press-and-hold handler, and installs the pager adapter and the
 * page listener. Each key sent is also recorded with rms.addEvent_Key, and each page shown is
 * reported through RMS_ChangePage; curPage keeps the current page so the text-input dialog can
 * report it again when it closes. The voice and search buttons leave this screen, passing
 * RESULT_OK back to the caller.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;
import com.fenrotix.smartrculibrary.smartrcu.struct.Command;

import java.util.ArrayList;

public class RCUActivity extends ConnectSTBDialog {
	private static final String TAG = "RCUActivity";
    
    /**
     * Repeat timer of the button being held, shared by the whole screen, so a new press, a release
     * or a page change cancels whichever key was repeating.
     */
    private CountDownTimer Counter = null;
    /**
     * True from a hold-type button's press until its first repeat goes out; on release it decides
     * whether a single key press is still owed.
     */
    private boolean singleClick = false;
    
	private RMS rms;
	
    /** ViewPager */
    private ViewPager viewPager;
    
    /**
     * Page indicators indexed by pager position, so buttons[i] is checked when page i is selected.
     */
    private RadioButton[] buttons;
	
    /** Contains the view for each page */
    private ArrayList<View> pageViews;
    /**
     * setupButtons searches all three of these for each key's view, so they must be inflated
     * before it runs.
     */
    private View v1, v2, v3;
    
    /**
     * Last selected page index, reported again when the text-input dialog closes.
     */
    private int curPage = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set after requestWindowFeature, which Android requires to come before the content is
		// set; this layout holds the radio buttons and the pager that onConnected looks up.
		setContentView(R.layout.activity_rcu);
		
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
		
        // penaltyDeath ends the process when a leaked SQLite cursor or database is found, while
        // the thread policy above only logs.
        StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()   // detect leaks of SQLiteCursor or unclosed SQLiteDatabase
				.penaltyLog()                   // print to logcat
				.penaltyDeath()
				.build());
		
		// The RMS object is created once in RCUApplication.onCreate and shared with the other
		// screens.
		rms = ((RCUApplication)getApplication()).rms();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
  	@Override
  	public void onConnected() {
        //-- ViewPager
        // Mapping each page
        LayoutInflater inflater = getLayoutInflater();
        v1 = inflater.inflate(R.layout.rcu_item01, null);
        v2 = inflater.inflate(R.layout.rcu_item02, null);
        v3 = inflater.inflate(R.layout.rcu_item03, null);
        pageViews = new ArrayList<View>(); 
        // Pager order is v2, v3, v1: position 0 shows rcu_item02, 1 shows rcu_item03 and 2 shows
        // rcu_item01, and the radio buttons and RMS_ChangePage use these positions.
        pageViews.add(v2);
        pageViews.add(v3);
        pageViews.add(v1);
        
        // Sized from the page list, so a page added here also needs its own radio button lookup
        // below.
        buttons = new RadioButton[pageViews.size()];
        buttons[0] = (RadioButton) findViewById(R.id.radio0); 
        buttons[1] = (RadioButton) findViewById(R.id.radio1); 
        buttons[2] = (RadioButton) findViewById(R.id.radio2); 
        
        // Find the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        
        // Needs v1 to v3 inflated above, since each key's view is looked up in those pages.
        setupButtons();
        
        // adapter
        viewPager.setAdapter(new RCUPageAdapter());
        
        // add listener
        viewPager.setOnPageChangeListener(new RCUPageChangeListener());

        //-- init page index
        int newpage = getIntent().getIntExtra("page", -1);
        // Only 1..2 is moved to with the "page" extra. A missing, 0 or out-of-range value leaves the
        // pager on page 0 and reports that page directly, since no page change takes place.
        if (newpage >=1 && newpage <= 2) {
        	viewPager.setCurrentItem(newpage, true);
        } else {
        	RMS_ChangePage(0);
        }
  	}
    
    private void setupButtons() {
		// Each KeyCode row holds the key code, the view id, the hold flag (1 means repeat while
		// held) and a name used in logs; rows whose id is 0 are skipped.
		for (int i=0; i<SmartRCUKey.KeyCode.length; i++) {
			final int code = (Integer)SmartRCUKey.KeyCode[i][0];
			final int id   = (Integer)SmartRCUKey.KeyCode[i][1];
			int continusly = (Integer)SmartRCUKey.KeyCode[i][2];
			final String name = (String)SmartRCUKey.KeyCode[i][3];

	        if (id!=0) {
	        	ImageView btn = (ImageView) v1.findViewById(id);
	        	// The first page whose view tree holds the id is used; an id missing from all
	        	// three only logs.
	        	if (btn==null) btn = (ImageView) v2.findViewById(id);
	        	if (btn==null) btn = (ImageView) v3.findViewById(id);
						        	
				if (btn==null)
					Debug.d(TAG, "error, can not findViewById on key=" + name);
				else {
					// Hold keys get a touch listener that sends once on a short tap or repeats
					// while pressed; other keys send once per click.
					if (continusly==1) {
						btn.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {

								if (event.getAction() == MotionEvent.ACTION_DOWN) {

									// Cancels any repeat left from an earlier press, since every
									// button shares this timer field.
									if(Counter != null){
										Counter.cancel();
										Counter = null;
									}
									singleClick = true;
									// repeat the key while the button is held
									Counter = new CountDownTimer( 20000, 500 ) {
										@Override
										public void onTick( long millisUnilFinished ) {
											// The tick delivered at start, with about 20000 ms
											// left, is skipped, so repeating begins about half a
											// second after the press; the first repeat sent clears
											// singleClick, so the release adds nothing.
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
		
									// Only a release before the first repeat sends here: a 200 ms
									// tap sends one key press, while a 1.2 s hold has already sent
									// two repeats (at about 19500 and 19000 ms left) and sends
									// nothing on release.
									if(singleClick){
										STBClient stbClient = mConnectUtil.getSTBClient();
										if (stbClient != null) {
											Debug.d(TAG, "onclick key=" + name);
											stbClient.sendRCU_KeyPress( (short)code, (short)2);
											rms.addEvent_Key(code);
										}
									}
								}
								// Returning false leaves the event unconsumed, so the view's own
								// touch handling still runs.
								return false;
							}
						});
					}
					else {
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// With no client, nothing is sent or recorded, but the page switch
								// below still happens for the listed keys.
								STBClient stbClient = mConnectUtil.getSTBClient();
								if (stbClient != null) {
									Debug.d(TAG, "onclick key=" + name);
									stbClient.sendRCU_KeyPress( (short)code, (short)2);
									rms.addEvent_Key(code);
								}
								
								// switch to Function tab
								if (id==R.id.btn_rcu_smod ||
									id==R.id.btn_rcu_menu ||
									id==R.id.btn_rcu_epg  ||
									id==R.id.btn_rcu_rec2)
									
									viewPager.setCurrentItem(2, true);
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

		// show() does not block, so 5-4 is reported right after the dialog appears, and each way
		// out of the dialog reports curPage again.
		new AlertDialog.Builder(this)
		    .setMessage(R.string.rcu_text_input)
		    .setView(input)
		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int whichButton) {
		          String value = input.getText().toString();

		          Debug.d(TAG, "Text input=" + value);

		          // The text is sent only when a client exists; the page is reported either way.
		          STBClient stbClient = mConnectUtil.getSTBClient();
		          if (stbClient != null)
		        	  stbClient.sendRCU_SetText(value);
		          
		          RMS_ChangePage(curPage);
		        }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		          // Cancelling here also fires the cancel listener below, so this button reports
		          // the page twice.
		          dialog.cancel();
		          RMS_ChangePage(curPage);
		        }
		    })
		    .setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		          RMS_ChangePage(curPage);
		        }
		    })
		    .show();
		
		rms.changePage("5-4");
	}
	
	/**
	 * Voice search
	 * @param v
	 */
	public void onClick_voice(View v) {
		Debug.d(TAG, "onClick_voice");

		Intent intent = new Intent(this, VoiceActivity.class);
		// Request code 1 is matched in onActivityResult, which closes this screen when the voice
		// screen returns RESULT_OK.
		startActivityForResult(intent, 1);
	}

	/**
	 * Local search
	 * @param v
	 */
	public void onClick_search(View v) {
		Debug.d(TAG, "onClick_search");

		Intent intent = new Intent(this, SearchActivity.class);
		// CLEAR_TOP brings an existing SearchActivity in the task forward and finishes the
		// activities above it, instead of stacking another copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);
		// Set before finish so the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);

		finish();	
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
        switch (requestCode) {
        	case 1:
        		// Any other result, such as backing out of the voice screen, keeps this screen
        		// open.
        		if (resultCode == Activity.RESULT_OK) {
        	        setResult(Activity.RESULT_OK);
        	    	finish();
        		}
        	    break;
        }
    }	
    	
    /**
     * Serves the prebuilt views in pageViews instead of inflating per position; each page object
     * is the view itself, which isViewFromObject matches by identity.
     */
    private class RCUPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        /**
         * The same stored view is added each time the page is created, so its listeners and state
         * survive being paged out and back.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
    
    private class RCUPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float pos, int offset) {
        }

        @Override
        public void onPageSelected(int index) {

        	// A held key stops repeating as soon as the page changes.
        	if(Counter != null){
        		Counter.cancel();
				Counter = null;
        	}
 
        	// set page
            buttons[index].setChecked(true);

            // set current page for dialog
            curPage = index;

            // Runs for swipes, for the setCurrentItem call from the intent extra and for the keys
            // that move to page 2.
            RMS_ChangePage(index);
        }
    }
    
	private void RMS_ChangePage(int index) {
    	// Position 1 reports 5-3 and position 2 reports 5-2; indices outside 0 to 2 report
    	// nothing.
    	switch(index) {
    	case 0:
            rms.changePage("5-1");
    		break;
    		    		
    	case 1:
            rms.changePage("5-3");
    		break;
			
    	case 2:
            rms.changePage("5-2");
    		break;
    	}
	}

}
