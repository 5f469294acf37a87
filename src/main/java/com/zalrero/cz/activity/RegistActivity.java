/*
 * Registers an account by phone number and then logs it in without further input. The captcha
 * button starts a countdown on itself and requests a code. The register button sends phone,
 * password and the typed captcha. registHandler chains the replies: 105 (register) triggers a
 * login with the MD5 of the password, 106 (login) stores the user and opens the home screen, and
 * 104 reports on the captcha request. The progress dialog opened on register stays up across both
 * requests until the chain ends or registration fails.
 */
package com.zalrero.cz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.CountDownHelper;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText mobiCode;
    private EditText captchaCode;
    private EditText password;
    private ImageButton showPassBtn;
    private Button captchaBtn;
    private Button registBtn;
    /**
     * Holds the inputs between the register request and the login it triggers. Case 105 overwrites
     * its password with the MD5 hash.
     */
    private UserData regUserData;
    private ImageView backBtn;
    private Dialog mDialog;
    /**判断密码显示or隐藏*/
    private boolean isHidden = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mobiCode = (EditText) findViewById(R.id.act_regist_cell_phone_edt);
        captchaCode = (EditText) findViewById(R.id.act_regist_identify_edt);
        password = (EditText) findViewById(R.id.act_regist_password_edt);
        captchaBtn = (Button) findViewById(R.id.act_regist_get_identify_code_btn);
        registBtn = (Button) findViewById(R.id.act_regist_regist_btn);
        showPassBtn = (ImageButton) findViewById(R.id.act_regist_step_one_password_show_ib);
        backBtn = (ImageView) findViewById(R.id.act_regist_back_iv);
    }

    private void setListener() {
        captchaBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        showPassBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }
    
    private void initView(){
        // Paired with delActivity in onDestroy.
        ExitUtils.getInstance().addActivity(this);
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
     * 处理点击事件 (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_regist_back_iv:
            finish();
            break;
        case R.id.act_regist_get_identify_code_btn:
            // Only blankness of the phone field is checked before the countdown and the request.
            if(StringUtils.isBlank(mobiCode.getText().toString())){
                CommUtils.toast(this, R.string.user_name_null);
            }else{
                // 倒计时逻辑
                CountDownHelper countDownHelper = new CountDownHelper(captchaBtn, 60, 1);
                // The countdown starts before, and independently of, the captcha request. A failed
                // 104 reply only shows a toast and does not stop it.
                countDownHelper.start();
                // 获取验证码
                mMainController.reqRegistCaptchaData(registHandler, mobiCode.getText().toString());
            }
            break;
        case R.id.act_regist_step_one_password_show_ib:
            if(isHidden){
                showPassBtn.setImageResource(R.drawable.pw_close);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                showPassBtn.setImageResource(R.drawable.pw_show);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Flipped after the change so the flag describes the mode just applied.
            isHidden = !isHidden;
            password.postInvalidate();
          //切换后将EditText光标置于末尾  
            CharSequence charSequence = password.getText();  
            // The cast is guarded because getText is declared as CharSequence. Placing the
            // selection at the text's length puts the cursor after the last character.
            if (charSequence instanceof Spannable) {  
                Spannable spanText = (Spannable) charSequence;  
                Selection.setSelection(spanText, charSequence.length());  
            }
            break;
        case R.id.act_regist_regist_btn:
            // Phone and password must be non-blank. The captcha is not checked here; a wrong one
            // surfaces as the 105 failure toast.
            if(StringUtils.isBlank(mobiCode.getText().toString())){
                CommUtils.toast(this, R.string.user_name_null);
            }else if(StringUtils.isBlank(password.getText().toString())){
                CommUtils.toast(this, R.string.user_pass_null);
            }else{
                // A fresh UserData per press matters because case 105 hashes the password in
                // place. Reusing the object on a retry would hash an already hashed value.
                regUserData = new UserData();
                regUserData.setMobicode(mobiCode.getText().toString());
                regUserData.setPassword(password.getText().toString());
                mMainController.reqRegistData(registHandler, regUserData, captchaCode.getText().toString());
                // Dismissed by a 105 failure or by the 106 reply, so it covers both requests.
                mDialog = DialogUtils.creatProgressDialog(RegistActivity.this, getResources().getString(R.string.sending_request));
            }
            break;
        default:
            break;
        }
    }
    
    private Handler registHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData) msg.obj;
            switch (msg.what) {
            // Registration reply. On success the dialog stays open and login follows. Any non-zero
            // code or a null response is reported as a wrong captcha.
            case 105:
                if(responseData != null && responseData.getErrorcode() == 0){
                    // 继续登陆
                    regUserData.setPassword(CommUtils.md5Encode(regUserData.getPassword()));
                    mMainController.reqLoginData(registHandler, regUserData);
                }else{
                    mDialog.dismiss();
                    CommUtils.toast(RegistActivity.this, R.string.captcha_fillin_error);
                }
                break;
            case 106:
                if(responseData != null && responseData.getErrorcode() == 0){
                    UserData userData =  JsonUtils.fromJson(responseData.getData().toJSONString(), UserData.class);
                    // The parsed user is saved under SP_USER_INFO_FLAG before toHome, so it is
                    // stored when the home screen opens.
                    SharedPrefUtils.setObject(RegistActivity.this, "SP_USER_INFO_FLAG", userData);
                    toHome();
                }else{
                    CommUtils.toast(RegistActivity.this, R.string.user_login_error);
                }
                // Runs for both login outcomes, ending the dialog opened at register.
                mDialog.dismiss();
                break;
            // Captcha reply. No dialog was opened for this request, so none is dismissed. Any
            // failure is reported as the number already being registered.
            case 104:
                if(responseData != null && responseData.getErrorcode() == 0){
                    CommUtils.toast(RegistActivity.this, R.string.captcha_success);
                }else{
                    CommUtils.toast(RegistActivity.this, R.string.user_already_regist);
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * decription : 登陆成功进入首页
     */
    private void toHome() {
        Intent intent = new Intent(RegistActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing here removes the registration screen from the back stack, so Back on the home
        // screen does not return to it.
        finish();
    }

}
