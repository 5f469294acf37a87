/*
 * Runs the login screen. It checks that the phone and password fields are filled in, hashes the
 * password, and sends a login request through mMainController, with the replies coming back to
 * loginHandler. A successful login saves the returned user to shared preferences, then asks for
 * order list page "1" and saves its first entry. Only after that reply does the screen close the
 * progress dialog and open HomeActivity. The activity registers with ExitUtils when created,
 * unregisters when destroyed, and reports pause and resume to MobclickAgent.
 */
package com.zalrero.cz.activity;

import android.annotation.SuppressLint;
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
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button loginBtn, registBtn;
	private EditText mobiCode, password;
	private TextView forgetText;
	private Dialog mDialog;
	private ImageView backBtn;
	/**
	 * Holds the hash sent with the request so that loginHandler can put it back into the user
	 * object parsed from the reply.
	 */
	private String passwordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Views must be looked up before setListener attaches listeners to them.
		findViewById();
		bindDoubleClickExit();
		setListener();
		initView();
	}

	private void findViewById() {
		loginBtn = (Button) findViewById(R.id.act_login_login_btn);
		registBtn = (Button) findViewById(R.id.act_login_regist_btn);
		mobiCode = (EditText) findViewById(R.id.act_login_cell_phone_number_edt);
		password = (EditText) findViewById(R.id.act_login_password_edt);
		forgetText = (TextView) findViewById(R.id.act_login_forget_password);
		backBtn = (ImageView) findViewById(R.id.act_login_back_iv);
	}

	@SuppressLint("NewApi")
	private void setListener() {
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		ExitUtils.getInstance().addActivity(this);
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
		case R.id.act_login_login_btn:
			// The phone field is checked first, so when both fields are empty only the phone
			// message is shown.
			if (StringUtils.isBlank(mobiCode.getText().toString())) {
				CommUtils.toast(LoginActivity.this, R.string.user_name_null);
			} else if (StringUtils.isBlank(password.getText().toString())) {
				CommUtils.toast(LoginActivity.this, R.string.user_pass_null);
			} else {
				UserData mUserData = new UserData();
				mUserData.setMobicode(mobiCode.getText().toString());
				// The typed password is sent only as its MD5 hash, and that same hash is kept in
				// passwordStr.
				passwordStr = CommUtils.md5Encode(password.getText().toString());
				mUserData.setPassword(passwordStr);
				mMainController.reqLoginData(loginHandler, mUserData);
				// The handler dismisses this dialog on a failed login, or after the order-list
				// reply that follows a successful one.
				mDialog = DialogUtils.creatProgressDialog(LoginActivity.this,
						getResources().getString(R.string.sending_request));
			}
			break;
		case R.id.act_login_forget_password:
			Intent forgetIntent = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ForgetPwdActivity
			// instead of stacking another copy on top.
			forgetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forgetIntent);
			break;
		case R.id.act_login_regist_btn:
			Intent registIntent = new Intent(LoginActivity.this,
					RegistActivity.class);
			registIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(registIntent);
			break;
		case R.id.act_login_back_iv:
			toHome();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes after starting HomeActivity, so the login screen leaves the back stack.
	 */
	private void toHome() {
		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData result = (ResponseData) msg.obj;
			switch (msg.what) {
			// login response
			case 106:
				if (result != null && result.getErrorcode() == 0) {
					UserData mUserData = JsonUtils.fromJson(result.getData()
							.toJSONString(), UserData.class);
					// The parsed user's password is replaced with the local hash before saving, so
					// the stored object holds the value that was sent.
					mUserData.setPassword(passwordStr);
					SharedPrefUtils.setObject(LoginActivity.this,
							"SP_USER_INFO_FLAG", mUserData);
					// A successful login chains straight into the order-list request on the same
					// handler, and the dialog stays open until that reply arrives.
					mMainController.loadOrderListData(loginHandler, "1");
				} else {
					mDialog.dismiss();
					CommUtils.toast(LoginActivity.this,
							R.string.user_password_error);
				}
				break;
			// order list response
			case 121:
				if (result != null && result.getErrorcode() == 0) {
					List<OrderAuthData> orderList = JsonUtils.fromJsonList(
							result.getData().getString("orderlist"),
							OrderAuthData.class);
					// Only the first order entry is stored; an empty or missing list stores null
					// under the same key.
					if (orderList != null && orderList.size() > 0) {
						SharedPrefUtils
								.setObject(LoginActivity.this.mContext,
										"SP_ORDER_AUTH_FLAG",
										orderList.get(0));
					} else {
						SharedPrefUtils.setObject(LoginActivity.this.mContext,
								"SP_ORDER_AUTH_FLAG", null);
					}
				}
				// This runs whether or not the order-list reply succeeded, so a failed order fetch
				// still leads to the home screen.
				mDialog.dismiss();
				toHome();
				break;

			default:
				break;
			}
		}
	};

}
