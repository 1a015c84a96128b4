/*
 * Shows one EPG program's details in a dialog-style activity, with actions that depend on whether
 * the program is on now or upcoming. onCreate reads the program fields from the launching intent's
 * extras and, if the description is missing, asks EPGManager for it. When that lookup returns
 * null, bGettingDesc keeps a loading view up until the inner callback's get_program_callback fills
 * the text. setupView builds the layout and wires the buttons: for a current program, switch
 * channel and play on the phone, which onConnected later reveals after checking HD and
 * pay-per-view types; for an upcoming one, a reminder plus single or series recording
 * reservations. Start and end times are epoch seconds, multiplied by 1000 for Date and
 * ReservedData and shown in GMT+8.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.common.GaUtils;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGParentalRatingTable;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calls such as switchChannel, prepare_watchChannelonSD, add_remind and add_reservation are
 * inherited through ConnectSTBDialog, whose onConnected and onStartPlayLiveChannel hooks this
 * class overrides.
 */
public class EPGDialog extends ConnectSTBDialog{
	private final static String TAG = "EPGDialog";
	
    /**
     * Filled only for a current program; it stays null on the upcoming path.
     */
    private String mChannelNumber;
    private String mServiceID;
    private String mProgramName;
    /**
     * Start and end times are epoch seconds held as decimal strings and parsed with Long.valueOf,
     * so a non-numeric value throws NumberFormatException when formatted or when a button builds a
     * reservation. mEndTime is set only on the upcoming path.
     */
    private String mStartTime;
    private String mEndTime;
    private String mEventID;
    /**
     * Set only on the upcoming path, and only when the selected STB info is available; otherwise
     * null reaches the remind calls.
     */
    private String mSmartCard;
    private String mProgramRating;
    private String mProgramDesc;
    /**
     * True while the description is still being fetched; it picks the loading view or the text
     * view in setupView.
     */
    private boolean bGettingDesc;
    /**
     * Type labels compared against the hd_video and pay_per_view string resources. Only a current
     * program reads them, and onCreate iterates them, so such a launch must carry the channeltype
     * extra.
     */
    private String mChannelType[];
	private Boolean bFromRecommend = false;
    /**
     * Chooses between the now-playing layout and the reminder and reservation layout in every
     * method below.
     */
    private Boolean bCurrent;
    private boolean bReservedSeries = false;
    private boolean bReserved = false;
    private boolean bRemind = false;
    /**
     * Set in onConnected when a channel type matches the HD label, then passed to the player as
     * the "hd" extra.
     */
    private boolean bHD = false;

    /**
     * Created in onCreate with the inner callback and closed in onDestroy.
     */
    private EPGManager mEPGMan;

    /**
     * Reassigned on every setupView because the layout is inflated again; onConnected touches
     * them, so it relies on setupView having already run.
     */
    private Button mBtn1;
    private Button mBtn2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	
    	// Must come before any setContentView, which first happens in setupView from onStart.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	// The inner callback is not static, so get_program_callback can write this activity's
    	// fields and views.
    	mEPGMan = new EPGManager(this, new callback());
    	  	    	
    	// Missing boolean extras read as false, so a launch without isCurrent takes the upcoming
    	// path.
    	bCurrent = getIntent().getExtras().getBoolean("isCurrent");
    	bFromRecommend = getIntent().getExtras().getBoolean("isFromRecommend");     	
    	
