package com.zalrero.cz.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import com.zalrero.cz.R;

/**
 * Counts down on a button, e.g. before a new SMS code may be asked for: the button is disabled
 * and shows the seconds left, then gets its text back and is enabled again.
 */
public class CountDownHelper {

	private final Button mButton;

	private final CharSequence mText;

	private final CountDownTimer mTimer;

	public CountDownHelper(Button button, int seconds, int intervalSeconds) {
		mButton = button;
		mText = button.getText();
		mTimer = new CountDownTimer(seconds * 1000L, intervalSeconds * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				mButton.setText(mButton.getContext().getString(R.string.countdown,
						(int) ((millisUntilFinished + 999) / 1000)));
			}

			@Override
			public void onFinish() {
				mButton.setText(mText);
				mButton.setEnabled(true);
			}
		};
	}

	public void start() {
		mButton.setEnabled(false);
		mTimer.start();
	}
}
