/*
 * Holds one reminder entry as public fields mapped to JSON keys of the same names, with toString
 * returning its JSON text.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RemindData {
    private static final String TAG = RemindData.class.getSimpleName();

    @JsonField
    public int                  ServiceId;

    @JsonField
    public long                 endTime;

    @JsonField
    public int                  eventID;

    @JsonField
    public String               eventName;

    @JsonField
    public int                  repeate;

    @JsonField
    public long                 startTime;

    /**
     * The no-argument constructor that parse uses; fields missing from the input keep their Java
     * defaults.
     */
    public RemindData() {

    }

    /**
     * Returns null instead of throwing if serialization fails. Garbage collection is requested in
     * both cases.
     */
    @Override
    public String toString() {
        try {
            return LoganSquare.serialize(this);

        } catch (Exception e) {

            return null;

        } finally {
            Runtime.getRuntime().gc();
        }
    }

}
