/*
 * Shows one channel's program guide as seven date tabs: today and the six days after, as dates in
 * GMT+8. Each tab's TabListener creates an EPGProgramFragment the first time the tab is selected.
 * It passes the fragment the tab's yyyyMMdd query date and the channel extras read from the
 * launching intent. Later tab changes detach and reattach that same fragment. The action bar uses
 * tab navigation, and reflection forces the tabs onto their own row.
 */
package com.fenrotix.smartrcu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.fenrotix.smartrculibrary.common.Debug;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EPGProgramActivity extends BaseActivity {

    private static final String TAG = "EPGProgramActivity";

    /**
     * Filled from the intent extras in onCreate; TabListener reads them when a tab is first
     * selected.
     */
    private String channelid;
    private String serviceid;
    private String channelnumber;
    private String channeltype[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_program);
        setupAd(AD_EPG);

        channelid = getIntent().getExtras().getString("channelid");
        serviceid = getIntent().getExtras().getString("serviceid");
        channelnumber = getIntent().getExtras().getString("channelnumber");
        channeltype = getIntent().getExtras().getStringArray("channeltype");
        Debug.d(TAG, "EPGProgramActivity channelid=" + channelid);

        // After a re-creation the manager has restored the list shown before, while the tabs start
        // without fragments: that list goes, so only the selected tab's list is shown.
        if (getFragmentManager().findFragmentById(R.id.context) != null) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.context)).commit();
        }
        create_tabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RCUApplication) getApplication()).rms().changePage("8-4");
    }

    @Override
    protected void onCreateActionBar() {
        setActionBarLeftBtnAsBack();
        super.onCreateActionBar();
        mActionBar = getActionBar();
        // Tab navigation must be set before tabs are added in create_tabs.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowHomeEnabled(true);
        // The next line hides the parent container of the action bar's home view, not only the
        // icon itself.
        final View homeIcon = findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);

        // The screen title comes from the "title" extra.
        tvCenter.setText(getIntent().getExtras().getString("title"));
        tvLeft.setText((String) getText(R.string.channel));

        forceStackedTabs();
        leftMenuSetSelected(LeftMenu.ITEM_EPG);
    }

    /**
     * 建立Tab
     */
    private void create_tabs() {
        // The formatters use GMT+8 while the Calendar uses the device zone, so the labels and
        // query dates follow the GMT+8 calendar day of each instant.
        final SimpleDateFormat weekformat = new SimpleDateFormat("E", Locale.TAIWAN);
        weekformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final SimpleDateFormat dayformat = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
        dayformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final SimpleDateFormat queryformat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        queryformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final Calendar calendar = Calendar.getInstance();
        // Seven passes: i = 0 is the current instant, and each later pass first moves one day
        // forward.
        for (int i = 0; i <= 6; ++i) {
            final Date aDay;
            if (i == 0) {
                aDay = calendar.getTime();
            } else {
                // add, unlike roll, carries across month and year ends, so the day after the last
                // day of a month lands in the next month.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                aDay = calendar.getTime();
            }

            final String weekday = weekformat.format(aDay);
            final String day = dayformat.format(aDay);

            // The label is the month and day followed by the locale's short weekday name in
            // brackets.
            final String tabTitle = day + "(" + weekday + ")";
            // The same yyyyMMdd form that EPGManager uses for mToday and its per-date program
            // keys.
            final String queryDate = queryformat.format(aDay);

            final ActionBar actionBar = getActionBar();

            // One listener per tab, each owning its own fragment; all of these fragments share the
            // tag "Program".
            actionBar.addTab(actionBar.newTab().setText(tabTitle)
                    .setTabListener(new TabListener<EPGProgramFragment>(this, "Program", EPGProgramFragment.class, queryDate)));
        }
    }

    private void forceStackedTabs() {
        final ActionBar ab = getActionBar();

        disableEmbeddedTabs(ab);
    }

    /**
     * Disable the "embedded" tab strategy on a given ActionBar.
     */
    private void disableEmbeddedTabs(final Object ab) {
        try {
            // getDeclaredMethod looks only at the runtime class's own methods, not inherited ones,
            // so an ActionBar class without this method falls through to the catch.
            final Method setHasEmbeddedTabsMethod = ab.getClass().getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(ab, false);
        } catch (final Exception e) {
            // This error is non-fatal.
            Debug.e(TAG, "Error disabling actionbar embedded", e);
        }
    }

    /**
     * An inner class, so it reads the activity's channel fields at selection time rather than at
     * construction.
     */
    public class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;
        private final String queryDate;

        public TabListener(final Activity activity, final String tag, final Class<T> clz, final String queryDate) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            this.queryDate = queryDate;
        }

        @Override
        public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
            // The first selection creates the fragment; later selections reuse it.
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mActivity, mClass.getName());
                ft.add(R.id.context, mFragment, mTag);
                final Bundle args = new Bundle();
                args.putString("queryDate", queryDate);
                args.putString("channelid", channelid);
                args.putString("serviceid", serviceid);
                args.putString("channelnumber", channelnumber);
                args.putStringArray("channeltype", channeltype);
                // The ActionBar commits ft only after this callback returns, so these arguments
                // are in place before the fragment attaches.
                mFragment.setArguments(args);
            } else {
                // Attaching rebuilds the view of the fragment kept from the first selection, with
                // its original arguments.
                ft.attach(mFragment);
            }
        }

        @Override
        public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
            if (mFragment != null) {
                // Detaching destroys the fragment's view but keeps the instance for the next
                // selection.
                ft.detach(mFragment);
            }
        }

        @Override
        public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
            // User selected the already selected tab. Usually do nothing.
        }
    }
}
