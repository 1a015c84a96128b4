/*
 * Plays a list of media items passed in the intent, either locally through a MediaPlayer or on a
 * set-top box through a RemotePlayer, and switches between the two from the action bar's right
 * button. setDataSource, playMusic, pauseMusic and stopMusic each branch on m_bIsRemotePlay, and a
 * new target must be loaded by setDataSource before playMusic starts it. playMusic resumes from
 * m_CurPlaybackPosition, which the refresh loop, seeks, completion and track changes keep up to
 * date. freshProgress polls the position on a worker thread every 500 or 1000 ms. In remote mode
 * it also checks the box's state every 3 seconds and, when the box has stopped, posts to the UI
 * handler to either close the screen or fall back to local playback.
 */
package com.fenrotix.remoteplayer;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.common.BitmapUtil;
import com.fenrotix.common.GaUtils;
import com.fenrotix.common.InDependentHandler;
import com.fenrotix.common.Worker;
import com.fenrotix.smartrcu.ConnectSTBActivity;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.remoteplayer.MediaItem;
import com.fenrotix.smartrculibrary.remoteplayer.RemotePlayer;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.widget.RepeatingImageButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own listener for local playback end and errors, button clicks and repeats, seek bar
 * touches and the worker handler's messages.
 */
public class MusicPlayerActivity extends ConnectSTBActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnClickListener, RepeatingImageButton.RepeatListener,
		SeekBar.OnSeekBarChangeListener, InDependentHandler.OnDependentHandleMessage {
	private static final String TAG = "MusicPlayerActivity";
	
	// index of the current media item
	private int m_nCurSelIndex = -1;
	/**
	 * Passed as the repeat interval to each of the four repeating buttons in onCreate.
	 */
	private final static int REPEAT_BUTTON_CLICK_INTERVAL = 260; 
	
    private UiThreadMsgHandler		m_UiThreadMsgHandler;
	private ImageButton				m_btnPause;
	private ArrayList<MediaItem>	m_vMediaItem;
	private MediaPlayer				m_AudioPlayer;
    /**
     * Sent only to m_IndependentHandler, so progress refreshes run on the worker thread.
     */
    private final static int MSG_REFRESH_PROGRESS_BAR = 1;
    /**
     * Sent only to m_UiThreadMsgHandler, which falls back to local playback.
     */
    private final static int MSG_REMOTE_PLAY_STOP = 2;
    /**
     * Sent only to m_UiThreadMsgHandler, which closes the screen.
     */
    private final static int MSG_REMOTE_PLAY_COMPLETE = 3;
    /**
     * Delay in ms between local refreshes; remote refreshes use 1000 ms instead.
     */
    private final static int REFRESH_PROGRESS_INTERVAL = 500;
    private ProgressBar m_ProgressBar;
    private boolean m_bIsRemotePlay = false;
    private RemotePlayer m_RemotePlayer = null;
    /**
     * Position in ms that playMusic seeks to after starting. Each refresh updates it, a seek sets
     * it, and completion or a track change sets it to 0.
     */
    private int		m_CurPlaybackPosition = 0;
    /**
     * elapsedRealtime of the last applied seek. onStartTrackingTouch sets it to 0, so the first
     * release after a touch always passes the 250 ms check.
     */
    private long	m_lLastSeekEventTime = 0;
    /**
     * Last user-set bar value in per mille (0 to 1000, since the bar's max is 1000).
     */
    private int		m_nPgsBarTouchPosition = -1;
    /**
     * While this is 0 or more, freshProgress shows it in place of the player's real position.
     */
    private int 	m_nOverrideMediaPosition = -1; // for smooth progressbar behavior
    private Worker m_Worker;
    private InDependentHandler		m_IndependentHandler;
    private boolean m_bProgressBarFromTouch = false;
    private RepeatingImageButton m_btnPrevious;
    private RepeatingImageButton m_btnNext;
    private RepeatingImageButton m_btnVolup;
    private RepeatingImageButton m_btnVoldown;
    private RMS rms;
    /**
     * starttime is non-null only while a remote session is being timed; it is reported to rms and
     * cleared when remote mode ends or the screen pauses.
     */
    private Date starttime, endtime;

    
    // the remote playback state is only queried every 3 sec
    private long	m_lLastCheckTimeStamp = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.disableSlidingMenu();
		super.tabletAsPhone();

		Debug.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sharing_music_player);
		
		rms = ((RCUApplication) getApplication()).rms();
		
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

		// Without extras there is no list to play, so the screen closes at once.
		Bundle data = getIntent().getExtras();
		if (data == null) {
			finish();
			return;
		}
		// The index is used as given, so the caller must pass one within the list.
		m_nCurSelIndex = data.getInt("position");
		m_vMediaItem = data.getParcelableArrayList("media");
		// An empty list would break every index lookup and the modulo in playNextMusic, so the
		// screen closes instead.
		if (m_vMediaItem.size() == 0) {
			finish();
			return;
		}
		
        // m_IndependentHandler runs on the Worker's own looper, keeping the polling in
        // freshProgress off the UI thread.
        m_Worker = new Worker(TAG);
        m_IndependentHandler = new InDependentHandler(m_Worker.getLooper(), this);        
        // Built on the UI thread, so this handler posts its work back to the main looper.
        m_UiThreadMsgHandler = new UiThreadMsgHandler(this);
        
		m_btnPrevious = (RepeatingImageButton) findViewById(R.id.prev);
		m_btnPrevious.setOnClickListener(this);
		m_btnPrevious.setRepeatListener(this, REPEAT_BUTTON_CLICK_INTERVAL);
		m_btnNext = (RepeatingImageButton) findViewById(R.id.next);
		m_btnNext.setOnClickListener(this);
		m_btnNext.setRepeatListener(this, REPEAT_BUTTON_CLICK_INTERVAL);
		m_btnVolup = (RepeatingImageButton) findViewById(R.id.volup);
		m_btnVolup.setOnClickListener(this);
		m_btnVolup.setRepeatListener(this, REPEAT_BUTTON_CLICK_INTERVAL);
		m_btnVoldown = (RepeatingImageButton) findViewById(R.id.voldown);
		m_btnVoldown.setOnClickListener(this);
		m_btnVoldown.setRepeatListener(this, REPEAT_BUTTON_CLICK_INTERVAL);
		m_btnPause = (ImageButton) findViewById(R.id.pause);
		m_btnPause.setOnClickListener(this);
        m_ProgressBar = (ProgressBar)findViewById(android.R.id.progress);
        // Only a SeekBar reports touches; a plain ProgressBar would just display progress.
        if (m_ProgressBar instanceof SeekBar) {
           SeekBar seeker = (SeekBar) m_ProgressBar;
           seeker.setOnSeekBarChangeListener(this);
        }
        // The bar works in per mille: for example, 90000 ms into a 180000 ms track shows 500.
        m_ProgressBar.setMax(1000);
        m_AudioPlayer = new MediaPlayer();
        m_AudioPlayer.setOnCompletionListener(this);
        m_AudioPlayer.setOnErrorListener(this);
        
        // The switch-target button stays hidden until onConnected has built a RemotePlayer.
        tvRight.setVisibility(View.GONE);
	}
	
	@Override
	public void onConnected() {
	    Debug.d(TAG, "onConnected");
	    try {
            // If construction throws, m_RemotePlayer stays null, the button stays hidden and
            // onClickNavigateRight does nothing.
            m_RemotePlayer = new RemotePlayer(this, ((RCUApplication) getApplication()).connectUtil());
            tvRight.setVisibility(View.VISIBLE);
        } catch (RemoteException e) {
            m_RemotePlayer = null;
        }
	}
	
	@Override
    public void onConnectFailed(String reason, boolean isFinish) {
	}
	
	protected void onCreateActionBar() {
		super.setActionBarLeftBtnAsBack();
		super.onCreateActionBar();
		
		tvCenter.setText(getText(R.string.audio));
		leftMenuSetSelected(5);
	}
	
	@Override
	public void onClickNavigateRight(View view) {
	    // Stops the current target, flips the mode, loads the same item on the new target, and
	    // resumes there from m_CurPlaybackPosition.
	    if (m_RemotePlayer != null) {
    	    stopMusic();
    	    if (!m_bIsRemotePlay ){
                // Marking the switch time delays the first 3-second state check in freshProgress
                // until the box has had time to start.
                m_lLastCheckTimeStamp = System.currentTimeMillis(); // register time point
    	    }
            m_bIsRemotePlay = !m_bIsRemotePlay;
            setDataSource();
            playMusic();
            updatePlayTarget();            
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.d(TAG, "onStart" + " isRemotePlay: " + m_bIsRemotePlay);
		
		// The item must be loaded before playMusic; the info update also shows the current target.
		setDataSource();
		updateMediaInfo();
		
		playMusic();
		
		rms.changePage("10-4");
	}
	
	@Override
	public void onPause() {

		((RCUApplication) getApplication()).connectUtil().unregisterPlayerCallback();

		Debug.d(TAG, "onPause" + " isRemotePlay: " + m_bIsRemotePlay);
		// Quitting the worker and clearing its queue stops the refresh chain before the players
		// are stopped and released.
		m_Worker.quit();
		m_IndependentHandler.removeCallbacksAndMessages(null);
		stopMusic();
		// The screen finishes below, so its local player is released here.
		m_AudioPlayer.release();
		if (m_RemotePlayer != null) {
		    m_RemotePlayer.release();
		}
		
		// A remote session that is still open is reported here, because updatePlayTarget will not
		// run again.
		if(starttime!=null){
			endtime=new Date();
			rms.addWatching_RemotePlay("RPM", starttime, endtime);
			starttime=null;
		}
		
		super.onPause();
	    // The screen is closed whenever it pauses, so it never resumes with released players.
	    finish();
	}
	
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	// Resets the local player to idle. Returning false makes MediaPlayer call onCompletion
    	// next, which resets the button and the bar.
    	m_AudioPlayer.reset();
        return false;
    }
    public void onCompletion(MediaPlayer mp) {
        Debug.d(TAG, "[onCompletion]");
        m_btnPause.setImageResource(R.drawable.media_play);
        // Zeroing the stored position makes the next playMusic start the track from the beginning.
        m_CurPlaybackPosition = 0;
        m_ProgressBar.setProgress(m_CurPlaybackPosition);
    }
	@Override
	public void onRepeat(View view, long duration, int repeatcount) {
	    // Holding prev or next only logs. Holding a volume button sends the same key press as a
	    // single click on every repeat, and only when an STB client exists.
	    switch (view.getId()) {
	    case R.id.prev:
	        Debug.d(TAG, "[onRepeat] previous button");
	        break;
	    case R.id.next:
            Debug.d(TAG, "[onRepeat] next button");
            break;
	    case R.id.voldown:
            Debug.d(TAG, "[onRepeat] voldown button");
            if (mConnectUtil.getSTBClient() != null){
                mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 0x01C0, (short) 2);
            }
            break;
	    case R.id.volup:
            Debug.d(TAG, "[onRepeat] volup button");
            if (mConnectUtil.getSTBClient() != null){
                mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 0x01BF, (short) 2);
            }
            break;
	    }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// pause button
		case R.id.pause:
			Debug.d(TAG, "[onClick] play/pause button");
			if (m_bIsRemotePlay) {
	            int nState;
			    nState = m_RemotePlayer.getPlaybackState();
			    // Playing and transitioning pause, and stopped and paused start playback; any
			    // other state is ignored. m_RemotePlayer is non-null here because remote mode can only be
			    // switched on while it exists.
			    if ((Consts.DMR_STATE_PLAYING == nState) || (Consts.DMR_STATE_TRANSITIONING == nState)) {
			        pauseMusic();
			    } else if ((Consts.DMR_STATE_PAUSED == nState) || (Consts.DMR_STATE_STOPPED == nState)) {
			        playMusic();
			    }
			} else {
	            // start/pause music
	            if (m_AudioPlayer.isPlaying()) {
	                pauseMusic();
	            } else {
	                playMusic();
	            }
			}
			break;
		case R.id.prev:
			Debug.d(TAG, "[onClick] previous button");
			playPreviousMusic();
			break;
		case R.id.next:
			Debug.d(TAG, "[onClick] next button");
			playNextMusic();
			break;
        case R.id.voldown:
            Debug.d(TAG, "[onClick] voldown button");
            if (mConnectUtil.getSTBClient() != null){
                mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 0x01C0, (short) 2);
            }
            break;
        case R.id.volup:
            Debug.d(TAG, "[onClick] volup button");
            if (mConnectUtil.getSTBClient() != null){
                mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 0x01BF, (short) 2);
            }
            break;
		}
	}
	
    public void onStartTrackingTouch(SeekBar bar) {
        m_lLastSeekEventTime = 0;
        m_bProgressBarFromTouch = true;
    }
    
    /**
     * Called for both user drags and the refresh loop's setProgress calls; fromuser tells them
     * apart.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        // remember the touched position, not the refresh's
        Debug.d(TAG, "onProgressChanged " + progress);
        if (fromuser)
            m_nPgsBarTouchPosition = progress;
    }
    
    public void onStopTrackingTouch(SeekBar bar) {
        if (m_AudioPlayer != null) {
            long now = SystemClock.elapsedRealtime();
            // Releases within 250 ms of the last applied seek are ignored.
            if ((now - m_lLastSeekEventTime) > 250) {
                m_lLastSeekEventTime = now;
                // Converts per mille to ms against the item's duration. For example, 250 of a
                // 200000 ms track gives 50000. The long cast keeps duration times 1000 from
                // overflowing int for tracks longer than about 35 minutes.
                m_nOverrideMediaPosition = (int) ((long) m_vMediaItem.get(m_nCurSelIndex).getDurationInMilliSeconds() * m_nPgsBarTouchPosition / 1000);
                Debug.d(TAG,"onStopTrackingTouch: " + m_nOverrideMediaPosition);
                // playMusic resumes from the stored position, so a seek while paused is kept.
                m_CurPlaybackPosition = m_nOverrideMediaPosition;
                if (m_bIsRemotePlay) {
                    m_RemotePlayer.seek(m_nOverrideMediaPosition);
                } else {
                    m_AudioPlayer.seekTo(m_nOverrideMediaPosition);
                }
                // reschedule the refresh only when the seek did not come from a touch
                if (!m_bProgressBarFromTouch) {
                    m_IndependentHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
                    m_nOverrideMediaPosition = -1; // re-enable real progress of media player status
                    m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR , Consts.SEEK_DELAY_TIME);
                }
            }
            // Clears the override and the touch flag on every release, so the next refresh shows
            // the player's real position.
            m_nOverrideMediaPosition = -1; // re-enable real progress of media player status
            m_bProgressBarFromTouch = false;
        }
    }
    
    @Override
    public void onProcessIndependentMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_PROGRESS_BAR: {
                // refresh progress
                freshProgress();
            }
            break;
        }
    }    

    public void onProcessUiThreadHandler(Message msg) {
        switch(msg.what) {
            // The box stopped well before the end of the track: playback returns to the local
            // player at the stored position, and the title and statistics follow.
            case MSG_REMOTE_PLAY_STOP: {
                stopMusic();
                m_bIsRemotePlay = false;
                setDataSource();
                playMusic();
                updatePlayTarget();
            }
            break;
            case MSG_REMOTE_PLAY_COMPLETE: {
                // The box reached the end of the track, so the screen closes.
                finish();
            }
            break;
        }
    }    

    /**
     * Static, with an explicit reference to the activity. It forwards every message to
     * onProcessUiThreadHandler.
     */
    private static class UiThreadMsgHandler extends Handler{
        private MusicPlayerActivity m_MusicPlayerActivity;
        public UiThreadMsgHandler(MusicPlayerActivity activity){
            m_MusicPlayerActivity = activity;
        }
        
        @Override
        public void handleMessage (Message msg) {
            m_MusicPlayerActivity.onProcessUiThreadHandler(msg);
        }
    }
    
    /**
     * In local mode this runs reset, setDataSource and prepare in that order, synchronously. A
     * failure is only logged, so the following playMusic still runs.
     */
    private void setDataSource(){
        if (m_bIsRemotePlay) {
            m_RemotePlayer.setMediaData(m_vMediaItem.get(m_nCurSelIndex));
        } else {
            try {
                m_AudioPlayer.reset();
                m_AudioPlayer.setDataSource(m_vMediaItem.get(m_nCurSelIndex).getPath());
                m_AudioPlayer.prepare();
            } catch (IllegalArgumentException e) {
                Debug.e(TAG, "[playMusic] IllegalArgumentException", e);
            } catch (SecurityException e) {
                Debug.e(TAG, "[playMusic] SecurityException", e);
            } catch (IllegalStateException e) {
                Debug.e(TAG, "[playMusic] IllegalStateException", e);
            } catch (IOException e) {
                Debug.e(TAG, "[playMusic] IOException", e);
            }
        }
    }
    
	private void playMusic() {
	    if (m_bIsRemotePlay) {
	        // The box is told to play and then to seek, so a switch or resume continues at the
	        // stored position.
	        m_RemotePlayer.play();
            m_RemotePlayer.seek(m_CurPlaybackPosition);
            GaUtils.reportEvent("音樂播放", "按下電視播放", null, 0);
	    } else {
    		// start must come before seekTo here, and both need the preparation done in
    		// setDataSource.
    		m_AudioPlayer.start();
    		m_AudioPlayer.seekTo(m_CurPlaybackPosition);
	    }
		m_btnPause.setImageResource(R.drawable.media_pause);
        // Shows the new position at once and starts or replaces the refresh chain.
        freshProgress();
	}

	private void pauseMusic() {
        if (m_bIsRemotePlay) {
            m_RemotePlayer.pause();
        } else {
            m_AudioPlayer.pause();
        }
		m_btnPause.setImageResource(R.drawable.media_play);
	}
	
    /**
     * Unlike pauseMusic, this also ends the current item; callers then load a new source before
     * playing again.
     */
    private void stopMusic() {
        if (m_bIsRemotePlay) {
            m_RemotePlayer.stop();
        } else {
            m_AudioPlayer.stop();
        }
        m_btnPause.setImageResource(R.drawable.media_play);
    }

	private void playPreviousMusic() {
		stopMusic();
		
		// Wraps to the last item. For example, index 0 in a list of 5 becomes 4.
		m_nCurSelIndex--;
		if (m_nCurSelIndex < 0) {
			m_nCurSelIndex = m_vMediaItem.size() - 1;
		}
		
		setDataSource();
        updateMediaInfo();
		// The new track starts from its beginning rather than the previous track's position.
		m_CurPlaybackPosition = 0;
		playMusic();
	}

	private void playNextMusic() {
		stopMusic();
		
		m_nCurSelIndex++;
		// Wraps to the first item. For example, index 4 in a list of 5 becomes 5 % 5 = 0.
		m_nCurSelIndex %= m_vMediaItem.size();
		
        setDataSource();
        updateMediaInfo();
		m_CurPlaybackPosition = 0;
		playMusic();
	}
	
	private void updatePlayTarget() {
		TextView txtTitle = (TextView) findViewById(R.id.textViewMediaTitle);
		if (!m_bIsRemotePlay) {
			txtTitle.setText(getString(R.string.share_play_on_sd));
		} else {
			STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
			// Without a selected STB the title keeps its previous text.
			if (stbMan.getSeletedSTBInfo()) {    // a selected STB is available
				txtTitle.setText(getString(R.string.share_play_on_stb) + stbMan.mSelectedSTB.mName);
			}
		}
		// Entering remote mode starts the timer only if it is not already running. Leaving remote
		// mode reports the interval once and clears it.
		if (m_bIsRemotePlay){
			rms.changePage("10-8");
			// starttime starts on a switch to remote and stays over track changes. Leaving remote
			// mode reports the elapsed interval once and clears it.
			if(starttime==null)
				starttime=new Date();
		}else{
			rms.changePage("10-4");
			if(starttime!=null){
				endtime=new Date();
				rms.addWatching_RemotePlay("RPM", starttime, endtime);
				starttime=null;
			}
		}
		
	}
	
    /**
     * Refreshes the target, the artist and title line, and the album image for the item at
     * m_nCurSelIndex.
     */
    private void updateMediaInfo() {
        updatePlayTarget();
        
        TextView txtArtist = (TextView) findViewById(R.id.textViewMediaArtist);
        txtArtist.setText(m_vMediaItem.get(m_nCurSelIndex).getArtist()
                + "-" + m_vMediaItem.get(m_nCurSelIndex).getTitle());
        ImageView imgAlbum = (ImageView) findViewById(R.id.imgMediaAlbum);
        if (!m_vMediaItem.get(m_nCurSelIndex).getAlbum().isEmpty()) {
            // The album's art file is decoded at a sampled size for a 300 by 300 target. An
            // empty album name shows the default image.
            Bitmap bm = BitmapUtil.decodeSampledBitmapFromUri(
                    getAlbumArt(m_vMediaItem.get(m_nCurSelIndex).getAlbum()), 300, 300);
            imgAlbum.setImageBitmap(bm);
        } else {
            imgAlbum.setImageResource(R.drawable.unknown_media);
        }
    }
    	
    /**
     * The art file that MediaStore keeps for the album with this name, or null when it has none.
     */
    private String getAlbumArt(String album) {
        String art = null;
        // Matches albums by exact name; when several rows match, only the first one's art is used.
        Cursor c = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums.ALBUM + "=?",
                new String[] {album}, null);
        // A null cursor, or one with no rows, gives null.
        if (c != null) {
            if (c.moveToFirst())
                art = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
            c.close();
        }
        return art;
    }

    /**
     * Works out the bar value from the override, the local player or the box, and schedules the
     * next call.
     */
    private void freshProgress(){
    	Debug.d(TAG, "freshProgress");
    	
        int nCurPos;
        int nDuration;
        int nPosition = 0;
        // gets current playback position and length (in ms) of the file
        update: {
            if (m_nOverrideMediaPosition >= 0) {
                nPosition = m_nOverrideMediaPosition;
            } else { 
                if (!m_bIsRemotePlay) {
                    try {
                        // A stopped or paused local player shows 0 without reading its position.
                        if (!m_AudioPlayer.isPlaying()){
                            nPosition = 0;
                            break update;
                        }
                    } catch (IllegalArgumentException e) {
                        Debug.e(TAG, "[freshProgress] IllegalArgumentException", e);
                        nPosition = 0;
                        break update;
                    } catch (SecurityException e) {
                        Debug.e(TAG, "[freshProgress] SecurityException", e);
                        nPosition = 0;
                        break update;
                    } catch (IllegalStateException e) {
                        Debug.e(TAG, "[freshProgress] IllegalStateException", e);
                        nPosition = 0;
                        break update;
                    }
                }
                // calculate position in per mille
                try {
                    if (m_bIsRemotePlay) {
                        nCurPos = m_RemotePlayer.getPosition();
                    } else {
                        nCurPos = m_AudioPlayer.getCurrentPosition();
                    }
                    nDuration = m_vMediaItem.get(m_nCurSelIndex).getDurationInMilliSeconds();
                    Debug.d(TAG, "nCurPos: " + nCurPos + " nDuration: " + nDuration);
                } catch (IllegalStateException e) {
                    // If reading the position fails, the bar shows 0 and the chain keeps running.
                    break update;
                }
                // Stored even when the duration is unknown, so a later play or switch resumes
                // here.
                m_CurPlaybackPosition = nCurPos;
                long lTimestamp = System.currentTimeMillis();            
                // The box's state is queried at most once every 3 seconds, and only in remote
                // mode.
                if ((lTimestamp - m_lLastCheckTimeStamp) > 3000 && m_bIsRemotePlay) { // only check every 3 seconds 
                    m_lLastCheckTimeStamp = lTimestamp;
                    int nState;
                    nState = m_RemotePlayer.queryPlaybackState();
                    if (nState == Consts.DMR_STATE_STOPPED) {
                        m_RemotePlayer.stop();
                        // A stop within 4000 ms of the end counts as completion. For example,
                        // 178500 of 180000 ms closes the screen, while 60000 of 180000 ms falls
                        // back to local playback.
                        if (Math.abs(nCurPos - nDuration) <= 4000) { // 4 sec
                            m_CurPlaybackPosition = 0;
                            m_UiThreadMsgHandler.sendEmptyMessage(MSG_REMOTE_PLAY_COMPLETE);
                        } else {
                            m_UiThreadMsgHandler.sendEmptyMessage(MSG_REMOTE_PLAY_STOP);
                        }
                        // nPosition is still 0 here, and returning skips the rescheduling, so the
                        // refresh chain ends until playMusic starts a new one.
                        m_ProgressBar.setProgress(nPosition);
                        return;
                    }
                }
                // A zero or unknown duration leaves the bar at 0 and avoids dividing by zero. For
                // example, 45000 of 180000 ms gives 250.
                if (nCurPos > 0 && nDuration > 0) {
                    nPosition = (int) ((long) nCurPos * 1000 / nDuration);
                }
            }
        }
        m_ProgressBar.setProgress(nPosition);
        Debug.d(TAG, "freshProgress " + nPosition);
        // schedule the next refresh, in place of any pending one, so one refresh chain runs
        m_IndependentHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
        if (m_bIsRemotePlay) {
            m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR , 1000);
        } else {
            m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR , REFRESH_PROGRESS_INTERVAL);
        }
    }
    
}
