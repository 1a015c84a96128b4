package com.fenrotix.smartrculibrary.ufiplayer;

/**
 * Player contract covering transport, buffering, cache statistics and frame rates. Every nested
 * listener gets the player back, so one handler can serve several players.
 */
public interface MediaPlayer {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    /**
     * Reported as a percentage, like the value passed to OnBufferingUpdateListener.
     */
    int getBufferPercentage();

    /**
     * Register a callback to be invoked when media data is
     * available for playing.
     *
     */
    public interface OnPreparedListener
    {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource.
     *
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the percentage of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * Interface definition of a callback to be invoked indicating the
     * completion of a seek operation.
     *
     */
    public interface OnSeekCompleteListener
    {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MediaPlayer that issued the seek operation
         */
        public void onSeekComplete(MediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when there
     * has been an error.
     *
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the MediaPlayer the error pertains to
         * @param what    the type of error that has occurred
         * @param extra an extra code, specific to the error
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     *
     */
    public interface OnInfoListener
    {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the MediaPlayer the info pertains to.
         * @param what    the type of info or warning.
         * @param extra an extra code, specific to the info
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     *
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate the video size
         *
         * @param mp      the MediaPlayer associated with this callback
         * @param width  the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /**
     * Cache progress callbacks: start, completion, unavailability with an int reason code,
     * download speed, and updates carrying an array of long times.
     */
    public interface OnCachingUpdateListener{

        void onCachingStart(MediaPlayer mp);
        void onCachingComplete(MediaPlayer mp);

        void onCachingNotAvailable(MediaPlayer mp, int reason);

        /**
         * The speed is an int in the unit the parameter name gives.
         */
        void onCachingSpeed(MediaPlayer mp, int kbDownSpeed);
        void onCachingUpdate(MediaPlayer mp, long[] times);
    }

    /**
     * Cache figures are kept separately for the video and audio streams, each as duration, bytes
     * and packet count.
     */
    long getVideoCachedDuration();
    long getAudioCachedDuration();
    long getVideoCachedBytes();
    long getAudioCachedBytes();
    long getVideoCachedPackets();
    long getAudioCachedPackets();
    float getSpeed();
    /**
     * Decode and output rates are separate, so a gap between them shows frames decoded but not
     * shown.
     */
    float getVideoDecodeFramesPerSecond();
    float getVideoOutputFramesPerSecond();
    /**
     * The left and right channels are set separately.
     */
    void setVolume(float leftVolun, float rightVolume);
}
