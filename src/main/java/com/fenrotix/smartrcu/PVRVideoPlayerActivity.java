/*
 * Plays a recorded programme from a parcelled list in a full-screen landscape player, resuming
 * from a per-smartcard position kept in a local database. When the activity resumes, playPVRVideo
 * reads the saved offset (asking the user whether to continue) and passes it in seconds to
 * prepare_watchRecordedOnSD. When a stream URL arrives through onStartPlayPVRVideo, playVideo
 * builds a fresh VideoView. A worker-thread handler refreshes the progress bar every 500 ms, while
 * a UI-thread handler hides the controller after a timeout. Stopping, seeking and switching
 * decoders all tear down the view through stopVideo, which also stores the current position.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.common.InDependentHandler;
import com.fenrotix.common.Worker;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.remoteplayer.MediaItem;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.ufiplayer.MediaPlayer;
import com.fenrotix.smartrculibrary.ufiplayer.VideoView;
import com.fenrotix.widget.RepeatingImageButton;

import java.util.ArrayList;
import java.util.Date;

public class PVRVideoPlayerActivity extends ConnectSTBActivity implements
		MediaPlayer.OnErrorListener, View.OnClickListener,
		RepeatingImageButton.RepeatListener, SeekBar.OnSeekBarChangeListener,
		InDependentHandler.OnDependentHandleMessage {

	private static final String TAG = "PVRVideoPlayerActivity";

	/**
	 * Worker-handler message that triggers freshProgress; each refresh posts the next one
	 * REFRESH_PROGRESS_INTERVAL ms later, forming a repeating loop.
	 */
	private static final int MSG_REFRESH_PROGRESS_BAR = 1;
	private static final int REFRESH_PROGRESS_INTERVAL = 500;

	/**
	 * Handler bound to m_Worker's looper, so progress refreshes run off the UI thread.
	 */
	private InDependentHandler m_IndependentHandler;

	/**
	 * UI-handler message, scheduled by show, that hides the controller overlay.
	 */
	private static final int FADE_OUT = 4;
	/**
	 * Index into m_vMediaItem of the recording being played; every lookup of path, ids and
	 * duration goes through it.
	 */
	private int m_nCurSelIndex = -1;
	private ArrayList<MediaItem> m_vMediaItem;

	/**
	 * Absolute playback position in ms (player position plus m_nSeekMediaPosition), updated by
	 * freshProgress and saved by stopVideo.
	 */
	private int m_CurPlaybackPosition = 0;

	private static final int sDefaultTimeout = 6000;

	private ProgressBar m_ProgressBar;

	private View media_controller;
	private TextView buffing;
	private ProgressBar busy;

	private long m_lLastSeekEventTime = 0;

	/**
	 * Last progress value (0..1000) set by the user's drag; converted to ms when the drag ends.
	 */
	private int m_nPgsBarTouchPosition = -1;

	/**
	 * When zero or more, freshProgress shows this value instead of reading the player; -1 means no
	 * override.
	 */
	private int m_nOverrideMediaPosition = -1;

	private boolean m_bProgressBarFromTouch;

	/**
	 * Offset in ms at which the current stream was requested; the player's own position is counted
	 * from here.
	 */
	private int m_nSeekMediaPosition = 0;

	private Worker m_Worker;

	private String smartcard = "";

	private SharedPreferences perf;

	private View mHardwareDecoderLayout;

	private Switch mHardwareDecoderSwitch;

	/**
	 * Set when the player reports prepared; onPause logs a watching record only if this is
	 * non-null.
	 */
	private Date starttime;

	private Date endtime;

	private VideoView m_VideoPlayer;

	/**
	 * Taken from the "hd" extra; only when true is the hardware decoder switch shown and honoured.
	 */
	private boolean bHD = false;

	private void show() {
		show(sDefaultTimeout);
	}

	/**
	 * A timeout of 0 leaves the controller up indefinitely; otherwise any pending FADE_OUT is
	 * replaced so the timer restarts from this call.
	 */
	private void show(int timeout) {
		media_controller.setVisibility(View.VISIBLE);
		buffing.setVisibility(View.VISIBLE);
		if (bHD) {
			mHardwareDecoderLayout.setVisibility(View.VISIBLE);
		} else {
			mHardwareDecoderLayout.setVisibility(View.GONE);
		}
		if (timeout != 0) {
			m_UiThreadMsgHandler.removeMessages(FADE_OUT);
			m_UiThreadMsgHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	private void hide() {
		media_controller.setVisibility(View.GONE);
		buffing.setVisibility(View.GONE);
		mHardwareDecoderLayout.setVisibility(View.GONE);
	}

	/**
	 * Holds the activity and forwards each message to onProcessUiThreadHandler; created in
	 * onCreate on the UI thread, so it uses that thread's looper.
	 */
	private static class UiThreadMsgHandler extends Handler {

		private PVRVideoPlayerActivity m_PVRVideoPlayerActivity;

		public UiThreadMsgHandler(PVRVideoPlayerActivity activity) {
			m_PVRVideoPlayerActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			m_PVRVideoPlayerActivity.onProcessUiThreadHandler(msg);
		}
	};

	private UiThreadMsgHandler m_UiThreadMsgHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.disableSlidingMenu();
		super.forceLandscape();
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Missing extras or an empty media list end the activity before any player state is built.
		setContentView(R.layout.activity_pvr_video_player);

		perf = getSharedPreferences("Preference", Context.MODE_PRIVATE);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		Bundle bundle = getIntent().getExtras();

		if (bundle == null) {
			finish();

		} else {
			m_nCurSelIndex = bundle.getInt("position");
			smartcard = bundle.getString("smartcard");
			m_vMediaItem = bundle.getParcelableArrayList("media");
			if (m_vMediaItem.size() == 0) {
				finish();
			} else {

				bHD = bundle.getBoolean("hd");

				m_Worker = new Worker("PVRVideoPlayerActivity");
				m_IndependentHandler = new InDependentHandler(
						m_Worker.getLooper(), this);

				m_UiThreadMsgHandler = new UiThreadMsgHandler(this);

				m_ProgressBar = (ProgressBar) findViewById(android.R.id.progress);
				if (m_ProgressBar instanceof SeekBar) {
					SeekBar seeker = (SeekBar) m_ProgressBar;
					seeker.setOnSeekBarChangeListener(this);
				}
				// The bar works in per-mille: 1000 means the end of the recording's duration.
				m_ProgressBar.setMax(1000);

				media_controller = findViewById(R.id.media_controller);

				busy = (ProgressBar) findViewById(R.id.busy);

				buffing = (TextView) findViewById(R.id.buffer);
				buffing.setText(getString(R.string.buffing) + " 0%");

				mHardwareDecoderLayout = findViewById(R.id.hardwareDecode);
				mHardwareDecoderSwitch = (Switch) findViewById(R.id.hardwareDecodeSwitch);

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Debug.d(TAG, "onResume");

		// Passing true makes playback look up a saved resume position.
		playPVRVideo(true);

		RCUApplication app = (RCUApplication) getApplication();
		app.rms().changePage("9-12");
	}

	public void onClickStopPlay(View v) {
		finish();
	}

	/**
	 * Tells the set-top box to play the same recording, then opens the remote-control screen (page
	 * 2 on phones) and closes this player.
	 */
	public void onClickPlayOnSTB(View v) {
		watchRecordedOnSTB(m_vMediaItem.get(m_nCurSelIndex).getRecordId());
		if (bTablet) {
			Intent i = new Intent(this, RCUActivity_HD.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, RCUActivity.class);
			i.putExtra("page", 2);
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onDestroy() {

		if (m_IndependentHandler != null)
			m_IndependentHandler.removeCallbacksAndMessages(null);

		super.onDestroy();

	}

	/**
	 * Saved position lookup: a failed database open returns without starting playback; a missing
	 * table means start from 0.
	 */
	private void playPVRVideo(Boolean bCheckPos) {

		if (bCheckPos == true) {

			PVRDBHelper pvrDB;
			pvrDB = new PVRDBHelper(this);
			if (pvrDB.OpenDB() == false) {
				Debug.d(TAG, "PVRDBHelper init fail");
				return;
			}
			if (pvrDB.isTableExist("playbackPosition") == false) {
				pvrDB.close();
				m_nSeekMediaPosition = 0;
			} else {
				m_nSeekMediaPosition = pvrDB.getPlaybackPosition(smartcard,
						m_vMediaItem.get(m_nCurSelIndex).getServiceId(),
						m_vMediaItem.get(m_nCurSelIndex).getStartTime());
				pvrDB.close();
			}

		} else {
			m_nSeekMediaPosition = 0;
		}

		Debug.d(TAG, "m_nSeekMediaPosition=" + m_nSeekMediaPosition);

		// A non-zero saved position asks the user to continue or restart; both buttons, like the
		// no-position path, pass the offset in whole seconds, e.g. 754300 ms becomes 754.
		if (m_nSeekMediaPosition != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.pvr_playbackpos_check_title))
					.setCancelable(false)
					.setPositiveButton(R.string.pvr_playbackpos_check_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									prepare_watchRecordedOnSD(
											m_vMediaItem.get(m_nCurSelIndex)
													.getParentalRating(),
											m_vMediaItem.get(m_nCurSelIndex)
													.getRecordId(),
											m_nSeekMediaPosition / 1000);
									dialog.cancel();
								}
							})
					.setNegativeButton(
							R.string.pvr_playbackpos_check_from_begining,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									m_nSeekMediaPosition = 0;
									prepare_watchRecordedOnSD(
											m_vMediaItem.get(m_nCurSelIndex)
													.getParentalRating(),
											m_vMediaItem.get(m_nCurSelIndex)
													.getRecordId(),
											m_nSeekMediaPosition / 1000);
									dialog.cancel();
								}
							}).show();

		} else {
			prepare_watchRecordedOnSD(m_vMediaItem.get(m_nCurSelIndex)
					.getParentalRating(), m_vMediaItem.get(m_nCurSelIndex)
					.getRecordId(), m_nSeekMediaPosition / 1000);
		}

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onPVRVideoDisconnect() {
		// A lost stream shows error R1001 and tears the player down, which also stores the reached
		// position.
		UIUtils.AlertError(this,
				getString(R.string.error),
				getString(R.string.RCU_ERROR_EPG_NO_RESOURCE), true, "R1001");

		stopVideo();
	}

	@Override
	public void onStartPlayPVRVideo(String strURL) {

		// The delivered URL is stored on the media item for playVideo to read, and the tracked
		// position restarts at 0.
		m_vMediaItem.get(m_nCurSelIndex).setPath(strURL);

		m_CurPlaybackPosition = 0;
		playVideo();
	}

	@Override
	protected void onNotifyError(String errcode, String msg) {
		new AlertDialog.Builder(this)

		.setTitle(R.string.error).setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
						stopVideo();
						finish();

					}
				}).show();

	}

	/**
	 * The activity does not survive a pause: the worker quits, the position is saved, viewing is
	 * reported if playback began, and the activity finishes.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Debug.d(TAG, "onPause");

		m_Worker.quit();
		stopVideo();

		endtime = new Date();

		if (starttime != null) {

			RCUApplication app = (RCUApplication) getApplication();
			app.rms().addWatching_Stream(
					"R",
					""
							+ m_vMediaItem.get(m_nCurSelIndex)
									.getServiceId(), starttime, endtime);
		}

		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.d(TAG, "onStop");
	}

	/**
	 * Shows an error alert and returns true after any player error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Debug.d(TAG, "PVRVideoPlayerActivity onError");
		String str = getString(R.string.RCU_ERROR_PVR);

		UIUtils.Alert(this, getString(R.string.error), str, true);

		return true;
	}

	// RepeatListener
	@Override
	public void onRepeat(View v, long howlong, int repcnt) {
		switch (v.getId()) {
		case R.id.prev: {
			Debug.d(TAG, "[onRepeat] previous button");
			break;
		}
		case R.id.next: {
			Debug.d(TAG, "[onRepeat] next button");
			break;
		}
		}
	}

	// OnSeekBarChangeListener
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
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

	/**
	 * Seeking restarts the stream: the dragged per-mille value is turned into ms, e.g. 250 of a
	 * 3600000 ms recording gives 900000 ms, which is requested as 900 seconds.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {

		if (m_VideoPlayer == null)
			return;

		show(sDefaultTimeout);

		long now = SystemClock.elapsedRealtime();
		// Releases within 250 ms of the previous accepted seek are ignored apart from resetting
		// the touch state below.
		if ((now - m_lLastSeekEventTime) > 250) {
			m_lLastSeekEventTime = now;

			stopVideo();

			long duration = m_vMediaItem.get(m_nCurSelIndex)
					.getDurationInMilliSeconds();

			// duration is a long, so the product is computed in long arithmetic and does not
			// overflow int for long recordings.
			long value = m_nPgsBarTouchPosition * duration / 1000L;

			Debug.d(TAG, "value=" + value);
			m_nOverrideMediaPosition = (int) value;

			Debug.d(TAG, "onStopTrackingTouch: " + m_nOverrideMediaPosition);

			m_nSeekMediaPosition = m_nOverrideMediaPosition;
			busy.setVisibility(ProgressBar.VISIBLE);

			// This branch runs only when tracking did not begin through onStartTrackingTouch; it
			// clears the override and restarts the refresh loop after Consts.SEEK_DELAY_TIME.
			if (!m_bProgressBarFromTouch) {
				m_IndependentHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
				m_nOverrideMediaPosition = -1;
				m_IndependentHandler.sendEmptyMessageDelayed(
						MSG_REFRESH_PROGRESS_BAR, Consts.SEEK_DELAY_TIME);
			}

			prepare_watchRecordedOnSD(m_vMediaItem.get(m_nCurSelIndex)
					.getParentalRating(), m_vMediaItem.get(m_nCurSelIndex)
					.getRecordId(), m_nSeekMediaPosition / 1000);

		}
		// The override is cleared after every release, so freshProgress goes back to deriving the
		// bar from m_nSeekMediaPosition or the player.
		m_nOverrideMediaPosition = -1;
		m_bProgressBarFromTouch = false;

	}

	// OnClickListener
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	// OnDependentHandleMessage
	public void onProcessIndependentMessage(Message msg) {

		switch (msg.what) {

		case MSG_REFRESH_PROGRESS_BAR:
			freshProgress();
			break;

		}
	}

	public void onProcessUiThreadHandler(Message msg) {
		switch (msg.what) {
		case FADE_OUT:
			hide();
			break;

		}
	}

	/**
	 * Each call discards any previous surface and builds a new VideoView, then starts playback,
	 * kicks off progress refresh and shows the controller.
	 */
	private void playVideo() {

		Debug.d(TAG, "playVideo");

		RelativeLayout surfaceLayout = (RelativeLayout) this
				.findViewById(R.id.surface_view_layout);

		surfaceLayout.removeAllViews();

		// create a VideoView
		m_VideoPlayer = new VideoView(this);
		RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_VideoPlayer.setLayoutParams(surfaceLayoutParams);

		// add the VideoView to the layout
		surfaceLayout.addView(m_VideoPlayer);

		boolean isenablehd = perf.getBoolean("userHD", false);
		// The listener is detached before setChecked so restoring the saved preference does not
		// trigger the decoder-restart logic below.
		mHardwareDecoderSwitch.setOnCheckedChangeListener(null);
		mHardwareDecoderSwitch.setChecked(isenablehd);

		if (bHD) {
			if (isenablehd) {
				m_VideoPlayer.setHardwareDecoder(true);
			} else {
				m_VideoPlayer.setHardwareDecoder(false);
			}
			if (media_controller.getVisibility() == View.VISIBLE) {
				mHardwareDecoderLayout.setVisibility(View.VISIBLE);
			} else {
				mHardwareDecoderLayout.setVisibility(View.GONE);
			}

			// Toggling the decoder saves the choice, then restarts the stream at the last tracked
			// position so the new decoder setting takes effect.
			mHardwareDecoderSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Debug.d(TAG, "mHardwareDecoderSwitch:" + isChecked);
							perf.edit().putBoolean("userHD", isChecked)
									.commit();

							int lastPlaybackPosition = (int) m_CurPlaybackPosition;
							Debug.d(TAG, "m_CurPlaybackPosition:"
									+ m_CurPlaybackPosition);
							m_nSeekMediaPosition = lastPlaybackPosition;

							busy.setVisibility(ProgressBar.VISIBLE);
							stopVideo();

							watchRecordedOnSD(m_vMediaItem.get(m_nCurSelIndex)
									.getRecordId(), m_nSeekMediaPosition / 1000);

						}
					});
		} else {
			mHardwareDecoderLayout.setVisibility(View.GONE);
			m_VideoPlayer.setHardwareDecoder(false);
		}

		m_VideoPlayer.setOnErrorListener(this);
		m_VideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Hides the busy spinner and marks the start of viewing for the watching report in
			// onPause.
			public void onPrepared(MediaPlayer mp) {
				busy.setVisibility(ProgressBar.GONE);
				starttime = new Date();
			}
		});
		m_VideoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Debug.d(TAG, "EPGVideoPlayer onInfo !!!! what " + what
						+ " extra " + extra);
				return false;
			}
		});
		m_VideoPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Debug.d(TAG, "onBufferingUpdate " + percent + "%");
						buffing.setText(getString(R.string.buffing) + " "
								+ percent + "%");
					}
				});
		m_VideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Debug.d(TAG, "onCompletion !!!!");
				// Reaching the end closes the player; onPause then stores the final position.
				finish();
			}
		});

		m_VideoPlayer.setVideoURI(Uri.parse(m_vMediaItem.get(m_nCurSelIndex)
				.getPath()));
		m_VideoPlayer.requestFocus();
		m_VideoPlayer.start();
		m_VideoPlayer.setVisibility(View.VISIBLE);
		freshProgress();
		show();
	}

	/**
	 * Safe to call when no player exists; the position is still recorded in that case.
	 */
	private void stopVideo() {

		Debug.d(TAG, "stopVideo");

		if (m_VideoPlayer != null) {
			// Muting before stopPlayback keeps audio from trailing while the view is torn down.
			m_VideoPlayer.setVolume(0, 0);

			m_VideoPlayer.stopPlayback();

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.surface_view_layout);
			layout.removeAllViews();

			m_VideoPlayer = null;
		}

		recordPlaybackPosition(m_CurPlaybackPosition);

		return;
	}

	private void recordPlaybackPosition(int nPlaybackPos) {

		PVRDBHelper pvrDB;
		pvrDB = new PVRDBHelper(this);
		if (pvrDB.OpenDB() == false) {
			Debug.d(TAG, "PVRDBHelper init fail");
			return;
		}

		// Called before each write so the table exists even when this is the first saved position.
		pvrDB.initPlaybackPositionTable();

		pvrDB.writePlaybackPositionTable(smartcard, m_vMediaItem
				.get(m_nCurSelIndex).getServiceId(), m_vMediaItem
				.get(m_nCurSelIndex).getStartTime(), nPlaybackPos);

		pvrDB.close();
	}

	/**
	 * Bar value selection: an active override wins; a stopped player shows the seek target, e.g.
	 * 600000 ms of 3600000 ms gives 166; a playing player shows (its position +
	 * m_nSeekMediaPosition) scaled to per-mille. Every path ends by posting the next refresh.
	 */
	private void freshProgress() {

		Debug.d(TAG, "freshProgress");

		// Read once: stopVideo on the UI thread may clear the field while this runs on the worker.
		final VideoView player = m_VideoPlayer;
		if (player == null) {
			// No player yet, or between restarts: keep the loop alive without touching the bar.
			m_IndependentHandler.sendEmptyMessageDelayed(
					MSG_REFRESH_PROGRESS_BAR, REFRESH_PROGRESS_INTERVAL);
			return;
		}

		int nPosition = 0;
		if (m_nOverrideMediaPosition >= 0) {
			nPosition = m_nOverrideMediaPosition;
		} else {
			boolean bPlaying = false;
			try {
				if (!player.isPlaying()) {

					// A negative seek offset is treated as unknown, so the bar shows 0 and the
					// controller is brought up.
					if (m_nSeekMediaPosition >= 0) {

						// A recording with no duration leaves the bar at 0.
						if (m_vMediaItem.get(m_nCurSelIndex).getDurationInMilliSeconds() > 0)
						nPosition = (int) (m_nSeekMediaPosition
								* 1000L / (long) m_vMediaItem.get(
								m_nCurSelIndex).getDurationInMilliSeconds());
					} else {
						nPosition = 0;
						show();
					}

				} else {
					bPlaying = true;
				}

			} catch (IllegalArgumentException ex) {
				Debug.d(TAG, "[freshProgress] IllegalArgumentException");
				Debug.e(TAG, "Exception", ex);
				nPosition = 0;
			} catch (SecurityException ex) {
				Debug.d(TAG, "[freshProgress] SecurityException");
				Debug.e(TAG, "Exception", ex);
				nPosition = 0;
			} catch (IllegalStateException ex) {
				Debug.d(TAG, "[freshProgress] IllegalStateException");
				Debug.e(TAG, "Exception", ex);
				nPosition = 0;
			}

			if (bPlaying) {
				int nCurPos = 0;
				int nDuration = 0;

				try {
					nCurPos = (int) player.getCurrentPosition();
					// The stream starts at the requested offset, so the seek offset is added to
					// get the position within the whole recording.
					nCurPos += m_nSeekMediaPosition;
					nDuration = m_vMediaItem.get(m_nCurSelIndex)
							.getDurationInMilliSeconds();
					Debug.d(TAG, "nCurPos: " + nCurPos + " nDuration: "
							+ nDuration);
					m_CurPlaybackPosition = nCurPos;
					// A zero or negative position or duration leaves nPosition at its default of
					// 0.
					if (nCurPos > 0 && nDuration > 0) {
						nPosition = (int) (nCurPos * 1000L / (long) nDuration);
					}
				} catch (IllegalStateException ex) {
					// player not ready; keep the default position
				}
			}
		}

		m_ProgressBar.setProgress(nPosition);

		m_IndependentHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS_BAR,
				REFRESH_PROGRESS_INTERVAL);

	}

	/**
	 * Any touch on the activity brings the controller back and restarts its fade-out timer; the
	 * event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show();
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show();
		return false;
	}
}
