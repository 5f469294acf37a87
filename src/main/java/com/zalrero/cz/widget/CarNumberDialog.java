/*
 * Lets the user pick a plate prefix and a letter from two wheels, and returns both strings. The
 * region wheel is filled from the prefix_array resource and the letter wheel with A to Z. Each
 * wheel's listener overwrites its own field when a scroll ends. Both fields are seeded from the
 * wheels' starting rows in initView, so confirming without touching a wheel returns those
 * defaults. The positive button hands both values to the registered listener and then dismisses.
 */
package com.zalrero.cz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrero.cz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarNumberDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private WheelView mRegionView;
    private WheelView mLetterView;

    private int mTitle;
    private int mPositive;
    private int mNegative;
    private String regionStr;
    private String letterStr;

    /**
     * Only endSelect updates state; rows passed while still scrolling are ignored, so the result
     * changes only after the wheel settles.
     */
    private WheelView.OnSelectListener OnRegionSelectListener = new WheelView.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            regionStr = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    };
    private WheelView.OnSelectListener OnLetterSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            letterStr = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private OnDialogListener mOnDialogListener;

    public CarNumberDialog(Context context) {
        super(context, R.style.dialog_untran);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_carno_layout);

        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mRegionView = (WheelView) findViewById(R.id.region_short);
        mLetterView = (WheelView) findViewById(R.id.car_letter);
    }

    /**
     * Runs during onCreate, so setTitleText and setChoiceText must be called before the dialog is
     * first shown; their values are read as string resource ids.
     */
    private void initView() {
        mTitleTextView.setText(mTitle);
        mPositiveButton.setText(mPositive);
        mNegativeButton.setText(mNegative);

        String[] prefix = mContext.getResources().getStringArray(R.array.prefix_array);

        List<String> prefixArray = Arrays.asList(prefix);
        mRegionView.setData(prefixArray);
        // Starts on the seventh entry of prefix_array, so the array needs at least seven items.
        mRegionView.setDefault(6);
        regionStr = mRegionView.getSelectedText();

        List<String> letterList = new ArrayList<String>();
        // Builds 26 single-letter strings, 'A' at index 0 through 'Z' at index 25.
        for (char i = 'A'; i <= 'Z'; i++) {
            letterList.add(String.valueOf(i));
        }
        mLetterView.setData(letterList);
        mLetterView.setDefault(0);
        letterStr = mLetterView.getSelectedText();
    }

    private void setListener() {
        mRegionView.setOnSelectListener(OnRegionSelectListener);
        mLetterView.setOnSelectListener(OnLetterSelectListener);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
    }

    public void setTitleText(int title) {
        mTitle = title;
    }

    public void setChoiceText(int positive, int negative) {
        mPositive = positive;
        mNegative = negative;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // A listener must be registered through setOnDialogListener; the values arrive in
                // the order region prefix, then letter.
                mOnDialogListener.onPositiveButton(regionStr,letterStr);
                dismiss();
                break;
            case R.id.negative_button:
                dismiss();
                break;
        }
    }

    public interface OnDialogListener {
        void onPositiveButton(String regionStr, String letterStr );
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }
}
