package com.zalrero.cz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A single-line TextView that scrolls its text (ellipsize marquee) without needing focus. */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
