/*
 * Stacks a menu view under a content view and reveals the menu by sliding the content right with a
 * property animation. mMenuShowing records which side is open: toggle, taps and swipes all go
 * through showMenu and showContent, which set it before animating. Measure and layout size the
 * menu to the width the content leaves open, and dispatchDraw paints a shadow along the content's
 * moved left edge.
 */
package com.zalrero.cz.widget.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Keeps a menu behind the content. toggle() slides the content aside, leaving the behind offset
 * of it in view, to show the menu, and slides it back. In touch mode 1 (full screen) a swipe
 * across the content opens or closes the menu as well; a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final long DURATION = 250;

	private View mMenu;

	private View mContent;

	/**
	 * Width in pixels of the content left visible at the right when the menu is open; the menu is
	 * given the rest of the width.
	 */
	private int mBehindOffset;

	private int mShadowWidth;

	private Drawable mShadowDrawable;

	/**
	 * Fraction by which the menu's alpha drops when hidden; 0.35 starts showMenu at alpha 0.65 and
	 * fades up to 1.
	 */
	private float mFadeDegree;

	private int mTouchModeAbove;

	private boolean mMenuShowing;

	private float mDownX;

	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A menu set while closed stays invisible until showMenu.
		menu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		// The menu is made visible before animating so its fade-in shows; the slide uses the
		// current width, so a 1080 px frame with a 200 px offset moves the content 880 px.
		mMenu.setVisibility(VISIBLE);
		mMenu.setAlpha(1 - mFadeDegree);
		mMenu.animate().alpha(1).setDuration(DURATION);
		mContent.animate().translationX(getWidth() - mBehindOffset).setDuration(DURATION);
	}

	private void showContent() {
		mMenuShowing = false;
		mMenu.animate().alpha(1 - mFadeDegree).setDuration(DURATION);
		// The menu is hidden only after the slide back ends, and only if no showMenu arrived
		// during the animation.
		mContent.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing) {
					mMenu.setVisibility(INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The frame first measures both children at full size; the menu is then measured again
		// narrower, never below zero.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth() - mBehindOffset, 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMenu != null) {
			// The menu is pinned to the left edge at its narrower width, replacing the frame's
			// placement.
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it lies over the menu, just left of the content's shifted
		// edge.
		if (mShadowDrawable != null && mContent != null && mContent.getTranslationX() > 0) {
			int right = (int) (mContent.getLeft() + mContent.getTranslationX());
			mShadowDrawable.setBounds(right - mShadowWidth, 0, right, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// while the menu shows, the content's visible edge takes the touches
			return mMenuShowing && mDownX >= getWidth() - mBehindOffset;
		case MotionEvent.ACTION_MOVE:
			// Horizontal drags beyond slop are taken when the menu is open or in full-screen mode;
			// otherwise the content keeps them.
			return (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN)
					&& Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Only the release is acted on, comparing it with the down point that
			// onInterceptTouchEvent recorded.
			float dx = ev.getX() - mDownX;
			// A rightward swipe past slop opens the menu; while it is open, anything else closes
			// it. With a slop of 24, dx 10 and dx -300 both close.
			if (dx > mTouchSlop && !mMenuShowing) {
				showMenu();
			} else if (mMenuShowing && dx <= mTouchSlop) {
				showContent();
			}
		}
		return true;
	}
}
