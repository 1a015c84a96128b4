/*
 * Plays a set-top box's live stream full screen in landscape and lets the user change channel by
 * swiping sideways or by picking from a channel list. onCreate reads the stream URL, channel
 * number, service id and HD flag from the intent and starts playback through CreateVideo.
 * onConnected then loads the channel list, which the callback filters and searches for the playing
 * channel. A swipe or list pick only moves mTargetChannelIndex; message 0 on mMsgHandler then asks
 * for that service. The overridden hooks either make it current and rebuild the player, or roll
 * the target back. bCanSwitchChannel blocks new picks while a switch is in flight.
 */
package com.fenrotix.smartrcu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.common.GaUtils;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGParentalRatingTable;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;
import com.fenrotix.smartrculibrary.ufiplayer.MediaPlayer;
import com.fenrotix.smartrculibrary.ufiplayer.VideoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPGVideoPlayer extends ConnectSTBActivity {

	private static final String 		TAG = "EPGVideoPlayer";
	private String						mChannelNumber = "";
	private String						mServiceID = "";
	/**
	 * True only while a touch that began inside the vertical swipe band is down; moves and
	 * releases outside such a touch are ignored.
	 */
	private boolean						bActionDown = false;
	/**
	 * Marks a switch as pending. It is set on release when the target differs, so the old stream's
	 * completion doesn't close the activity. onPrepared, a failed parental check and the next
	 * touch-down clear it.
	 */
	private boolean						bNeedSwitchChannel = false;
	/**
	 * X of the point where the last channel step was taken; it is reset after each step, so every
	 * further step needs another full trigger width.
	 */
	private int							mTouchX = 0;
	/**
	 * Position of the playing channel in the filtered mChannels list; it stays -1 until the
	 * channel query finds mChannelNumber.
	 */
	private int							mChannelIndex = -1;
	/**
	 * Channel picked by swipe or list but not yet playing; it becomes current only in
	 * onStartPlayLiveChannel.
	 */
	private int							mTargetChannelIndex = -1;
	/**
	 * Open from onPrepared until a switch starts; touch swipes, list clicks and the channel-list
	 * button do nothing while it is false.
	 */
	private boolean						bCanSwitchChannel = false;
	private EPGManager					mEPGMan = null;
	private List<EPGChannel>			mChannels = null;	
	private RelativeLayout				mDetial = null;	
	private TextView 					mDetialChannelName = null;
	private TextView 					mDetialChannelText = null;
	private ImageView 					mDetialChannelRating = null;
	private ImageView					mPlayerGuide = null;
	private ImageView					mVolumeDown = null;
	private EPGProgram					mCurProgram = null;
	private ListView					mChannelList = null;
	private EPGAdapter					mChannelListAdapter = null;
	private LayoutInflater 				mInflater = null;
	private SeekBar						mVolumeSeekBar = null;
	private AudioManager 				mAM = null;
	private RelativeLayout				mMediaController = null;
	private int 						mScreenHeight;
	private int 						mFirstTriggerWidth;
	private int 						mTriggerWidth;
	private int 						mScreenHeightPadding;
	private TextView 					mChannel;
	private RelativeLayout				mHeader = null; 
	private ProgressBar					mBusy; 
	private TextView 					mBuffering;
	private TextView 					mBufferUnderRun;
	/**
	 * Last buffering percent written to the screen; -1 after prepare so the next update always
	 * rewrites the text.
	 */
	private int 						mPercent;
	private float  						mAspetRate = 1.0F;
	private boolean 					bHD = false;
	/**
	 * Bounds of the current watching session, reported with the service id whenever the channel
	 * changes or the screen pauses.
	 */
	private Date 						mStartTime;
	private Date 						mEndTime;
	private Switch						mHardwareDecoderSwitch;
	private SharedPreferences 			mPerf;			
	private View 						mHardwareDecoderLayout;
	private VideoView					mVideoView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.disableSlidingMenu();
		super.forceLandscape();
		super.onCreate(icicle);
		
		// Mode 0 is private; this file holds the "userHD" decoder choice and the "PlayerGuide"
		// dismissed flag.
		mPerf = getSharedPreferences("Preference", 0);

    	Display display = getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
        int width = size.x;
        int height = size.y;
        
        DisplayMetrics dm = getResources().getDisplayMetrics();   
       
		Debug.d(TAG, "Screen: " + width +  "x" + height );
		
		// Dead band at the top and bottom where a touch doesn't start a swipe: 54 dp on tablets,
		// 36 dp otherwise. It is converted to pixels by densityDpi/160, so 36 dp at 320 dpi gives
		// 72 px.
		if ( bTablet ) {
			mScreenHeightPadding = (int) (54 * (dm.densityDpi / 160f));
		} else {
			mScreenHeightPadding = (int) (36 * (dm.densityDpi / 160f));			
		}
		
		mAspetRate = (float) width / height;		
		mScreenHeight = height;
		// On a 1920 px wide screen the first step away from the playing channel needs a 384 px
		// swipe, and each later step needs 96 px.
		mFirstTriggerWidth = width / 5;
		mTriggerWidth = width / 20;
		
		// The intent must carry extras; getExtras() returns null otherwise and these reads would
		// throw.
		String path = getIntent().getExtras().getString("URL");
		mChannelNumber = getIntent().getExtras().getString("channelNumber");
		mServiceID = getIntent().getExtras().getString("serviceid");
		bHD = getIntent().getExtras().getBoolean("hd");
		
		mAM = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		setContentView(R.layout.activity_epg_video_player);

		mMediaController = (RelativeLayout) findViewById(R.id.media_control);

		mBufferUnderRun = (TextView) findViewById(R.id.bufferUnderRun);
		mBufferUnderRun.setVisibility(View.GONE);
		
		mVolumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);		
		// The bar maps one to one onto the music stream's volume steps, so its progress can be
		// passed straight to setStreamVolume.
		mVolumeSeekBar.setMax(mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolumeSeekBar.setProgress(mAM.getStreamVolume(AudioManager.STREAM_MUSIC));
		mVolumeSeekBar.setOnSeekBarChangeListener(mVolumnSeekListener);

		mVolumeDown = (ImageView) findViewById(R.id.volumeDown);
		
		// The volume icon shows mute only at volume 0.
		if ( mAM.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ) {
			mVolumeDown.setImageResource(R.drawable.volumedown);			
		} else {
			mVolumeDown.setImageResource(R.drawable.volumemute);						
		}
		
		mHardwareDecoderLayout = (View) findViewById(R.id.hardwareDecode);
		
		mHardwareDecoderSwitch = (Switch) findViewById(R.id.hardwareDecodeSwitch);

		mBusy = (ProgressBar) findViewById(R.id.busy);

		mBuffering = (TextView) findViewById(R.id.buffer);
		mBuffering.setText(getString(R.string.buffing) + " 0%");


		mChannel = (TextView) findViewById(R.id.channelname);
		mChannel.setText("");
		
		mHeader = (RelativeLayout) findViewById(R.id.video_header);
		mHeader.setVisibility(View.GONE);

		mDetial =  (RelativeLayout) findViewById(R.id.Detial);
		mDetialChannelName = (TextView) findViewById(R.id.DetialChannelname);
		mDetialChannelText = (TextView) findViewById(R.id.DetialChannelText);
		mDetialChannelRating = (ImageView) findViewById(R.id.DetialChannelRating);
		
		mPlayerGuide = (ImageView)findViewById(R.id.playerGuide);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mChannelList = (ListView) findViewById(R.id.channelList);
        // A list pick sends message 0 at once, with no one-second grace period as after a swipe.
        // It is ignored while the list is empty or a switch is in flight.
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if ( mChannelList.getAdapter().getCount() != 0 && bCanSwitchChannel) {
						Debug.d(TAG, "show channel action on =" + position);
						mTargetChannelIndex = position;
						setChannelText(mChannels.get(mTargetChannelIndex));
						mMsgHandler.sendEmptyMessage(0); 
					}
				}
        	});
        mChannelList.setVisibility(View.GONE);
        
        mDetial.setVisibility(View.GONE);
        
		// CreateVideo reads the controller's visibility to place the decoder toggle, and
		// ShowControls then shows it for HD streams.
		CreateVideo(path);
		
		ShowControls();
		
        // The guide overlay stays hidden once onGuideClick has stored the dismissal.
        if ( mPerf.getBoolean("PlayerGuide", false) ) {
        	mPlayerGuide.setVisibility(View.GONE); 
        }
	}
	/**
	 * Mutes and stops the player, then drops it from its container. The field is set to null, so a
	 * second call does nothing, and CreateVideo always builds a fresh view.
	 */
	private void StopVideo() {

		if ( mVideoView != null ) {
			mVideoView.setVolume(0, 0);
	    	mVideoView.stopPlayback(); 
	        RelativeLayout layout = (RelativeLayout) findViewById(R.id.surface_view_layout);
	        
	        layout.removeAllViews();    	
	        
	    	mVideoView = null;					
		}
	}
    /**
     * Replaces whatever is in the surface container with a new full-size, centred VideoView. It
     * sets its decoder from the saved choice, then sets the path and the playback listeners.
     */
    private void CreateVideo(String path) {
    	
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.surface_view_layout);        
                
        layout.removeAllViews();    

        mVideoView = new VideoView(this);  
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(params);

        layout.addView(mVideoView);
		
		boolean isenablehd = mPerf.getBoolean("userHD", false);
		// The listener is detached before restoring the saved state, so setChecked can't trigger
		// the restart handler below.
		mHardwareDecoderSwitch.setOnCheckedChangeListener(null);
		mHardwareDecoderSwitch.setChecked(isenablehd);
		
		
    	// Only HD streams offer the decoder toggle and may use the hardware decoder; SD streams
    	// always use software decoding.
    	if ( bHD ) {
			if ( isenablehd ) {
				mVideoView.setHardwareDecoder(true);
			} else {
				mVideoView.setHardwareDecoder(false);
			}
			
			if ( mMediaController.getVisibility() == View.VISIBLE ) {
				mHardwareDecoderLayout.setVisibility(View.VISIBLE);
			} else {
				mHardwareDecoderLayout.setVisibility(View.GONE);				
			}

	    	mHardwareDecoderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Debug.d(TAG, "mHardwareDecoderSwitch:" + isChecked);
					// The choice is saved before the restart, so the rebuilt player in CreateVideo
					// reads the new value.
					mPerf.edit().putBoolean("userHD", isChecked).commit();
					StopVideo();
					mBusy.setVisibility(View.VISIBLE);
					// restart playback with the new decoder setting
					mHardwareDecoderLayout.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// After a 2 s pause the current service id is requested again.
							watchChannelonSD(mServiceID);							
						}
					}, 2000);
					
				}
			});
		} else {
			mHardwareDecoderLayout.setVisibility(View.GONE);
			mVideoView.setHardwareDecoder(false);
		}
        mVideoView.setVideoPath(path); 
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Debug.d(TAG, "EPGVideoPlayer onInfo !!!!" + " what " + what  + " extra " + extra);
				return false;
			}
		});
        // Once prepared, the stream starts and auto-hide is scheduled. The pending-switch flag
        // clears, a new session starts timing and switching reopens.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Debug.d(TAG, "EPGVideoPlayer onPrepared !!!!");				
					HideControlsDelayed();
					bNeedSwitchChannel = false;
					mBusy.setVisibility(View.GONE);
					mStartTime = new Date();
					bCanSwitchChannel = true;
					mPercent = -1;
					mp.start();
				}
			});
			
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					UIUtils.Alert(EPGVideoPlayer.this, getString(R.string.error), "連線中斷，請檢查您的網路環境，然後重新連線播放", true);
					return true;
				}
        	});
        	
			// When the stream ends on its own the screen closes; the end of the old stream during
			// a pending switch is ignored.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Debug.d(TAG, "EPGVideoPlayer onCompletion !!!!");						

						if (false == bNeedSwitchChannel) {
							finish();
						}
					}
				});          	

			// Shows the under-run warning only after 5000 of playback, when the smaller of the
			// video and audio caches is below 500. For example, caches of 1200 and 300 give 300
			// and show it. Before 5000 the warning is left as it was.
			mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

		        	@Override
		        	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		        		Debug.d(TAG, "cached duration:" + mp.getVideoCachedDuration());
		        		Debug.d(TAG, "pos:" + mp.getCurrentPosition());
		        		long vcache = mp.getVideoCachedDuration();
		        		long acache = mp.getAudioCachedDuration();
		        		long min = Math.min(vcache, acache);
		        		if ( mp.getCurrentPosition() > 5000 ) {
			        		if ( min < 500 ) { 
			        			mBufferUnderRun.setVisibility(View.VISIBLE);
			        		} else {
			        			mBufferUnderRun.setVisibility(View.GONE);
			        		}		        			
		        		} 
		        		
		        		// The text is rewritten only when the percent changes.
		        		if ( mPercent !=  percent) {
		        			Debug.d(TAG, "onBufferingUpdate " + percent + "%");
		        			mBuffering.setText(getString(R.string.buffing) + " " + percent + "%");
		        			mPercent = percent;
		        		}
		        	}
			});
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);   
    }
    
    public void onClickStopPlay(View v) {
    	StopVideo();
    	finish();
    }
    
    /**
     * Stops local playback and passes the current channel number to switchChannel.
     */
    public void onClickPlayOnSTB(View v) {
    	StopVideo();
    	switchChannel(mChannelNumber, true);
    }
    
    /**
     * Handles two messages: 0 starts a switch to mTargetChannelIndex and 1 hides the overlays.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            	case 0:
            		ShowControls();
            		mChannelList.setVisibility(View.GONE);
            		mBusy.setVisibility(View.VISIBLE);
            		// The target's current programme supplies the rating used for the PIN check
            		// below.
            		EPGProgram program = mEPGMan.query_current_program(mChannels.get(mTargetChannelIndex).channelid);
            		bCanSwitchChannel = false;
            		
            		// With no programme on now its rating is unknown, so the box's PIN is asked as for
            		// the strictest one.
            		prepare_watchChannelonSD(mChannels.get(mTargetChannelIndex).serviceid, program != null ? program.programrating : String.valueOf(Integer.MAX_VALUE));            		
            		
            		// mChannelIndex is not moved here; it changes only if the box answers through
            		// onStartPlayLiveChannel.
            		mChannelNumber = mChannels.get(mTargetChannelIndex).channelnumber;
            		
            		mEndTime = new Date();
            		
            		// The finished session is reported under the old mServiceID, so the id must be
            		// replaced only after this report. The new session starts at the same instant.
            		if ( mStartTime != null ) {
            	    	RCUApplication rcuapp = (RCUApplication)getApplication();
               			rcuapp.rms().addWatching_Stream("C", mServiceID, mStartTime, mEndTime);            			
            		}

            		mStartTime = mEndTime;
            		mServiceID = mChannels.get(mTargetChannelIndex).serviceid;            		
                    GaUtils.reportEvent("手機節目收視頁", "滑動轉台", null, 0L);
            		break;
            	case 1:
            		HideControls();
            		break;
            }
        }
    };
    
    /**
     * Confirms the target as the playing channel and takes its HD flag before rebuilding. The
     * player view is built on the UI thread, since this hook's thread isn't fixed here.
     */
    @Override
    public void onStartPlayLiveChannel(final String url) {
    	Debug.d(TAG, "onStartPlayLiveChannel");
    	mChannelIndex = mTargetChannelIndex;
    	Debug.d(TAG, "is HD: " + mChannels.get(mChannelIndex).bHD);
    	bHD = mChannels.get(mChannelIndex).bHD;
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CreateVideo(url);						
			}
		});
    }
    
    @Override
    public void onPrepareWatchChannelOnSD(int serviceid){
    	Debug.d(TAG, "onPrepareWatchChannelOnSD");
    	// The old stream stops before the new one is prepared, and switching stays blocked until
    	// onPrepared.
    	StopVideo();
    	bCanSwitchChannel = false;    	    	
    }
    
    /**
     * On timeout the pick is rolled back: the target returns to the playing channel, the busy
     * spinner hides and the header shows the playing channel again.
     */
    @Override
    public void onGetParentalControlsLevelTimeout(){
    	bCanSwitchChannel = true;
		mBusy.setVisibility(View.GONE);    	    	
    	mTargetChannelIndex = mChannelIndex;
    	setChannelText(mChannels.get(mChannelIndex));
    }
    @Override
    public void onCheckParentalControlsTimeout(){
    	bCanSwitchChannel = true;
		mBusy.setVisibility(View.GONE);    	    	
    	mTargetChannelIndex = mChannelIndex;
    	setChannelText(mChannels.get(mChannelIndex));
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
        RCUApplication rcuapp = (RCUApplication)getApplication();
		// Reports this page's id to the application's rms service on every resume.
		rcuapp.rms().changePage("8-9");
    }

    @Override
    public void onPause(){
    	super.onPause();
    	Debug.d(TAG, "onPause");    	
    	// Cancels any pending swipe commit so no switch starts after the screen leaves.
    	mMsgHandler.removeMessages(0);

		StopVideo();
    	
    	// Closes the watching session, then finishes; the player doesn't survive being paused.
    	mEndTime = new Date();
    	if ( mStartTime != null ) {
	    	RCUApplication rcuapp = (RCUApplication)getApplication();
   			rcuapp.rms().addWatching_Stream("C", mServiceID, mStartTime, mEndTime);        		
    	}
		
    	finish();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	Debug.d(TAG, "onStop");    	
		// Closes the EPG manager made in onConnected.
		if(mEPGMan != null) mEPGMan.close();    	
    }
    
	@Override
	public void onConnected() {
		// The manager is built only once; its channel list arrives in
		// callback.query_channel_callback.
		if (mEPGMan == null) {
	        mEPGMan = new EPGManager(EPGVideoPlayer.this, new callback());
			Debug.d(TAG, "query_channel");
	        mEPGMan.query_channel(); 
		}

	}

	
	@Override
	public void onEpgVideoDisconnect(int id) {

        // Id 100 counts as a no-resource error only while switching is open. Otherwise, as with
        // any unlisted id, it falls to the generic message. Every branch stops playback.
        if (bCanSwitchChannel && id == 100) {
                UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_NO_RESOURCE), true, "R1001");
                StopVideo();
        } else {

    	    switch(id)
    	    {
    	    	case 1:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_PIP), true, "R1002");
                        StopVideo();
                        break;			
    	    	case 2:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_RECORDING), true, "R1003");
                        StopVideo();
                        break;			
    	    	case 3:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_BLOCK_CH), true, "");
                        StopVideo();
                        break;			
    	    	case 4:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK), true, "E200");
                        StopVideo();
                        break;			
    	    	case 5:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE), true, "E010");
                        StopVideo();
                        break;
    	    	case 6:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.RCU_ERROR_EPG_BLOCK_TYPE_CAS), true, "E009");
                        StopVideo();
                        break;			
    	    	default:
                        UIUtils.AlertError(this, getString(R.string.error), getString(R.string.epg_error_01), true, "");
                        StopVideo();
    	    }
                 
        }
	}
	@Override
	public void onCheckParentalControls(boolean isPassed) {
    	Debug.d(TAG, "onCheckParentalControls:" + isPassed);    	
    	// A passed check can make adult rows readable, since the list rows re-check
    	// isParentalControlsPasswordCorrect, so the list is redrawn.
    	if ( isPassed ) {
    		if ( mChannelListAdapter != null )
    			mChannelListAdapter.notifyDataSetChanged();

    	} else {
			// A failed check rolls back like the timeouts and also clears the pending flag, so
			// later stream completion can close the screen again.
			bNeedSwitchChannel = false;
    		mBusy.setVisibility(View.GONE);
			bCanSwitchChannel = true;
			mTargetChannelIndex = mChannelIndex;
			setChannelText(mChannels.get(mChannelIndex));    		
    	}
	}
	
	/**
	 * Header text is "number name programme". Adult channels show a placeholder instead of the
	 * programme until the parental password has been accepted, and channels without a current
	 * programme show only number and name.
	 */
	private void setChannelText(EPGChannel channel){
		if (channel.mCurProgram != null) {
			if (false == mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {
				mChannel.setText(channel.channelnumber + " " + channel.channelname + " " + getString(R.string.epg_adult_program));
				
			} else {
				mChannel.setText(channel.channelnumber + " " + channel.channelname + " " + channel.mCurProgram);
			}
			
		} else {
			mChannel.setText(channel.channelnumber + " " + channel.channelname);			
		}		
	}

	/**
	 * Only the channel query result is acted on; the other notifications are ignored.
	 */
	class callback implements EPGManagerCallback {

		@Override
		public void channel_needUpdate_callback(boolean result) {			
		}

		@Override
		public void program_needUpdate_callback(boolean result) {			
		}

		@Override
		public void get_channel_callback(boolean result) {
		}

		@Override
		public void get_program_callback(boolean result) {
		}

		@Override
		public void query_channel_callback(List<EPGChannel> channels) {

			if (channels != null) {
				List<EPGChannel> newchannels = new ArrayList<EPGChannel>();
		    	
				STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
				SmartDevice sd = ((RCUApplication)getApplication()).connectUtil().sd();
				boolean supportHD = false;
				// HD channels are kept only when both the selected box and the smart device
				// support HD.
				if (stbMan.mSelectedSTB != null && stbMan.mSelectedSTB.isSupportHD() && sd != null && sd.mSupportHD) {
							supportHD = true;
				}
				Debug.d(TAG, "supportHD:" + supportHD);

				if (channels != null) {
					// skip pay-per-view channels, and HD channels when HD is not supported
					for(int i=0;i<channels.size();i++) {
						// Pay-per-view channels are always dropped, then HD-typed ones unless HD
						// is supported.
						if (!channels.get(i).channeltype.contains(getString(R.string.pay_per_view))) {
							Debug.d(TAG, "C:" + channels.get(i).channelname + " T:" + channels.get(i).channeltype);
							if (supportHD || !channels.get(i).channeltype.contains(getString(R.string.hd_video))) {
								
								// The index is a position in the filtered list. If channel 0 is
								// pay-per-view and channel 1 matches, mChannelIndex becomes 0. If
								// no channel matches, it keeps its earlier value.
								if (mChannelNumber.equals(channels.get(i).channelnumber)) {
									mChannelIndex = newchannels.size();
									mTargetChannelIndex = mChannelIndex;
								}
								newchannels.add(channels.get(i));
							}
						}
					}                                       		
				}

				Debug.d(TAG, "channel index :" + mChannelIndex);
				mChannels =  newchannels;
				setChannelText(mChannels.get(mChannelIndex));
			}
		}

		@Override
		public void query_program_callback(List<EPGProgram> programs) {
		}
		
	}

	@Override
	protected void onNotifyError(String code, String msg) {
		// The dialog's OK button both stops playback and closes the screen.
		new AlertDialog.Builder(this)
		.setTitle(R.string.error)
		.setMessage(msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                StopVideo();
                finish();
      	    }})
        .show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch is consumed; none change channel until the list is loaded or while a switch
		// is in flight.
		if (mChannels == null ||  false == bCanSwitchChannel )
			return true;

		switch (me.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (me.getPointerCount() > 0) {
				mTouchX = (int) me.getX(0);
				int y = (int) me.getY(0);
				Debug.d(TAG, "Y:" + y);
				
				// Only touches between the top and bottom dead bands start a swipe.
				if (y > mScreenHeightPadding && y < mScreenHeight - mScreenHeightPadding) {
					bActionDown = true;
					// A new touch during the one-second grace period continues from the pending
					// target. Removing message 0 cancels its commit so the user can keep swiping.
					if (false == bNeedSwitchChannel) {
						mTargetChannelIndex = mChannelIndex;						
					} 
					bNeedSwitchChannel = false;
					setChannelText(mChannels.get(mTargetChannelIndex));
					mMsgHandler.removeMessages(0);
					ShowControls();
					mChannelList.setVisibility(View.GONE);
					mDetial.setVisibility(View.GONE);					
				}
				
			}
			break;
		case MotionEvent.ACTION_UP:
			// A commit is scheduled only if the target moved, and it waits 1 s so a fresh touch
			// can cancel it. The overlays are set to hide in either case.
			if (bActionDown && mTargetChannelIndex != mChannelIndex) {
				bNeedSwitchChannel = true;
	    		mMsgHandler.sendEmptyMessageDelayed(0, 1000);
			}
			HideControlsDelayed();
			
			bActionDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (bActionDown) {
				if (bActionDown && me.getPointerCount() > 0) {
					int triggerwidth;
					int curX = (int) me.getX(0);
					
					// the first step away from the current channel needs a longer swipe
					if (mTargetChannelIndex == mChannelIndex) {
						triggerwidth = mFirstTriggerWidth;
					} else {
						triggerwidth = mTriggerWidth;						
					}
					
					// Rightward motion steps back and leftward steps forward, each wrapping round.
					// With 50 channels, a right swipe from index 0 lands on 49.
					if (curX - mTouchX > triggerwidth) {

						mTargetChannelIndex--;
						if (mTargetChannelIndex < 0) {
							mTargetChannelIndex = mChannels.size() - 1;
						}
						setChannelText(mChannels.get(mTargetChannelIndex));

						mTouchX = curX;
						Debug.d(TAG, "channel up :" + mTargetChannelIndex);
					} else if (curX - mTouchX < -triggerwidth) {
						mTargetChannelIndex++;
						if (mTargetChannelIndex >= mChannels.size()) {
							mTargetChannelIndex = 0;
						}
						setChannelText(mChannels.get(mTargetChannelIndex));
						mTouchX = curX; 

						Debug.d(TAG, "channel down :" + mTargetChannelIndex);
					}					
				}
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}    	

		return true;
	}
	
	private void HideControlsDelayed(){
		// Overlays hide 3 s later unless ShowControls runs first and removes the message.
		mMsgHandler.sendEmptyMessageDelayed(1, 3000);
	}
	
	private void HideControls() {
		mHeader.setVisibility(View.GONE);	 
		mChannelList.setVisibility(View.GONE);   
        mDetial.setVisibility(View.GONE);   
        mMediaController.setVisibility(View.GONE);   
		mHardwareDecoderLayout.setVisibility(View.GONE);        
	}
	
	private void ShowControls() {
		
		// Showing the overlays cancels any hide already scheduled.
		mMsgHandler.removeMessages(1);

		mHeader.setVisibility(View.VISIBLE);		
        mMediaController.setVisibility(View.VISIBLE);   
        // The decoder toggle appears only for HD streams, matching CreateVideo.
        if ( bHD ) {
			mHardwareDecoderLayout.setVisibility(View.VISIBLE);        	
        } else {
			mHardwareDecoderLayout.setVisibility(View.GONE);        	
        }

	}
	
	
	public void onEPGClick(View v) {
		Debug.d(TAG, "onEPGClick");
		
		// Toggles the channel list. Opening it builds a fresh adapter over mChannels and scrolls
		// to the playing channel; closing it schedules the overlays to hide.
		if ( bCanSwitchChannel && mChannels != null ) {
			if ( mChannelList.getVisibility() == View.GONE ) {
				GaUtils.reportEvent("手機節目收視頁", "節目表", null, 0L);

				ShowControls();
				
				mChannelListAdapter = new EPGAdapter(EPGVideoPlayer.this, R.layout.list_channel_item2, R.id.channelname, mChannels);
				mChannelList.setAdapter(mChannelListAdapter);
				mChannelList.setVisibility(View.VISIBLE);
				mChannelList.requestFocusFromTouch();
				mChannelList.setSelection(mChannelIndex);
				mDetial.setVisibility(View.GONE);				
			} else {
				HideControlsDelayed();
				mChannelList.setVisibility(View.GONE);				
			}			
		}	
	}

	public void onClickHelp(View v) {
		Debug.d(TAG, "onClickHelp");		
		mPlayerGuide.setVisibility(View.VISIBLE);
	}
	
	public void onGuideClick(View v) {
		SharedPreferences Preference = getSharedPreferences("Preference", 0);		
		mPlayerGuide.setVisibility(View.GONE);
		// The stored flag keeps the guide hidden on later launches.
		Preference.edit().putBoolean("PlayerGuide", true).commit();
	}

	public void onInfoClick(View v) {
		Debug.d(TAG, "onInfoClick");		

		// Toggles the detail panel for the playing channel's current programme; the panel uses
		// mChannelIndex, not a pending target.
		if(mEPGMan != null ) {
			
			if(mDetial.getVisibility() == View.GONE){
				
				ShowControls();
				GaUtils.reportEvent("手機節目收視頁", "介紹", null, 0L);

				mCurProgram = mEPGMan.query_current_program(mChannels.get(mChannelIndex).channelid);
				
				if (mCurProgram != null) {
					// Adult channels show a password prompt instead of name and description. The
					// rating icon still comes from the programme's rating.
					if (false == mConnectUtil.isParentalControlsPasswordCorrect() && mChannels.get(mChannelIndex).bAdult) {
						mDetialChannelName.setText(getString(R.string.epg_adult_program));
						mDetialChannelText.setText(getString(R.string.epg_adult_need_password));
					} else {
						mDetialChannelName.setText(mCurProgram.programname);
						mDetialChannelText.setText(mCurProgram.programdescr);						
					}
					
					int ratingRes = EPGParentalRatingTable.getRatingResource(mCurProgram.programrating);
	   		    	mDetialChannelRating.setImageResource(ratingRes);							
				} else {
					// With no current programme the panel is blanked and shows the default rating
					// icon.
					mDetialChannelName.setText("");
					mDetialChannelText.setText("");
					mDetialChannelRating.setImageResource(R.drawable.epg_rating_01);
				}			
				mChannelList.setVisibility(View.GONE);				
				mDetial.setVisibility(View.VISIBLE);
			} else {
				HideControlsDelayed();
				mDetial.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Draws channel rows over the filtered channel list. Adult programme names are hidden until
	 * the parental password has been accepted.
	 */
	class EPGAdapter extends ArrayAdapter<EPGChannel> {
		public EPGAdapter(Context context, int resource, int textViewResourceId, List<EPGChannel> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			EPGChannel	channel = getItem(position);
			ViewHolder	viewHolder = null;

			// Rows are recycled, and their ViewHolder travels as the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_channel_item2, null); 
				viewHolder = new ViewHolder(convertView); 
				convertView.setTag(viewHolder); 
			} else { 
				viewHolder = (ViewHolder) convertView.getTag(); 
			}
			
	        TextView textView = viewHolder.getChannelnumber(); 	
	        textView.setText(channel.channelnumber);

	        textView = viewHolder.getChannelname(); 	
	        textView.setText(channel.channelname);	    					
	    	
			if(channel.mCurProgram != null) {
		        textView = viewHolder.getCurrentProgram();
	        	if (false == mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {
	        		textView.setText(getString(R.string.epg_adult_program));
	        	} else {
	        		textView.setText(channel.mCurProgram);		        		
	        	}
			} else {
				// Recycled rows keep old text, so missing programmes must be blanked explicitly.
				viewHolder.getCurrentProgram().setText(""); 
			}
			
			if(channel.mNextProgram != null) {
		        textView = viewHolder.getNextProgram();
	        	if (false == mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {
	        		textView.setText(getString(R.string.epg_adult_need_password));
	        	} else {
	        		textView.setText(channel.mNextProgram);        		
	        	}
			}else {
				viewHolder.getNextProgram().setText(""); 
			}
	        
	        
			return convertView;
		}

		/**
		 * Finds each of a row's text views on first use and keeps it, so later binds of the same
		 * row skip the lookup.
		 */
		private class ViewHolder {			
			private View mRow; 
			private TextView channelnumber = null;
			private TextView channelname = null;
			private TextView currentProgram = null;
			private TextView nextProgram = null;
			
			public ViewHolder(View row) {
				mRow = row;
			}

			public TextView getChannelnumber() {
				if(channelnumber == null) {
					channelnumber = (TextView) mRow.findViewById(R.id.channelnumber);
				}
				return channelnumber;
			}

			public TextView getChannelname() {
				if(channelname == null) {
					channelname = (TextView) mRow.findViewById(R.id.channelname);
				}
				return channelname;
			}

			public TextView getCurrentProgram() {
				if(currentProgram == null) {
					currentProgram = (TextView) mRow.findViewById(R.id.currentProgram);
				}
				return currentProgram;
			}
			
			public TextView getNextProgram() {
				if(nextProgram == null) {
					nextProgram = (TextView) mRow.findViewById(R.id.nextProgram);
				}
				return nextProgram;
			}
		}
		
	}

	/**
	 * Only user drags change the stream volume; setProgress from onKeyDown arrives with fromuser
	 * false, so it doesn't write the volume back.
	 */
	private SeekBar.OnSeekBarChangeListener mVolumnSeekListener = new SeekBar.OnSeekBarChangeListener() {
   	    @Override
   	    public void onStartTrackingTouch(SeekBar bar) {
   	    	// Dragging keeps the overlays up, and releasing schedules them to hide.
   	    	ShowControls();
   	    }
   	    @Override
   	    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
   	    	if (fromuser) {
   	    		mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
   	    		
   	    		if ( progress > 0 ) {
   	    			mVolumeDown.setImageResource(R.drawable.volumedown);
   	    		} else {
   	    			mVolumeDown.setImageResource(R.drawable.volumemute);
   	    		}
   	    	}
   	    }
   	    @Override
   	    public void onStopTrackingTouch(SeekBar bar) {
   	    	HideControlsDelayed();
   	    }
   	};	
   	
   	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    Debug.d(TAG, "onKeyDown:" + keyCode);		

   	    switch (keyCode) {
		   	    case KeyEvent.KEYCODE_VOLUME_UP: 
		   	    case KeyEvent.KEYCODE_VOLUME_DOWN:
		   	    	// The bar and mute icon are synced to the stream volume on each volume key.
		   	    	// The key still goes to super, so the system handles the volume change itself.
		   	    	int progress = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		    		mVolumeSeekBar.setProgress(progress);
		    		
		    		if ( progress > 0 ) {
		    			mVolumeDown.setImageResource(R.drawable.volumedown);
		    		} else {
		    			mVolumeDown.setImageResource(R.drawable.volumemute);
		    		}
		    		
		    		break;
   	    }
   		return super.onKeyDown(keyCode, event);
   	}   	

}
