/*
 * Plays a list of media items from the launching intent, either locally in a VideoView or on a
 * connected set-top box through a RemotePlayer, with m_bIsRemotePlay choosing which backend each
 * play, pause, stop, seek and source call goes to. onResume loads the current item and starts
 * playback, and the right action-bar button stops, flips the mode and restarts at the saved
 * position. freshProgress keeps m_CurPlaybackPosition and the 0..1000 progress bar current by
 * rescheduling itself through a handler built on a worker looper. In remote mode it also polls the
 * box state to fall back to local play or to finish. Time spent in remote mode is reported to rms
 * as a watching session.
 */
package com.fenrotix.remoteplayer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.fenrotix.smartrculibrary.ufiplayer.MediaPlayer;
import com.fenrotix.smartrculibrary.ufiplayer.VideoView;
import com.fenrotix.widget.RepeatingImageButton;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own listener for player errors and completion, button clicks and repeats, seek-bar
 * drags and worker-handler messages.
 */
public class VideoPlayerActivity extends ConnectSTBActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
                                                                       View.OnClickListener, RepeatingImageButton.RepeatListener,
                                                                       SeekBar.OnSeekBarChangeListener,
                                                                       InDependentHandler.OnDependentHandleMessage {
    private static final String TAG = "VideoPlayerActivity";

    private RMS                       rms;
    private Worker                    m_Worker;
    private InDependentHandler        m_IndependentHandler;

    private static final int          MSG_REFRESH_PROGRESS_BAR           = 1;

    private VideoView                 m_VideoPlayer;
    private RemotePlayer              m_RemotePlayer;
    /**
     * Media list from the "media" extra; m_nCurSelIndex indexes it, and previous/next wrap that
     * index within 0..size-1.
     */
    private ArrayList<MediaItem>      m_vMediaItem                       = null;
    private int                       m_nCurSelIndex                     = -1;
    /**
     * True while playback targets the box; flipped only by the right action-bar button and cleared
     * again when the box stops early.
     */
    private boolean                   m_bIsRemotePlay                    = false;
    private ProgressBar               m_ProgressBar;
    /**
     * Last queried position in milliseconds; playVideo seeks to it, so a mode switch resumes where
     * the other backend was, and track changes and completion reset it to 0.
     */
    private int                       m_CurPlaybackPosition              = 0;

    /**
     * Elapsed-realtime of the last accepted seek; onStartTrackingTouch zeroes it so the first
     * release after a drag always passes the 250 ms gate.
     */
    private long                      m_lLastSeekEventTime               = 0;
    /**
     * Last user-chosen bar value on the 0..1000 scale, turned into milliseconds on release.
     */
    private int                       m_nPgsBarTouchPosition             = -1;
    /**
     * While 0 or more, freshProgress shows this position instead of querying a player; -1 means no
     * override.
     */
    private int                       m_nOverrideMediaPosition           = -1;

    /**
     * Set by onStartTrackingTouch and cleared on every release.
     */
    private boolean                   m_bProgressBarFromTouch            = false;

    /**
     * Local refresh period in milliseconds; remote mode refreshes every 1000 ms instead.
     */
    private static final int          REFRESH_PROGRESS_INTERVAL          = 500;
    private static final int          REPEAT_BUTTON_CLICK_INTERVAL       = 260;

    private ImageButton               m_btnPause;
    private RepeatingImageButton      m_btnPrevious, m_btnNext, m_btnVolup, m_btnVoldown;

    private static final int          MSG_REMOTE_PLAY_STOP               = 2;
    private static final int          MSG_REMOTE_PLAY_COMPLETE           = 3;
    private UiThreadMsgHandler        m_UiThreadMsgHandler;
    /**
     * Wall-clock time of the last remote state query, used to space those queries more than 3000
     * ms apart.
     */
    private long                      m_lLastCheckTimeStamp              = 0;

    /**
     * Start of the open remote watching session, or null when none is open.
     */
    private Date                      starttime;
    private Date                      endtime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableSlidingMenu();
        tabletAsPhone();
        
        super.onCreate(savedInstanceState);

        // Keeps the screen on for the whole time this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_sharing_video_player);

        rms = ((RCUApplication) getApplication()).rms();
        // Thread policy only logs disk and network use on this thread, while the VM policy kills
        // the process on a leaked SQLite object.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

        Bundle data = getIntent().getExtras();
        // Without extras there is nothing to play, so the activity closes before any player or
        // handler is built.
        if (data == null) {
            finish();
            return;
        } else {
            m_nCurSelIndex = data.getInt("position");
            m_vMediaItem = data.getParcelableArrayList("media");
            // An empty list also closes the activity, since every later step indexes it with
            // m_nCurSelIndex.
            if (m_vMediaItem.size() == 0) {
                finish();
                return;
            }
        }

        /* 1. init the worker threads and handlers */
        m_Worker = new Worker("VideoPlayerActivity");
        // Messages sent to this handler are processed through onProcessIndependentMessage on the
        // worker's looper, while m_UiThreadMsgHandler carries remote stop and completion back to
        // this thread.
        m_IndependentHandler = new InDependentHandler(m_Worker.getLooper(), this);
        m_UiThreadMsgHandler = new UiThreadMsgHandler(this);

        /* 2. init the ui object */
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

        m_ProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        // Only a SeekBar reports drags; a plain ProgressBar would just display progress.
        if (m_ProgressBar instanceof SeekBar) {
            SeekBar seeker = (SeekBar) m_ProgressBar;
            seeker.setOnSeekBarChangeListener(this);
        }
        // Progress is per mille of the duration, so 30 s into a 120 s item shows 250.
        m_ProgressBar.setMax(1000);

        m_VideoPlayer = (VideoView) findViewById(R.id.videoMediaVideo);
        m_VideoPlayer.setFocusable(false);
        m_VideoPlayer.setClickable(false);
        m_VideoPlayer.setOnErrorListener(this);
        m_VideoPlayer.setOnCompletionListener(this);
        
        // The right button toggles remote play, so it stays hidden until onConnected has built a
        // RemotePlayer.
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void onConnected() {
        Debug.d(TAG, "onConnected");
        try {
            // If construction throws, m_RemotePlayer stays null, the toggle stays hidden and
            // onClickNavigateRight ignores clicks.
            m_RemotePlayer = new RemotePlayer(this, ((RCUApplication) getApplication()).connectUtil());
            tvRight.setVisibility(View.VISIBLE);
        } catch (RemoteException e) {
            m_RemotePlayer = null;
        }
    }

    @Override
    public void onConnectFailed(String errMsg, boolean bConnectWhenTimeout) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.d(TAG, "onResume isRemotePlay: " + m_bIsRemotePlay);

        // Title and session bookkeeping come first, then the source is set and played from
        // m_CurPlaybackPosition.
        updateMediaInfo();
        setDataSource();
        playVideo();

        rms.changePage("10-3");
    }

    @Override
    protected void onCreateActionBar () {
        Debug.d(TAG, "onCreateActionBar");
        super.setActionBarLeftBtnAsBack();
        super.onCreateActionBar();

        tvCenter.setText(getText(R.string.video));
        leftMenuSetSelected(5);
    }

    @Override
    public void onClickNavigateRight (View v) {
        if (m_RemotePlayer != null) {
            // Stops before flipping the flag so stopVideo still targets the backend that was
            // playing.
            stopVideo();
            if (! m_bIsRemotePlay) {
                // On entering remote mode the poll timer restarts, so freshProgress waits 3000 ms
                // before its first check for a stopped box.
                m_lLastCheckTimeStamp = System.currentTimeMillis();
            }
            m_bIsRemotePlay = ! m_bIsRemotePlay;

            setDataSource();
            playVideo();

            // Runs after the flip, so it opens a remote session when entering remote mode and
            // closes it when leaving.
            updateMediaInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending refresh messages so none run after the activity is gone.
        if (m_IndependentHandler != null) {
            m_IndependentHandler.removeCallbacksAndMessages(null);
        }
        if (m_RemotePlayer != null) {
            m_RemotePlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause isRemotePlay: " + m_bIsRemotePlay);
        // The worker quits and playback stops before the session is closed.
        m_Worker.quit();
        stopVideo();

        // Runs in either mode, so the box is told to stop even during local playback.
        if (m_RemotePlayer != null) {
            m_RemotePlayer.stop();
        }
        // Closes an open remote session with the current time as its end.
        if(starttime != null){
            endtime = new Date();
            rms.addWatching_RemotePlay("RPV", starttime, endtime);
            starttime = null;
        }
        
        super.onPause();
        // Leaving the screen ends this activity, so it is never resumed.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop isRemotePlay: " + m_bIsRemotePlay);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The icon shows play and the position and bar go back to 0, so the next play starts from
        // the beginning.
        m_btnPause.setImageResource(R.drawable.media_play);
        m_CurPlaybackPosition = 0;
        m_ProgressBar.setProgress(m_CurPlaybackPosition);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returns false, reporting the error as not handled here.
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the last seek time lets the release that ends this drag seek at once.
        m_lLastSeekEventTime = 0;
        m_bProgressBarFromTouch = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        Debug.d(TAG, "onProgressChanged" + progress);
        // Only the user's touch is remembered, not the refresh's progress.
        if (fromuser)
            m_nPgsBarTouchPosition = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (m_VideoPlayer != null) {
            long now = SystemClock.elapsedRealtime();
            // Releases within 250 ms of the previous accepted seek are ignored.
            if ((now - m_lLastSeekEventTime) > 250) {
                m_lLastSeekEventTime = now;
                // Milliseconds = duration * touch / 1000; with 200000 ms and a touch of 375 that
                // is 75000 ms, and the long cast keeps the product of a long item's duration and
                // 1000 from overflowing int.
                m_nOverrideMediaPosition = m_vMediaItem.get(m_nCurSelIndex).getDurationInMilliSeconds();
                m_nOverrideMediaPosition = (int) ((long) m_nOverrideMediaPosition * m_nPgsBarTouchPosition / 1000);
                Debug.d(TAG, "onStopTrackingTouch: " + m_nOverrideMediaPosition);
                if (m_bIsRemotePlay) {
                    m_RemotePlayer.seek(m_nOverrideMediaPosition);
                } else {
                    m_VideoPlayer.seekTo(m_nOverrideMediaPosition);
                }

                // True only when this release had no start-of-drag before it; then the refresh
                // chain restarts after Consts.SEEK_DELAY_TIME.
                if (! m_bProgressBarFromTouch) {
                    m_IndependentHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
                    m_nOverrideMediaPosition = -1;
                    m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR, Consts.SEEK_DELAY_TIME);
                }
            }

            // The override is cleared either way, so freshProgress goes back to querying the
            // player.
            m_nOverrideMediaPosition = -1;
            m_bProgressBarFromTouch = false;
        }
    }

    @Override
    public void onRepeat(View v, long duration, int repeatcount) {
        // While held, previous and next only log, and the volume buttons repeat the same key press
        // a click sends, at REPEAT_BUTTON_CLICK_INTERVAL.
        switch (v.getId()) {
           case R.id.prev:
              Debug.d(TAG, "[onRepeat] previous button");
              break;
           case R.id.next:
              Debug.d(TAG, "[onRepeat] next button");
              break;
           case R.id.volup:
              Debug.d(TAG, "[onRepeat] volup button");
              // The key press is skipped when there is no box client.
              if (mConnectUtil.getSTBClient() != null) {
                  mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 447, (short) 2);
              }
              break;
           case R.id.voldown:
             Debug.d(TAG, "[onRepeat] voldown button");
             if (mConnectUtil.getSTBClient() != null) {
                 mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 448, (short) 2);
             }
             break;
           default:
              break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.prev:
              Debug.d(TAG, "[onClick] previous button");
              playPreviousVideo();
              break;
           case R.id.pause:
              Debug.d(TAG, "[onClick] play/pause button");
              // Remote mode asks the box for its state, because the local player's state says
              // nothing about it.
              if (m_bIsRemotePlay) {
                  int nState = m_RemotePlayer.getPlaybackState();
                  // The pause button toggles by remote state: playing or transitioning pauses,
                  // paused or stopped plays, and any other value does nothing.
                  if (Consts.DMR_STATE_PLAYING == nState || Consts.DMR_STATE_TRANSITIONING == nState) {
                      pauseVideo();
                  }
                  else if (Consts.DMR_STATE_PAUSED == nState || Consts.DMR_STATE_STOPPED == nState) {
                      playVideo();
                  }
              } else {
                  // Local mode toggles on whether the VideoView is playing.
                  if (m_VideoPlayer.isPlaying()) {
                      pauseVideo();
                  } else {
                      playVideo();
                  }
              }
              break;
           case R.id.next:
              Debug.d(TAG, "[onClick] next button");
              playNextVideo();
              break;
           case R.id.volup:
              Debug.d(TAG, "[onClick] volup button");
              if (mConnectUtil.getSTBClient() != null) {
                  mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 447, (short) 2);
              }
              break;
           case R.id.voldown:
             Debug.d(TAG, "[onClick] voldown button");
             if (mConnectUtil.getSTBClient() != null) {
                 mConnectUtil.getSTBClient().sendRCU_KeyPress((short) 448, (short) 2);
             }
             break;
           default:
              break;
        }
    }

    @Override
    public void onProcessIndependentMessage(Message msg) {
        // Runs on the worker looper; only the refresh message does anything.
        switch (msg.what) {
           case MSG_REFRESH_PROGRESS_BAR:
              freshProgress();
              break;
           default:
              break;
       }
    }

    public void onProcessUiThreadHandler (Message msg) {
        switch (msg.what) {
           // The box stopped before the end, so playback falls back to local mode at
           // m_CurPlaybackPosition, the last position read from the box.
           case MSG_REMOTE_PLAY_STOP:
              Debug.d(TAG, "MSG_REMOTE_PLAY_STOP");
              stopVideo();
              m_bIsRemotePlay = false;

              setDataSource();
              playVideo();

              updateMediaInfo();
              break;
           case MSG_REMOTE_PLAY_COMPLETE:
              Debug.d(TAG, "MSG_REMOTE_PLAY_COMPLETE");
              // The box reached the end of the item, so the screen closes.
              finish();
              break;
           default:
              break;
        }
    }

    private void setDataSource() {
        // m_nCurSelIndex must be a valid index here; remote mode hands over the whole MediaItem,
        // while local mode parses its path as a URI.
        if (m_bIsRemotePlay) {
            m_RemotePlayer.setMediaData(m_vMediaItem.get(m_nCurSelIndex));
        } else {
            m_VideoPlayer.setVideoURI(Uri.parse(m_vMediaItem.get(m_nCurSelIndex).getPath()));
        }
    }

    private void playVideo() {
        Debug.d(TAG, "playVideo");

        m_btnPause.setImageResource(R.drawable.media_pause);
        ImageView imgRemotePlay = (ImageView) findViewById(R.id.imageRemotePlay);
        // Remote mode starts the box, then seeks it to the saved position, and an image takes the
        // place of the hidden video view.
        if (m_bIsRemotePlay) {
            m_RemotePlayer.play();
            imgRemotePlay.setVisibility(View.VISIBLE);
            m_VideoPlayer.setVisibility(View.INVISIBLE);
            m_RemotePlayer.seek(m_CurPlaybackPosition);

            GaUtils.reportEvent("影音播放", "按下電視播放", null, 0);
        } else {
            m_VideoPlayer.requestFocus();
            // Starts locally, then seeks to the saved position, which is 0 after a track change.
            m_VideoPlayer.start();

            imgRemotePlay.setVisibility(View.INVISIBLE);
            m_VideoPlayer.setVisibility(View.VISIBLE);
            Debug.d(TAG, "m_VideoPlayer.seekTo(" + m_CurPlaybackPosition + ");");
            m_VideoPlayer.seekTo(m_CurPlaybackPosition);
        }
        // Starts or restarts the refresh chain for the new playback.
        freshProgress();
    }

    private void pauseVideo() {
        if (m_bIsRemotePlay) {
            m_RemotePlayer.pause();
        } else {
            m_VideoPlayer.pause();
        }

        // The play icon means the next press of this button resumes.
        m_btnPause.setImageResource(R.drawable.media_play);
    }

    private void stopVideo() {
        Debug.d(TAG, "stopVideo");

        // Only the backend for the current mode is stopped.
        if (m_bIsRemotePlay) {
            m_RemotePlayer.stop();
        } else {
            m_VideoPlayer.stopPlayback();
        }

        m_btnPause.setImageResource(R.drawable.media_play);
    }

    private void playPreviousVideo() {
        Debug.d(TAG, "playPreviousVideo");

        m_nCurSelIndex--;
        // Wraps to the last item, so index 0 of 5 items becomes 4.
        if (m_nCurSelIndex < 0) {
            m_nCurSelIndex = m_vMediaItem.size() - 1;
        }

        setDataSource();
        updateMediaInfo();

        // The position is reset after the source change and before playVideo, which seeks to it.
        m_CurPlaybackPosition = 0;
        playVideo();
    }

    private void playNextVideo() {
        Debug.d(TAG, "playNextVideo");

        m_nCurSelIndex++;
        // Wraps to the first item, so index 4 of 5 items becomes 5 % 5 = 0.
        m_nCurSelIndex %= m_vMediaItem.size();

        setDataSource();
        updateMediaInfo();

        m_CurPlaybackPosition = 0;
        playVideo();
    }

    private void updateMediaInfo() {
        TextView txtTitle = (TextView) findViewById(R.id.textViewMediaTitle);
        
        if (! m_bIsRemotePlay) {
            txtTitle.setText(getString(R.string.share_play_on_sd));
        } else {
            STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
            // The title is changed only when the box info is available; otherwise the previous
            // text stays.
            if (stbMan.getSeletedSTBInfo()) {
                txtTitle.setText(getString(R.string.share_play_on_stb) + stbMan.mSelectedSTB.mName);
            }
        }
        
        if(m_bIsRemotePlay){
            rms.changePage("10-7");
            // The session starts on the switch to remote and goes on over track changes.
            if (starttime == null)
                starttime = new Date();
        } else {
            rms.changePage("10-3");            
            // Going back to local mode closes any open remote session and reports its start and
            // end.
            if(starttime != null){
                endtime = new Date();
                rms.addWatching_RemotePlay("RPV", starttime, endtime);
                starttime = null;
            }
        }
    }

    private void freshProgress() {
        Debug.d(TAG, "freshProgress");
        int nPosition = 0;
        boolean bQueryPosition = true;

        // An active seek override is shown as is, without asking either player.
        if (m_nOverrideMediaPosition >= 0) {
            nPosition = m_nOverrideMediaPosition;
            bQueryPosition = false;
        } else if (! m_bIsRemotePlay) {
            try {
                // A local player that is not playing is not queried, and the catches below treat a
                // player that throws here the same way.
                if (! m_VideoPlayer.isPlaying()) {
                    bQueryPosition = false;
                }
            } catch (IllegalArgumentException e) {
                Debug.e(TAG, "[freshProgress] IllegalArgumentException", e);
                bQueryPosition = false;
            } catch (SecurityException e) {
                Debug.e(TAG, "[freshProgress] SecurityException", e);
                bQueryPosition = false;
            } catch (IllegalStateException e) {
                Debug.e(TAG, "[freshProgress] IllegalStateException", e);
                bQueryPosition = false;
            }
        }

        int nCurPos = 0;
        int nDuration = 0;
        if (bQueryPosition) {
            try {
                // Position comes from the backend for the current mode, but duration always comes
                // from the media item.
                nCurPos = (int) (m_bIsRemotePlay ? m_RemotePlayer.getPosition() : m_VideoPlayer.getCurrentPosition());
                nDuration = m_vMediaItem.get(m_nCurSelIndex).getDurationInMilliSeconds();
                Debug.d(TAG, "nCurPos: " + nCurPos + " nDuration: " + nDuration);
            } catch (IllegalStateException e) {
                bQueryPosition = false;
            }
        }

        if (bQueryPosition) {
            m_CurPlaybackPosition = nCurPos;

            long lTimestamp = System.currentTimeMillis();
            // In remote mode, at most once every 3000 ms, the box is asked for its real state.
            if ((lTimestamp - m_lLastCheckTimeStamp) > 3000 && m_bIsRemotePlay) {
                m_lLastCheckTimeStamp = lTimestamp;
                int nState = m_RemotePlayer.queryPlaybackState();
                if (nState == Consts.DMR_STATE_STOPPED) {
                    m_RemotePlayer.stop();
                    // A stop within 4000 ms of the duration counts as completion; at 118500 of
                    // 120000 ms the screen closes, while at 60000 ms playback falls back to local.
                    // Both outcomes go through the UI-thread handler.
                    if (Math.abs(nCurPos - nDuration) <= 4000) {
                        m_CurPlaybackPosition = 0;
                        m_UiThreadMsgHandler.sendEmptyMessage(MSG_REMOTE_PLAY_COMPLETE);
                    } else {
                        m_UiThreadMsgHandler.sendEmptyMessage(MSG_REMOTE_PLAY_STOP);
                    }

                    m_ProgressBar.setProgress(nPosition);
                    // Returns without rescheduling, so the refresh chain ends here.
                    return;
                }
            }

            // Both values must be positive, which also avoids dividing by zero; 45000 of 180000 ms
            // gives 250.
            if (nCurPos > 0 && nDuration > 0) {
                nPosition = (int) ((long) nCurPos * 1000 / nDuration);
            }
        }

        m_ProgressBar.setProgress(nPosition);
        // The next refresh replaces any pending one, so one refresh chain runs however often
        // playVideo is called.
        m_IndependentHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
        // Remote mode refreshes every 1000 ms and local mode every REFRESH_PROGRESS_INTERVAL.
        if (m_bIsRemotePlay) {
            m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR, 1000);
        } else {
            m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR, REFRESH_PROGRESS_INTERVAL);
        }
    }

    /**
     * Created in onCreate without a looper argument, so it runs on that thread's looper, and it
     * forwards each message to onProcessUiThreadHandler.
     */
    private static class UiThreadMsgHandler extends Handler {
        private VideoPlayerActivity m_VideoPlayerActivity;

        public UiThreadMsgHandler (VideoPlayerActivity activity) {
            m_VideoPlayerActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            m_VideoPlayerActivity.onProcessUiThreadHandler(msg);
        }
    }
}
