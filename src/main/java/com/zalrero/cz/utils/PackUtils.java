package com.zalrero.cz.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrero.cz.R;

/**
 * Double back press to exit: the first press shows a tip, a second one within two seconds closes
 * the app's screens.
 */
public class PackUtils {

	private static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;

	private long mLastBackTime = -EXIT_INTERVAL;

	public PackUtils(Activity activity) {
		mActivity = activity;
	}

	public boolean doubleClickExit() {
		long now = SystemClock.uptimeMillis();
		if (now - mLastBackTime < EXIT_INTERVAL) {
			ExitUtils.getInstance().exitPrevActivity();
		} else {
			mLastBackTime = now;
			CommUtils.toast(mActivity, R.string.exit_tip);
		}
		return true;
	}
}
