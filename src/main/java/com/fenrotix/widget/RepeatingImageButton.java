package com.fenrotix.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * ImageButton that, once long-pressed, calls its RepeatListener every interval for as long as it
 * stays pressed. A short press is an ordinary click; a press that started repeating does not click
 * on release.
 */
public class RepeatingImageButton extends ImageButton {
	private long mStartTime;
	private int mRepeatCount;
	private RepeatListener mListener;
	private long mInterval = 500;
	
	public interface RepeatListener {
		/**
		 * @param v the button being held
		 * @param duration ms since the repetition started
		 * @param repeatcount 0 for the first call, then 1, 2, ...
		 */
		void onRepeat(View v, long duration, int repeatcount);
	}
	
	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setLongClickable(true);
	}
	
	/**
	 * @param interval ms between two calls while the button is held
	 */
	public void setRepeatListener(RepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}
	
	@Override
	public boolean performLongClick() {
		if (mListener == null) {
			return super.performLongClick();
		}
		mStartTime = SystemClock.elapsedRealtime();
		mRepeatCount = 0;
		post(mRepeater);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mRepeater);
		}
		return super.onTouchEvent(event);
	}
	
	private Runnable mRepeater = new Runnable() {
		public void run() {
			if (mListener != null && isPressed()) {
				mListener.onRepeat(RepeatingImageButton.this, SystemClock.elapsedRealtime() - mStartTime, mRepeatCount++);
				postDelayed(this, mInterval);
			}
		}
	};
}
