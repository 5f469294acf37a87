/*
 * Lets the user rate a service order, add text, and send the rating for that order. The launching
 * Intent supplies the order and its list position, and the RatingBar listener tracks the rating.
 * The reply on message 123 either returns result 1003 with the updated order or shows a failure
 * toast.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zalrero.cz.R;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.ServiceOrderData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
    private RatingBar mRatingBar;
    private EditText mContentEdt;
    private View mSubmitBtn;

    private ServiceOrderData mServiceData;
    private String mOrderId;

    /**
     * Last rating reported by the bar. It stays 0 until the user rates, and a 0 rating blocks
     * submission.
     */
    private float mRating;
    /**
     * List position from the caller, 0 when the extra is absent. It is echoed back unchanged so
     * the caller can find the item to replace.
     */
    private int mPosition;

    public RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            mRating = rating;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mRatingBar = (RatingBar) findViewById(R.id.evaluate_ratingbar);

        mContentEdt = (EditText) findViewById(R.id.evaluate_content_edt);
        mSubmitBtn = findViewById(R.id.evaluate_commit_ll);
    }

    private void setListener() {
        mSubmitBtn.setOnClickListener(this);

        mRatingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);
    }

    private void initView() {
        ExitUtils.getInstance().addActivity(this);
        // The caller must supply serviceData, because onClick reads its id when submitting.
        mServiceData = getIntent().getParcelableExtra("serviceData");
        mPosition = getIntent().getIntExtra("position", 0);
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
        case R.id.evaluate_commit_ll:
            String contentStr = mContentEdt.getText().toString();
            // With a zero rating the click does nothing and shows no message; the text may be
            // empty.
            if (0 != mRating) {
                mMainController.reqOrderCommentData(evaluateHandler, mServiceData.getAuto_increase_id(), mRating,
                        contentStr);
            }
            break;
        default:
            break;
        }
    }

    private Handler evaluateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData) msg.obj;
            switch (msg.what) {
            case 123:
                if (responseData != null) {
                    // On success the order is marked evaluated locally and returned with its
                    // position under result 1003. The break inside this branch skips the failure
                    // toast below, which every other outcome reaches, including a null response.
                    if (responseData.getErrorcode() == 0) {
                        mServiceData.setAlreadyevaluated(true);
                        mServiceData.setServer_level(String.valueOf(mRating));
                        mServiceData.setServer_commet(mContentEdt.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtra("position", mPosition);
                        intent.putExtra("serviceData", mServiceData);
                        setResult(1003, intent);
                        CommUtils.toast(EvaluateActivity.this, R.string.evaluate_success);
                        EvaluateActivity.this.finish();
                        break;
                    }
                }
                CommUtils.toast(EvaluateActivity.this, R.string.evaluate_fail);
                break;
            default:
                break;
            }
        }
    };
}
