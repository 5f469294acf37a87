/*
 * Paying runs as two requests through the shared controller, and both are answered on
 * orderHandler. A successful confirm (what 117) starts the payment request with the chosen way,
 * and a successful payment reply (118) passes its payinfo to the payment service. The progress
 * dialog opened on commit stays up across both requests. It is closed on a failed confirm or on
 * any payment reply. The result then replaces the whole layout, and the same onClick handles that
 * layout's back and home buttons.
 */
package com.zalrero.cz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.stub.PayStandIn;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;

/**
 * 确认订单: shows the product (extras productid, title, detail, money) and the pay way. Paying
 * confirms the order (117), asks for the payment (118), hands it to the payment service and then
 * shows its result.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The values passed to the payment request and to the payment service as the chosen way.
	 */
	private static final String PAY_WEIXIN = "weixin";
	private static final String PAY_ALIPAY = "alipay";

	private ImageView mBackBtn, mWeixinCheck, mAlipayCheck;
	private TextView mTitleText, mDetailText, mMoneyText;
	private View mWeixinView, mAlipayView;
	private Button mCommitBtn;
	private Dialog mDialog;

	private String mProductId;
	/**
	 * The chosen way, which stays weixin until the user taps the other row.
	 */
	private String mPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.act_pay_back_iv);
		mTitleText = (TextView) findViewById(R.id.order_title_tv);
		mDetailText = (TextView) findViewById(R.id.txt_product_info);
		mMoneyText = (TextView) findViewById(R.id.order_pay_text);
		mWeixinView = findViewById(R.id.pay_weixin_pay_rl);
		mWeixinCheck = (ImageView) findViewById(R.id.pay_weixin_check_iv);
		mAlipayView = findViewById(R.id.pay_alipay_pay_rl);
		mAlipayCheck = (ImageView) findViewById(R.id.pay_alipay_check_iv);
		mCommitBtn = (Button) findViewById(R.id.order_commit_btn);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mWeixinView.setOnClickListener(this);
		mAlipayView.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		Intent intent = getIntent();
		mProductId = intent.getStringExtra("productid");
		mTitleText.setText(intent.getStringExtra("title"));
		mDetailText.setText(intent.getStringExtra("detail"));
		mMoneyText.setText(getResources().getString(R.string.pay_money, intent.getStringExtra("money")));
		// Weixin is preselected, so a payment way is set before any commit.
		choosePayment(PAY_WEIXIN);
	}

	private void choosePayment(String payment) {
		mPayment = payment;
		// Exactly one check icon is filled: the one whose constant equals payment.
		mWeixinCheck.setImageResource(PAY_WEIXIN.equals(payment) ? R.drawable.choose : R.drawable.choose_empty);
		mAlipayCheck.setImageResource(PAY_ALIPAY.equals(payment) ? R.drawable.choose : R.drawable.choose_empty);
	}

	/** Shows whether the payment went through. */
	private void showResult(boolean paid) {
		// Swapping the layout leaves the earlier view fields pointing at detached views, so from
		// here only ids of the result layout work.
		setContentView(R.layout.activity_pay_result);
		((TextView) findViewById(R.id.order_pay_text)).setText(paid ? R.string.pay_success : R.string.pay_fail_error);
		findViewById(R.id.act_pay_success_back_iv).setOnClickListener(this);
		findViewById(R.id.btn_pay_success_home).setOnClickListener(this);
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
		case R.id.act_pay_back_iv:
		// Back on the order form and back on the result layout both close the screen.
		case R.id.act_pay_success_back_iv:
			finish();
			break;
		case R.id.pay_weixin_pay_rl:
			choosePayment(PAY_WEIXIN);
			break;
		case R.id.pay_alipay_pay_rl:
			choosePayment(PAY_ALIPAY);
			break;
		case R.id.order_commit_btn:
			mMainController.loadOrderConfirmData(orderHandler, mProductId);
			mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.sending_request));
			break;
		case R.id.btn_pay_success_home:
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to the existing home screen and closes the screens
			// above it, instead of starting a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			// A reply counts as success only when it is present and its errorcode is 0.
			boolean ok = responseData != null && responseData.getErrorcode() == 0;
			switch (msg.what) {
			case 117: // 订单确认
				if (ok) {
					// The dialog stays open here; the 118 reply closes it.
					mMainController.loadOrderPayData(orderHandler, mProductId, mPayment);
				} else {
					mDialog.dismiss();
					CommUtils.toast(OrderConfirmActivity.this, R.string.pay_fail_error);
				}
				break;
			case 118: // 支付信息
				mDialog.dismiss();
				if (ok) {
					// The payment service's boolean outcome picks the success or the failure text.
					showResult(PayStandIn.pay(OrderConfirmActivity.this, mPayment, responseData.getData().getString("payinfo")));
				} else {
					CommUtils.toast(OrderConfirmActivity.this, R.string.pay_fail_error);
				}
				break;
			default:
				break;
			}
		}
	};
}
