/*
 * Builds equal-width text tabs from the labels given and keeps exactly one of them marked through
 * select, which sets both the selected state and the color.
 */
package com.zalrero.cz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrero.cz.R;

/** A row of tabs; tapping one marks it selected and reports its index. */
public class TopIndicator extends LinearLayout {

	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}

	private OnTopIndicatorListener mListener;

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setLabelText(CharSequence[] labels) {
		// Old tabs are removed first, so calling again replaces the row rather than appending to
		// it.
		removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(labels[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
					if (mListener != null) {
						mListener.onIndicatorSelected(index);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly; three tabs each take a third.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// The first tab starts selected without notifying the listener; only taps report.
		select(0);
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		mListener = listener;
	}

	private void select(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is cast to TextView, so no other kind of view may be added to this
			// layout.
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(getResources().getColor(i == index ? R.color.tab_selected_red : R.color.tab_unselected_gray));
		}
	}
}
