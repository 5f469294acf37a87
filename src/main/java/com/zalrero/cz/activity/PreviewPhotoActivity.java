/*
 * Builds one horizontal row of image views from the photoList keys, each as wide as the screen,
 * inside the scroll view. Each image is loaded through the controller's image loader. The nested
 * pager turns its scroll offset into a page index and calls back into the activity, which writes
 * "n/total" into the title.
 */
package com.zalrero.cz.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.ExitUtils;

import java.util.List;

/**
 * A merchant's photos side by side, one screen wide each; the title counts the photo in view.
 */
public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private TextView mTitleText;
	private HorizontalScrollView mPhotoPager;
	private List<String> mPhotoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_photo);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.act_photo_back_iv);
		mTitleText = (TextView) findViewById(R.id.title_des_text);
		mPhotoPager = (HorizontalScrollView) findViewById(R.id.viewpager_photo);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// Prepares the controller's image handler before any image is requested below.
		MainLogicController.createImageHandler();
		mPhotoList = getIntent().getStringArrayListExtra("photoList");
		LinearLayout photos = new LinearLayout(this);
		// The screen width in pixels, so each image fills one screen across.
		int width = getResources().getDisplayMetrics().widthPixels;
		for (String photo : mPhotoList) {
			String imageUrl = WashcarContant.QINIU_URL + photo + "' '" + "merch";
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag carries the same URL that is given to the loader for this view.
			image.setTag(imageUrl);
			image.setImageBitmap(MainLogicController.getImageBitmap(imageUrl, image, true));
			photos.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPhotoPager.addView(photos);
		// The title starts at 1/N before any scroll.
		showPage(0);
	}

	private void showPage(int index) {
		mTitleText.setText((index + 1) + "/" + mPhotoList.size());
	}

	/**
	 * The photo pager of activity_preview_photo: as it scrolls, the title shows the nearest photo.
	 */
	public static class PhotoPager extends HorizontalScrollView {
		public PhotoPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			((PreviewPhotoActivity) getContext()).showPage(Math.round(l / (float) Math.max(getWidth(), 1)));
		}
	}

	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_photo_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
