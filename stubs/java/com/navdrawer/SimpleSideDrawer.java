/*
 * Stand-in for the side drawer library com.navdrawer.SimpleSideDrawer, which no registry serves
 * here. Only what LeftMenu calls. The constructor, called before the activity's setContentView,
 * moves the decor view's content into the drawer: the behind view (the menu) lies under the
 * content, and toggleDrawer slides the content to the right by four fifths of the drawer's width
 * to show the menu, and back.
 */
package com.navdrawer;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {
    private static final int DURATION_MS = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private boolean mClosed = true;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);

        mBehind = new FrameLayout(activity);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The content gets the window background, so it hides the menu lying under it.
        mAbove = new FrameLayout(activity);
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowBackground });
        mAbove.setBackground(a.getDrawable(0));
        a.recycle();
        mAbove.addView(content);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu under the content and returns its root view. */
    public View setBehindContentView(int layoutRes) {
        mBehind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false);
        mBehind.addView(menu);
        return menu;
    }

    public void toggleDrawer() {
        if (mClosed) {
            open();
        } else {
            close();
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mClosed = true;
        mAbove.animate().translationX(0).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    mBehind.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void open() {
        mClosed = false;
        mBehind.setVisibility(View.VISIBLE);
        mAbove.animate().translationX(getWidth() * 4 / 5).setDuration(DURATION_MS).withEndAction(null);
    }

    /** The menu is as wide as the part of it that the slid content uncovers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mBehind.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
