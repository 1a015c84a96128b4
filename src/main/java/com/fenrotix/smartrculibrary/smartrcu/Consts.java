/*
 * Shared integer constants for the library: media item types, renderer playback states, message
 * codes for a handler, login result codes, and several timeout and delay values. Each group is
 * numbered on its own, so the same value repeats across groups.
 */
package com.fenrotix.smartrculibrary.smartrcu;

/**
 * This class include all shared constant values.
 */
public class Consts {


	//DLNA
	public static final int DLNA_OK = 0;
	
	//type
	public static final int TYPE_CONTAINER = 0;
	public static final int TYPE_VIDEO = 1;	
	public static final int TYPE_AUDIO = 2;	
	public static final int TYPE_PHOTO = 3;	
	public static final int TYPE_VIDEO_PVR = 4;	
	
	//DMR
	public static final int DMR_STATE_STOPPED = 0;
	public static final int DMR_STATE_PLAYING = 1;	
	public static final int DMR_STATE_PAUSED = 2;	
	public static final int DMR_STATE_TRANSITIONING = 3;		
	public static final int DMR_STATE_NO_MEDIA_PRESENT = 4;	
	
	//handler
	public static final int NEXT_PAGE = 1;	
	public static final int ADD_DEVICE = 3;
	public static final int PLAY_PVR = 4;
	public static final int RPVR_LOGIN = 2;
	public static final int RPVR_INFO = 6;
	

	/**
	 * These login results reuse the numbers 2 to 5 that the handler codes above also use, so one
	 * switch cannot tell the two sets apart.
	 */
	public static final int RESULT_RPVR_LOGIN_SUCCESS    = 2;
	public static final int RESULT_RPVR_LOGIN_FAIL       = 3;
	public static final int RESULT_RPVR_LOGIN_RELOGIN    = 4;
	public static final int RESULT_RPVR_LOGIN_CLEAR      = 5;
	

	public static final int SHOW_CAUSE = 5;
	
	public static final int HTTP_TIMEOUT = 5000;
	public static final int SEEK_DELAY_TIME = 5000;
	
	public static final int STBClient_TIMEOUT_LONG = 15000;
	public static final int STBClient_TIMEOUT_MEDIUM = 8000;
	public static final int STBClient_TIMEOUT_SHORT = 3000;
}
