package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

/**
 * One entry of a recommend class. chname, begintime and nitid are read on the hot page only.
 */
@JsonObject
public class RecommendContent
{
    private static final String TAG = RecommendContent.class.getSimpleName();

    @JsonField
    public String begintime;
    @JsonField
    public String chname;
    @JsonField
    public String id;
    @JsonField
    public String imageurl;
    /**
     * Keyed by NIT id; the s of each entry is the service id on that network.
     */
    @JsonField
    public Map<String, RecommendNitid> nitid;
    @JsonField
    public String programdesc;
    @JsonField
    public String programname;
    @JsonField
    public String programrating;
}
