/*
 * Shows a title and message with one or two buttons, or a progress bar with one button, depending
 * on the constructor mode. All texts are plain strings stored by setters and applied in onCreate,
 * so they must be set before the first show. The two-button row reports through OnDialogListener.
 * The single ok button, used by both the one-button and progress modes, reports through
 * OnOneButtonDialogListener. In progress mode the bar and its label can be updated while the
 * dialog is on screen.
 */
package com.zalrero.cz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrero.cz.R;

public class TipDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;

    private View mProgressLayout;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private Button mDoneButton;
    private String mDone;

    private int mDialogMode;

    private OnDialogListener mOnDialogListener;
    private OnOneButtonDialogListener mOneButtonListener;

    /**
     * Leaves the mode at 0 and the context unset, so initView takes the two-button branch.
     */
    public TipDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Mode 3 gives the progress layout, 1 a single button, and any other value two buttons; this
     * constructor uses the dialog_untran style.
     */
    public TipDialog(Context context, int mode) {
        super(context, R.style.dialog_untran);
        this.mContext = context;
        mDialogMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mMessageTextView = (TextView) findViewById(R.id.dialog_content);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);

        mProgressLayout = findViewById(R.id.progress_layout);
        mDoneButton = (Button) findViewById(R.id.ok_button);
    }

    private void setListener() {
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
    }

    private void initView() {
        View twinButton = findViewById(R.id.two_button);
        View oneButton = findViewById(R.id.one_button);
        mTitleTextView.setText(mTitle);
        mMessageTextView.setText(mMessage);
        // 3: progress (update), 1: single button, otherwise two buttons
        if (mDialogMode == 3) {
            mMessageTextView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
            // These two views are looked up only in progress mode, so setProgressText and
            // setProgress are usable only after a mode 3 dialog has been shown.
            mProgressText = (TextView) findViewById(R.id.update_progresstext);
            mProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);

            oneButton.setVisibility(View.VISIBLE);
            twinButton.setVisibility(View.GONE);
            mDoneButton.setText(mDone);
        } else if (mDialogMode == 1) {
            mMessageTextView.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);

            oneButton.setVisibility(View.VISIBLE);
            twinButton.setVisibility(View.GONE);
            // Here the single button takes the positive text, while progress mode uses the done
            // text.
            mDoneButton.setText(mPositive);
        } else {
            mMessageTextView.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);

            twinButton.setVisibility(View.VISIBLE);
            oneButton.setVisibility(View.GONE);
            mPositiveButton.setText(mPositive);
            mNegativeButton.setText(mNegative);
        }
    }

    public void setTitleText(String title) {
        this.mTitle = title;
    }

    public void setMessageText(String msg) {
        this.mMessage = msg;
    }

    public void setPositiveText(String text) {
        this.mPositive = text;
    }

    public void setNegativeText(String text) {
        this.mNegative = text;
    }

    public void setDoneText(String text) {
        this.mDone = text;
    }

    public void setProgressText(String text) {
        mProgressText.setText(text);
    }

    /**
     * Passes the value straight to the ProgressBar, which clamps it to its range, 0 to 100 unless
     * the layout sets otherwise.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                mOnDialogListener.onPositiveButton();
                dismiss();
                break;
            case R.id.negative_button:
                // Unlike the positive button, this one does not dismiss; the listener must close
                // the dialog itself if needed.
                mOnDialogListener.onNegativeButton();
                break;
            case R.id.ok_button:
                // The only button of the single-button and progress modes.
                mOneButtonListener.onPositiveButton();
                dismiss();
                break;
        }
    }

    public interface OnDialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    public interface OnOneButtonDialogListener {
        void onPositiveButton();
    }

    public void setOnOneButtonDialogListener(OnOneButtonDialogListener listener) {
        mOneButtonListener = listener;
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day);
    }
}
