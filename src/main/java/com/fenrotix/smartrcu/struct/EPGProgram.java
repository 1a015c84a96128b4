/*
 * Holds one program entry as nine string fields, all kept as received. toString renders the entry
 * as JSON through LoganSquare, returns null if serialization throws, and requests garbage
 * collection in either case.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class EPGProgram {
    @JsonField
    public String channelid;

    @JsonField
    public String duration;

    @JsonField
    public String endtime;

    @JsonField
    public String eventid;

    @JsonField
    public String programdescr;

    @JsonField
    public String programname;

    @JsonField
    public String programrating;

    @JsonField
    public String serviceid;

    @JsonField
    public String starttime;

    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);
        } catch (Exception e) {
            return null;
        } finally {
            System.gc();
        }
    }

}
