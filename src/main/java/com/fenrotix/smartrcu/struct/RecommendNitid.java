/*
 * Holds three string values that RecommendNitid$$JsonObjectMapper reads from and writes to JSON;
 * each starts as null.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RecommendNitid
{
    private static final String TAG = RecommendNitid.class.getSimpleName();

    @JsonField
    public String n;
    @JsonField
    public String p;
    @JsonField
    public String s;
}
