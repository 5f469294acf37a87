/*
 * Shows or collects the bank account details used for promotion payouts. On start it requests the
 * saved account through mMainController. If one comes back, the card number, bank name and account
 * name are filled in and locked, and the verification row and commit button are hidden. Otherwise
 * the user types the three fields, requests a code and submits them with that code. All three
 * requests report to bankHandler, which tells them apart by message code.
 */
package com.zalrero.cz.activity;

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
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

public class PromoteBankActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mobiCode,bankCardEdt,bankNameEdt,accountNameEdt;
	
	private Button identifyBtn,commitBtn;
	
	private ImageView mBackBtn;
	
	private TextView forgetText;
	
	private UserData userData;
	
	private View mApplyVerify;
	
	private String passwordStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_bank);
		findViewById();
		setListener();
		initView();
	}
	
	private void findViewById() {
		mobiCode = (EditText) findViewById(R.id.apply_detail_identify_edt);
		identifyBtn = (Button) findViewById(R.id.apply_detail_get_identify_code_btn);
		bankCardEdt = (EditText) findViewById(R.id.apply_detail_bank_card_num_edt);
		bankNameEdt = (EditText) findViewById(R.id.apply_detail_bank_name_edt);
		accountNameEdt = (EditText) findViewById(R.id.apply_detail_account_name_edt);
		commitBtn = (Button) findViewById(R.id.apply_bank_commit_btn);
		mBackBtn= (ImageView) findViewById(R.id.apply_bank_back_iv);
		mApplyVerify = findViewById(R.id.apply_verify_ly);
	}
	
	private void setListener() {
		identifyBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}
	
	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// The saved account is requested first; its reply, under code 133, decides whether the
		// form stays editable.
		mMainController.loadBankData(bankHandler);
	}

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
		case R.id.apply_bank_back_iv:
			finish();
			break;
			
		case R.id.apply_detail_get_identify_code_btn:
			// Sends the current text of the code field with the request for a code; the reply
			// comes back under message code 134.
			mMainController.reqBankCaptchaData(bankHandler,mobiCode.getText().toString());
			break;

		case R.id.apply_bank_commit_btn:
			// Field values are sent as typed, with no local checks; the reply comes back under
			// message code 132.
			mMainController.reqApplyPromoteBankData(bankHandler,bankCardEdt.getText().toString(), bankNameEdt.getText().toString(), accountNameEdt.getText().toString(),mobiCode.getText().toString());
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 处理银行卡信息的handler
	 */
	private Handler bankHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// All three replies carry a ResponseData in msg.obj, so it is cast once before the
			// switch; each case still checks it for null.
			ResponseData promoteRD = (ResponseData) msg.obj;
			switch (msg.what) {
			// Submit reply: success shows a toast, opens AccountActivity and finishes this screen.
			// Error codes 1301 and 1300 each show their own toast, and any other failure shows
			// nothing.
			case 132:
				if (null != promoteRD && promoteRD.getErrorcode() == 0) {					
					CommUtils.toast(PromoteBankActivity.this, R.string.perfect_bank_success);
					Intent intent = new Intent(PromoteBankActivity.this, AccountActivity.class);
					startActivity(intent);
					finish();
				}else if (null != promoteRD && promoteRD.getErrorcode() == 1301) {
					CommUtils.toast(PromoteBankActivity.this, R.string.perfect_bank_captcha_error);
				}else if (null != promoteRD && promoteRD.getErrorcode() == 1300) {
					CommUtils.toast(PromoteBankActivity.this, R.string.perfect_bank_null_error);
				}
				break;
				
			case 133:
				if (null != promoteRD && promoteRD.getErrorcode() == 0) {
					// The whole data object is turned back into a JSON string and parsed as one
					// AccountData.
					AccountData accountData = JsonUtils.fromJson(promoteRD.getData().toJSONString(),AccountData.class);
					if (null != accountData) {
						bankCardEdt.setText(accountData.getCardnumber());
						bankNameEdt.setText(accountData.getOpenbank());
						accountNameEdt.setText(accountData.getOpenname());
						// Disabling the fields and hiding commit and verification makes saved
						// details read-only on this screen.
						bankCardEdt.setEnabled(false);
						bankNameEdt.setEnabled(false);
						accountNameEdt.setEnabled(false);
						commitBtn.setVisibility(View.GONE);
						mApplyVerify.setVisibility(View.GONE);
					}
				}
				break;
				
			case 134:
				// Only success gets a toast; a failed code request shows nothing.
				if (null != promoteRD && promoteRD.getErrorcode() == 0) {
					CommUtils.toast(PromoteBankActivity.this, R.string.captcha_success);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 跳转到首页
	 */
	private void toHome() {
		// Opens HomeActivity and finishes this screen so that back does not return here.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
