/*
 * Common base for the app's screens: it fetches shared services from the WashcarApplication
 * singleton and decides what the back key does. The back key goes either to a double-click exit
 * helper, if one is bound, or to onBack.
 */
package com.zalrero.cz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.PackUtils;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Uses the runtime subclass's simple name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	protected Context mContext;

	protected SharedPreferences mSharePref;

	protected ConnectivityManager mConnectManager;

	protected MainLogicController mMainController;

	protected PackUtils mExitTip;
	
	protected void onCreate(Bundle savedInstanceState) {

		// These fields are filled before super.onCreate, so subclasses can use them right after
		// their own super.onCreate call.
		mContext = WashcarApplication.getInstance().getContext();
		mSharePref = WashcarApplication.getInstance().getSharePref();
		mConnectManager = WashcarApplication.getInstance().getConnectManager();
		mMainController = WashcarApplication.getInstance().getMainController();

		super.onCreate(savedInstanceState);
	}
	
	public final void bindDoubleClickExit(){
		// Once this is called, back presses go to PackUtils.doubleClickExit instead of onBack.
		mExitTip = new PackUtils(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mExitTip!=null) {
				return mExitTip.doubleClickExit();
			}else{
				return onBack();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }

	public boolean onBack(){
		// The default consumes the back press without closing the screen, so subclasses override
		// it to finish.
		return true;
	}

}
