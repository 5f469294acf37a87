/*
 * Shares one layout among three editing modes, chosen by the mode passed to the constructor: a
 * nickname field with two buttons, three sex buttons, or a car list with an edit icon and a single
 * confirm button. onCreate finds every view and wires the click listeners. initView then shows
 * only the section for the mode and hides the rest. Results leave through separate listener
 * interfaces: the nickname through OnChoiceListener, a sex choice or car row position through
 * OnPositionListener, the edit icon through OnEditListener, and the confirm button through
 * OnConfirmListener. Text ids and the car adapter are read in onCreate, so their setters must run
 * before the first show.
 */
package com.zalrero.cz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.CarListAdapter;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.StringUtils;

public class EditDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView mEditImage;
    private int mTitle;
    private int mPositive;
    private int mNegative;
    private Button mConfirmButton;
    private int mConfirm;
    private CarListAdapter mCarListAdapter;

    private Button mSexMaleBtn;
    private Button mSexFemaleBtn;
    private Button mSexSecretBtn;

    private EditText mNickEdit;
    private int mDialogMode;
    private View mChangeSexView;
    private View mChangeCarView;
    private ListView mCarListView;

    private OnChoiceListener mOnChoiceListener;
    private OnConfirmListener mOnConfirmListener;
    private OnPositionListener mOnPositionListener;
    private OnEditListener mOnEditListener;

    /**
     * Dismisses first, then reports the tapped row position. Unlike the click handlers, it skips
     * the callback when no position listener is set.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            dismiss();
            if (null != mOnPositionListener) {
                mOnPositionListener.onPosition(position);
            }
        }
    };


    /**
     * Without a mode, mDialogMode stays 0 and matches no branch in initView. Every section keeps
     * the visibility given in the layout, and only the title is set.
     */
    public EditDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    /**
     * The mode selects the section shown, 4, 5 or 6, as handled in initView; this constructor also
     * uses the dialog_untran style instead of dialog.
     */
    public EditDialog(Context context, int mode) {
        super(context, R.style.dialog_untran);
        this.mContext = context;
        mDialogMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mEditImage = (ImageView) findViewById(R.id.dialog_edit);

        mNickEdit = (EditText) findViewById(R.id.change_nick_edt);

        mChangeSexView = findViewById(R.id.change_sex_ll);
        mSexMaleBtn = (Button) findViewById(R.id.sex_male_btn);
        mSexFemaleBtn = (Button) findViewById(R.id.sex_female_btn);
        mSexSecretBtn = (Button) findViewById(R.id.sex_secret_btn);

        mChangeCarView = findViewById(R.id.change_car_ll);
        mCarListView = (ListView) findViewById(R.id.change_car_lv);
    }

    private void setListener() {
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mSexMaleBtn.setOnClickListener(this);
        mSexFemaleBtn.setOnClickListener(this);
        mSexSecretBtn.setOnClickListener(this);
        mEditImage.setOnClickListener(this);
    }

    private void initView() {
        View twinButtonView = findViewById(R.id.two_button);
        View oneButtonView = findViewById(R.id.one_button);
        mTitleTextView.setText(mTitle);
        // 4: nickname, 5: sex, 6: car selection
        if (mDialogMode == 4) {
            mNickEdit.setVisibility(View.VISIBLE);

            mChangeSexView.setVisibility(View.GONE);
            mChangeCarView.setVisibility(View.GONE);


            oneButtonView.setVisibility(View.GONE);
            twinButtonView.setVisibility(View.VISIBLE);

            mPositiveButton.setText(mPositive);
            mNegativeButton.setText(mNegative);
        } else if (mDialogMode == 5) {
            // In sex mode both button rows are hidden, so each sex button must report its choice
            // and close the dialog on its own.
            mChangeSexView.setVisibility(View.VISIBLE);

            mNickEdit.setVisibility(View.GONE);
            mChangeCarView.setVisibility(View.GONE);

            oneButtonView.setVisibility(View.GONE);
            twinButtonView.setVisibility(View.GONE);
        } else if (mDialogMode == 6) {
            // Car mode relies on setAdapter having been called before show. List rows report their
            // position through OnPositionListener, and the edit icon reports through
            // OnEditListener.
            mEditImage.setVisibility(View.VISIBLE);

            mChangeCarView.setVisibility(View.VISIBLE);

            mChangeSexView.setVisibility(View.GONE);
            mNickEdit.setVisibility(View.GONE);


            twinButtonView.setVisibility(View.GONE);
            oneButtonView.setVisibility(View.VISIBLE);
            mConfirmButton.setText(mConfirm);

            mCarListView.setAdapter(mCarListAdapter);
            mCarListView.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setTitleText(int title) {
        mTitle = title;
    }

    public void setConfirmText(int confirm) {
        mConfirm = confirm;
    }

    public void setChoiceText(int positive, int negative) {
        mPositive = positive;
        mNegative = negative;
    }

    public void setAdapter(CarListAdapter adapter) {
        mCarListAdapter = adapter;
    }

    @Override
    public void dismiss() {
        //Close Keyboard if using
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token, so nothing is hidden
        // when no view has focus; super.dismiss runs in every case, and every close path in this
        // class passes through here.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // A nickname made only of whitespace counts as empty. The dialog then stays open
                // and shows a toast instead, which needs the context to be an Activity.
                String nick = mNickEdit.getText().toString();
                if (StringUtils.isNotBlank(nick)) {
                    mOnChoiceListener.onPositiveButton(nick);
                    dismiss();
                } else {
                    CommUtils.toast((Activity) mContext, R.string.change_nick_null);
                }
                break;
            case R.id.negative_button:
                dismiss();
                break;
            case R.id.dialog_edit:
                // Does not dismiss; the edit listener decides what follows and must be set in car
                // mode.
                mOnEditListener.onEdit();
                break;
            case R.id.sex_male_btn:
                // Sex choices map to fixed positions, male 0, female 1 and secret 2, reported
                // before the dialog closes.
                mOnPositionListener.onPosition(0);
                dismiss();
                break;
            case R.id.sex_female_btn:
                mOnPositionListener.onPosition(1);
                dismiss();
                break;
            case R.id.sex_secret_btn:
                mOnPositionListener.onPosition(2);
                dismiss();
                break;
            case R.id.confirm_button:
                // Only forwards to the confirm listener and leaves the dialog open.
                toCarManage();
                break;
        }
    }

    public interface OnChoiceListener {
        void onPositiveButton(String nickName);

        void onNegativeButton();

    }

    private void toCarManage() {
        mOnConfirmListener.onConfirmButton();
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


    public interface OnPositionListener {
        void onPosition(int position);
    }

    public void setOnPositionListener(OnPositionListener listener) {
        mOnPositionListener = listener;
    }

    public interface OnEditListener {
        void onEdit();
    }

    public void setOnEditListener(OnEditListener listener) {
        mOnEditListener = listener;
    }
}
