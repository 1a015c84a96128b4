package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.PublicKeyData;

/**
 * Reply with a box's public key: {"response":{"result":0,"key_string":"-----BEGIN ..."}}.
 */
@JsonObject
public class GetPublicKeyResponse {
    private static final String TAG = GetPublicKeyResponse.class.getSimpleName();

    @JsonField
    public PublicKeyData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static GetPublicKeyResponse parse(String json) {
        try {
            GetPublicKeyResponse res = LoganSquare.parse(json, GetPublicKeyResponse.class);
            if (res == null || res.response == null) return null;
            return res;
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * A result of 0 means success; any other value is an error code for DefaultServer.
     */
    public boolean isSuccess() {
        return response.result == 0;
    }
}
