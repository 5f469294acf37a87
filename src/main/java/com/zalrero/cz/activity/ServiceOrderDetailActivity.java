/*
 * Shows one service order passed from the list as the Parcelable "serviceData" extra. initView
 * fills the project name, price, status and formatted service time. The evaluation block, with
 * star rating and comment, is shown only when the order is marked as evaluated. The back button is
 * the only control.
 */
package com.zalrero.cz.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.ServiceOrderData;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

public class ServiceOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView mBackImageView;
    private View mServiceEvaluateView;
    private TextView mProjectNameText;
    private TextView mServiceMoneyText;
    private TextView mServiceStateText;
    private TextView mServiceTimeText;
    private RatingBar mEvaluateStarBar;
    private TextView mEvaluateComtentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order_detail);
        MainLogicController.createImageHandler();
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mBackImageView = (ImageView) findViewById(R.id.my_order_detail_back_iv);
        mServiceEvaluateView = findViewById(R.id.order_detail_service_evaluate_ll);
        mProjectNameText = (TextView) findViewById(R.id.order_detail_project_name_tv);
        mServiceMoneyText = (TextView) findViewById(R.id.order_detail_service_money_tv);
        mServiceStateText = (TextView) findViewById(R.id.order_detail_service_state_tv);
        mServiceTimeText = (TextView) findViewById(R.id.order_detail_service_time_tv);
        mEvaluateStarBar = (RatingBar) findViewById(R.id.order_detail_evaluate_star_rb);
        mEvaluateComtentText = (TextView) findViewById(R.id.order_detail_evaluate_content_tv);
    }

    private void setListener() {
        mBackImageView.setOnClickListener(this);
    }
    
    private void initView(){
        // Paired with delActivity in onDestroy.
        ExitUtils.getInstance().addActivity(this);
        // The caller must supply this extra: it is dereferenced on the next line with no null
        // check.
        ServiceOrderData serviceData = getIntent().getParcelableExtra("serviceData");
        // When the order is not evaluated, the rating and comment views are hidden and never
        // filled.
        if(serviceData.isAlreadyevaluated()){
            mServiceEvaluateView.setVisibility(View.VISIBLE);
            // The level string is parsed with Float.valueOf, so "4" gives four stars and a
            // non-numeric value throws NumberFormatException.
            mEvaluateStarBar.setRating(Float.valueOf(serviceData.getServer_level()));
            mEvaluateComtentText.setText(serviceData.getServer_commet());
        }else{
            mServiceEvaluateView.setVisibility(View.GONE);
        }
        mProjectNameText.setText(serviceData.getProduction_name());
        mServiceMoneyText.setText(getResources().getString(R.string.product_orig_price, 0));
        mServiceStateText.setText("已服务");
        mServiceTimeText.setText(CommUtils.getMillisSecsDate(serviceData.getActual_server_date()));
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
        
        // The back image is the only view registered with this listener.
        switch (v.getId()) {
        case R.id.my_order_detail_back_iv:
            finish();
            break;
        default:
            break;
        }
    }
}
