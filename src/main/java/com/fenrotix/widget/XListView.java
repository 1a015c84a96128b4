/*
 * onTouchEvent turns vertical finger movement into the height of the header's container or the
 * bottom margin of the footer's content, each reduced by OFFSET_RATIO. On release it decides
 * whether to refresh or load more, then starts a Scroller animation that computeScroll replays
 * frame by frame. A single Scroller serves both ends, and mScrollBack says which end it is moving.
 * mPullRefreshing and mPullLoading block repeated callbacks until stopRefresh or stopLoadMore
 * clears them.
 */
package com.fenrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenrotix.smartrcu.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling the list down past the header's height and
 * letting go calls onRefresh; pulling it up at the end, or tapping the footer, calls onLoadMore.
 * The header or footer keeps showing its progress until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {
	/**
	 * Shared by header and footer. READY means that letting go now would start the action.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	
	/**
	 * Tells computeScroll which end the shared Scroller is animating.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * The finger moves this much farther than the header or footer grows, so the pull feels heavy.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * A footer pulled up by more than this many px loads more on release.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	
	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent fills it from the first event it sees.
	 */
	private float mLastY = -1;
	
	private View mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * The natural height of the header content. It is both the pull threshold and the height held
	 * while refreshing.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;
	
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Makes sure the footer is added only once, however often setAdapter is called.
	 */
	private boolean mIsFooterReady = false;
	
	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}
	
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// The header's inner container starts 0 px high; its content is bottom-aligned, so a
		// growing container shows the content from its lower edge up. (A list row of height 0
		// would be measured as wrap_content, so the row itself keeps wrap_content.)
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderContainer = ((ViewGroup) mHeaderView).getChildAt(0);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// measure(0, 0) is UNSPECIFIED in both directions, which gives the content's natural
		// height before any layout pass.
		mHeaderContent.measure(0, 0);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		addHeaderView(mHeaderView);
		
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Hidden until setPullLoadEnable(true), so a list without load-more shows no footer.
		mFooterContent.setVisibility(View.GONE);
	}
	
	/**
	 * The footer goes in here, so that it stays the last row.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}
	
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}
	
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mEnablePullLoad) {
			// Enabling again clears a load still marked as running, so the next pull or tap calls
			// onLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}
	
	public void stopRefresh() {
		if (mPullRefreshing) {
			// Must be cleared before resetHeaderHeight, which then slides the header fully out of
			// sight instead of holding it open.
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}
	
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer margin is not touched here; it was already animated back on release.
			setFooterState(STATE_NORMAL);
		}
	}
	
	private void startLoadMore() {
		// Taps and pulls made while a load is running are ignored until stopLoadMore.
		if (mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
	
	private void setHeaderState(int state) {
		// Skips redundant text updates while the header is dragged without a change of state.
		if (state == mHeaderState)
			return;
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}
	
	private void setFooterState(int state) {
		// Unlike the header there is no early return, so each call sets all three properties
		// again.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
	
	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}
	
	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// A negative value is clamped to 0, so pushing past closed keeps the header hidden.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}
	
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}
	
	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}
	
	private void updateHeaderHeight(float delta) {
		// Truncating to int drops any move under 1 px after the ratio: a 1.5 px finger step gives
		// 0.83, which adds nothing.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// During a refresh the state stays LOADING whatever the height.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// keep the list at its top while the header grows
		setSelection(0);
	}
	
	private void updateFooterHeight(float delta) {
		setFooterBottomMargin((int) delta + getFooterBottomMargin());
		if (!mPullLoading) {
			setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}
	
	/**
	 * Slides the header back: to its full height while refreshing, otherwise out of sight.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		// While refreshing, a header no taller than mHeaderHeight is left as it is. Example:
		// refreshing at 150 with mHeaderHeight 60 animates by -90 over 400 ms.
		if (mPullRefreshing && height <= mHeaderHeight)
			return;
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}
	
	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// Covers a gesture whose first event seen here is not ACTION_DOWN, so the first move
			// gives a delta of 0.
			mLastY = ev.getRawY();
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta unaffected by the list's own scrolling.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward move grows the header, and once it is open it follows moves
			// either way, so pushing up closes it. A 90 px pull adds 50 px.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// At the last row an upward move, which has a negative delta, becomes a positive
				// margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing with the header taller than its content starts one refresh; further
				// releases do nothing while it runs.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Called with or without a refresh, so a short pull also slides away.
				resetHeaderHeight();
			}
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
				// A margin of 60 loads more; a margin of 40 only slides back.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void computeScroll() {
		// Returns true while the animation runs. Each frame sets the height or margin and posts
		// another invalidate, which calls computeScroll again.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
