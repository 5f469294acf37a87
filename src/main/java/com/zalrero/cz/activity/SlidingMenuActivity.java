package com.zalrero.cz.activity;

import android.os.Bundle;

import com.zalrero.cz.widget.slidingmenu.SlidingMenu;

/**
 * A screen with a menu behind its content. The SlidingMenu holding both is the window's content,
 * so findViewById finds views in the menu as well.
 */
public abstract class SlidingMenuActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
