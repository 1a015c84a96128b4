package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of the registration reply. version is the latest app version, empty when none is offered.
 */
@JsonObject
public class RegisterData extends Response {
    private static final String TAG = RegisterData.class.getSimpleName();

    @JsonField
    public String version;
}
