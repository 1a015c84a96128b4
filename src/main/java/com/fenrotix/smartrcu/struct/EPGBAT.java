/*
 * JSON model for a "batid" and its list of service id strings; toString renders it as JSON text
 * through the mapper.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class EPGBAT {
    @JsonField public String batid;
    @JsonField public List<String> serviceid_list =  new ArrayList<String>();

    public EPGBAT() 
    { }

	public String toString() {
        try {
        	return LoganSquare.serialize(this);
        } catch (Exception e) {        	
        	// A serialization failure yields null instead of text; System.gc runs after every call
        	// either way.
        	return null;
        } finally {
        	System.gc();
        }
	}
}
