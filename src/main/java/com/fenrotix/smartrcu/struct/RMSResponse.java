package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

/**
 * Reply of the RMS log upload: {"message":"OK"} when the record was taken.
 */
@JsonObject
public class RMSResponse {
    private static final String TAG = RMSResponse.class.getSimpleName();

    @JsonField
    public String message;

    /**
     * Returns null when the text cannot be parsed or is not a JSON object.
     */
    public static RMSResponse parse(String json) {
        try {
            return LoganSquare.parse(json, RMSResponse.class);
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        }
    }
}
