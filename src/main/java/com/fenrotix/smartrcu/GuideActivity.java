/*
 * Shows the onboarding pages as a swipeable pager and decides where the user goes next. onCreate
 * marks the guide as seen, both in the "Preference" store and on the application object, before
 * any page is built. It then inflates all five layouts up front and keeps them in pageViews; the
 * adapter only attaches and detaches these views. The back key and the last page's close button
 * both go to onClose, which finishes the activity and, only when the intent carried the flag,
 * first starts DeviceAddActivity.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenrotix.smartrculibrary.common.Debug;

import java.util.ArrayList;

/**
 * The first-run guide: five pages in a ViewPager; the close button of the last page ends it.
 * Opened from the terms or the home screen with "FromMainActivity", it goes on to pairing a box.
 */
public class GuideActivity extends Activity {

	private static final String TAG = "GuideActivity";
	private static final int[] PAGES = {
		R.layout.guide_item_01, R.layout.guide_item_02, R.layout.guide_item_03, R.layout.guide_item_04, R.layout.guide_item_05
	};
	/**
	 * Stays false when the intent has no extras or lacks the key, so a plain launch just closes.
	 */
	private boolean bFromMainActivity = false;
	private ArrayList<View> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		if (getIntent() != null && getIntent().getExtras() != null) {
			bFromMainActivity = getIntent().getExtras().getBoolean("FromMainActivity");
		}
		// The guide counts as seen once it is shown, so the home screen does not open it again.
		getSharedPreferences("Preference", 0).edit().putBoolean("FirstViewDemo", false).commit();
		((RCUApplication) getApplication()).setGuideShow(true);

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		for (int page : PAGES) {
			// Inflated without a parent so that the adapter can attach each page to the pager's
			// container itself.
			pageViews.add(inflater.inflate(page, null));
		}
		// Index 4, the fifth page, is the only one given a close listener; on earlier pages only
		// the back key ends the guide.
		pageViews.get(PAGES.length - 1).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClose();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is detached but kept in pageViews, so swiping back re-adds the same
				// instance rather than inflating it again.
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
	}

	@Override
	public void onBackPressed() {
		onClose();
	}

	private void onClose() {
		Debug.d(TAG, "onClose FromMainActivity=" + bFromMainActivity);
		if (bFromMainActivity) {
			Intent intent = new Intent(this, DeviceAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("FromMainActivity", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		finish();
	}
}
