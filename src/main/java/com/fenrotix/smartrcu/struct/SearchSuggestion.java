package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion reply: {"keyword":"ne","list":["news","new show"]}.
 */
@JsonObject
public class SearchSuggestion
{
    private static final String TAG = SearchSuggestion.class.getSimpleName();

    @JsonField
    public String keyword;
    @JsonField
    public List<String> list = new ArrayList<>();

    /**
     * Returns null when the text cannot be parsed or is not a JSON object.
     */
    public static SearchSuggestion parse(String json)
    {
        try
        {
            return LoganSquare.parse(json, SearchSuggestion.class);
        } catch (Exception ex)
        {
            Debug.d(TAG, "Exception", ex);
            return null;
        }
    }
}
