/*
 * Shows the installed version name with a back button. Like the other screens, it registers with
 * ExitUtils while alive and reports resume and pause to Umeng analytics.
 */
package com.zalrero.cz.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrero.cz.R;
import com.zalrero.cz.utils.ExitUtils;

/**
 * 关于我们: shows the app's version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private TextView mVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Views are looked up before listeners and text are set on them, so this order must hold.
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.act_about_up_back_iv);
		mVersionText = (TextView) findViewById(R.id.version_name_tv);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		try {
			// Reads the versionName of this app's own package, as declared in its manifest.
			mVersionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Leaves the label blank if the package lookup fails.
			mVersionText.setText("");
		}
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
		// Removes the entry added in initView, so ExitUtils keeps no finished screen.
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_about_up_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
