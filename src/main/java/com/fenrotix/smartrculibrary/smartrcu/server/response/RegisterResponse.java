package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RegisterData;

/**
 * Reply to the device registration: {"response":{"result":0,"version":"1.0"}}.
 */
@JsonObject
public class RegisterResponse {
    private static final String TAG = RegisterResponse.class.getSimpleName();

    @JsonField
    public RegisterData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static RegisterResponse parse(String json) {
        try {
            RegisterResponse res = LoganSquare.parse(json, RegisterResponse.class);
            if (res == null || res.response == null) return null;
            return res;
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        }
    }
}