        if(bCurrent) {
        	mChannelNumber = getIntent().getExtras().getString("channelnumber");
	        mServiceID = getIntent().getExtras().getString("serviceid");
	    	mProgramName = getIntent().getExtras().getString("programname");
	        mStartTime = getIntent().getExtras().getString("starttime");
	        mProgramRating = getIntent().getExtras().getString("programrating");
	        mProgramDesc = getIntent().getExtras().getString("programdescr");
	        mChannelType = getIntent().getExtras().getStringArray("channeltype");
	        
	        Debug.d(TAG, "serviceid:" + mServiceID);
	        Debug.d(TAG, "channelnumber:" + mChannelNumber);
	        Debug.d(TAG, "programrating:" + mProgramRating);
	        Debug.d(TAG, "starttime:" + mStartTime);
	        
	        for(String type : mChannelType)
	        	Debug.d(TAG, "type=" + type);
        }else{
	        mServiceID = getIntent().getExtras().getString("serviceid");
	        mProgramName = getIntent().getExtras().getString("programname");
	        mStartTime = getIntent().getExtras().getString("starttime");
	        mEndTime = getIntent().getExtras().getString("endtime");
	        mEventID = getIntent().getExtras().getString("eventid");
	        mProgramRating = getIntent().getExtras().getString("programrating");
	        mProgramDesc = getIntent().getExtras().getString("programdescr");
	        bReservedSeries = getIntent().getExtras().getBoolean("isReservedSeries");
	        bReserved = getIntent().getExtras().getBoolean("isReserved");
	        bRemind = getIntent().getExtras().getBoolean("isRemind");
	        
	        // The STB manager is needed here only to read the smart card of the selected box.
	        STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
	        Debug.d(TAG, "serviceid:" + mServiceID);
	        Debug.d(TAG, "channelnumber:" + mChannelNumber);
	        Debug.d(TAG, "programrating:" + mProgramRating);
	        Debug.d(TAG, "starttime:" + mStartTime);
	        
	    	// Only when the selected STB info is available is mSmartCard read from it.
	    	if(stbMan.getSeletedSTBInfo()){
	    		mSmartCard = stbMan.mSelectedSTB.mSmartCard;
	    	}    	
        }
	        
