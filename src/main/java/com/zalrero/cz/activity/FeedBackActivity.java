/*
 * Sends user feedback text with optional contact details and closes once the request succeeds.
 * onClick checks that the content is not blank, starts the request with feedBackHandler and shows
 * a progress dialog. The handler dismisses that dialog on message 128 and finishes the screen only
 * when the error code is 0. Tapping the back image also closes the screen.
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
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdt;
    private EditText contactEdt;
    private Button commitBtn;
    private ImageView mFeedBack;

    /**
     * Progress dialog created for each send and dismissed by the handler when the reply arrives.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        contentEdt = (EditText) findViewById(R.id.feedback_content_edt);
        contactEdt = (EditText) findViewById(R.id.feedback_contact_edt);
        commitBtn = (Button) findViewById(R.id.feedback_commit_btn);
        mFeedBack = (ImageView) findViewById(R.id.act_feedback_back_iv); 
    }

    private void setListener() {
        commitBtn.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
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
        case R.id.act_feedback_back_iv:
            finish();
            break;
        case R.id.feedback_commit_btn:
            String contentStr = contentEdt.getText().toString();
            String contactStr = contactEdt.getText().toString();
            // Only the content must be non-blank. The contact text may be empty and is sent as
            // typed.
            if (StringUtils.isBlank(contentEdt.getText().toString())) {
                CommUtils.toast(this, R.string.feedback_content_null);
            } else {
                mMainController.reqFeedBackData(feedBackHandler, contentStr, contactStr);
                
                // The handler dismisses this dialog on message 128, so it must exist before that
                // reply is handled.
                mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.sending_request));
            }
            break;
        default:
            break;
        }
    }

    private Handler feedBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 128:
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure. A failed or null response then leaves the screen open with no message.
                mDialog.dismiss();
                
                ResponseData responseData = (ResponseData) msg.obj;
                if (null != responseData) {
                    if (responseData.getErrorcode() == 0) {
                        CommUtils.toast(FeedBackActivity.this, R.string.feedback_success);
                        FeedBackActivity.this.finish();
                    }
                }
                break;
            default:
                break;
            }
        }
    };
}
