/*
 * Holds one reserved entry as public fields mapped to JSON keys of the same names, with toString
 * returning its JSON text.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ReservedData {
    private static final String TAG = ReservedData.class.getSimpleName();

    @JsonField
    public int                  ServiceId;

    @JsonField
    public long                 endTime;

    @JsonField
    public int                  episodeKey;

    @JsonField
    public String               episodeName;

    @JsonField
    public String               eventID;

    @JsonField
    public String               eventName;

    @JsonField
    public boolean              isLastEpisode;

    @JsonField
    public boolean              isSeries;

    @JsonField
    public int                  priority;

    @JsonField
    public int                  recordType;

    @JsonField
    public int                  repeate;

    @JsonField
    public long                 reserveTime;

    @JsonField
    public String               seriesKey;

    @JsonField
    public long                 startTime;

    /**
     * The no-argument constructor parse relies on. Fields absent from the input stay null, 0 or
     * false.
     */
    public ReservedData() {

    }

    /**
     * Returns the JSON text LoganSquare produces for this object, or null if serialization throws.
     * The finally block requests garbage collection whether or not it succeeded.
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
