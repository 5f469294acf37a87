/*
 * Lists the user's service orders with pull-down refresh and pull-up paging. The OrderAuthData
 * saved in shared preferences supplies the id for every request; without it only the empty view is
 * shown and nothing is requested. The refresh listener records whether a request is a refresh or a
 * load-more in mIsLoadMore. serviceHandler uses that flag on a code 122 reply to replace or extend
 * mOrderList, advance mPageNo and refresh the adapter. Tapping a row opens the detail screen. A
 * 1003 result writes an updated order back at its position.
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

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.ServiceOrderAdapter;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.ServiceOrderData;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.widget.TopIndicator;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderActivity extends BaseActivity implements View.OnClickListener, TopIndicator.OnTopIndicatorListener {
    
    private TopIndicator mTopIndicator;
    private View mOrderEmptyView;
    private ImageView mOrderBackImage;
    
    private ServiceOrderAdapter mServiceOrderAdapter;
    private PullToRefreshListView mServiceListView;
    /**
     * Backs both the adapter and item clicks, so its indices must match the rows. On refresh it is
     * replaced by the parsed list and on load-more it is appended to.
     */
    private List<ServiceOrderData> mOrderList;
    
    /**
     * Read once in initView. Its auto-increase id is sent with every list request.
     */
    private OrderAuthData mOrderAuthData;
    private View mOrderLoadView;
    
    /**
     * Set by the refresh listener just before each request and read by the handler to choose
     * append or replace. It starts false, so the first load replaces.
     */
    private boolean mIsLoadMore;
    /**
     * Next page a pull-up will request. Example: initial load or refresh fills page 1 and sets it
     * to 2. A pull-up then asks for page 2 and, if that page is non-empty, it becomes 3.
     */
    private int mPageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mServiceListView = (PullToRefreshListView) findViewById(R.id.service_order_lv);
        // 设置上拉加载下拉刷新
        mServiceListView.setPullLoadEnabled(true);
        // Scroll loading is off, so further pages are requested only by an explicit pull-up.
        mServiceListView.setScrollLoadEnabled(false);
        mServiceListView.setOnRefreshListener(onRefreshListener);
        mOrderBackImage = (ImageView) findViewById(R.id.act_my_order_back_iv);
        // 空状态页
        mOrderEmptyView = findViewById(R.id.service_order_empty_ll);
        // 加载页
        mOrderLoadView = findViewById(R.id.list_loading_ll);
    }

    private void setListener() {
        mServiceListView.setOnItemClickListener(onItemClickListener);
        mOrderBackImage.setOnClickListener(this);
    }
    
    private void initView(){
        ExitUtils.getInstance().addActivity(this);
        mOrderList = new ArrayList<ServiceOrderData>();
        
        // 初始化顶部切换Indicator
        mTopIndicator = (TopIndicator)findViewById(R.id.top_indicator);
        CharSequence[] mLabels = new CharSequence[]{"已服务订单" , "未服务订单"};
        mTopIndicator.setLabelText(mLabels);
        mTopIndicator.setOnTopIndicatorListener(this);
        // 取服务端数据
        mOrderAuthData = SharedPrefUtils.getObject(mContext, "SP_ORDER_AUTH_FLAG", OrderAuthData.class);
        if(mOrderAuthData != null){
            // First page, requested with mPageNo still 1. The third argument is 0 in every request
            // in this class.
            mMainController.loadServiceListData(serviceHandler, mOrderAuthData.getAuto_increase_id(), 0 ,mPageNo);
        }else{
            // With no stored auth, the empty state replaces both the loading view and the list.
            mOrderEmptyView.setVisibility(View.VISIBLE);
            mOrderLoadView.setVisibility(View.GONE);
            mServiceListView.setVisibility(View.GONE);
        }
        // The adapter is attached after the request is sent. The reply runs on the main-thread
        // handler, so it cannot arrive before this method returns.
        mServiceOrderAdapter = new ServiceOrderAdapter(ServiceOrderActivity.this);
        mServiceListView.setAdapter(mServiceOrderAdapter);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // A 1003 result may carry the row's position and the changed order, which replaces that
        // entry. Without data the adapter is simply rebound to the current list.
        case 1003:
            if(data != null){
                // Defaults to 0, so an intent missing "position" overwrites the first row.
                int position = data.getIntExtra("position", 0);
                ServiceOrderData serviceData = data.getParcelableExtra("serviceData");
                mOrderList.set(position, serviceData);
            }
            if(mServiceOrderAdapter != null){
                mServiceOrderAdapter.setListData(mOrderList);
                mServiceOrderAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }
    
    /*
     * 处理物理键 (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /*
     * 判断是否可以返回 (non-Javadoc)
     * @see com.zalrero.cz.activity.BaseActivity#onBack()
     */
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
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_my_order_back_iv:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onIndicatorSelected(int index) {
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes mOrderList directly. The order is passed whole as the
            // "serviceData" extra the detail screen reads.
            ServiceOrderData serviceData = mOrderList.get(position);
            Intent intent = new Intent(ServiceOrderActivity.this, ServiceOrderDetailActivity.class);
            intent.putExtra("serviceData", serviceData);
            startActivity(intent);
        }
        
    };
    
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsLoadMore = false;
            // A refresh always asks for page 1, whatever mPageNo is.
            mMainController.loadServiceListData(serviceHandler, mOrderAuthData.getAuto_increase_id(), 0 ,1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsLoadMore = true;
            mMainController.loadServiceListData(serviceHandler, mOrderAuthData.getAuto_increase_id(), 0 ,mPageNo);
        }
        
    };
    
    private Handler serviceHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData)msg.obj;
            
            switch (msg.what) {
            case 122:
                if (responseData != null && responseData.getErrorcode() == 0) {
                    // The orders are parsed from the "data" field nested inside the response's
                    // data object.
                    List<ServiceOrderData> newlist = JsonUtils.fromJsonList(
                                    responseData.getData().getString("data"),
                                    ServiceOrderData.class);
                    if (newlist != null && newlist.size() > 0) {
                        mServiceListView.setVisibility(View.VISIBLE);
                        mOrderLoadView.setVisibility(View.GONE);
                        mOrderEmptyView.setVisibility(View.GONE);
                        // Load-more appends and advances the page. A refresh swaps in the new list
                        // and resets mPageNo to 2, since page 1 was just loaded.
                        if(mIsLoadMore){
                            mPageNo++;
                            mOrderList.addAll(newlist);
                            mServiceListView.onPullUpRefreshComplete();
                        }else{
                            mPageNo = 2;
                            mOrderList = newlist;
                            mServiceListView.onPullDownRefreshComplete();
                        }
                        mServiceOrderAdapter.setListData(mOrderList);
                        mServiceOrderAdapter.notifyDataSetChanged();
                    }else{
                        // 上拉加载不显示空页面
                        if(mIsLoadMore){
                            mServiceListView.setHasMoreData(false);
                            return;
                        }
                        mServiceListView.setVisibility(View.GONE);
                        mOrderLoadView.setVisibility(View.GONE);
                        mOrderEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                
            default:
                break;
            }
        }
        
    };
    
}
