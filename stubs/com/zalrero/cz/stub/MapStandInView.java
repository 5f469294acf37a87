/*
 * Stand-in for the map SDK's MapView, a renderer that is not rebuilt here: no tiles, only a
 * marker in the middle with the position's coordinates under it.
 */
package com.zalrero.cz.stub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapStandInView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String mLabel = "";

	public MapStandInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPosition(double lat, double lng) {
		mLabel = String.format("%.6f, %.6f", lat, lng);
		setContentDescription(mLabel);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		mPaint.setColor(Color.RED);
		canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, mPaint);
		mPaint.setColor(Color.BLACK);
		canvas.drawText(mLabel, x, y + 40 * getResources().getDisplayMetrics().density, mPaint);
	}
}
