/*
 * Shows a title, a QR code built from a string, up to three optional info lines and one confirm
 * button that closes the dialog. The setters store text resource ids and the code string. onCreate
 * runs on the first show, finds the views, wires the confirm button and then applies the stored
 * values.
 */
package com.zalrero.cz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.utils.CommUtils;

public class QRCodeDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView mQRcodeImage;
    private TextView mQrInfoText1;
    private TextView mQrInfoText2;
    private TextView mQrInfoText3;

    private int mInfo1;
    private int mInfo2;
    private int mInfo3;
    private int mTitle;
    private int mPositive;
    private int mNegative;
    private Button mConfirmButton;
    private int mConfirm;

    private String mQRCode;

    private OnChoiceListener mOnChoiceListener;
    private OnConfirmListener mOnConfirmListener;

    public QRCodeDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mQRcodeImage = (ImageView) findViewById(R.id.service_qrcode_iv);
        mQrInfoText1 = (TextView) findViewById(R.id.qr_info1);
        mQrInfoText2 = (TextView) findViewById(R.id.qr_info2);
        mQrInfoText3 = (TextView) findViewById(R.id.qr_info3);
    }

    /**
     * Only the confirm button gets a click listener; the positive and negative buttons found above
     * do nothing when tapped.
     */
    private void setListener() {
        mConfirmButton.setOnClickListener(this);
    }

    private void initView() {
        // The title has no 0 check, so setTitleText must be given a string resource id before the
        // first show.
        mTitleTextView.setText(mTitle);
        // An info id of 0 hides its line instead of going to setText, so setInfo(a, 0, 0) shows
        // only the first line.
        if (mInfo1 != 0) {
            mQrInfoText1.setText(mInfo1);
        } else {
            mQrInfoText1.setVisibility(View.GONE);
        }
        if (mInfo2 != 0) {
            mQrInfoText2.setText(mInfo2);
        } else {
            mQrInfoText2.setVisibility(View.GONE);
        }
        if (mInfo3 != 0) {
            mQrInfoText3.setText(mInfo3);
        } else {
            mQrInfoText3.setVisibility(View.GONE);
        }
        // With 0, the confirm button keeps the text set in the layout.
        if (mConfirm != 0) {
            mConfirmButton.setText(mConfirm);
        }
        // The string from setQRcodeInfo is rendered into a 500 by 500 pixel bitmap, so
        // setQRcodeInfo must be called before the dialog is first shown.
        Bitmap bitmap = CommUtils.createQRCodeBitmap(mQRCode, 500, 500);
        mQRcodeImage.setImageBitmap(bitmap);

    }

    public void setTitleText(int title) {
        mTitle = title;
    }

    public void setConfirmText(int confirm) {
        mConfirm = confirm;
    }

    public void setInfo(int info1, int info2, int info3) {
        mInfo1 = info1;
        mInfo2 = info2;
        mInfo3 = info3;
    }

    public void setChoiceText(int positive, int negative) {
        mPositive = positive;
        mNegative = negative;
    }

    public void setQRcodeInfo(String qrcode) {
        mQRCode = qrcode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                dismiss();
                break;
        }
    }

    public interface OnChoiceListener {
        void onPositiveButton(String nickName);

        void onNegativeButton();
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        mOnChoiceListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirmButton();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }
}
