package com.zalrero.cz.utils;

import android.app.Activity;

import com.zalrero.cz.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the app's open screens: each screen adds itself when created and removes itself
 * when destroyed, so sign-out and exit can close them all.
 */
public class ExitUtils {

	private static ExitUtils instance;

	private final List<Activity> mActivityList = new ArrayList<Activity>();

	public static synchronized ExitUtils getInstance() {
		if (instance == null) {
			instance = new ExitUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void delActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** Finishes every open screen. */
	public void exitPrevActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
	}

	/** Finishes the home screen, so that it is built again when next opened. */
	public void exitHomeActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (activity instanceof HomeActivity) {
				activity.finish();
			}
		}
	}
}
