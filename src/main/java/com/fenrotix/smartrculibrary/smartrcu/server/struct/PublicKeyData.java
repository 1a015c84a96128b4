package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of the public key reply. key_string is the box's RSA public key in PEM form.
 */
@JsonObject
public class PublicKeyData extends Response {
    private static final String TAG = PublicKeyData.class.getSimpleName();

    @JsonField
    public String key_string;
}
