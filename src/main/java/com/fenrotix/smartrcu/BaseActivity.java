/*
 * Provides a base screen that picks orientation and title or action bar by device type, builds the
 * sliding left menu, listens for message-update broadcasts and shows a rotating banner ad for its
 * subclasses. A subclass sets its flags through the setters before super.onCreate, calls
 * onFinishSetContentView after setting its layout, and calls setupAd with one of the AD_ indexes.
 * Ad data arrives asynchronously through the inner callback, which stores the list, loads the
 * first image and builds a one-shot timer; StartChangeAd and StopChangeAd restart or cancel that
 * timer, and each time it finishes it advances the index and restarts itself. On phones the ad
 * strip slides off-screen after three seconds and a button toggles it, with bAdShow and bAdBusy
 * shared by the animation listeners, the layout listener and the click handlers.
 */
package com.fenrotix.smartrcu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrotix.common.GaUtils;
import com.fenrotix.smartrcu.server.AdServer;
import com.fenrotix.smartrcu.server.AdServerCallback;
import com.fenrotix.smartrcu.struct.AdData;
import com.fenrotix.smartrculibrary.common.Debug;

/**
 * Subclasses that start RCUActivity through the bottom menu also inherit the result handling that
 * finishes the whole chain of non-root screens when RESULT_OK comes back.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    protected static final String PLATFORM_PAD = "pad";
    protected static final String PLATFORM_PHONE = "phone";

    /**
     * These indexes are passed to setupAd and select the same slot in both position-name arrays,
     * so both arrays must keep six entries in this order.
     */
    protected static final int AD_EPG = 0;
    protected static final int AD_PVR = 1;
    protected static final int AD_SHARE = 2;
    protected static final int AD_DEVICE = 3;
    protected static final int AD_SEARCH = 4;
    protected static final int AD_SETTING = 5;

    /**
     * Position names sent to AdServer.get_data; the phone array or the tablet array is chosen by
     * bTablet.
     */
    private static final String[] AD_Position_Phone = {"EPG","PVR","Share","STB","search","setting"};
    private static final String[] AD_Position_Tablet = {"PADEPG","PADPVR","PADshare","PADSTB","PADSearch","PADSetting"};

    /**
     * Set once in onCreate, it decides orientation, title bar, when the left menu and action bar
     * are built, and which ad layout is used.
     */
    protected boolean bTablet;

    /**
     * These configuration flags are read during onCreate, and some of them again in
     * onFinishSetContentView, so a subclass must call the matching setter before super.onCreate
     * for it to affect setup.
     */
    private boolean bActionbarAddTabs = false;
    private boolean bActionbarLefAsBack = false;
    private boolean bDisableSlidingMenu = false;
    /**
     * -1 means no menu item has been selected; a stored index is reapplied when the tablet menu is
     * built later.
     */
    private int mMenuIndex = -1;

    /**
     * Built only after ad data arrives, so it stays null until then and every use checks for null.
     */
    private CountDownTimer mAdChangeCounter = null;
    /**
     * True while the phone ad strip is on-screen; ad clicks are ignored while it is false.
     */
    private boolean bAdShow = true;
    /**
     * True while a one-second slide animation runs, which blocks the toggle button and ad clicks
     * from starting a second slide halfway through.
     */
    private boolean bAdBusy = false;
    /**
     * Holds the on-screen bounds of the ad strip, captured on its first layout pass and used as
     * the reference for both the shown and the hidden position.
     */
    private Rect mAdRect = new Rect();
    private boolean bAdInit = false;
    private AdData mAdData = null;
    /**
     * Index into mAdData.mList of the ad currently displayed, used by the click handlers to pick
     * its action.
     */
    private int mCurrentAdIndex = 0;

    private boolean bTabletAsPhone = false;
    private boolean bForceLandscape = false;

    protected ActionBar   mActionBar;

    protected TextView    tvCenter;
    protected TextView    tvLeft;
    protected TextView    tvRight;

    private LeftMenu mLeftMenu;
    private AdServer mAS;
    private ImageView mAdImg;

    public static final String MESSAGE_UPDATE = "com.fenrotix.smartrcu.message.update";
    private IntentFilter mMessageFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.d(TAG, getLocalClassName() + " onCreate");
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired for the activity's whole life.
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction(MESSAGE_UPDATE);
        registerReceiver(mMessageReceiver, mMessageFilter);

        bTablet = UIUtils.isTablet(this);
        Debug.d(TAG, "UIUtils.isTablet=" + bTablet);

        // Tablets are always held in sensor landscape; forceLandscape has no effect on them.
        if (bTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            // Phones stay in portrait unless a subclass asked for landscape
            if (bForceLandscape)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // On phones the left menu is built right away; tablets build it in
            // onFinishSetContentView once the layout exists.
            if (bDisableSlidingMenu == false)
            {
                mLeftMenu = new LeftMenu(bTablet);
                mLeftMenu.setupLeftMenu(this);
            }
        }

        // requestWindowFeature has to run before any content is set, which is why the title bar is
        // removed here and not after the subclass sets its layout.
        if (bTablet && !bTabletAsPhone)
        {
            // Remove title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
            onCreateActionBar();
        }
    }

    @Override
    protected void onRestart() {
        Debug.d(TAG, getLocalClassName() + " onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Debug.d(TAG, getLocalClassName() + " onStart");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Debug.d(TAG, getLocalClassName() + " onDestroy");

        // Unregistering first stops late broadcasts from reaching a menu or hook that is being
        // torn down.
        unregisterReceiver(mMessageReceiver);

        super.onDestroy();

        // Cancels the pending ad timer so its onFinish cannot reload images into a destroyed
        // activity.
        StopChangeAd();

        if (mAS != null)
            mAS.close();
    }

    @Override
    protected void onPause() {
        Debug.d(TAG, getLocalClassName() + " onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Debug.d(TAG, getLocalClassName() + " onResume");
        super.onResume();

        // Refreshes the count on each return to the screen, because broadcasts sent while another
        // activity was in front may have changed it.
        if (mLeftMenu != null)
            mLeftMenu.updateMessageCount();
    }

    @Override
    protected void onStop() {
        Debug.d(TAG, getLocalClassName() + " onStop");
        super.onStop();
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MESSAGE_UPDATE is registered in the filter; the check still keeps other actions
            // from triggering a refresh.
            if (intent.getAction().equals(MESSAGE_UPDATE)) {
                Debug.d(TAG, "Message action:" + intent.getAction());

                if (mLeftMenu != null)
                    mLeftMenu.updateMessageCount();

                // Runs after the menu refresh so a subclass sees the menu already updated when its
                // hook is called.
                updateMessageCount();
            }
        }
    };
    //------------------------------Define LeftMenu------------------------------------------------------------
    protected void leftMenuUpdateDeviceName() {
        if (mLeftMenu != null) {
            mLeftMenu.updateDeviceName();
        }
    }
    protected void leftMenuUpdateMessage() {
        if (mLeftMenu != null) {
            mLeftMenu.updateMessageCount();
        }
    }
    protected void updateMessageCount() {
        // Hook for subclasses; does nothing by default
    }
    protected void leftMenuClose() {
        if (mLeftMenu != null) {
            mLeftMenu.closeDrawer();
        }
    }

    /**
     * The index is stored even when no menu exists yet, so onFinishSetContentView can apply it
     * once the tablet menu is built.
     */
    protected void leftMenuSetSelected(int index) {
        if (mLeftMenu != null) {
            mLeftMenu.setSelected(index);
        }
        mMenuIndex = index;
    }

    protected void setActionBarTabs() {
        bActionbarAddTabs = true;
    }

    protected void forceLandscape() {
        bForceLandscape = true;
    }

    protected void tabletAsPhone() {
        bTabletAsPhone = true;
    }

    protected void setActionBarLeftBtnAsBack() { bActionbarLefAsBack = true; }

    protected void disableSlidingMenu() {
        bDisableSlidingMenu = true;
    }

    /**
     * Looks up the custom navigation title views; in tab mode it switches the system action bar to
     * tabs and hides the container that holds the home icon.
     */
    protected void onCreateActionBar() {
        tvCenter = (TextView) findViewById(R.id.NavigateTitle);
        tvLeft = (TextView) findViewById(R.id.NavigateLeft);
        tvRight = (TextView) findViewById(R.id.NavigateRight);

        if (bActionbarAddTabs) {
            mActionBar = getActionBar();
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Enable a home-like affordance, allowing the user to discover the object hierarchy
            mActionBar.setDisplayShowHomeEnabled(true);

            final View homeIcon = findViewById(android.R.id.home);
            ((View) homeIcon.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Must be called by subclasses after setContentView; on tablets it builds the action bar and
     * the left menu, reuses a menu that already exists, and restores any index saved by
     * leftMenuSetSelected.
     */
    protected void onFinishSetContentView() {
        if (bTablet) {
            onCreateActionBar();
            if (bDisableSlidingMenu == false)
            {
                if (mLeftMenu == null)
                    mLeftMenu = new LeftMenu(bTablet);
                mLeftMenu.setupLeftMenu(this);
                if (mMenuIndex >= 0)
                    mLeftMenu.setSelected(mMenuIndex);
            }
        }
    }

    /**
     * Closes the screen only when setActionBarLeftBtnAsBack was called; otherwise the left button
     * does nothing.
     */
    public void onClickNavigateLeft(View view) {
        if (bActionbarLefAsBack)
        {
            finish();
        }
    }

    public void onClickNavigateRight(View view) {


    }

    public void onClickMenuSM(View view) {

        Debug.d(TAG, "onClickMenuSM");
        mLeftMenu.toggleDrawer();
        // Reports the tap as an analytics event with value zero; the other menu handlers report
        // their own labels the same way.
        GaUtils.reportEvent("\u4e0b\u65b9\u529f\u80fd\u9078\u55ae", "\u9078\u55ae", null, 0L);
    }

    public void onClickMenuRCU(View view) {

        Debug.d(TAG, "onClickMenuRCU");

        Intent intent = new Intent(view.getContext(), RCUActivity.class);
        // Request code 1 is checked in onActivityResult, so changing it here means changing it
        // there too.
        startActivityForResult(intent, 1);
        GaUtils.reportEvent("\u4e0b\u65b9\u529f\u80fd\u9078\u55ae", "\u96fb\u8996\u9059\u63a7\u5668", null, 0L);
    }

    public void onClickMenuVoice(View view) {

        Debug.d(TAG, "onClickMenuVoice");

        Intent intent = new Intent(view.getContext(), VoiceActivity.class);
        startActivity(intent);
        GaUtils.reportEvent("\u4e0b\u65b9\u529f\u80fd\u9078\u55ae", "\u8a9e\u97f3\u63a7\u5236", null, 0L);
    }

    public void onClickMenuSearch(View view) {

        Intent intent = new Intent(view.getContext(), SearchActivity.class);
        startActivity(intent);
        // Sets RESULT_OK before finishing so that a non-root BaseActivity below that started this
        // one with request code 1 also finishes, clearing the stack down to the search screen.
        setResult(RESULT_OK);

        finish();
        GaUtils.reportEvent("\u4e0b\u65b9\u529f\u80fd\u9078\u55ae", "\u7bc0\u76ee\u641c\u5c0b", null, 0L);
    }

    // *************************************
    // AD function
    // *************************************

    protected void disableAd()
    {
        // INVISIBLE keeps the ad's layout space, so the screen does not reflow when the ad is
        // later shown.
        RelativeLayout ad = (RelativeLayout) findViewById(R.id.ad);
        if (ad != null) {
            ad.setVisibility(View.INVISIBLE);
        }
    }

    protected void showAd()
    {
        RelativeLayout ad = (RelativeLayout) findViewById(R.id.ad);
        if (ad != null) {
            ad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the ad until data arrives; position must be one of AD_EPG through AD_SETTING, because
     * any other value indexes past the six-entry arrays.
     */
    protected void setupAd(int position)
    {
        disableAd();

        if (bTablet)
            setupAd_tablet(PLATFORM_PAD, AD_Position_Tablet[position]);
        else
            setupAd_phone(PLATFORM_PHONE, AD_Position_Phone[position]);
    }

    /**
     * Tablet version: requests data for the position and wires the image click. There is no slide
     * animation, and the callback starts rotation immediately.
     */
    protected void setupAd_tablet(final String platform, final String position_name)
    {
        mAdImg = (ImageView) findViewById(R.id.ad_img);

        if (mAdImg!=null) {

            // A new server and callback are created on each call, and onDestroy closes only the
            // last one stored in mAS.
            mAS = new AdServer(this, platform, new callback());
            mAS.get_data(position_name);

            mAdImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Debug.d(TAG, "ad_img is clicked");

                    if (mAdData != null && bAdShow && !bAdBusy) {
                        String action = mAdData.mList.get(mCurrentAdIndex).mAction;
                        String actionStr = mAdData.mList.get(mCurrentAdIndex).mActionStr;
                        // Only "url" opens a viewer and "call" opens the dialer with the number
                        // filled in; other actions are ignored on tablets.
                        if (action.equals("url")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Debug.d(TAG, "goto url " + actionStr);
                            i.setData(Uri.parse(actionStr));
                            startActivity(i);
                        } else if (action.equals("call")) {
                            String uri = "tel:" + actionStr;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Phone version: the ad strip slides sideways by one screen width to hide or show, hides
     * itself after three seconds, and waits for the toggle button before rotation starts.
     */
    protected void setupAd_phone(final String platform, final String position_name)
    {
        final LinearLayout ad_content = (LinearLayout) findViewById(R.id.ad_content);
        if (ad_content != null) {
            final ImageView ad_button = (ImageView) findViewById(R.id.ad_button);

            //get screen width
            Point displaySize = new Point();
            // The screen width is the slide distance; for example, with a width of 1080 a strip at
            // 0..1080 is hidden at -1080..0.
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            Debug.d(TAG, "width=" + displaySize.x);

            ad_content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Debug.d(TAG, "onLayoutChange new " + left + " " + right + " " + top + " " + bottom);
                    Debug.d(TAG, "onLayoutChange old " + oldLeft + " " + oldRight + " " + oldTop + " " + oldBottom);

                    // The first layout pass defines the shown position; every later pass is
                    // compared against it.
                    if (!bAdInit) {
                        mAdRect.left = left;
                        mAdRect.top = top;
                        mAdRect.right = right;
                        mAdRect.bottom = bottom;
                        bAdInit = true;
                    }

                    // A relayout of the parent would put the strip back at its XML position, so
                    // each pass forces it back to the shown bounds or the bounds shifted left by
                    // the width, whichever bAdShow calls for.
                    if (bAdShow) {
                        if (left != mAdRect.left || top != mAdRect.top || right != mAdRect.right || bottom != mAdRect.bottom)
                            ad_content.layout(mAdRect.left, mAdRect.top, mAdRect.right, mAdRect.bottom);
                    }
                    else {
                        if (left != mAdRect.left - displaySize.x || top != mAdRect.top || right != mAdRect.right - displaySize.x || bottom != mAdRect.bottom)
                            ad_content.layout(mAdRect.left - displaySize.x, mAdRect.top, mAdRect.right - displaySize.x, mAdRect.bottom);
                    }
                }
            });

            // Used after the layout has already moved back to the shown bounds, so it starts one
            // width to the left and slides the strip in from off-screen.
            final TranslateAnimation animShow = new TranslateAnimation(-displaySize.x, 0, 0, 0);
            animShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {

                    bAdBusy = true;
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // Swaps the toggle arrow only when the slide ends, so the icon always matches
                    // the strip's final state.
                    findViewById(R.id.ad_button).setBackgroundResource(R.drawable.ad_arrow_hide);
                    bAdBusy = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animShow.setDuration(1000);
            animShow.setInterpolator(new AccelerateDecelerateInterpolator());
            // Keeps the final offset (zero) applied after the animation ends, so the strip does
            // not jump back.
            animShow.setFillAfter(true);

            // Used after the layout has moved one width left, so starting at +width makes the
            // strip appear where it was and slide off to the left. With width 1080 it moves
            // visually from 0 to -1080.
            final TranslateAnimation animHide = new TranslateAnimation(displaySize.x, 0, 0, 0);
            animHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    bAdBusy = true;
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    findViewById(R.id.ad_button).setBackgroundResource(R.drawable.ad_arrow_show);
                    bAdBusy = false;
                }

                @Override
                public void onAnimationRepeat(Animation a) {

                }
            });

            animHide.setDuration(1000);
            animHide.setInterpolator(new AccelerateDecelerateInterpolator());
            animHide.setFillAfter(true);

            // A one-shot timer: the tick interval equals the total, so only onFinish does work,
            // three seconds after setup.
            CountDownTimer hideTimer = new CountDownTimer(3000, 3000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // The flag changes before the layout call so that the layout listener keeps
                    // the strip at the hidden offset.
                    bAdShow = false;
                    ad_content.startAnimation(animHide);
                    ad_content.layout(mAdRect.left - displaySize.x, mAdRect.top, mAdRect.right - displaySize.x, mAdRect.bottom);
                }
            };
            hideTimer.start();

            ad_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Taps during a slide are dropped so the flag, animation and layout cannot get
                    // out of step.
                    if (!bAdBusy) {

                        if (bAdShow) {
                            bAdShow = false;
                            ad_content.startAnimation(animHide);
                            ad_content.layout(mAdRect.left - displaySize.x, mAdRect.top, mAdRect.right - displaySize.x, mAdRect.bottom);

                            // Rotation stops while hidden and restarts when shown, so images do
                            // not change off-screen.
                            StopChangeAd();

                        } else {
                            bAdShow = true;
                            ad_content.startAnimation(animShow);
                            ad_content.layout(mAdRect.left, mAdRect.top, mAdRect.right, mAdRect.bottom);

                            // Also makes the R.id.ad container visible through showAd; on phones
                            // the callback never does this itself.
                            StartChangeAd();
                        }
                    }
                }
            });

            mAdImg = (ImageView) findViewById(R.id.ad_img);

            mAS = new AdServer(this, platform, new callback());
            mAS.get_data(position_name);

            mAdImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Debug.d(TAG, "ad_img is clicked");

                    // The index always points into the current list, because the callback resets
                    // it to 0 and the rotation wraps it by the list size.
                    if (mAdData != null && bAdShow && !bAdBusy) {
                        String action = mAdData.mList.get(mCurrentAdIndex).mAction;
                        String actionStr = mAdData.mList.get(mCurrentAdIndex).mActionStr;
                        Debug.d(TAG, "action:" + action);
                        Debug.d(TAG, "actionStr:" + actionStr);
                        Debug.d(TAG, "currentIndex:" + mCurrentAdIndex);

                        if (action.equals("url")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Debug.d(TAG, "goto url " + actionStr);
                            i.setData(Uri.parse(actionStr));
                            startActivity(i);
                        } else if (action.equals("call")) {
                            String uri = "tel:" + actionStr;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                        else if (action.equals("video"))
                        {
                            Debug.d(TAG, "video AD");
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The "video" action exists only on phones; it opens the link with a
                            // video MIME type so a video player can handle it.
                            i.setDataAndType(Uri.parse(actionStr), "video/*");
                            startActivity(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes the ad visible and, only when there are two or more ads, restarts the countdown from
     * its full interval; cancel before start keeps a single timer pending.
     */
    private void StartChangeAd()
    {
        if (mAdData != null) {
            showAd();
            if (mAdData.mList.size()>1) {
                if (mAdChangeCounter != null) {
                    mAdChangeCounter.cancel();
                    mAdChangeCounter.start();
                }
            }
        }
    }

    private void StopChangeAd()
    {
        if (mAdChangeCounter != null)
            mAdChangeCounter.cancel();
    }

    /**
     * Receives the result of get_data and either starts rotation or hides the ad when the result
     * is null or empty.
     */
    class callback implements AdServerCallback
    {

        @Override
        public void get_data_callback(AdData data) {

            // A null result, a null list or an empty list all take the hiding branch below.
            if (data!=null && data.mList!=null && data.mList.size()!=0) {

                mAdData = data;
                // Resets to 0 because the new list may be shorter than the old one.
                mCurrentAdIndex = 0;
                Glide.with(getBaseContext()).load(data.mList.get(mCurrentAdIndex).mContent).crossFade().into(mAdImg);

                // mInterval is in seconds, so an interval of 5 gives a 5000 ms one-shot timer; as
                // with the hide timer, tick and total are equal, so only onFinish acts.
                mAdChangeCounter = new CountDownTimer(mAdData.mInterval * 1000, mAdData.mInterval * 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {

                        if (mAdData != null) {

                            // Wraps the index around the list; with three ads, index 2 becomes 3 %
                            // 3 = 0.
                            mCurrentAdIndex = (++mCurrentAdIndex) % mAdData.mList.size();

                            Debug.d(TAG, "ChangeAd " + mAdData.mList.get(mCurrentAdIndex).mContent);

                            Glide.with(getBaseContext()).load(mAdData.mList.get(mCurrentAdIndex).mContent).crossFade().into(mAdImg);

                            // Restarts the same one-shot timer, which is what makes the rotation
                            // repeat until StopChangeAd cancels it.
                            StartChangeAd();
                        }
                    }
                };

                // Tablets start rotating as soon as data arrives; phones leave the timer idle
                // until the toggle button shows the strip.
                if (bTablet) {
                    StartChangeAd();
                }
            }
            else
            {
                RelativeLayout ad = (RelativeLayout) findViewById(R.id.ad);
                if (ad != null) {
                    ad.setVisibility(View.INVISIBLE);
                }

                // GONE also removes the image's space, unlike the INVISIBLE used for the
                // container.
                if (mAdImg != null)
                    mAdImg.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Debug.d(TAG, "requestCode:" + requestCode);
        Debug.d(TAG, "resultCode:" + resultCode);

        switch(requestCode) {
            case 1:
                // When the remote screen returns RESULT_OK, every non-root screen finishes and
                // passes RESULT_OK down, so the chain unwinds to the task's root activity.
                if (!isTaskRoot()) {
                    if (resultCode == RESULT_OK) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; Android calls this only for configuration changes the activity declares that
        // it handles, and otherwise recreates the activity.
        super.onConfigurationChanged(newConfig);

        Debug.d(TAG, "onConfigurationChanged");
    }
}
