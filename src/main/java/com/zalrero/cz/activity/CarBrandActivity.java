/*
 * Lets the user pick a car brand and then a model, and returns the choice to the caller. initView
 * loads the brand list and sorts it. Tapping a brand fills the model list for it and hides the
 * letter side bar. Tapping a model puts a two-element String array under "brandModel", sets result
 * 1001 and finishes. The brand list, the model list and their adapters are fields shared by these
 * listeners, so the model list always reflects the last brand tapped.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.CarBrandAdapter;
import com.zalrero.cz.adapter.CarModelAdapter;
import com.zalrero.cz.database.CarBrandData;
import com.zalrero.cz.manager.CarBrandManager;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.PinyinComparator;
import com.zalrero.cz.widget.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

public class CarBrandActivity extends BaseActivity implements View.OnClickListener {
	private ListView mCarBrandListView,mCarModelListView;
	private TextView mDialogText;
	private CarBrandAdapter mBrandAdapter;
	private CarModelAdapter mModelAdapter;
	private List<CarBrandData> mCarBrandList,mCarModelList;
	private PinyinComparator pinyinComparator;
	private SideBar mSideBar;
	
	private View mCarBrandView,mCarModelView;
	private ImageView mCompleteBtn, mBackBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_car_brand);

		findViewById();
		setListener();
		initView();
	}

	private void findViewById(){
		mCarBrandListView = (ListView) findViewById(R.id.service_vehicle_brand_lv);
		mSideBar = (SideBar) findViewById(R.id.service_vehicle_brand_sidrbar);
		mDialogText = (TextView) findViewById(R.id.service_vehicle_brand_dialog);
		mCarModelListView = (ListView) findViewById(R.id.service_vehicle_model_lv);
		mCarBrandView = findViewById(R.id.service_car_brand_fl);
		mCarModelView = findViewById(R.id.service_car_model_fl);

		mBackBtn = (ImageView) findViewById(R.id.service_vehicle_brand_back_iv);
		mCompleteBtn = (ImageView) findViewById(R.id.service_vehicle_brand_right_select_all_tv);
	}
	private void setListener(){
		mSideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		mCompleteBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}
	private void initView(){
		ExitUtils.getInstance().addActivity(this);
		
		pinyinComparator = new PinyinComparator();
		// The side bar shows the touched letter in mDialogText.
		mSideBar.setTextView(mDialogText);

		// The top-level brand list is fetched with a fixed key; each brand's child value later
		// serves as the key for its models.
		mCarBrandList = CarBrandManager.getCarBrandList("00000");

		// Sorting happens before the list reaches the adapter, so positions from
		// getPositionForSection and list clicks both index the sorted order.
		Collections.sort(mCarBrandList, pinyinComparator);
		mBrandAdapter = new CarBrandAdapter(this);
		mBrandAdapter.setListData(mCarBrandList);
		mCarBrandListView.setAdapter(mBrandAdapter);
		mCarBrandListView.setOnItemClickListener(onItemBrandClickListener);

		// The model adapter starts empty and is filled only when a brand is tapped.
		mModelAdapter = new CarModelAdapter(this);
		mCarModelListView.setAdapter(mModelAdapter);
		mCarModelListView.setOnItemClickListener(onItemModelClickListener);
	}

	@Override
	public boolean onBack() {
		this.finish();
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
	}

	private AdapterView.OnItemClickListener onItemBrandClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mCarBrandList directly, the same sorted list the adapter shows.
			CarBrandData carBrandData = mCarBrandList.get(position);

			mCarModelView.setVisibility(View.VISIBLE);
			mSideBar.setVisibility(View.GONE);

			mCarModelList = CarBrandManager.getCarBrandList(carBrandData.getChild());
			mModelAdapter.updateListData(mCarModelList);
			// Scrolling to 0 keeps the previous brand's scroll offset from carrying over to the
			// new model list.
			mCarModelListView.setSelection(0);
		}
	};
	private AdapterView.OnItemClickListener onItemModelClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The result carries the tapped model entry's parent and child values, in that order.
			CarBrandData carBrandData = mCarModelList.get(position);
			Intent intent = new Intent();
			intent.putExtra("brandModel", new String[]{carBrandData.getParent(), carBrandData.getChild()});
			setResult(1001, intent);
			finish();
		}
	};
	private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Only the first character of the touched letter is used; -1 means no brand falls
			// under that section, so the list stays where it is.
			int position = mBrandAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				mCarBrandListView.setSelection(position);
			}
		}
	};
}
