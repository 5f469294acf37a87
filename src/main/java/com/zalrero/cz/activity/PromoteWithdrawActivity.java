/*
 * Lets the user withdraw the balance passed in by the calling screen, for the orders whose ids
 * arrive in the same intent. initView starts a bank-account lookup and opens a progress dialog.
 * The commit button sends the order id list and opens a second dialog. Both replies come back
 * through financeHandler: code 133 fills the account fields and code 130 reports the withdrawal.
 * Each reply dismisses whichever dialog mDialog holds at that moment. On success the card number
 * and balance are passed on to PromoteResultActivity.
 */
package com.zalrero.cz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.AccountData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PromoteWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView mEnableAmountText;
    private EditText mBankCardNumEdt;
    private EditText mBankNameEdt;
    private EditText mAccountNameEdt;
    private ImageView mBackBtn;
    private Button mApplyCommitBtn;
    private Dialog mDialog;
    /**
     * Read from the "banlance" extra and 0 when the extra is absent. It is only displayed and
     * forwarded, never sent with the request.
     */
    private double mEnableBanlance;
    /**
     * Order ids from the "orderidlist" extra. They are serialized to JSON as the whole payload of
     * the withdrawal request.
     */
    private ArrayList<String> mOrderList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_withdraw);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mEnableAmountText = (TextView) findViewById(R.id.apply_enable_amount_tv);
        mBankCardNumEdt = (EditText) findViewById(R.id.apply_bank_card_num_edt);
        mBankNameEdt = (EditText) findViewById(R.id.apply_bank_name_edt);
        mAccountNameEdt = (EditText) findViewById(R.id.apply_account_name_edt);
        mApplyCommitBtn = (Button) findViewById(R.id.apply_detail_commit_btn);
        mBackBtn = (ImageView) findViewById(R.id.apply_detail_back_iv);
    }

    private void setListener() {
        mApplyCommitBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    private void initView() {
        // Paired with delActivity in onDestroy, so ExitUtils only tracks this screen while it
        // exists.
        ExitUtils.getInstance().addActivity(this);
        // financeHandler is created on the main thread, so its reply cannot be handled before this
        // method returns. That guarantees mDialog is already assigned when case 133 dismisses it.
        mMainController.loadBankData(financeHandler);
        mDialog = DialogUtils.creatProgressDialog(PromoteWithdrawActivity.this, getResources().getString(R.string.request_bank_info));
        mOrderList = getIntent().getStringArrayListExtra("orderidlist");
        mEnableBanlance = getIntent().getDoubleExtra("banlance", 0);
        // The balance is formatted with String.valueOf, so 100 shows as "100.0" and 12.5 as "12.5"
        // inside the finance_rmb template.
        mEnableAmountText.setText(getResources().getString(R.string.finance_rmb, String.valueOf(mEnableBanlance)));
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
        case R.id.apply_detail_commit_btn:
            // Only the order ids are sent; the amount and the bank fields typed on screen are not
            // part of this request.
            mMainController.reqPromoteWithdrawData(financeHandler, JsonUtils.toJsonString(mOrderList));
            // Reassigning mDialog here makes the 130 reply dismiss this dialog rather than the
            // bank-info one.
            mDialog = DialogUtils.creatProgressDialog(PromoteWithdrawActivity.this, getResources().getString(R.string.sending_request));
            break;
        case R.id.apply_detail_back_iv:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * 获取外部数据
     */
    private Handler financeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            
            // msg.obj may be null, so each case checks responseData before reading its error code.
            ResponseData responseData = (ResponseData)msg.obj;
            
            switch (msg.what) {
            // Withdrawal reply. Error code 0 opens the result screen with the card number
            // currently in the field. Code 1201 shows apply_withdraw_error. Any other code or a
            // null response only closes the dialog.
            case 130:
                if(responseData != null && responseData.getErrorcode() == 0){
                    Intent intent = new Intent(PromoteWithdrawActivity.this,  PromoteResultActivity.class);
                    intent.putExtra("banknumber", mBankCardNumEdt.getText().toString());
                    intent.putExtra("bankmoney", String.valueOf(mEnableBanlance));
                    startActivity(intent);
                }else if(responseData != null && responseData.getErrorcode() == 1201){
                    CommUtils.toast(PromoteWithdrawActivity.this, R.string.apply_withdraw_error);
                }
                mDialog.dismiss();
                break;
                
            // Bank-info reply. On success the three fields are filled and disabled so the stored
            // account is used as is. If the lookup fails or the data does not parse, the fields
            // stay editable and empty.
            case 133:
                if(responseData != null && responseData.getErrorcode() == 0){
                    AccountData accountData = JsonUtils.fromJson(responseData.getData().toJSONString(), AccountData.class);
                    if(accountData != null){
                        mBankCardNumEdt.setText(accountData.getCardnumber());
                        mBankNameEdt.setText(accountData.getOpenbank());
                        mAccountNameEdt.setText(accountData.getOpenname());
                        mBankCardNumEdt.setEnabled(false);
                        mBankNameEdt.setEnabled(false);
                        mAccountNameEdt.setEnabled(false);
                    }
                }
                mDialog.dismiss();
                break;
            default:
                break;
            }
            
        }
        
    };

}
