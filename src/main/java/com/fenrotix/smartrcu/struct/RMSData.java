/*
 * Holds one record of seven string fields and a list of RMSLog entries. The list stays null unless
 * it is set or present in parsed input. toString gives the record's JSON through LoganSquare,
 * returns null if that throws, and requests garbage collection afterwards.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class RMSData {
    @JsonField
    public String MAC;

    @JsonField
    public String deviceid;

    @JsonField
    public String func;

    @JsonField
    public String id;

    @JsonField
    public List<RMSLog> log;

    @JsonField
    public String modeltype;

    @JsonField
    public String scid;

    @JsonField
    public String stamp;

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
