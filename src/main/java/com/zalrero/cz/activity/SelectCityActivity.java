/*
 * Builds a flat list of region rows in mCityList: hot cities first, then each city under each
 * province, skipping any whose child id is already listed. It feeds their names to the grid in the
 * same order. A tap indexes mCityList by grid position, rewrites the stored location under
 * SP_LOCATION_INFO_FLAG and returns RESULT_OK to the caller.
 */
package com.zalrero.cz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.RegionData;
import com.zalrero.cz.manager.RegionManager;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: the hot cities, then the other cities of the region table. Choosing one stores it as
 * the location, with its first district as the area, and returns.
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
	/** Parent of the provinces in table region. */
	private static final String REGION_ROOT = "100000";

	private ImageView mBackBtn;
	private TextView mLocationCityText;
	private GridView mCityGrid;
	/**
	 * Grid position i is mCityList index i, because the name list is built from this list in
	 * order.
	 */
	private List<RegionData> mCityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.act_my_order_back_iv);
		mLocationCityText = (TextView) findViewById(R.id.location_city_tv);
		mCityGrid = (GridView) findViewById(R.id.select_city_gv);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mLocationCityText.setOnClickListener(this);
		mCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				saveCity(mCityList.get(position));
			}
		});
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// The stored location names the city shown at the top; tapping that city only closes the
		// screen.
		LocationData locationData = SharedPrefUtils.getObject(mContext, "SP_LOCATION_INFO_FLAG", LocationData.class);
		mLocationCityText.setText(locationData.getCityname());

		mCityList = new ArrayList<RegionData>();
		for (String name : getResources().getStringArray(R.array.hot_city)) {
			RegionData city = RegionManager.getRegionDataByName(name);
			// A hot city name with no match in the region table is left out.
			if (city != null) {
				mCityList.add(city);
			}
		}
		for (RegionData province : RegionManager.getRegionList(REGION_ROOT).getRegionListData()) {
			for (RegionData city : RegionManager.getRegionList(province.getChild()).getRegionListData()) {
				// Compares child ids, so a hot city met again under its province is not added
				// twice.
				if (!contains(city.getChild())) {
					mCityList.add(city);
				}
			}
		}
		List<String> names = new ArrayList<String>();
		for (RegionData city : mCityList) {
			names.add(city.getName());
		}
		mCityGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_city_item, R.id.city_name, names));
	}

	/**
	 * A linear scan of the list so far, which makes the build quadratic in the number of cities.
	 */
	private boolean contains(String child) {
		for (RegionData city : mCityList) {
			if (city.getChild().equals(child)) {
				return true;
			}
		}
		return false;
	}

	private void saveCity(RegionData city) {
		LocationData locationData = SharedPrefUtils.getObject(mContext, "SP_LOCATION_INFO_FLAG", LocationData.class);
		List<RegionData> areas = RegionManager.getRegionList(city.getChild()).getRegionListData();
		locationData.setCityname(city.getName());
		locationData.setCityid(city.getChild());
		// The area is the first district's child id, or the city's own id when it has no
		// districts. For example, a city 330100 with districts 330102 and 330103 gets area 330102.
		locationData.setAreaid(areas.isEmpty() ? city.getChild() : areas.get(0).getChild());
		// A city picked from this list is stored as not chosen by hand.
		locationData.setManual(false);
		SharedPrefUtils.setObject(mContext, "SP_LOCATION_INFO_FLAG", locationData);
		// RESULT_OK tells the caller that the stored location changed.
		setResult(RESULT_OK);
		finish();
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
		case R.id.act_my_order_back_iv:
		case R.id.location_city_tv:
			finish();
			break;
		default:
			break;
		}
	}
}
