/*
 * Carries a list of RemindData entries and an upload time on top of the fields it inherits from
 * Response.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class RemindListData extends Response {
    private static final String TAG = RemindListData.class.getSimpleName();

    @JsonField
    public List<RemindData>     items;

    @JsonField
    public long                 uploadTime;

    /**
     * Begins with an empty mutable list; parsing replaces it, or sets it to null when the items
     * value is not an array.
     */
    public RemindListData() {
        items = new ArrayList<RemindData>();
    }

}
