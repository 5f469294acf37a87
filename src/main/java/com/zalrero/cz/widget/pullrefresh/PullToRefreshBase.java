/*
 * Adds pull-to-refresh and load-more gestures to a child view that a subclass builds; the subclass
 * also says when that child is scrolled to its top or its end. A small state machine in mState
 * drives the gestures. onInterceptTouchEvent measures a drag from its down point and, through
 * startPull, takes it into a pull-down or pull-up state. onTouchEvent then updates the header or
 * footer hint, and on a release past mThreshold it enters refreshing or loading and calls the
 * listener. The owner returns to idle through the completion methods or setHasMoreData, and
 * loadOnScrollEnd offers a way into loading without a drag.
 */
package com.zalrero.cz.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrero.cz.R;

/**
 * Wraps a scrolling view between a header and a footer hint. Pulling down past the threshold while
 * the view is at its top refreshes; pulling up past it while the view is at its end loads more,
 * when that is enabled and more data is expected. The owner ends each state with
 * onPullDownRefreshComplete or onPullUpRefreshComplete, and says with setHasMoreData(false) that
 * the last page has come; a first page that arrives means more may come again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * onInterceptTouchEvent relies on refreshing and loading being the two highest values.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_PULL_UP = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING = 4;

	protected final T mRefreshableView;

	private final TextView mHeader;

	private final TextView mFooter;

	private final int mTouchSlop;

	/**
	 * Drag distance in pixels that triggers an action: 60 dp, or 180 px at density 3.
	 */
	private final float mThreshold;

	private boolean mPullLoadEnabled;

	private boolean mScrollLoadEnabled;

	/**
	 * When false, both pulling up and scroll loading are refused.
	 */
	private boolean mHasMoreData = true;

	private int mState = STATE_NONE;

	private float mDownY;

	private OnRefreshListener<T> mListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * getResources().getDisplayMetrics().density;
		mHeader = createHint(context);
		mFooter = createHint(context);
		// The subclass factory runs inside this constructor, before the subclass's own field
		// initialisers, so it can rely only on its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the child fill whatever space the two hint rows leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/**
	 * Both hints start hidden, and their padding is in raw pixels, not scaled by density.
	 */
	private static TextView createHint(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 30, 0, 30);
		hint.setVisibility(GONE);
		return hint;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void onPullDownRefreshComplete() {
		if (mState == STATE_REFRESHING) {
			mState = STATE_NONE;
			mHeader.setVisibility(GONE);
		}
		// A refresh result resets the has-more flag and hides the no-data footer, even when no
		// refresh was in progress.
		setHasMoreData(true);
	}

	public void onPullUpRefreshComplete() {
		if (mState == STATE_LOADING) {
			mState = STATE_NONE;
			mFooter.setVisibility(GONE);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!hasMoreData) {
			// Ends a load in progress without waiting for onPullUpRefreshComplete, and the footer
			// stays shown with the no-data text.
			if (mState == STATE_LOADING) {
				mState = STATE_NONE;
			}
			mFooter.setText(R.string.load_nodata_msg);
			mFooter.setVisibility(VISIBLE);
		} else if (mState != STATE_LOADING) {
			mFooter.setVisibility(GONE);
		}
	}

	/** Loads more when scrolling has stopped at the end, if scroll loading is enabled. */
	protected void loadOnScrollEnd() {
		if (mScrollLoadEnabled && mHasMoreData && mState == STATE_NONE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing or loading, touches pass to the child and no new pull can start.
		if (mState >= STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// The child keeps the events until the drag passes touch slop in a direction it is
			// ready for; from then on this view's onTouchEvent gets the rest of the gesture.
			return startPull(ev.getY() - mDownY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is measured from the down point of the current gesture, recorded here or in
		// onInterceptTouchEvent.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_PULL_DOWN) {
				// The text switches to the release hint once the drag passes the threshold, for
				// example 200 px against a 180 px threshold.
				mHeader.setText(dy > mThreshold ? R.string.refresh_ready_text : R.string.pull_down_text);
				mHeader.setVisibility(VISIBLE);
			} else if (mState == STATE_PULL_UP) {
				mFooter.setText(R.string.load_more_text);
				mFooter.setVisibility(VISIBLE);
			} else {
				// This path runs when no child consumed the down event, so the events come here
				// directly and the pull may start here.
				startPull(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On a release past the threshold a refresh starts, and the flag is set directly with
			// the footer hidden so that an old no-data footer disappears.
			if (mState == STATE_PULL_DOWN && dy > mThreshold) {
				mState = STATE_REFRESHING;
				mHasMoreData = true;
				mHeader.setText(R.string.loading);
				mFooter.setVisibility(GONE);
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			} else if (mState == STATE_PULL_UP && -dy > mThreshold) {
				startLoading();
			} else if (mState == STATE_PULL_DOWN || mState == STATE_PULL_UP) {
				mState = STATE_NONE;
				mHeader.setVisibility(GONE);
				mFooter.setVisibility(GONE);
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startPull(float dy) {
		// Pull-down is tested first, so when the child is ready both ways (an empty list, say) a
		// downward drag refreshes; pull-up also needs loading enabled and more data expected.
		if (dy > mTouchSlop && isReadyForPullDown()) {
			mState = STATE_PULL_DOWN;
			return true;
		}
		if (dy < -mTouchSlop && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
			mState = STATE_PULL_UP;
			return true;
		}
		return false;
	}

	/**
	 * The state is set before the listener is called, so a completion call made synchronously
	 * inside the listener can end it.
	 */
	private void startLoading() {
		mState = STATE_LOADING;
		mFooter.setText(R.string.loading);
		mFooter.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
	}
}
