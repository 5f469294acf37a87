/*
 * Creates the app-wide services once, when the process starts, and hands them out. The static
 * instance gives any class the application, and its getters return the private preferences, the
 * connectivity service and the shared controller.
 */
package com.zalrero.cz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.SharedPrefUtils;

/**
 * The application: holds the services the screens share, the app's one SharedPreferences and the
 * one controller built with the application context.
 */
public class WashcarApplication extends Application {

	/**
	 * Set in onCreate and null until the application has been created.
	 */
	private static WashcarApplication instance;

	private SharedPreferences mSharePref;

	private ConnectivityManager mConnectManager;

	private MainLogicController mMainController;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mSharePref = getSharedPreferences(SharedPrefUtils.PREF_NAME, Context.MODE_PRIVATE);
		mConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Built last, after the preferences and the connectivity service are set.
		mMainController = new MainLogicController(this);
	}

	public static WashcarApplication getInstance() {
		return instance;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public SharedPreferences getSharePref() {
		return mSharePref;
	}

	public ConnectivityManager getConnectManager() {
		return mConnectManager;
	}

	public MainLogicController getMainController() {
		return mMainController;
	}
}
