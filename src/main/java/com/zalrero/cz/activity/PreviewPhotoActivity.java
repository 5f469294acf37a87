package com.zalrero.cz.activity;

import android.os.Bundle;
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
		mPhotoPager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				showPage(Math.round(scrollX / (float) Math.max(v.getWidth(), 1)));
			}
		});
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		MainLogicController.createImageHandler();
		mPhotoList = getIntent().getStringArrayListExtra("photoList");
		LinearLayout photos = new LinearLayout(this);
		int width = getResources().getDisplayMetrics().widthPixels;
		for (String photo : mPhotoList) {
			String imageUrl = WashcarContant.QINIU_URL + photo + "' '" + "merch";
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setTag(imageUrl);
			image.setImageBitmap(MainLogicController.getImageBitmap(imageUrl, image, true));
			photos.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPhotoPager.addView(photos);
		showPage(0);
	}

	private void showPage(int index) {
		mTitleText.setText((index + 1) + "/" + mPhotoList.size());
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
