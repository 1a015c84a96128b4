/*
 * Maps program rating values to one of five rating drawables, and converts box levels to a numeric
 * rating scale. getRatingResource first matches fixed text labels. Next it tries the string as an
 * integer key in RATING_RESOURCES, and otherwise falls back to epg_rating_01. convertBoxLevel
 * groups a box level into a few representative values, and each result except 99 is a key of
 * RATING_RESOURCES.
 */
package com.fenrotix.smartrcu.struct;

import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrculibrary.common.Debug;

/**
 * The parental rating table for EPG program
 *
 */
public class EPGParentalRatingTable {
    private static final String TAG = "EPGParentalRatingTable";

    /**
     * Pairs of numeric rating and drawable, searched by a linear scan on the first column. Keys 1
     * to 15 map onto five drawables: for example 9 gives epg_rating_04, and 10 to 15 all give
     * epg_rating_05.
     */
    private static final int[][] RATING_RESOURCES = new int[][] {
        {1, R.drawable.epg_rating_01},
        {2, R.drawable.epg_rating_01},
        {3, R.drawable.epg_rating_01},
        {4, R.drawable.epg_rating_02},
        {5, R.drawable.epg_rating_02},
        {6, R.drawable.epg_rating_02},
        {7, R.drawable.epg_rating_03},
        {8, R.drawable.epg_rating_03},
        {9, R.drawable.epg_rating_04},
        {10, R.drawable.epg_rating_05},
        {11, R.drawable.epg_rating_05},
        {12, R.drawable.epg_rating_05},
        {13, R.drawable.epg_rating_05},
        {14, R.drawable.epg_rating_05},
        {15, R.drawable.epg_rating_05}
    };

    @SuppressWarnings("checkstyle:MagicNumber")
    public static int getRatingResource(String programrating) {
        // Default result. It is returned for an empty string, for a number outside 1 to 15 such as
        // "16", and for text that is neither a known label nor an integer.
        int ratingResource = R.drawable.epg_rating_01;

        // programrating must not be null, because isEmpty is called on it first. Labels with and
        // without the 12 suffix both yield epg_rating_03.
        if (programrating.isEmpty() || programrating.equals("普") || programrating.equals("普通級")) {
            ratingResource = R.drawable.epg_rating_01;
        } else if (programrating.equals("護") || programrating.equals("保護級")) {
            ratingResource = R.drawable.epg_rating_02;
        } else if (programrating.equals("輔") || programrating.equals("輔導級")) {
            ratingResource = R.drawable.epg_rating_03;
        } else if (programrating.equals("輔12") || programrating.equals("輔導級12") ||
                programrating.equals("輔12級")) {
            ratingResource = R.drawable.epg_rating_03;
        } else if (programrating.equals("輔15") || programrating.equals("輔導級15") ||
                programrating.equals("輔15級")) {
            ratingResource = R.drawable.epg_rating_04;
        } else if (programrating.equals("限") || programrating.equals("限制級") ||
                programrating.equals("成人")) {
            ratingResource = R.drawable.epg_rating_05;
        } else {
            try {
                // A non-numeric label throws NumberFormatException here, which is caught and
                // logged. A match returns at once, so the final debug log is reached only when
                // nothing matched.
                int value = Integer.valueOf(programrating);
                for (int[] resource : RATING_RESOURCES) {
                    if (resource[0] == value) {
                        return resource[1];
                    }
                }
            } catch (Exception e) {
                Debug.e(TAG, "can not get the current rating resource", e);
            }
            Debug.d(TAG, "can not get the current rating resource");
        }

        return ratingResource;
    }

    /**
     * Converts a box level to the EPG rating level
     *
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static int convertBoxLevel(int inputLevel) {
        Debug.d(TAG, "input box level=" + inputLevel);

        // Inputs 16 to 18, and anything outside 0 to 18 including negatives, end at 15 through the
        // default branch.
        int level = 15;

        switch (inputLevel) {
            case 0:
                // 0 maps to 99, which is not a key of RATING_RESOURCES, so it has no entry of its
                // own in that table.
                level = 99;
                break;
            case 1:
            case 2:
            case 3:
                level = 1;
                break;
            case 4:
            case 5:
            case 6:
                level = 4;
                break;
            case 7:
            case 8:
                level = 7;
                break;
            case 9:
                level = 9;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                level = 10;
                break;
            case 16:
            case 17:
            case 18:
                level = 15;
                break;
            default:
                level = 15;
                break;
        }

        Debug.d(TAG, "output box level=" + level);
        return level;
    }
}
