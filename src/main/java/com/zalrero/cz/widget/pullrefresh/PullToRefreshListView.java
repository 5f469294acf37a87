/*
 * Supplies a ListView as the refreshable child and judges readiness from its laid-out rows;
 * scroll-end loading is tried each time the list comes to rest.
 */
package com.zalrero.cz.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that refreshes when pulled down at its top and loads more when pulled up at its end. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered after the base constructor has created the list, so the idle scroll state
		// reaches loadOnScrollEnd.
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// With no adapter, no items or no laid-out rows there is nothing to scroll, so the list
		// counts as ready.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The list is at its top only when the first item is showing and its top has not moved
		// above the top padding.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		int lastChild = mRefreshableView.getChildCount() - 1;
		// The list is at its end only when the last item is showing and its bottom lies within the
		// padded height; a last row that is cut off does not count.
		return mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& mRefreshableView.getChildAt(lastChild).getBottom()
						<= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires only when scrolling stops; the base class checks the enabled flag, the data
		// flag and the state.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadOnScrollEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only the end of a scroll matters here
	}
}
