/*
 * Shows a vertical list of strings around a highlighted middle row and turns vertical drags into a
 * changing selection. setData and setDefault set the selected index with zero offset. onTouchEvent
 * adds the finger's movement to mOffset, and each time the offset passes half a row the index
 * steps by one and the offset is pulled back by a full row. The drawn rows therefore slide
 * smoothly while the index follows the row nearest the centre, and onDraw reads only mSelected and
 * mOffset.
 */
package com.zalrero.cz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * A scrolling picker: five rows in view, the middle one selected. Dragging moves the rows and
 * reports each row that reaches the middle (selecting); lifting the finger reports the choice
 * (endSelect). The data list is only read.
 */
public class WheelView extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	/**
	 * Rows in view: onMeasure asks for five row heights, and onDraw paints one extra row above and
	 * below so that rows sliding in are already drawn.
	 */
	private static final int ITEM_NUMBER = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Row height in pixels, 40 dp; at density 2 that is 80 px.
	 */
	private final float mUnitHeight;

	private List<String> mData = Collections.emptyList();

	private int mSelected;

	/**
	 * Pixels the rows are shifted from rest, positive meaning down; onTouchEvent keeps it within
	 * half a row except at either end of the list, where its loops stop stepping.
	 */
	private float mOffset;

	private float mLastY;

	private OnSelectListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUnitHeight = 40 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		mData = data;
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/** Selects the row without reporting it. */
	public void setDefault(int index) {
		if (index >= 0 && index < mData.size()) {
			mSelected = index;
			mOffset = 0;
			invalidate();
		}
	}

	public String getSelectedText() {
		return mData.isEmpty() ? null : mData.get(mSelected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mUnitHeight * ITEM_NUMBER), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mUnitHeight / 2, getWidth(), centerY - mUnitHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mUnitHeight / 2, getWidth(), centerY + mUnitHeight / 2, mPaint);
		// With five rows, i runs from -3 to 3; indices outside the list are skipped, so nothing is
		// drawn above row 0.
		for (int i = -ITEM_NUMBER / 2 - 1; i <= ITEM_NUMBER / 2 + 1; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			mPaint.setTextSize(mUnitHeight * (i == 0 ? 0.5f : 0.4f));
			// Row i sits i row heights from the centre plus the drag offset; the extra sixth of a
			// row lowers the baseline so the text sits between the two lines.
			canvas.drawText(mData.get(index), getWidth() / 2f, centerY + i * mUnitHeight + mOffset + mUnitHeight / 6, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int before = mSelected;
			// A downward drag of more than half a row moves to the previous item and takes one row
			// off the offset; with 80 px rows, an offset of 100 becomes 20 and the index drops by
			// one.
			while (mOffset > mUnitHeight / 2 && mSelected > 0) {
				mSelected--;
				mOffset -= mUnitHeight;
			}
			while (mOffset < -mUnitHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += mUnitHeight;
			}
			// Reported at most once per move event, with the final index, even when several rows
			// were crossed.
			if (mSelected != before && mListener != null) {
				mListener.selecting(mSelected, mData.get(mSelected));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The partial offset is dropped on release, so the wheel snaps to the selected row
			// without animation.
			mOffset = 0;
			if (mListener != null && !mData.isEmpty()) {
				mListener.endSelect(mSelected, mData.get(mSelected));
			}
			break;
		default:
			break;
		}
		invalidate();
		// Every event is consumed, so the later move and up events come to this view.
		return true;
	}
}
