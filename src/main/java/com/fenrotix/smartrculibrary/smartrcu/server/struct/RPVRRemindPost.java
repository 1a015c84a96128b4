/*
 * Holds deviceid, h and a nested RPVRRemindData item that LoganSquare maps to and from JSON; item
 * starts null and is written only once set.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRRemindPost {
    private static final String TAG = RPVRRemindPost.class.getSimpleName();

    @JsonField
    public String deviceid;
    @JsonField
    public String h;
    @JsonField
    public RPVRRemindData item = null;

    /**
     * Any exception from serialization is swallowed and null is returned; System.gc() runs
     * afterwards either way.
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
