/*
 * Fills two labels from the launching intent: the card number as given, and the amount through the
 * finance_rmb format. The screen closes when the complete button or back is pressed.
 */
package com.zalrero.cz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.utils.ExitUtils;

/**
 * 提现结果: the card the withdrawal goes to and its amount.
 */
public class PromoteResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView mBankNumberText;
	private TextView mBankMoneyText;
	private Button mCompleteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_result);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBankNumberText = (TextView) findViewById(R.id.bank_number_tv);
		mBankMoneyText = (TextView) findViewById(R.id.bank_money_tv);
		mCompleteBtn = (Button) findViewById(R.id.apply_withdraw_complete);
	}

	private void setListener() {
		mCompleteBtn.setOnClickListener(this);
	}

	private void initView() {
		// Registered with ExitUtils until onDestroy removes it.
		ExitUtils.getInstance().addActivity(this);
		// banknumber is shown exactly as passed, with no masking or formatting here.
		mBankNumberText.setText(getIntent().getStringExtra("banknumber"));
		// bankmoney is a string inserted into finance_rmb, so that format decides how the amount
		// reads.
		mBankMoneyText.setText(getResources().getString(R.string.finance_rmb, getIntent().getStringExtra("bankmoney")));
	}

	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume for Umeng session tracking.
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
		case R.id.apply_withdraw_complete:
			finish();
			break;
		default:
			break;
		}
	}
}