        bGettingDesc = false;
	    // A lookup runs only when there is a program name and no description. getDate turns the
	    // start time into a yyyyMMdd day key. A null result means the text is not ready, so the
	    // loading view stays until the callback; an empty string instead shows an empty
	    // description at once.
	    if(mProgramName.isEmpty() == false && (mProgramDesc==null || mProgramDesc.isEmpty() == true)) {
	    	mProgramDesc = mEPGMan.getProgramDescr(mProgramName, mServiceID, mStartTime, getDate(mStartTime), true);
	    	if(mProgramDesc == null) {
	    		bGettingDesc = true;
	    	}
	    }
    }    

    
    @Override
    protected void onResume() {
		super.onResume();
		// Reports a different page id to rms for the current and the upcoming mode.
		if(bCurrent)
			((RCUApplication)getApplication()).rms().changePage("8-5");
		else
			((RCUApplication)getApplication()).rms().changePage("8-6");
    }	

    @Override
    public void onStart() {
        Debug.d(TAG, "EPGDialog onStart");
        super.onStart();
        // The layout is rebuilt on every onStart, so it starts from bGettingDesc as set in onCreate,
        // or as get_program_callback cleared it once the description arrived.
        setupView(bGettingDesc);
    }
    

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the manager created in onCreate.
        mEPGMan.close();
    }

    @Override
    protected void onConnected() {
        super.onConnected();
        
        //if bCurrent, judge if support play
        if(bCurrent) {
        	// The work is posted to the UI thread because it changes view visibility and text.
        	runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	String ppv = getString(R.string.pay_per_view);
                    	String hd = getString(R.string.hd_video);
        	            STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
        	            SmartDevice sd = ((RCUApplication)getApplication()).connectUtil().sd();
        	            Boolean bHide = false;
        	            boolean bSupportHD = false;
        	            TextView tvHD = (TextView) findViewById(R.id.not_support_hd);
        	            
        	            // HD playback counts as supported only when both the selected STB and the
        	            // SmartDevice report HD.
        	            if ((stbMan.mSelectedSTB != null && stbMan.mSelectedSTB.isSupportHD()) &&
        	            	(sd != null && sd.mSupportHD == true))
        	            	bSupportHD = true;
        	            
        	            if(tvHD != null) {
        	            	tvHD.setText("\u88dd\u7f6e\u4e0d\u652f\u63f4HD\u756b\u8cea\u64ad\u653e");
        	            }
        	            // Scan order matters. With types {hd, ppv} and no HD support, hd sets bHD
        	            // and breaks at the HD check, so the pay-per-view text is never set. With
        	            // {ppv, hd}, ppv breaks first and bHD stays false, so the player later
        	            // gets hd=false.
        	            for(String type : mChannelType) {
        	            	if(type.equals(hd))
        	            		bHD = true;
        	            	if(type.equals(ppv)) {
        	            		bHide = true;
        	            		
        	            		if(tvHD != null) {
        	                    	tvHD.setText("\u983b\u9053\u672a\u7372\u6388\u6b0a\u4e0d\u652f\u63f4\u64ad\u653e");
		        	            	tvHD.setVisibility(View.VISIBLE);
        	            		}	        	    	    	  
        	    	    	    break;
        	            	}
        	            	
        	            	if(bSupportHD == false && type.equals(hd)) {
        	            		bHide = true;
        	            		break;
        	            	}
               	        }
        	            // The HD notice is shown apart from the hide decision, and only when both
        	            // the STB and the SmartDevice are known.
        	            if(stbMan.mSelectedSTB != null && sd != null && bHD) {
        	            	if(stbMan.mSelectedSTB.isSupportHD() == false || sd.mSupportHD == false) {
        	            		tvHD.setVisibility(View.VISIBLE);
        	            	}
        	            }

        	            // mBtn1 (switch channel) always appears once connected; mBtn2 (play on
        	            // phone) appears only when no type hid it. setupView left both GONE.
        	            if(bHide != true) {
        	            	mBtn2.setVisibility(View.VISIBLE);       	            	
        	    	    }
        	    	    
        	    	    mBtn1.setVisibility(View.VISIBLE);
                    }
                });
        }	            
	}


    private void setupView(boolean isGettingDescr) {
        // Inflating again drops the earlier views, so every visible state is redrawn from the
        // fields.
        setContentView(R.layout.dialog_epg);
        
        if(isGettingDescr) {
        	findViewById(R.id.GettingIntro).setVisibility(View.VISIBLE);
        	findViewById(R.id.scrollViewIntro).setVisibility(View.INVISIBLE);
        }
        else {
        	findViewById(R.id.GettingIntro).setVisibility(View.INVISIBLE);
        	findViewById(R.id.scrollViewIntro).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.intro)).setText(mProgramDesc);
        }
        
        ((TextView) findViewById(R.id.title)).setText(mProgramName);
        // mStartTime must be non-null here; an empty value shows a blank time.
        if(!mStartTime.isEmpty())
        	((TextView) findViewById(R.id.starttime)).setText(formatStartTime(mStartTime));
        else
    		((TextView) findViewById(R.id.starttime)).setText("");
        
        // Without a program name the divider and time row are hidden.
        if(mProgramName.isEmpty()) {
        	findViewById(R.id.lineView).setVisibility(View.INVISIBLE);
        	findViewById(R.id.timeLayout).setVisibility(View.INVISIBLE);
        }
        else {
        	findViewById(R.id.lineView).setVisibility(View.VISIBLE);
        	findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);
        }
    	// The not-supported notice starts GONE; only onConnected can reveal it.
    	findViewById(R.id.not_support_hd).setVisibility(View.GONE);
        int ratingRes = EPGParentalRatingTable.getRatingResource(mProgramRating);
        ((ImageView) findViewById(R.id.epg_rating)).setImageResource(ratingRes);

        mBtn1 = (Button) findViewById(R.id.btn_1);
        mBtn2 = (Button) findViewById(R.id.btn_2);
        Button btn3 = (Button) findViewById(R.id.btn_3);

        // For a current program the buttons are wired here but stay hidden until onConnected
        // decides which to show.
        if(bCurrent) {
        	mBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.d(TAG, "switchChannel(" + mChannelNumber + ")");
                    switchChannel(mChannelNumber, true);
                    
            		//Google Analytics
            		GaUtils.reportEvent("轉台", "轉台", null, 0);     		           	
                }
            });
            
        	mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.d(TAG, "prepare_watchChannelonSD(" + mServiceID + ", " + mProgramRating + ")");
                    // Phone playback is requested only with a non-empty rating; otherwise the
                    // click only reports the analytics event.
                    if(mProgramRating != null && mProgramRating.isEmpty() == false)
                    	prepare_watchChannelonSD(mServiceID, mProgramRating);
                    
            		//Google Analytics
            		GaUtils.reportEvent("手機收視live CH", "手機上播放", null, 0);                    
                }
            });
                	
            // btn3 has no role in the current mode and never becomes visible.
            mBtn1.setVisibility(View.GONE);
        	mBtn2.setVisibility(View.GONE);        	
        	btn3.setVisibility(View.GONE);
        }
        else {
        	findViewById(R.id.now_playing).setVisibility(View.GONE);
        	
        	// Both reminder channels default to enabled when the preference was never stored.
        	SharedPreferences pref = getSharedPreferences("Preference", 0);
        	final boolean bRemindByCalender = pref.getBoolean("bRemindByCalender", true);
        	final boolean bRemindBySTB = pref.getBoolean("bRemindBySTB", true);
        	
        	// An existing reminder always offers removal, whatever the preferences say.
        	if(bRemind) {
            	mBtn1.setText(getString(R.string.pvr_remove_remind));
	            mBtn1.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    remove_remind(mSmartCard, mServiceID, mStartTime, mEndTime, mEventID, mProgramName);
	                }
	            });
            }
            else if (!bRemindByCalender && !bRemindBySTB) {
            	//hide button if neither reminder method is enabled
            	mBtn1.setVisibility(View.GONE);
            }
            else {
            	mBtn1.setText(getString(R.string.pvr_add_remind));
	            mBtn1.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// The calendar entry is added first, with times turned from seconds to
	                	// milliseconds.
	                	if (bRemindByCalender) {
	                		//add to calendar application
		                	CalendarUtil.createCalendar(EPGDialog.this);
		                	CalendarUtil.addEvent(EPGDialog.this, mProgramName, "","",
		                						  Long.valueOf(mStartTime) * 1000, Long.valueOf(mEndTime)*1000);
	                	}

	                	// With STB reminders on, add_remind handles the rest; with them off, the
	                	// dialog finishes right after the calendar entry.
	                	if (bRemindBySTB) {
	                		//add to STB
	                		Debug.d(TAG, "add remind serviceid:" + mServiceID);
	                		add_remind(mSmartCard, mServiceID, mStartTime, mEndTime, mEventID, mProgramName);
	                	} else {
	                		//no need add to STB. just finish here
	                		finish();
	                	}
	                }
	            });
            }

            // A reserved series hides the single-recording button; otherwise mBtn2 adds or removes
            // a single reservation according to bReserved.
            if(!bReservedSeries) {
                if(!bReserved){
                	mBtn2.setText(getString(R.string.pvr_add_reservation_single));
                	mBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// Builds a single-episode record: recordType 2, isSeries false, times
                        	// turned to milliseconds (for example "3600" becomes 3600000), and
                        	// reserveTime the click time.
                        	ReservedData data = new ReservedData();
                        	
                        	data.priority = 0;
                        	data.recordType = 2;
                        	data.ServiceId = Integer.valueOf(mServiceID);
                        	data.startTime = Long.valueOf(mStartTime) * 1000;
                        	data.endTime = Long.valueOf(mEndTime) * 1000;
                        	data.reserveTime = System.currentTimeMillis();
                        	data.repeate = 0;
                        	data.eventID = mEventID;
                        	data.eventName = mProgramName;
                        	data.isSeries = false;
                        	data.seriesKey = "";
                        	data.episodeKey = 0;
                        	data.episodeName = "";
                        	data.isLastEpisode = true;
                        	
                            add_reservation(data);
                            
                    		//Google Analytics
                    		GaUtils.reportEvent("設定PVR", "單集預約錄影", null, 0);                    		
                        }
                    });
                }
                else{
                	mBtn2.setText(getString(R.string.pvr_remove_reservation_single));
                	mBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// The removal request carries the same fields as the add request for a
                        	// single recording.
                        	ReservedData data = new ReservedData();
                        	
                        	data.priority = 0;
                        	data.recordType = 2;
                        	data.ServiceId = Integer.valueOf(mServiceID);
                        	data.startTime = Long.valueOf(mStartTime) * 1000;
                        	data.endTime = Long.valueOf(mEndTime) * 1000;
                        	data.reserveTime = System.currentTimeMillis();
                        	data.repeate = 0;
                        	data.eventID = mEventID;
                        	data.eventName = mProgramName;
                        	data.isSeries = false;
                        	data.seriesKey = "";
                        	data.episodeKey = 0;
                        	data.episodeName = "";
                        	data.isLastEpisode = true;
                    		
                            remove_reservation(data);
                        }
                    });                	
                }

            }
            else{
            	mBtn2.setVisibility(View.GONE);
            }        	
            
            // Only names that isSeries accepts get the series button; any other name hides btn3.
            if(isSeries(mProgramName)) {
            	if(!bReservedSeries) {
                	btn3.setText(getString(R.string.pvr_add_reservation_series));
                	btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// A series record differs from the single one only in recordType 0 and
                        	// isSeries true.
                        	ReservedData data = new ReservedData();
                        	
                        	data.priority = 0;
                        	data.recordType = 0;
                        	data.ServiceId = Integer.valueOf(mServiceID);
                        	data.startTime = Long.valueOf(mStartTime) * 1000;
                        	data.endTime = Long.valueOf(mEndTime) * 1000;
                        	data.reserveTime = System.currentTimeMillis();
                        	data.repeate = 0;
                        	data.eventID = mEventID;
                        	data.eventName = mProgramName;
                        	data.isSeries = true;
                        	data.seriesKey = "";
                        	data.episodeKey = 0;
                        	data.episodeName = "";
                        	data.isLastEpisode = true;
                        	
                            add_reservation(data);
                            
                    		//Google Analytics
                    		GaUtils.reportEvent("設定PVR", "系列預約錄影", null, 0);                    		
                        }
                    });
            	}
            	else{
                	btn3.setText(getString(R.string.pvr_remove_reservation_series));
                	// Series removal sends the same series record that the add path builds.
                	btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	ReservedData data = new ReservedData();
                        	
                        	data.priority = 0;
                        	data.recordType = 0;
                        	data.ServiceId = Integer.valueOf(mServiceID);
                        	data.startTime = Long.valueOf(mStartTime) * 1000;
                        	data.endTime = Long.valueOf(mEndTime) * 1000;
                        	data.reserveTime = System.currentTimeMillis();
                        	data.repeate = 0;
                        	data.eventID = mEventID;
                        	data.eventName = mProgramName;
                        	data.isSeries = true;
                        	data.seriesKey = "";
                        	data.episodeKey = 0;
                        	data.episodeName = "";
                        	data.isLastEpisode = true;
                    		
                            remove_reservation(data);
                        }
                    });   
            	}
            }
            else {
            	btn3.setVisibility(View.GONE);
            }
        }
    }

    public void onClickBack(View v){
	    finish();
    }
    
    public void onClickRecommend(View v) {
	    // Unless opened from the recommend screen, it sets RESULT_OK and brings RecommendActivity
	    // forward with CLEAR_TOP; it finishes in either case.
	    if(bFromRecommend == false) {
			setResult(Activity.RESULT_OK);
		    Intent intent = new Intent(this, RecommendActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
	    }
		finish();   
    }

    
    /**
     * True only for exactly one colon with a numeric part after it: "Drama:12" is true,
     * "Drama:12:3" splits into three parts, and "Drama:" splits into one because split drops
     * trailing empty strings.
     */
    private boolean isSeries(String programname) {
    	String[] split_programname = programname.split(":");
    	if(split_programname.length == 2 && isNumeric(split_programname[1]) == true)
    		return true;
    	
    	return false;
    }
    
    /**
     * Accepts anything Double.parseDouble takes, such as "1.5", "-3", "1e3", "NaN" or "Infinity",
     * and surrounding whitespace, since parseDouble trims it.
     */
    private boolean isNumeric(String str){
        boolean numeric = false;
        try {
            Double.parseDouble(str);
            numeric = true;
        } catch (NumberFormatException e) {
            // not a number
        }
        return numeric;
    }
    
    
    /**
     * Seconds are multiplied by 1000 for Date, then shown as month/day, weekday and 24-hour time
     * in the Taiwan locale, fixed to GMT+8 whatever the device zone.
     */
    private String formatStartTime(String starttime) {
        Debug.d(TAG, "formatStartTime[" + starttime + "]");
        SimpleDateFormat dayformat = new SimpleDateFormat("MM/dd (E) HH:mm", Locale.TAIWAN);
        dayformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        Date date = new Date(Long.valueOf(starttime) * 1000);
	    return dayformat.format(date);
    }
	
	/**
	 * Gives the yyyyMMdd day key for the description lookup. The day turns at GMT+8 midnight, not
	 * at the device's midnight.
	 */
	private String getDate(String starttime) {
        SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        dayformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        Date date = new Date(Long.valueOf(starttime) * 1000);
	    return dayformat.format(date);
	}
	
	@Override
	public void onStartPlayLiveChannel(String url) {
		Intent intent = new Intent(this, EPGVideoPlayer.class);
		Bundle bundle = new Bundle();

		bundle.putString("URL", url);
		bundle.putString("channelNumber", mChannelNumber);
		bundle.putString("serviceid", mServiceID);
		bundle.putBoolean("hd", bHD);

		intent.putExtras(bundle);
		startActivity(intent);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	Debug.d(TAG, "requestCode:" + requestCode);
    	Debug.d(TAG, "resultCode:" + resultCode);
    	
    	switch (requestCode) {
	        case Consts.RPVR_LOGIN:
	            if(resultCode==Consts.RESULT_RPVR_LOGIN_SUCCESS) {
	    			setResult(Activity.RESULT_OK);
	    	
	    		    Intent intent = new Intent(this, EPGChannelActivity.class);
	    		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    startActivity(intent);
	    		    finish(); 
	            }
	        	
	            break;
    	}    	
    }
    


/**
 * Of the EPGManager callbacks, only get_program_callback does work; the rest are empty.
 */
class callback implements EPGManagerCallback {
	@Override
	public void get_channel_callback(boolean result) {
	}
	
	@Override
	public void get_program_callback(boolean result) {				
		// On success the description is read again with the last flag false; null, empty or a
		// failed fetch all become "", so the loading view is always replaced.
		if(result == true) {
	    	mProgramDesc = mEPGMan.getProgramDescr(mProgramName, mServiceID, mStartTime, getDate(mStartTime), false);
	    	if(mProgramDesc == null ||mProgramDesc.isEmpty() == true)
	    		mProgramDesc = "";
	    }
	    else {
	    	mProgramDesc = "";
	    }		
	    // Clearing the flag makes a later onStart rebuild show the text instead of the loading
	    // view.
	    bGettingDesc = false;
    	// Sets the same views that setupView's not-loading branch sets, so the current layout
    	// changes without being rebuilt.
    	findViewById(R.id.GettingIntro).setVisibility(View.INVISIBLE);
    	findViewById(R.id.scrollViewIntro).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.intro)).setText(mProgramDesc);		
	}
	
	@Override
	public void query_channel_callback(List<EPGChannel> channelList) {
	}
	
	@Override
	public void query_program_callback(List<EPGProgram> programList) {
	}
	
	@Override
	public void channel_needUpdate_callback(boolean result) {
	}
	
	@Override
	public void program_needUpdate_callback(boolean result) {
	}	
}    

}
