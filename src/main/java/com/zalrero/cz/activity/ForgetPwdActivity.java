/*
 * Resets a forgotten password in two steps that share forgetHandler. The captcha button requests a
 * code for the typed phone number and starts a countdown on that button. The commit button sends
 * the phone number, new password and typed code and shows a progress dialog. The handler toasts on
 * message 108 when the code request succeeds; on message 107 it dismisses the dialog and, when the
 * error code is 0, toasts and closes the screen.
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

import com.zalrero.cz.R;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.CountDownHelper;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobiCode;
    private Button captchaBtn;
    private EditText captchaCode;
    private EditText password;
    private Button commitBtn;

    /**
     * Created only by the commit branch, and message 107 dismisses it, so handling that reply
     * depends on a prior commit.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mobiCode = (EditText) findViewById(R.id.act_forget_password_cell_phone_edt);
        captchaBtn = (Button) findViewById(R.id.act_forget_password_get_identify_code_btn);
        captchaCode = (EditText) findViewById(R.id.act_forget_password_identify_edt);
        password = (EditText) findViewById(R.id.act_forget_password_password_edt);
        commitBtn = (Button) findViewById(R.id.act_forget_password_commit_btn);
    }

    private void setListener() {
        captchaBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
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
        case R.id.act_forget_password_get_identify_code_btn:
            // A non-blank phone number is the only requirement before asking for a code.
            if (StringUtils.isBlank(mobiCode.getText().toString())) {
                CommUtils.toast(this, R.string.user_name_null);
            } else {
                // The countdown starts before the request is sent and does not wait for its
                // outcome; it runs on captchaBtn with the arguments 60 and 1.
                CountDownHelper countDownHelper = new CountDownHelper(captchaBtn, 60, 1);
                countDownHelper.start();

                mMainController.reqForgetCaptchaData(forgetHandler, mobiCode.getText().toString());
            }
            break;
        case R.id.act_forget_password_commit_btn:
            // Only the password is checked here; the phone number and captcha are sent as typed,
            // even when empty.
            if (StringUtils.isBlank(password.getText().toString())) {
                CommUtils.toast(this, R.string.user_pass_null);
            } else {
                // A new UserData carries the phone number and password, while the captcha goes to
                // the controller as a separate argument.
                UserData regUserData = new UserData();
                regUserData.setMobicode(mobiCode.getText().toString());
                regUserData.setPassword(password.getText().toString());

                mMainController.reqForgetData(forgetHandler, regUserData, captchaCode.getText().toString());
                mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.sending_request));
            }
            break;
        default:
            break;
        }
    }

    private Handler forgetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseData registData;
            switch (msg.what) {
            case 108:
                registData = (ResponseData) msg.obj;
                // Only success is reported; a failed or null reply shows nothing.
                if (null != registData) {
                    if (registData.getErrorcode() == 0) {
                        CommUtils.toast(ForgetPwdActivity.this, R.string.captcha_success);
                    }
                }
                break;
            case 107:
                // The dialog is dismissed before the result is checked, so a failure also closes
                // it but leaves the screen open with no message.
                mDialog.dismiss();

                registData = (ResponseData) msg.obj;
                if (null != registData) {
                    if (registData.getErrorcode() == 0) {
                        CommUtils.toast(ForgetPwdActivity.this, R.string.reset_password_success);
                        ForgetPwdActivity.this.finish();
                    }
                }
                break;
            default:
                break;
            }
        }
    };
}
