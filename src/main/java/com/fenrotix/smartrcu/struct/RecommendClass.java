/*
 * Holds one named group of RecommendContent entries. classcontent stays an empty list when the
 * JSON has no classcontent key, and becomes null when that key holds something other than an
 * array.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class RecommendClass
{
    private static final String TAG = RecommendClass.class.getSimpleName();

    @JsonField
    public String classname;
    @JsonField
    public List<RecommendContent> classcontent = new ArrayList<>();
}
