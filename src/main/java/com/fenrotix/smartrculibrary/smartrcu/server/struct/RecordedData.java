/*
 * Holds one recorded item as public fields that LoganSquare maps to JSON keys of the same names,
 * and renders itself as JSON text in toString.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RecordedData {
    private static final String TAG = RecordedData.class.getSimpleName();

    @JsonField
    public String               Description;

    @JsonField
    public int                  Duration;

    @JsonField
    public int                  EpisodeKey;

    @JsonField
    public int                  Id;

    @JsonField
    public boolean              isLock;

    @JsonField
    public String               Names;

    @JsonField
    public int                  ParentalRating;

    @JsonField
    public long                 RecordingStartTime;

    @JsonField
    public String               SeriesKey;

    @JsonField
    public int                  ServiceId;

    @JsonField
    public boolean              isFailed;

    @JsonField
    public boolean              isHD;

    @JsonField
    public boolean              isRecording;

    @JsonField
    public boolean              isSeries;

    /**
     * Leaves every field at its Java default. parse relies on this no-argument constructor and
     * fills only the keys present in the input.
     */
    public RecordedData() {

    }

    /**
     * Returns the JSON text LoganSquare writes for this object, or null if serialization throws.
     * The finally block requests garbage collection on both paths.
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
