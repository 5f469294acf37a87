/*
 * Reads the merchant's latitude and longitude from the launching intent and places them on the map
 * view. Both back and the back button finish the screen.
 */
package com.zalrero.cz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.stub.MapStandInView;
import com.zalrero.cz.utils.ExitUtils;

/**
 * 商家位置: shows the merchant's position, given as latLng {lat, lng}, on the map.
 */
public class MapLocatActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private MapStandInView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locat_map);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.map_location_back_iv);
		mMapView = (MapStandInView) findViewById(R.id.map_location_mapview);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// The extra must be present and hold at least two values, latitude first. For example,
		// {30.27, 120.15} gives lat 30.27 and lng 120.15.
		double[] latLng = getIntent().getDoubleArrayExtra("latLng");
		mMapView.setPosition(latLng[0], latLng[1]);
	}

	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking, where each onResume is paired with this onPause.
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
		// Paired with addActivity in initView.
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_location_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
