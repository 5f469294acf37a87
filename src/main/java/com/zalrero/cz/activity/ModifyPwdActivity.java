/*
 * Lets a logged-in user change their password. onClick checks that the old password is not blank
 * and that the new one matches its confirmation. It then sends the request with the saved mobile
 * code and shows a progress dialog. When modifyHandler gets message 110 it dismisses that dialog,
 * and on success it stores the encoded new password in the saved user record and closes the
 * screen. passwordStr carries the new password from the click to the handler.
 */
package com.zalrero.cz.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mModifyBack;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText cofmPassword;
	private Button submitBtn;
	private Dialog mDialog;
	/**
	 * Holds the new password between submission and response, because the handler needs it to
	 * update the stored user record.
	 */
	private String passwordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		submitBtn = (Button) findViewById(R.id.act_modify_password_commit_btn);
		oldPassword = (EditText) findViewById(R.id.act_modify_password_old_pass_edt);
		newPassword = (EditText) findViewById(R.id.act_modify_password_new_edt);
		cofmPassword = (EditText) findViewById(R.id.act_modify_password_confirm_edt);
		mModifyBack = (ImageView) findViewById(R.id.act_modify_password_back_iv);
	}

	private void setListener() {
		submitBtn.setOnClickListener(this);
		mModifyBack.setOnClickListener(this);
	}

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
		case R.id.act_modify_password_commit_btn:
			String oldpwd = oldPassword.getText().toString();
			passwordStr = newPassword.getText().toString();
			String cofmpwd = cofmPassword.getText().toString();
			// Only the old password is tested for blank. The only check on the new password is
			// that it equals the confirmation.
			if (!StringUtils.isBlank(oldPassword.getText().toString())) {
				if (passwordStr.equals(cofmpwd)) {
					UserData userData = SharedPrefUtils.getObject(this, "SP_USER_INFO_FLAG", UserData.class);
					if (userData != null) {
						// The request is sent only when a saved user exists, and that user's
						// mobile code identifies the account.
						mMainController.reqModifyPasswdData(modifyHandler, userData.getMobicode(), oldpwd, passwordStr);
					}
					// Kept in mDialog so the handler can dismiss it when the response arrives.
					mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.sending_request));
				} else {
					CommUtils.toast(this, R.string.confirm_password);
				}
			} else {
				CommUtils.toast(this, R.string.user_oldpass_null);
			}
			break;
		case R.id.act_modify_password_back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private Handler modifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				ResponseData modifyData = (ResponseData) msg.obj;
				// The dialog is dismissed before the result is checked, so it also closes when the
				// change fails.
				mDialog.dismiss();
				if (modifyData != null && modifyData.getErrorcode() == 0) {
					// 将新密码保存到本地用户信息
					UserData userData = SharedPrefUtils.getObject(ModifyPwdActivity.this,
							"SP_USER_INFO_FLAG", UserData.class);
					if (userData != null) {
						// Stores the output of CommUtils.md5Encode rather than the raw text the
						// user typed.
						userData.setPassword(CommUtils.md5Encode(passwordStr));
						SharedPrefUtils.setObject(ModifyPwdActivity.this, "SP_USER_INFO_FLAG", userData);
						CommUtils.toast(ModifyPwdActivity.this, R.string.modify_password_success);
					}
					// The screen finishes on error code 0 even if no saved user record was found
					// to update.
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
