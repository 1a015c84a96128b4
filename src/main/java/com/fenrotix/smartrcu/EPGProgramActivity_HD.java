/*
 * Shows a channel's program guide as seven day tabs, today and the six days after it, each backed
 * by its own list fragment. onCreate reads the channel identifiers from the intent extras and
 * builds the tabs. Each tab's click calls setupListFragement with the tab index and a yyyyMMdd
 * date computed in GMT+8. On a tab's first selection a fragment is created with the channel values
 * as arguments. Later selections reattach the cached fragment and detach the previous one, so one
 * day's list is attached at a time, with lastIndex and mFragment carrying the state between calls.
 */
package com.fenrotix.smartrcu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EPGProgramActivity_HD extends BaseActivity {
    private static final String TAG = "EPGProgramActivity_HD";
    /**
     * Tab view ids indexed by day offset from today, so index 0 is today; the same index is used
     * for mFragment.
     */
    private static final int[] tab_res = new int[]{R.id.day1, R.id.day2, R.id.day3,
            R.id.day4, R.id.day5, R.id.day6, R.id.day7};
    /**
     * Index of the tab currently shown, or -1 before the first selection, which tells
     * setupListFragement there is nothing to detach yet.
     */
    private int lastIndex = -1;
    /**
     * One fragment slot per tab, filled on first selection and then reused through attach and
     * detach.
     */
    private Fragment[] mFragment;
    private String channelid = null;
    private String serviceid = null;
    private String channelnumber=null;
    private String[] channeltype=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_program);
        super.onFinishSetContentView();
        setupAd(AD_EPG);

        // These four extras are copied unchanged into the arguments of every day's fragment.
        channelid = getIntent().getExtras().getString("channelid");
        serviceid = getIntent().getExtras().getString("serviceid");
        channelnumber = getIntent().getExtras().getString("channelnumber");
        channeltype = getIntent().getExtras().getStringArray("channeltype");
        Debug.d(TAG, "EPGProgramActivity channelid=" + channelid);

        // Must run after the extras are read, because it immediately selects today's tab and that
        // fragment's arguments copy them.
        create_tabs();
    }

    @Override
    public void onResume(){
        super.onResume();
        ((RCUApplication) getApplication()).rms().changePage("8-4");
    }

    @Override
    protected void onCreateActionBar() {
        setActionBarLeftBtnAsBack();
        super.onCreateActionBar();
        if (tvCenter != null) {
            // The screen title comes from the "title" extra.
            tvCenter.setText(getIntent().getExtras().getString("title"));
            tvLeft.setText((String) getText(R.string.channel));
            leftMenuSetSelected(LeftMenu.ITEM_EPG);
        }
    }

    private void create_tabs() {
        // All three formatters use GMT+8, so labels and query dates follow that zone whatever the
        // device zone is.
        SimpleDateFormat weekformat = new SimpleDateFormat("E", Locale.TAIWAN);
        weekformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat dayformat = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
        dayformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat queryformat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        queryformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        String today = "";

        mFragment = new Fragment[7];

        Date aDay;
        // Pass 0 uses the current time and each later pass moves the same calendar on one day, so
        // tab 3, for example, shows the date three days ahead.
        for (int i = 0; i <= 6; i++) {
            // Final copies give each click listener its own tab index and date instead of sharing
            // the loop's changing values.
            final int curIndex = i;
            if (i == 0) {
                aDay = calendar.getTime();
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                aDay = calendar.getTime();
            }
            String weekday = weekformat.format(aDay);
            String day = dayformat.format(aDay);
            String tabTitle = day + "(" + weekday + ")";
            final String queryDate = queryformat.format(aDay);
            // Keeps today's query date for the initial selection after the loop.
            if (i == 0) today=queryDate;

            TextView tab = (TextView) findViewById(tab_res[i]);
            tab.setText(tabTitle);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupListFragement(curIndex, queryDate);
                }
            });
        }
        // Selects tab 0 at once, so a list appears without a click.
        setupListFragement(0, today); //for current day
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it restyles both tabs and builds a
     * single transaction that adds or attaches the chosen fragment and detaches the previous one,
     * then commits it once.
     */
    public void setupListFragement(int curIndex, String queryDate) {
        if (lastIndex != curIndex) {
            TextView tab_cur = (TextView) findViewById(tab_res[curIndex]);
            tab_cur.setBackgroundColor(Color.rgb(17,17,17));
            tab_cur.setTextColor(Color.rgb(0,153,204));

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // After a re-creation the manager has restored the list shown before, while the array
            // starts empty: that list goes, so only the new one is shown.
            if (lastIndex == -1 && getFragmentManager().findFragmentById(R.id.list_fragment) != null) {
                ft.remove(getFragmentManager().findFragmentById(R.id.list_fragment));
            }
            if (mFragment[curIndex] == null) {
                // The arguments are set before commit, so the fragment can read them when it is
                // created.
                mFragment[curIndex] = Fragment.instantiate(this, EPGProgramFragment.class.getName());

                // Every day's fragment shares the "Program" tag and the same container.
                ft.add(R.id.list_fragment, mFragment[curIndex], "Program");
                Bundle args = new Bundle();
                args.putString("queryDate", queryDate);
                args.putString("channelid", channelid);
                args.putString("serviceid", serviceid);
                args.putString("channelnumber", channelnumber);
                args.putStringArray("channeltype", channeltype);
                mFragment[curIndex].setArguments(args);
                Debug.i(TAG, "instantiate new fragment index=" + curIndex);
            } else {
                Debug.i(TAG, "attach fragment index=" + curIndex);
                // Reuses the cached instance, which keeps the date and channel arguments it was
                // created with.
                ft.attach(mFragment[curIndex]);
            }
            if (lastIndex != -1) {
                Debug.i(TAG, "detach fragment index=" + lastIndex);
                TextView tab_last = (TextView) findViewById(tab_res[lastIndex]);
                tab_last.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                tab_last.setTextColor(Color.rgb(255,255,255));
                ft.detach(mFragment[lastIndex]);
            }
            ft.commit();
            // Updated only after the commit, so the next call detaches and unhighlights this tab.
            lastIndex = curIndex;
        }
    }
}
