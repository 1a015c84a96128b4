/*
 * Holds deviceid, h and a nested RPVRReservedData item, converted to and from JSON by LoganSquare.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRReservedPost {
    private static final String TAG = RPVRReservedPost.class.getSimpleName();

    @JsonField
    public String deviceid;
    @JsonField
    public String h;
    @JsonField
    public RPVRReservedData item = null;

    /**
     * Gives the JSON form of this object, or null when LoganSquare.serialize throws; every call
     * ends by requesting garbage collection in the finally block.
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
