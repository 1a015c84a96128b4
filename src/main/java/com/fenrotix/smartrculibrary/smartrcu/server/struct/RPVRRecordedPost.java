/*
 * Holds deviceid, h and a nested RPVRRecordedData item, converted to and from JSON through
 * LoganSquare.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRRecordedPost {
    private static final String TAG = RPVRRecordedPost.class.getSimpleName();

    @JsonField
    public String deviceid;
    @JsonField
    public String h;
    @JsonField
    public RPVRRecordedData item = null;

    /**
     * Returns this object's JSON text, or null if serialization throws; the finally block requests
     * a garbage collection on every call.
     */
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
