package com.fenrotix.smartrcu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UIUtils {
	
    private static final String TAG = "UIUtils"; 
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setActivatedCompat(View view, boolean activated) {
        if (hasHoneycomb()) {
            view.setActivated(activated);
        }
    }

    /**
     * Check if the current device is running Google TV.
     * @param context Context for checking system features.
     * @return Returns true if current device has the system feature
     * "com.google.android.tv" and false otherwise.
     */
    public static boolean isGoogleTV(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.tv");
    }

    /**
     * Check if the current device is running Android 2.2 or better.
     * @return Return true if Android 2.2 or better is detected; false otherwise.
     */
    public static boolean hasFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Check if the current device is running Android 2.3 or better.
     * @return Return true if Android 2.3 or better is detected; false otherwise.
     */
    public static boolean hasGingerbread() {
        // Can use static final constants like GINGERBREAD, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Check if the current device is running Android 3.0 or better.
     * @return Return true if Android 3.0 or better is detected; false otherwise.
     */
    public static boolean hasHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Check if the current device is running Android 3.1 or better.
     * @return Return true if Android 3.1 or better is detected; false otherwise.
     */
    public static boolean hasHoneycombMR1() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    
    /**
     * Check if the current device is running Android 4.0 or better.
     * @return Return true if Android 4.0 or better is detected, false otherwise.
     */
    public static boolean hasICS() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    /**
     * Check if the current device is running Android 4.1.x or better.
     * @return Return true if Android 4.1 or better is detected, false otherwise.
     */
    public static boolean hasJellyBean() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }


    /**
     * Check if the current device has a large enough screen to be considered a tablet.
     * @return Return true if the device is considered a tablet, false otherwise.
     */
    public static boolean isTablet(Context context) {
        // Below Android 3.2 the smallest width is undefined, so this falls back to the
        // screenLayout size class: LARGE or XLARGE counts as a tablet.
        if (context.getResources().getConfiguration().smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED ) { //detect android OS < 3.2 will return SMALLEST_SCREEN_WIDTH_DP_UNDEFINED
        	return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        }
        else {
	        // Detectable tablet while android OS >= 3.2
	    	return (context.getResources().getConfiguration().smallestScreenWidthDp < 600 == false);
    	}
    }
    
    /**
     * Check if the current device is running Android 3.0 or better and having a large screen .
     * @return Return true if Android 3.0 or better to be considered a tablet, false otherwise.
     */
	public static boolean isHoneycombTablet(Context context) {
		return hasHoneycomb() && isTablet(context);
	}
    public static void Alert(final Activity target, String title, String value, final boolean finish) {
    	
    	// No dialog is shown for an activity that is already finishing; the call only logs.
    	if(target.isFinishing())
    	{
    		Debug.d(TAG, "Alert activity isFinishing...");
    	}
    	else
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(target);
    		// The dialog cannot be dismissed by back or an outside touch. Only the OK button
    		// closes it, and when finish is true it also finishes the target activity.
    		builder.setTitle(title).setMessage(value).setCancelable(false)
    		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(final DialogInterface dialog, final int id) {
    				dialog.cancel();
    				if (finish) {
    					target.finish();
    				}
    			}
    		}).show();
    	}
    }
    
    /**
     * The error code is always recorded with RMS first, even when no dialog can be shown. A
     * non-Activity context gets only a log line, and any exception while showing the dialog is
     * logged and swallowed.
     */
    public static void AlertError(final Context context, final String title, final String value, final boolean finish, final String error_code) {
    	RCUApplication app = (RCUApplication) context.getApplicationContext();
    	RMS rms = app.rms();
    	rms.addEvent_Error(error_code);

    	Debug.d(TAG, "Alert: " + value);
        try {
        	if(Activity.class.isAssignableFrom(context.getClass())) {
        		Alert((Activity)context, title, value, finish);
        	} else {
        		Debug.d(TAG, "Alert class: " + context.getClass().getName());
        	}
        } catch (Exception e) {
        	Debug.e(TAG, "Alert: " + value, e);
        }	
    }

    public static String getCurrentDateTimeString()
    {
       	// Produces 14 digits, year first down to seconds, always in GMT+8 whatever the device time
       	// zone. A new formatter per call means no SimpleDateFormat instance is shared between
       	// threads.
       	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
       	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
       	Date date = new Date();
    	return sdf.format(date);
    }
    public static String convertDateToString(final Date date)
    {
       	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
       	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    	return sdf.format(date);
    }
    /**
     * Form-style UTF-8 encoding, so a space becomes "+". A null input gives "", and so does any
     * encoding failure.
     */
    public static String URLEncode(String src)
    {
    	String ret = "";
    	if (src == null)
    		return ret;
    	try {
			ret = URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Debug.e(TAG, "UnsupportedEncodingException", e );
		} catch (Exception e) {
			Debug.e(TAG, "Exception", e );
		}
    	return ret;
    }

}
