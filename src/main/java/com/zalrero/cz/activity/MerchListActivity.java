/*
 * Shows a pull-to-refresh, paged list of merchants filtered by the saved location, and opens a
 * merchant's detail screen when a row is tapped. initView reads the stored LocationData, labels
 * the area and asks mMainController for page 1, with unionHandler as the callback. Pull gestures
 * and area choices send more requests to that same handler. Every caller sets mIsLoadMore just
 * before its request, and the handler's 112 branch reads it to decide whether to replace or append
 * the list and how to move mPageNo. A new area choice is written back to shared preferences under
 * the same key that initView reads.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.MerchListAdapter;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.MerchData;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ProductData;
import com.zalrero.cz.database.RegionData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.manager.RegionManager;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.widget.AreaDialog;
import com.zalrero.cz.widget.QRCodeDialog;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MerchListActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mMerchListView;
	private View mMerchHeadView;
	private View mListEmptyView;
	private View mListLoadView;
	private TextView mVipTimes;
	private TextView mUnionArea;
	private ImageView mMerchBack;

	/**
	 * The next page to request on pull-up. A full refresh sets it to 2, and each non-empty
	 * appended page raises it by one.
	 */
	private int mPageNo = 1;
	private MerchListAdapter mMerchListAdapter;
	private List<MerchData> mMerchList;
	/**
	 * Set just before every list request so the handler knows which gesture produced the response:
	 * true appends the result, false replaces the list.
	 */
	private boolean mIsLoadMore;
	
	private QRCodeDialog mQRCodeDialog;
	private LocationData mLocationData;
	private OrderAuthData mOrderAuthData;
	/**
	 * 下拉刷新/上拉加载监听
	 * */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = false;
			// Pull-down always reloads page 1 whatever mPageNo holds; the handler then resets
			// mPageNo to 2.
			mMainController.loadUnionListData(unionHandler, mLocationData, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = true;
			// mPageNo only advances when a non-empty page arrives, so an empty or failed response
			// leaves it unchanged for the next pull-up.
			mMainController.loadUnionListData(unionHandler, mLocationData, mPageNo);
		}
	};

	/**
	 * List视图点击监听
	 * */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MerchListActivity.this, MerchDetailActivity.class);
			// The position indexes mMerchList, which is the same list reference the handler gives
			// the adapter, so rows and entries line up.
			intent.putExtra("spid", mMerchList.get(position).getSpid());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merch_list);
		// Views must be looked up before setListener and initView use them.
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mMerchListView = (PullToRefreshListView) findViewById(R.id.union_shop_list_lv);
		// Loading on pull-up is on and loading on scroll is off, so a further page is fetched only
		// by an explicit pull-up gesture.
		mMerchListView.setPullLoadEnabled(true);
		mMerchListView.setScrollLoadEnabled(false);
		mMerchListView.setOnRefreshListener(onRefreshListener);
		mMerchBack = (ImageView) findViewById(R.id.union_back_iv);
		mMerchHeadView = findViewById(R.id.merch_header_ll);
		mListEmptyView = findViewById(R.id.list_empty_ll);
		mListLoadView = findViewById(R.id.list_loading_ll);
		mVipTimes = (TextView) findViewById(R.id.vip_times_tv);
		mUnionArea = (TextView) findViewById(R.id.union_area_tv);
	}

	private void setListener() {
		mUnionArea.setOnClickListener(this);
		mMerchBack.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		ExitUtils.getInstance().addActivity(this);

		// The area dialog's callback saves back under this same key. The value is dereferenced
		// below without a null check, so a location must already be saved.
		mLocationData = SharedPrefUtils.getObject(mContext, "SP_LOCATION_INFO_FLAG", LocationData.class);
		/**
		 * 获取当地城市的区域名称
		 * */
		if (mLocationData.isManual()) {
			RegionData regionData = RegionManager.getRegionDataByChild(mLocationData.getAreaid());
			mUnionArea.setText(regionData.getName());
		} else {
			mUnionArea.setText(R.string.all_area);
		}

		// The extra defaults to 0, which shows the header. ProductDetailActivity passes 1, which
		// hides it.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			mMerchHeadView.setVisibility(View.VISIBLE);
		} else {
			mMerchHeadView.setVisibility(View.GONE);
		}

		// mIsLoadMore is still false here, so the first response replaces the list and sets
		// mPageNo to 2.
		mMainController.loadUnionListData(unionHandler, mLocationData, mPageNo);
		mOrderAuthData = SharedPrefUtils.getObject(mContext, "SP_ORDER_AUTH_FLAG", OrderAuthData.class);
		mMerchListAdapter = new MerchListAdapter(this);
		mMerchListView.setAdapter(mMerchListAdapter);
		mMerchListView.setOnItemClickListener(onItemClickListener);

		/**
		 * 会员卡服务信息显示
		 * */
		if (mOrderAuthData != null) {
			mVipTimes.setText(getResources().getString(R.string.service_end_time,
					CommUtils.getFormatDate(mOrderAuthData.getInvalid_date())));
			CommUtils.getDateExpireState(mOrderAuthData.getInvalid_date());
		}
	}

	/**
	 * Dispatches on msg.what. Each branch null-checks the response, and any error code other than
	 * 0 in the 112 and 115 branches is ignored without feedback.
	 */
	private Handler unionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 112:
				if (responseData != null && responseData.getErrorcode() == 0) {
					// The "splist" field holds the merchant array for this page.
					List<MerchData> merchList = JsonUtils.fromJsonList(responseData.getData().getString("splist"),
							MerchData.class);
					if (merchList != null && merchList.size() > 0) {
						mMerchListView.setVisibility(View.VISIBLE);
						mListLoadView.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.GONE);
						if (mIsLoadMore) {
							// For example, with mPageNo at 2 a pull-up requests page 2; a
							// non-empty reply is appended and mPageNo becomes 3.
							mPageNo = mPageNo + 1;
							mMerchList.addAll(merchList);
							mMerchListView.onPullUpRefreshComplete();
						} else {
							// Page 1 has just loaded, so the next pull-up must ask for page 2.
							mPageNo = 2;
							mMerchList = merchList;
							mMerchListView.onPullDownRefreshComplete();
						}
						mMerchListAdapter.setListData(mMerchList);
						mMerchListAdapter.notifyDataSetChanged();
					} else {
						// 第一页无数据则显示为空页
						if (mIsLoadMore) {
							mMerchListView.setHasMoreData(false);
						} else {
							mMerchListView.setVisibility(View.GONE);
							mListLoadView.setVisibility(View.GONE);
							mListEmptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case 115:
				if (responseData != null && responseData.getErrorcode() == 0) {
					List<ProductData> mProductList = JsonUtils.fromJsonList(responseData.getData().getString("productlist"),
							ProductData.class);
					// Only the first product in the returned list is opened.
					ProductData productData = mProductList.get(0);

					Intent intent = new Intent(MerchListActivity.this, ProductDetailActivity.class);
					intent.putExtra("productid", productData.getProductid());
					startActivity(intent);
				}
				break;
			case 120:
				// On success the returned order id is shown as a QR code in a dialog. Error codes
				// 1000 and 1002 each show their own toast, and any other code does nothing.
				if (responseData != null && responseData.getErrorcode() == 0) {
					String orderid = responseData.getData().getString("orderid");
					mQRCodeDialog = new QRCodeDialog(MerchListActivity.this);
					mQRCodeDialog.setTitleText(R.string.service_qrcode);
					mQRCodeDialog.setQRcodeInfo(orderid);
					mQRCodeDialog.show();
				} else if (responseData != null && responseData.getErrorcode() == 1000) {
					CommUtils.toast(MerchListActivity.this, R.string.service_order_fail);
				} else if (responseData != null && responseData.getErrorcode() == 1002) {
					CommUtils.toast(MerchListActivity.this, R.string.service_order_complete);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
		case R.id.union_back_iv:
			finish();
			break;
		case R.id.union_area_tv:
			AreaDialog areaDialog = new AreaDialog(this);
			areaDialog.setTitleText(R.string.select_area);
			areaDialog.setChoiceText(R.string.ensure, R.string.cancel);
			areaDialog.setOnDialogListener(new AreaDialog.OnDialogListener() {
				@Override
				public void onPositiveButton(String regionId, String regionStr) {
					mUnionArea.setText(regionStr);
					mLocationData.setAreaid(regionId);
					// Region id "0" turns manual mode off, so the next initView shows the all-area
					// label instead of looking up a region name.
					mLocationData.setManual(!"0".equals(regionId));
					mIsLoadMore = false;
					// Reloads from page 1 with mIsLoadMore false, so the new area's results
					// replace the list.
					mMainController.loadUnionListData(unionHandler, mLocationData, 1);
					SharedPrefUtils.setObject(mContext, "SP_LOCATION_INFO_FLAG", mLocationData);
				}
			});
			areaDialog.show();
			break;
		default:
			break;
		}
	}
}
