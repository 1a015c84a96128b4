package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Search reply: {"list":[SearchProgram, ...]}. The voice server's "program" reply is read the same
 * way, its other keys are skipped.
 */
@JsonObject
public class SearchResponse
{
    private static final String TAG = SearchResponse.class.getSimpleName();

    @JsonField
    public List<SearchProgram> list = new ArrayList<>();

    /**
     * Returns null when the text cannot be parsed or is not a JSON object.
     */
    public static SearchResponse parse(String json)
    {
        try
        {
            return LoganSquare.parse(json, SearchResponse.class);
        } catch (Exception ex)
        {
            Debug.d(TAG, "Exception", ex);
            return null;
        }
    }
}
