/*
 * Collects a new car from three inputs and submits it: a brand and model chosen in
 * CarBrandActivity, a plate prefix chosen in CarNumberDialog, and the rest of the plate typed into
 * an EditText. mCarData and carNoPrefix are filled by those steps and read when save is pressed,
 * so saving relies on those steps having run first. The save sends mCarData through
 * mMainController with carHandler. On message 126 with error code 0 the same handler asks for the
 * car list, and on message 125 it returns that list to the caller as result 1001 and closes.
 */
package com.zalrero.cz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.CarData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.manager.CarBrandManager;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.widget.CarNumberDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CarManageActivity extends BaseActivity implements View.OnClickListener {
    private View editSelectCarView;
    private View editNumberCarView;

    private TextView editSelectCarText;
    private TextView editCarPrefixText;
    private EditText editCarNumberEdit;

    private Button editSaveBtn;

    /**
     * Built empty in initView. onActivityResult then fills in brand and model, and onClick fills
     * in the full plate number before the car is sent.
     */
    private CarData mCarData;
    /**
     * Region plus letter from the dialog's positive button; it stays empty until that button is
     * pressed.
     */
    private String carNoPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        editSelectCarView = findViewById(R.id.edit_select_car_ll);
        editNumberCarView = findViewById(R.id.edit_car_number_ll);

        editSelectCarText = (TextView) findViewById(R.id.edit_select_car_brand_tv);
        editCarPrefixText = (TextView) findViewById(R.id.edit_car_number_prefix_tv);
        editCarNumberEdit = (EditText) findViewById(R.id.edit_car_number_edt);

        editSaveBtn = (Button) findViewById(R.id.edit_car_save_btn);
    }

    private void setListener() {
        editSelectCarView.setOnClickListener(this);
        editNumberCarView.setOnClickListener(this);

        editSaveBtn.setOnClickListener(this);
    }

    /**
     * Registers this screen with ExitUtils here and removes it in onDestroy, so the two calls must
     * stay paired.
     */
    private void initView() {
        ExitUtils.getInstance().addActivity(this);
        mCarData = new CarData();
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
        case R.id.edit_select_car_ll:
            // Request code 1001 is the one onActivityResult matches to read the chosen brand and
            // model.
            Intent carIntent = new Intent(this, CarBrandActivity.class);
            startActivityForResult(carIntent, 1001);
            break;
        case R.id.edit_car_number_ll:
            showNumberPrefixDialog();
            break;
        case R.id.edit_car_save_btn:
            // The plate sent is the dialog prefix joined to the typed text, so a prefix "AB" and
            // text "123" give "AB123".
            String carno = editCarNumberEdit.getText().toString();
            mCarData.setCarno(carNoPrefix + carno);
            mMainController.reqCarAddData(carHandler, mCarData);
            break;
        default:
            break;
        }
    }

    private void showNumberPrefixDialog() {
        CarNumberDialog numberDialog = new CarNumberDialog(this);
        numberDialog.setTitleText(R.string.plate_number);
        numberDialog.setChoiceText(R.string.ensure, R.string.cancel);
        numberDialog.setOnDialogListener(new CarNumberDialog.OnDialogListener() {
            @Override
            public void onPositiveButton(String region, String letter) {
                carNoPrefix = region + letter;
                editCarPrefixText.setText(carNoPrefix);

                editCarNumberEdit.setEnabled(true);
                editCarNumberEdit.setFocusable(true);
                editCarNumberEdit.requestFocus();

                showInputMethod();
            }
        });
        numberDialog.show();
    }

    /**
     * Toggles the soft keyboard only when the service exists and some view has focus;
     * toggleSoftInput flips the keyboard state rather than forcing it open.
     */
    private void showInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
        case 1001:
            // The result code is not checked, so any returned Intent is used. Index 0 of
            // brandModel is stored as the brand and index 1 as the model. Index 1 is also looked
            // up in CarBrandManager to show two names joined by a dash, so the array must hold at
            // least two entries.
            if (null != data) {
                String[] brandModel = data.getStringArrayExtra("brandModel");
                String[] brandModelName = CarBrandManager.getBrandModel(brandModel[1]);
                editSelectCarText.setText(brandModelName[0] + "-" + brandModelName[1]);

                mCarData.setBrand(brandModel[0]);
                mCarData.setModel(brandModel[1]);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each reply carries a ResponseData in msg.obj, which may be null, and msg.what selects the
     * branch.
     */
    private Handler carHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData) msg.obj;
            switch (msg.what) {
            case 128:
                if (null != responseData) {
                    responseData.getErrorcode();
                }
                break;
            case 125:
                // On error code 0 it parses the list field of the response data as CarData and
                // hands it back as a parcelable list. On any other code nothing happens and the
                // screen stays open.
                if (null != responseData) {
                    if (responseData.getErrorcode() == 0) {
                        ArrayList<CarData> carList = new ArrayList<CarData>(JsonUtils.fromJsonList(
                                responseData.getData().getString("list"),
                                CarData.class));
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("carList", carList);
                        setResult(1001, intent);
                        finish();
                    }
                }
                break;
            case 126:
                // A saved car triggers a list reload through this same handler, and that reply is
                // handled by the message 125 branch.
                if (null != responseData && responseData.getErrorcode() == 0) {
                    mMainController.loadCarListData(carHandler);
                } else {
                    CommUtils.toast(CarManageActivity.this, R.string.user_password_error);
                }
                break;
            default:
                break;
            }
        }
    };

    private void toHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
