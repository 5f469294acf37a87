/*
 * Shows traffic entries for the current city. initView reads the saved location, asks the shared
 * controller to load traffic data for its city name with trafficHandler, and attaches an empty
 * adapter. When the reply arrives under code 103, the handler turns the result strings into
 * TrafficData objects. It then shows either the filled list or the empty view. The back image and
 * onBack both finish the activity.
 */
package com.zalrero.cz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.TrafficListAdapter;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.TrafficData;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class TrafficQueryActivity extends BaseActivity implements View.OnClickListener
{
	private ListView mTrafficListView;
	private ImageView mTrafficBack;

	/**
	 * Both views are hidden or shown only in trafficHandler. The loading view is hidden once any
	 * reply arrives.
	 */
	private View mListEmptyView;
    private View mListLoadView;
	
	private TrafficListAdapter mTrafficListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_traffic_list);
		
		findViewById();
		setListener();
		initView();
	}
	
	private void findViewById()
	{
		mTrafficListView = (ListView) findViewById(R.id.traffic_list_lv);
		mTrafficBack = (ImageView) findViewById(R.id.traffic_back_iv);
		
		mListEmptyView = findViewById(R.id.list_empty_ll);
        mListLoadView = findViewById(R.id.list_loading_ll);
	}
	
	private void setListener()
	{
		mTrafficBack.setOnClickListener(this);
	}
	
	private void initView()
	{
		ExitUtils.getInstance().addActivity(this);
		
		// Reads the location saved under the same key by the splash screen; its city name is the
		// only query parameter.
		LocationData locationData = SharedPrefUtils.getObject(mContext, "SP_LOCATION_INFO_FLAG", LocationData.class);
		mMainController.loadTrafficData(trafficHandler, locationData.getCityname());
		
		mTrafficListAdapter = new TrafficListAdapter(this);
		mTrafficListView.setAdapter(mTrafficListAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Passes every key straight to the base class; back handling goes through onBack.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onBack()
    {
        finish();
		// Returning true marks the back action as handled after the activity finishes.
		return true;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	    ExitUtils.getInstance().delActivity(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.traffic_back_iv:
			finish();
			break;
		}
	}
	
	private static final int MSG_TRAFFIC_REQ_OK = 103;
	private Handler trafficHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			ResponseData responsedata = (ResponseData) msg.obj;
			
			switch(msg.what)
			{
			case MSG_TRAFFIC_REQ_OK:
				String[] trafficArr = responsedata.getResults();
				// Arrays.toString joins the strings as "[a, b]", so each element must be a JSON
				// object for the joined text to parse as a JSON array, e.g. {"{...}", "{...}"}
				// becomes "[{...}, {...}]".
				List<TrafficData> trafficList = JsonUtils.fromJsonList(Arrays.toString(trafficArr), TrafficData.class);
				// A null or empty list hides the list and shows the empty view instead.
				if(trafficList != null && trafficList.size() > 0)
                {
                    // 显示列表
                    mTrafficListView.setVisibility(View.VISIBLE);
                    mListLoadView.setVisibility(View.GONE);
                    mListEmptyView.setVisibility(View.GONE);

                    // The adapter is given the new list and then notified so the ListView redraws.
                    mTrafficListAdapter.setListData(trafficList);
                    mTrafficListAdapter.notifyDataSetChanged();
                }
                else
                {
                    mTrafficListView.setVisibility(View.GONE);
                    mListLoadView.setVisibility(View.GONE);
                    mListEmptyView.setVisibility(View.VISIBLE);
                }
				break;
			}
		};
	};
}
