/*
 * Draws a fixed column of 27 labels, each in an equal slice of the view's height, and maps a
 * touch's y position to one of those slices. mChoose holds the highlighted slice and is shared by
 * drawing and touch handling; the listener and the optional preview TextView are told only when
 * the slice changes.
 */
package com.zalrero.cz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and # in a column. Touching or sliding over one reports it and shows it large
 * in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnTouchingLetterChangedListener mListener;

	private TextView mTextView;

	/**
	 * -1 means no letter is held down, so onDraw paints every letter gray.
	 */
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(rowHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
			// The baseline sits 0.8 of the way down each row: a 540 px high view gives 20 px rows
			// and a first baseline at 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a slice, e.g. y=250 in a 540 px view gives 12, which is M; the clamp below
		// keeps drags above or below the view on A or #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
		} else if (index != mChoose) {
			// Reached only when the slice differs from the last one, so moving within one letter
			// fires no repeated callback.
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming here.
		return true;
	}
}
