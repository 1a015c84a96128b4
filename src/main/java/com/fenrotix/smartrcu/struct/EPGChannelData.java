/*
 * JSON model of a channel data document, with static parse helpers that build it from a String or
 * an InputStream through LoganSquare. Both helpers log any exception at debug level and return
 * null, so callers see malformed input only as null.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@JsonObject
public class EPGChannelData {
    private static final String TAG = EPGChannelData.class.getSimpleName();

    @JsonField public String APPID;
    /**
     * Absent keys keep these empty lists; a non-array value in the JSON sets them to null.
     */
    @JsonField public List<EPGChannel> CHANNELLIST = new ArrayList<EPGChannel>();
    @JsonField public List<EPGBAT> BATLIST = new ArrayList<EPGBAT>();
    @JsonField public String UPDATETIME;

    public EPGChannelData() 
    { }
    
	public static EPGChannelData parse(String json) {
        try {
        	return LoganSquare.parse(json, EPGChannelData.class);
        } catch (Exception e) {
        	Debug.d(TAG, "Exception", e);
        	return null;
        } finally {
        	// System.gc runs after each parse, on success and failure alike.
        	System.gc();
        }
    }

	public static EPGChannelData parse(InputStream input) {
        try {
        	return LoganSquare.parse(input, EPGChannelData.class);
        } catch (Exception e) {
        	Debug.d(TAG, "Exception", e);
        	return null;
        } finally {
        	System.gc();
        }
    }
}
