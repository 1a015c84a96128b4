/*
 * Two state fields drive the view: mCurrentState follows what the platform player has really
 * reached, and mTargetState holds what the caller last asked for. The prepared callback brings
 * them together by applying a saved seek position and starting playback if play was requested.
 * setVideoURI discards any earlier player and creates a new one for each source, while
 * stopPlayback only discards it. Platform callbacks are wrapped so that listeners receive this
 * view, and buffering events feed the cached-duration estimate.
 */
package com.fenrotix.smartrculibrary.ufiplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenrotix.smartrculibrary.common.Debug;

import java.io.IOException;

/**
 * SurfaceView that plays one video through android.media.MediaPlayer and is itself the
 * MediaPlayer that its listeners receive. The player is prepared as soon as a source is set and
 * is given the surface whenever the surface exists. start and seekTo made before the player is
 * prepared are applied once it is. An error the error listener does not handle ends playback
 * like a completion.
 */
public class VideoView extends SurfaceView implements MediaPlayer {
    private static final String TAG = "VideoView";

    /**
     * isInPlaybackState lets the player be driven only in PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Null before the first source and after stopPlayback; only setVideoURI and release change it.
     */
    private android.media.MediaPlayer mMediaPlayer = null;
    /**
     * Non-null only while the surface exists. setVideoURI gives it to a new player, and
     * surfaceCreated covers a surface that appears later.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private int mCurrentState = STATE_IDLE;
    /**
     * Kept apart from mCurrentState so that a start made before preparation can be carried out in
     * onPrepared.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Pending position in ms, where 0 means none is pending. A later seekTo before preparation
     * replaces an earlier one.
     */
    private int mSeekWhenPrepared = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Last percentage from the platform buffering callback, from 0 to 100. It is reset for each
     * new source.
     */
    private int mBufferPercent = 0;
    /**
     * True from MEDIA_INFO_BUFFERING_START until MEDIA_INFO_BUFFERING_END.
     */
    private boolean mBuffering = false;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    private void initVideoView() {
        // Registered at construction, before any surface exists, so the first surfaceCreated is
        // not missed.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Keeps the video's aspect ratio inside the space the layout offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the video size is known both video dimensions are 0, and the size falls back to
        // what the layout offers.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Multiplying across compares the two aspect ratios without dividing. A 1920x1080
            // video in a 1000x1000 space gives 1920*1000 > 1000*1080, so height becomes
            // 1000*1080/1920 = 562.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                // For a taller video the width shrinks instead: 480x640 in 1000x1000 gives a width
                // of 1000*480/640 = 750.
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * android.media.MediaPlayer chooses its decoder itself, so the choice is only logged.
     */
    public void setHardwareDecoder(boolean enable) {
        Debug.d(TAG, "setHardwareDecoder " + enable);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        // release resets mCurrentState but not mTargetState, so a start requested earlier still
        // runs once the new source is prepared.
        release();
        mSeekWhenPrepared = 0;
        mBufferPercent = 0;
        mBuffering = false;
        Debug.d(TAG, "setVideoURI " + uri);
        try {
            mMediaPlayer = new android.media.MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            // Applied before preparation, so the first audio plays at the stored volume.
            mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
            mMediaPlayer.setDataSource(getContext(), uri);
            // With no surface yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // Set only after every setup call has succeeded. Any throw skips it and goes to the
            // error branch.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Debug.e(TAG, "Unable to open " + uri, e);
            // Both states become ERROR, so start, seekTo and the getters do nothing until a new
            // source is set.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Reported later, as the player's own errors are, so listeners set after the source
            // still hear of it.
            post(new Runnable() {
                public void run() {
                    // Goes through the internal error handler, so the caller's error listener, or
                    // failing that the completion listener, hears of it.
                    mErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
        // Until a callback reports the new size, measuring still uses the previous video's width
        // and height.
        requestLayout();
        invalidate();
    }

    public void stopPlayback() {
        release();
        // Clearing the target means a later setVideoURI does not start playing on its own.
        mTargetState = STATE_IDLE;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Before preparation only the target is recorded; onPrepared calls start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Even when nothing is paused the target becomes PAUSED, which cancels a start that was
        // waiting for preparation.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * @param msec position in ms
     */
    public void seekTo(int msec) {
        // When the player is ready it seeks now and drops any pending position; otherwise the
        // position is kept for onPrepared.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * -1 until the player is prepared, and for a stream of unknown length.
     */
    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Gives 0 after stopPlayback, even if the last reported percentage was higher.
        return mMediaPlayer != null ? mBufferPercent : 0;
    }

    /**
     * The platform player gives no cache figures, so one estimate serves video and audio. With a
     * known duration it is the buffered share of the duration ahead of the position. For a live
     * stream it is 0 while the player reports buffering (MEDIA_INFO_BUFFERING_START up to
     * BUFFERING_END) and 1000 ms otherwise, meaning playback is not starved.
     */
    private long getCachedDuration() {
        // While the platform reports buffering, the estimate is 0 whatever the percentage says.
        if (!isInPlaybackState() || mBuffering) {
            return 0;
        }
        long duration = mMediaPlayer.getDuration();
        if (duration <= 0) {
            return 1000;
        }
        // Example: duration 60000, 50 percent and position 20000 give 60000*50/100 - 20000 = 10000
        // ms. A position past the buffered part is clamped to 0, and the long duration keeps the
        // product from overflowing an int.
        return Math.max(0, duration * mBufferPercent / 100 - mMediaPlayer.getCurrentPosition());
    }

    @Override
    public long getVideoCachedDuration() {
        return getCachedDuration();
    }

    @Override
    public long getAudioCachedDuration() {
        return getCachedDuration();
    }

    /**
     * The remaining cache, speed and frame-rate figures are not reported by the platform player:
     * they are 0.
     */
    @Override
    public long getVideoCachedBytes() {
        return 0;
    }

    @Override
    public long getAudioCachedBytes() {
        return 0;
    }

    @Override
    public long getVideoCachedPackets() {
        return 0;
    }

    @Override
    public long getAudioCachedPackets() {
        return 0;
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    /**
     * Kept for a player that is set up later.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Stored even with no player, for the next one that is created.
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    private android.media.MediaPlayer.OnPreparedListener mPreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        public void onPrepared(android.media.MediaPlayer mp) {
            // The state is PREPARED before the user listener runs, so start or seekTo called
            // inside that listener act at once instead of waiting.
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(VideoView.this);
            }
            // A seek made inside the listener has already cleared mSeekWhenPrepared, so it
            // replaces the pending one instead of being followed by it.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
            // Measures again with the size just read.
            requestLayout();
        }
    };

    private android.media.MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private android.media.MediaPlayer.OnCompletionListener mCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
        public void onCompletion(android.media.MediaPlayer mp) {
            // PLAYBACK_COMPLETED still counts as a playback state, so start afterwards plays
            // again.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(VideoView.this);
            }
        }
    };

    private android.media.MediaPlayer.OnErrorListener mErrorListener = new android.media.MediaPlayer.OnErrorListener() {
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            Debug.d(TAG, "onError what=" + what + " extra=" + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // When the caller's listener returns true, no completion is reported. Returning true
            // in every case keeps the platform from calling mCompletionListener as well, so the
            // states stay ERROR.
            if (mOnErrorListener != null && mOnErrorListener.onError(VideoView.this, what, extra)) {
                return true;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(VideoView.this);
            }
            return true;
        }
    };

    private android.media.MediaPlayer.OnInfoListener mInfoListener = new android.media.MediaPlayer.OnInfoListener() {
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            // The flag feeds getCachedDuration; every info code, these included, is still passed
            // on.
            if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mBuffering = true;
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mBuffering = false;
            }
            if (mOnInfoListener != null) {
                return mOnInfoListener.onInfo(VideoView.this, what, extra);
            }
            // False tells the platform that the info was not handled.
            return false;
        }
    };

    private android.media.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            mBufferPercent = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(VideoView.this, percent);
            }
        }
    };

    /**
     * The player draws into the surface only while it exists; playback goes on without it.
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                // Attaches the new surface to a player that already exists; a player created later
                // takes it in setVideoURI.
                mMediaPlayer.setDisplay(holder);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // Detaches the surface, which is going away; audio and timing go on without it.
                mMediaPlayer.setDisplay(null);
            }
        }
    };
}
