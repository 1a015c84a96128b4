/*
 * JSON model of one channel: six fields read from and written to JSON, plus four @JsonIgnore
 * fields that the mapper never reads or writes. toString gives the JSON text.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonIgnore;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class EPGChannel {
    @JsonField public String channelid;
    @JsonField public String channelnumber;
    @JsonField public String channelname;
    @JsonField public List<String> channeltype = new ArrayList<String>();
    @JsonField public String nitid;
    @JsonField public String serviceid;
      
    /**
     * Start as "" and false; parsing never changes them, so a freshly parsed channel has these
     * values.
     */
    @JsonIgnore public String mCurProgram = "";
    @JsonIgnore public String mNextProgram ="";
    @JsonIgnore public boolean bAdult = false;
    @JsonIgnore public boolean bHD = false;


    public EPGChannel() { }

	public String toString() {
        try {
        	return LoganSquare.serialize(this);
        } catch (Exception e) {        	
        	// Returns null when serialization fails; System.gc runs after each call.
        	return null;
        } finally {
        	System.gc();
        }
	}
}
