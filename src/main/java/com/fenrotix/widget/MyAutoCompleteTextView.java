/*
 * Subclasses AutoCompleteTextView so that suggestion filtering runs only when update_filter is
 * called and never by itself as the user types. It also reworks key handling: Back closes an open
 * suggestion popup, a centre press with no list item selected forces the soft keyboard open, and
 * Enter hides the keyboard.
 */
package com.fenrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

public class MyAutoCompleteTextView extends AutoCompleteTextView {
	private Context mContext;
	
	public MyAutoCompleteTextView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

    /**
     * Left empty so that text changes no longer start filtering on their own; update_filter is the
     * one path that filters.
     */
    @Override
	protected void performFiltering(CharSequence text, int keyCode) {
	}
    
    /**
     * Calls the Filter directly with this view as its listener, so the results reach the dropdown
     * without going through performFiltering. Nothing happens when the text is shorter than the
     * threshold or the adapter supplies no Filter.
     */
    public void update_filter() {
    	Filter mFilter = this.getFilter();
    	if (this.enoughToFilter() && null != mFilter) {
            mFilter.filter(this.getText(), this);
        }
    }

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {		
		// Returning false bypasses the base class's pre-IME Back handling while the popup shows,
		// so the key travels on through normal dispatch to onKeyDown.
		if (this.isPopupShowing() && (KeyEvent.KEYCODE_BACK == keyCode)) {
			return false;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean result = false;
		
		if (this.isPopupShowing() && (KeyEvent.KEYCODE_BACK == keyCode)) {
			this.dismissDropDown();
			result = true;
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// A list selection of -1 means no suggestion is highlighted. Only then is the
					// keyboard forced open, and the press still reaches super because result stays
					// false.
					if (-1 == this.getListSelection()) {
						InputMethodManager imm = (InputMethodManager)this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
					}
					break;
				// Enter is consumed here, so super.onKeyDown never sees it.
				case KeyEvent.KEYCODE_ENTER:
					InputMethodManager mgr = (InputMethodManager)this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
					result = true;
					break;
			}
			
			if (false == result) {
				result = super.onKeyDown(keyCode, event);
			}
		}
		
		return result;
	}
}
