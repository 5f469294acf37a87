/*
 * Shows the signed-in user's account screen and fills it from the user object cached in shared
 * preferences. From it the user can change nickname, sex and current vehicle, manage cars, change
 * the password, submit bank details or log out. onCreate binds the views and makes this activity
 * the single click listener; initView then registers with ExitUtils, asks the controller for the
 * car list and fills the labels. Each edit dialog writes its choice in a fixed order: to the
 * labels, to mUserData, back under the same preference key, and then to the server. Server replies
 * come back through accountHandler, which stores the car list that the car dialog and
 * onActivityResult share through mCarList.
 */
package com.zalrero.cz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.adapter.CarListAdapter;
import com.zalrero.cz.database.CarData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.manager.CarBrandManager;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.DialogUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.zalrero.cz.widget.CircleImageView;
import com.zalrero.cz.widget.EditDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 账户中心
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private UserData mUserData;
	private Dialog mDialog;
	/**
	 * The shared car list. The handler's list reply fills it, the list returned from
	 * CarManageActivity replaces it, the car dialog's adapter receives it, and it shrinks in place
	 * when a car is deleted.
	 */
	private List<CarData> mCarList;
	private CarListAdapter mCarListAdapter;
	/**
	 * Toggled by the car dialog's edit button and pushed to the adapter; nothing resets it when
	 * the dialog is rebuilt.
	 */
	private boolean isEditCar;

	private CircleImageView mUserHeaderImage;
	private TextView mUserNameText, mUserCarText, mUserNickText, mUserSexText, mUserEditCarText;
	private View mUserNickView, mUserSexView, mUserCarView, mUserPasswordView, mUserBankView;
	private Button mLogoutBtn;
	/**
	 * Each dialog is kept so that a second tap while it is still showing does not open another
	 * copy.
	 */
	private EditDialog mEditNickDialog, mEditSexDialog, mEditCarDialog;
	private ImageView mAccountBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_center);

		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mUserHeaderImage = (CircleImageView) findViewById(R.id.user_header_iv);
		mUserNameText = (TextView) findViewById(R.id.user_name_tv);
		mUserCarText = (TextView) findViewById(R.id.user_car_tv);
		mUserNickText = (TextView) findViewById(R.id.user_nick_tv);
		mUserSexText = (TextView) findViewById(R.id.user_sex_tv);
		mUserEditCarText = (TextView) findViewById(R.id.user_edit_car_tv);
		mLogoutBtn = (Button) findViewById(R.id.user_logout_btn);
		mUserNickView = findViewById(R.id.user_nick_rl);
		mUserSexView = findViewById(R.id.user_sex_rl);
		mUserCarView = findViewById(R.id.user_car_rl);
		mUserPasswordView = findViewById(R.id.user_password_rl);
		mUserBankView = findViewById(R.id.user_bank_rl);
		mAccountBack = (ImageView) findViewById(R.id.act_help_back_iv);
	}

	private void setListener() {
		mLogoutBtn.setOnClickListener(this);
		mUserNickView.setOnClickListener(this);
		mUserSexView.setOnClickListener(this);
		mUserCarView.setOnClickListener(this);
		mUserPasswordView.setOnClickListener(this);
		mUserBankView.setOnClickListener(this);
		mAccountBack.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);

		// accountHandler is a field initialiser, so it already exists here even though it is
		// declared at the end of the class.
		mMainController.loadCarListData(accountHandler);
		// The list reply dismisses mDialog, so mDialog has to be assigned before any reply is
		// handled; queued messages to a main-thread handler are processed only after this method
		// returns.
		mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.request_user_info));

		// With no cached user nothing is filled in, and the labels keep their layout defaults.
		mUserData = SharedPrefUtils.getObject(this, "SP_USER_INFO_FLAG", UserData.class);
		if(mUserData != null){
			String imageUrl = WashcarContant.QINIU_URL + mUserData.getIcon() + "' '" + "image";
			Bitmap bitMap = MainLogicController.getImageBitmap(imageUrl, mUserHeaderImage,true);
			mUserHeaderImage.setTag(imageUrl);
			mUserHeaderImage.setImageBitmap(bitMap);
			// Without a nickname, both name labels use the user_name string formatted with the
			// last four characters of the mobile number; a number ending in 5678 is formatted with
			// 5678.
			if (mUserData.getNick() != null) {
				mUserNameText.setText(mUserData.getNick());
				mUserNickText.setText(mUserData.getNick());
			} else {
				mUserNameText.setText(getResources().getString(R.string.user_name, StringUtils.right(mUserData.getMobicode(), 4)));
				mUserNickText.setText(getResources().getString(R.string.user_name, StringUtils.right(mUserData.getMobicode(), 4)));
			}
			// Without a vehicle, both vehicle labels show the none_car string.
			if (mUserData.getVericle() != null) {
				mUserCarText.setText(mUserData.getVericle());
				mUserEditCarText.setText(mUserData.getVericle());
			} else {
				mUserCarText.setText(R.string.none_car);
				mUserEditCarText.setText(R.string.none_car);
			}
			// The stored sex is a decimal index into sex_array, written by showSexDialog as
			// String.valueOf(position); a value that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			String[] sexArr = mContext.getResources().getStringArray(R.array.sex_array);
			/* 未设置性别时使用下标 2 */
			mUserSexText.setText(sexArr[Integer.valueOf(mUserData.getSex() != null ? mUserData.getSex() : "2")]);
		}
	}

	/**
	 * Delegates to BaseActivity, which sends the back key to onBack below, and onBack finishes
	 * this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onBack() {
		this.finish();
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
		// Unregisters from ExitUtils, pairing with addActivity in initView.
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_help_back_iv:
			AccountActivity.this.finish();
			break;
		case R.id.user_nick_rl:
			showNickDialog();
			break;
		case R.id.user_sex_rl:
			showSexDialog();
			break;
		case R.id.user_car_rl:
			showCarDialog();
			break;
		case R.id.user_password_rl:
			toModifyPassword();
			break;
		case R.id.user_bank_rl:
			toSubmitBankInfo();
			break;
		case R.id.user_logout_btn:
			// The stored user is read before the preference is cleared because the logout request
			// needs its id. After clearing, this screen finishes, ExitUtils.exitPrevActivity runs
			// and the login screen is started.
			UserData userData = SharedPrefUtils
					.getObject(this, "SP_USER_INFO_FLAG", UserData.class);
			mMainController.reqLogoutData(accountHandler, userData.getId());
			 //退出时清除本地保存的用户信息/上单后的订单信息
			SharedPrefUtils.setObject(mContext, "SP_USER_INFO_FLAG", null);
			SharedPrefUtils.setObject(mContext, "SP_ORDER_AUTH_FLAG",null);
			finish();
			ExitUtils.getInstance().exitPrevActivity();
			toLogin();
			break;

		default:
			break;
		}
	}
	private void showNickDialog() {
		// A new dialog is built whenever the previous one is missing or no longer showing; a tap
		// while one is visible does nothing.
		if (mEditNickDialog == null || !mEditNickDialog.isShowing()) {
			mEditNickDialog = new EditDialog(this, 4);
			mEditNickDialog.setTitleText(R.string.change_nick);
			mEditNickDialog.setChoiceText(R.string.ensure, R.string.cancel);
			mEditNickDialog.setOnChoiceListener(new EditDialog.OnChoiceListener() {
				@Override
				public void onPositiveButton(String result) {
					// The labels change first. The cached user is then persisted under the same
					// key that initView reads, and only after that is it sent with
					// reqUserInfoData.
					mUserNameText.setText(result);
					mUserNickText.setText(result);
					mUserData.setNick(result);

					SharedPrefUtils.setObject(AccountActivity.this, "SP_USER_INFO_FLAG", mUserData);

					mMainController.reqUserInfoData(accountHandler, mUserData);
				}

				@Override
				public void onNegativeButton() {
				}
			});
			mEditNickDialog.show();
		}
	}
	private void showSexDialog() {
		if (mEditSexDialog == null || !mEditSexDialog.isShowing()) {
			mEditSexDialog = new EditDialog(this, 5);
			mEditSexDialog.setTitleText(R.string.change_sex);
			mEditSexDialog.setOnPositionListener(new EditDialog.OnPositionListener() {
				@Override
				public void onPosition(int postion) {
					// The tapped position is both the index into sex_array and the value saved as
					// sex, so it round-trips with initView's lookup; for example, position 1 shows
					// sexArr[1] and stores "1".
					String[] sexArr = mContext.getResources().getStringArray(R.array.sex_array);
					mUserSexText.setText(sexArr[postion]);
					mUserData.setSex(String.valueOf(postion));

					SharedPrefUtils.setObject(AccountActivity.this, "SP_USER_INFO_FLAG", mUserData);

					mMainController.reqUserInfoData(accountHandler, mUserData);
				}
			});
			mEditSexDialog.show();
		}
	}
	private void showCarDialog() {
		if (mEditCarDialog == null || !mEditCarDialog.isShowing()) {
			mEditCarDialog = new EditDialog(this, 6);
			// A fresh adapter is made each time the dialog is built, and it is given whatever
			// mCarList holds at that moment.
			mCarListAdapter = new CarListAdapter(this);
			isEditCar = false;

			mCarListAdapter.setListData(mCarList);
			mEditCarDialog.setTitleText(R.string.change_car);
			mEditCarDialog.setConfirmText(R.string.change_car_add);
			mEditCarDialog.setAdapter(mCarListAdapter);
			mEditCarDialog.setOnPositionListener(new EditDialog.OnPositionListener() {
				@Override
				public void onPosition(int postion) {
					// The tapped car's model is split by CarBrandManager.getBrandModel into two
					// parts joined with a dash; {"X","Y"} becomes "X-Y", which both vehicle labels
					// and the cached user receive.
					CarData carData = mCarList.get(postion);
					String[] strArr = CarBrandManager.getBrandModel(carData.getModel());

					mUserEditCarText.setText(strArr[0] + "-" + strArr[1]);
					mUserCarText.setText(strArr[0] + "-" + strArr[1]);
					mUserData.setVericle(strArr[0] + "-" + strArr[1]);

					SharedPrefUtils.setObject(AccountActivity.this, "SP_USER_INFO_FLAG", mUserData);

					mMainController.reqUserInfoData(accountHandler, mUserData);
				}
			});
			mEditCarDialog.setOnConfirmListener(new EditDialog.OnConfirmListener() {
				@Override
				public void onConfirmButton() {
					// Adding a car opens CarManageActivity with request code 1002, and
					// onActivityResult picks up the list it returns.
					Intent mIntent = new Intent(mContext, CarManageActivity.class);
					startActivityForResult(mIntent, 1002);
				}
			});
			mEditCarDialog.setOnEditListener(new EditDialog.OnEditListener() {
				@Override
				public void onEdit() {
					isEditCar = !isEditCar;
					mCarListAdapter.setEditMode(isEditCar);
					mCarListAdapter.notifyDataSetChanged();
				}
			});
			mCarListAdapter.setOnEditListener(new CarListAdapter.OnDeleteListener() {
				@Override
				public void onItemDelete(int position) {
					// The car is read before removal so its id is still available. The delete
					// request is sent and the row disappears at once, without waiting for the
					// reply.
					CarData carData = mCarList.get(position);
					mMainController.reqCarDelData(accountHandler, carData.getCarid());
					mCarList.remove(position);
					mCarListAdapter.notifyDataSetChanged();
				}
			});
			mEditCarDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code is accepted and only a non-null data intent replaces the list; the
		// adapter is refreshed only if the car dialog has been built at least once.
		switch (requestCode) {
		// 从车辆管理页返回
		case 1002:
			if (data != null) {
				// The returned list replaces mCarList outright, so later taps and deletes index
				// into it.
				mCarList = data.getParcelableArrayListExtra("carList");
				if (mCarListAdapter != null) {
					mCarListAdapter.setListData(mCarList);
					mCarListAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	private void toModifyPassword() {
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		startActivity(intent);
	}

	private void toSubmitBankInfo() {
		Intent intent = new Intent(this, PromoteBankActivity.class);
		startActivity(intent);
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Built as a field, so it is bound to the main thread that creates the activity and can update
	 * views directly.
	 */
	private Handler accountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData result = (ResponseData) msg.obj;
			switch (msg.what) {
			// 车辆列表返回
			case 125:
				if (result != null && result.getErrorcode() == 0) {
					// The value under the data map's "list" key is turned back into JSON text and
					// parsed into CarData objects; a null or failed reply leaves mCarList
					// unchanged.
					mCarList = JsonUtils.fromJsonList(result.getData().get("list").toString(), CarData.class);
				}
				// The progress dialog is dismissed whether or not the request succeeded.
				mDialog.dismiss();
				break;
			// 删除车辆返回
			case 127:
				if (result != null && result.getErrorcode() == 0) {
					// The success toast appears only when the reply carries error code 0;
					// otherwise nothing is shown, and the row already removed stays gone.
					CommUtils.toast(AccountActivity.this, R.string.car_del_success);
				}
				break;
			}
		};
	};
}
