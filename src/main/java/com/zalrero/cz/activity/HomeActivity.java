/*
 * Runs the home screen of a car-wash app: a sliding side menu plus a main page with the city,
 * weather, the user's name and car, and a tile that shows either a service QR code or a VIP offer.
 * onCreate builds the menu, looks up the views and routes every clickable view to the single
 * onClick switch. initView then starts version and weather requests, whose results come back to
 * homeHandler as Message objects keyed by msg.what. A newer version opens an update dialog.
 * Accepting it starts a download whose state, progress and finish messages reach updateHandler and
 * end in an install prompt. Cached user, location and auth objects are read from shared
 * preferences at start, on resume, and when child screens return with request codes 1004 or 1005.
 */
package com.zalrero.cz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ProductData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.database.VersionData;
import com.zalrero.cz.database.WeatherData;
import com.zalrero.cz.manager.ApkDownloadManager;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.zalrero.cz.widget.CircleImageView;
import com.zalrero.cz.widget.MarqueeTextView;
import com.zalrero.cz.widget.QRCodeDialog;
import com.zalrero.cz.widget.TipDialog;
import com.zalrero.cz.widget.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * mMainController and mContext are used but not declared here, so they come from the superclass
 * chain, along with getSlidingMenu, setBehindContentView and bindDoubleClickExit.
 */
public class HomeActivity extends SlidingMenuActivity implements View.OnClickListener {

	private SlidingMenu mSlidingMenu;
	private CircleImageView mUserImage;
	private ImageView mMenuToggleImage, mQrVipImage;
	private View mOrderView, mAccountView, mAboutView, mFeedbackView, mUsserInfoView,
			mQRcodeVipView, mMerchUionView, mPromoteView, mWithDrawView;
	private View mRecommItem1, mRecommItem2, mRecommItem3, mAddedItem1, mAddedItem2, mAddedItem3;
	private View mServiceView, mHomeRootView;
	private TextView mLocationCityText; // 定位城市
	private TextView mUserNameText, mUserCarText; // 用户信息
	private TextView mQrVipTitleText, mQrVipSubTitleText; // 用户认证状态
	private TextView mCity, mTime, mTemperature, mClimate, mWind; // 天气信息
	private MarqueeTextView mWashIndex;
	/**
	 * Copied from the version record chosen in case 101; while true, the cancel buttons of the
	 * update and install dialogs do nothing, and together with mKeyDialogListener the user can
	 * leave those dialogs only through the positive button.
	 */
	private boolean mUpdateForced; // 强制更新标记
	private UserData mUserData;
	private OrderAuthData mOrderAuthData;
	/**
	 * Left false when no auth data is cached, so a tap on the tile then loads the VIP product list
	 * rather than a service QR code.
	 */
	private boolean isAuthModel; // 用户认证状态，true为二维码界面，false为VIP界面
	private QRCodeDialog mQRCodeDialog;
	private TipDialog mTipProgressDialog;

	/**
	 * Every case casts msg.obj to ResponseData; the what codes 101, 102, 120, 115 and 131 match
	 * the controller requests made in initView, onActivityResult and onClick.
	 */
	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 101: // 版本检查结果
				// Only the first entry of the returned list is compared, e.g. a server version of
				// 12 against APP_VERSION 11 opens the dialog, while 11 against 11 does nothing.
				List<VersionData> versionListData = JsonUtils.fromJsonList(responseData.getData().getString("data"),
						VersionData.class);
				// 若服务端版本号大于当前APP版本号，则弹出更新对话框
				if (versionListData != null && versionListData.size() > 0) {
					VersionData versionData = versionListData.get(0);
					if (versionData.getAppVersion() > WashcarContant.APP_VERSION) {
						mUpdateForced = versionData.isUpdateForced();
						// Registered before the dialog is shown, so the download manager can
						// report to this activity once the positive button starts a download.
						ApkDownloadManager.getInstance().addHandler(updateHandler);
						updateVersion(versionData);
					}
				}
				break;

			case 102: // 天气数据
				// Only the first result is parsed; the car-wash text is the second entry of the
				// index array, with a fallback string when fewer than two entries exist, and the
				// four other fields come from the first weather_data entry.
				String[] weatherArr = responseData.getResults();
				if (weatherArr != null && weatherArr.length > 0) {
					WeatherData weatherData = JsonUtils.fromJson(weatherArr[0], WeatherData.class);
					String city = weatherData.getCurrentCity();
					String washcar = "";
					// 第二项为洗车指数
					if (weatherData.getIndex().length > 1) {
						washcar = weatherData.getIndex()[1].get("des").toString();
					} else {
						washcar = getResources().getString(R.string.washcar_index_error);
					}
					String time = weatherData.getWeather_data()[0].get("date").toString();
					String climate = weatherData.getWeather_data()[0].get("weather").toString();
					String wind = weatherData.getWeather_data()[0].get("wind").toString();
					String temperature = weatherData.getWeather_data()[0].get("temperature").toString();
					mCity.setText(city);
					mTime.setText(time);
					mTemperature.setText(temperature);
					mClimate.setText(climate);
					mWind.setText(wind);
					mWashIndex.setText(washcar);
				}
				break;
			case 120: // 服务二维码
				// Code 0 shows the returned order id as a QR code, 1000 and 1002 show different
				// toasts, and any other code is ignored without feedback.
				if (responseData != null && responseData.getErrorcode() == 0) {
					String orderId = responseData.getData().getString("orderid");
					mQRCodeDialog = new QRCodeDialog(HomeActivity.this);
					mQRCodeDialog.setTitleText(R.string.service_qrcode);
					mQRCodeDialog.setInfo(R.string.washcar_qr_info1, R.string.washcar_qr_info2,
							R.string.washcar_qr_info3);
					mQRCodeDialog.setQRcodeInfo(orderId);
					mQRCodeDialog.show();
				} else if (responseData != null && responseData.getErrorcode() == 1000) {
					CommUtils.toast(HomeActivity.this, R.string.service_order_fail);
				} else if (responseData != null
						&& responseData.getErrorcode() == 1002) {
					CommUtils.toast(HomeActivity.this, R.string.service_order_complete);
				}
				break;
			case 115: // 产品列表
				// On success this jumps straight to the detail screen of the first product in the
				// list; an empty or null list does nothing.
				if (responseData != null && responseData.getErrorcode() == 0) {
					List<ProductData> mProductList = JsonUtils.fromJsonList(
							responseData.getData().getString("productlist"), ProductData.class);
					if (mProductList != null && mProductList.size() > 0) {
						ProductData productData = mProductList.get(0);
						Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
						intent.putExtra("productid", productData.getProductid());
						startActivity(intent);
					}
				}
				break;
			case 131: // 推广码
				// Code 0 encodes PROMOTE_URL followed by the promote id in a QR dialog; 1501 shows
				// a toast and opens PromoteBankActivity; other codes are ignored.
				if (responseData != null && responseData.getErrorcode() == 0) {
					String promoteId = responseData.getData().getString("promoteid");
					mQRCodeDialog = new QRCodeDialog(HomeActivity.this);
					mQRCodeDialog.setTitleText(R.string.promote_qrcode);
					mQRCodeDialog.setQRcodeInfo(WashcarContant.PROMOTE_URL + promoteId);
					mQRCodeDialog.show();
				} else if (responseData != null && responseData.getErrorcode() == 1501) {
					CommUtils.toast(HomeActivity.this, R.string.promote_no_auth);
					Intent bankIntent = new Intent(HomeActivity.this, PromoteBankActivity.class);
					startActivity(bankIntent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives messages from ApkDownloadManager after addHandler in case 101; the progress and
	 * finish cases use mTipProgressDialog, so they rely on a state-change message with arg1 == 1
	 * arriving first to create it.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApkDownloadManager.MSG_GET_STATE_CHANGE: // 下载开始
				int isNeedUpdate = msg.arg1;
				if (isNeedUpdate == 1) {
					downloadProgress(); // 下载对话框
				}
				break;
			case ApkDownloadManager.MSG_GET_UPDATE_PROGRESS: // 下载进度
				int totalSize = msg.arg1;
				int dealtSize = msg.arg2;
				// dealtSize * 100L widens to long before the division, so large byte counts do not
				// overflow int; e.g. 512000 of 2048000 bytes gives 25.0 and a progress value of
				// 25.
				double percent = (float) (dealtSize * 100L) / totalSize;
				mTipProgressDialog.setProgress((int) percent);
				mTipProgressDialog.setProgressText(CommUtils.getPercent(dealtSize, totalSize));
				break;
			case ApkDownloadManager.MSG_GET_DOWNLOAD_FINISH: // 下载完成
				// The progress dialog is closed before the install prompt opens, so the two
				// dialogs never stack.
				mTipProgressDialog.dismiss();
				doInstall(); // 执行安装
				break;
			default:
				break;
			}
		};
	};

	// 若需禁止物理键返回按键需设置OnKeyListener监听
	DialogInterface.OnKeyListener mKeyDialogListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back events with repeat count 0 are consumed, so back cannot close the dialogs that
			// use this listener; every other key is passed on by returning false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Order matters: the menu must exist before findViewById searches it, and the view fields
		// must be set before setListener and initView use them.
		initSlidingMenu();
		bindDoubleClickExit();
		findViewById();
		setListener();
		initView();

	}

	private void initSlidingMenu() {
		// The menu layout becomes the view behind the content; the 0.35 fade and full-screen touch
		// mode let a swipe anywhere on the page open the menu.
		setBehindContentView(R.layout.sliding_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
	}

	/**
	 * Menu items and user info views are searched inside mSlidingMenu, the rest in the activity
	 * content; this no-argument method is an overload, so the findViewById(int) calls inside it
	 * reach the Activity version.
	 */
	private void findViewById() {
		mOrderView = mSlidingMenu.findViewById(R.id.menu_order);
		mServiceView = mSlidingMenu.findViewById(R.id.menu_service);
		mAccountView = mSlidingMenu.findViewById(R.id.menu_account);
		mAboutView = mSlidingMenu.findViewById(R.id.menu_about);
		mFeedbackView = mSlidingMenu.findViewById(R.id.menu_feedback);
		mUserImage = (CircleImageView) mSlidingMenu.findViewById(R.id.user_icon_iv);
		mUserNameText = (TextView) mSlidingMenu.findViewById(R.id.user_name_tv);
		mUserCarText = (TextView) mSlidingMenu.findViewById(R.id.user_car_tv);
		mMenuToggleImage = (ImageView) findViewById(R.id.menu_toggle_iv);
		mLocationCityText = (TextView) findViewById(R.id.location_complete_tv);
		mUsserInfoView = findViewById(R.id.user_info_rl);
		mQRcodeVipView = findViewById(R.id.qr_vip_rl);
		mMerchUionView = findViewById(R.id.merch_union_rl);
		mPromoteView = findViewById(R.id.promote_layout);
		mWithDrawView = findViewById(R.id.withdraw_layout);
		mHomeRootView = findViewById(R.id.home_ll);
		mRecommItem1 = findViewById(R.id.recomm_item1);
		mRecommItem2 = findViewById(R.id.recomm_item2);
		mRecommItem3 = findViewById(R.id.recomm_item3);
		mAddedItem1 = findViewById(R.id.added_item1);
		mAddedItem2 = findViewById(R.id.added_item2);
		mAddedItem3 = findViewById(R.id.added_item3);
		mQrVipImage = (ImageView) findViewById(R.id.qr_vip_iv);
		mQrVipTitleText = (TextView) findViewById(R.id.qr_vip_title_tv);
		mQrVipSubTitleText = (TextView) findViewById(R.id.qr_vip_subtitle_tv);
		mCity = (TextView) findViewById(R.id.city);
		mTime = (TextView) findViewById(R.id.time);
		mTemperature = (TextView) findViewById(R.id.temperature);
		mClimate = (TextView) findViewById(R.id.climate);
		mWind = (TextView) findViewById(R.id.wind);
		mWashIndex = (MarqueeTextView) findViewById(R.id.washcar_index);
	}

	/**
	 * Each view is given this activity as listener, so all clicks go through onClick's switch on
	 * the view id.
	 */
	private void setListener() {
		mOrderView.setOnClickListener(this);
		mServiceView.setOnClickListener(this);
		mAccountView.setOnClickListener(this);
		mAboutView.setOnClickListener(this);
		mFeedbackView.setOnClickListener(this);
		mMenuToggleImage.setOnClickListener(this);
		mLocationCityText.setOnClickListener(this);
		mUsserInfoView.setOnClickListener(this);
		mHomeRootView.setOnClickListener(this);
		// ---------------------------认证状态相关------------------------------//
		mQRcodeVipView.setOnClickListener(this);
		mMerchUionView.setOnClickListener(this);
		mPromoteView.setOnClickListener(this);
		mWithDrawView.setOnClickListener(this);
		// ---------------------------认证状态相关------------------------------//
		mRecommItem1.setOnClickListener(this);
		mRecommItem2.setOnClickListener(this);
		mRecommItem3.setOnClickListener(this);
		mAddedItem1.setOnClickListener(this);
		mAddedItem2.setOnClickListener(this);
		mAddedItem3.setOnClickListener(this);
	}

	private void initView() {
		// Paired with delActivity in onDestroy.
		ExitUtils.getInstance().addActivity(this); // 初始化activity管理集合
		MainLogicController.createImageHandler(); // 图片加载初始化
		// ---------------------------版本检查照相关----------------------------//
		mMainController.loadVersionData(homeHandler); // 版本检查
		// ---------------------------天气与定位相关----------------------------//
		LocationData locationData = SharedPrefUtils.getObject(mContext,
				"SP_LOCATION_INFO_FLAG", LocationData.class);
		// The cached city both labels the location text and names the city for the weather
		// request, whose result arrives as what 102.
		mLocationCityText.setText(locationData.getCityname());
		mMainController.loadWeatherData(homeHandler, locationData.getCityname());
		// ---------------------------认证状态相关------------------------------//
		mUserData = SharedPrefUtils.getObject(this, "SP_USER_INFO_FLAG", UserData.class);
		// A null mUserData gives placeholder texts here and makes the account entries in onClick
		// open the login screen instead.
		fillView(mUserData);
		mOrderAuthData = SharedPrefUtils.getObject(mContext, "SP_ORDER_AUTH_FLAG",
				OrderAuthData.class);
		// With no cached auth data, the tile keeps its layout defaults and isAuthModel stays
		// false.
		if (mOrderAuthData != null) {
			// 判断用户认证状态，从而确定显示二维码还是VIP认证
			if (mOrderAuthData.isService_valid()) {
				isAuthModel = true;
				mQrVipImage.setImageResource(R.drawable.ic_qrcode);
				mQrVipTitleText.setText(R.string.home_qrcode_title);
				mQrVipSubTitleText.setText(R.string.home_qrcode_subtitle);
			} else {
				isAuthModel = false;
				mQrVipImage.setImageResource(R.drawable.ic_vip);
				mQrVipTitleText.setText(R.string.home_vip_title);
				mQrVipSubTitleText.setText(R.string.home_vip_subtitle);
			}
		}
	}

	@Override
	protected void onPause() {
		// Paired with the analytics call in onResume.
		super.onPause();
		// 友盟分析
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 认证状态相关
		mOrderAuthData = SharedPrefUtils.getObject(mContext, "SP_ORDER_AUTH_FLAG",
				OrderAuthData.class);
		// Re-read on every resume, so the tile and isAuthModel follow auth data saved by other
		// screens while this one was paused.
		if (mOrderAuthData != null) {
			// 判断用户认证状态，从而确定显示二维码还是VIP认证
			if (mOrderAuthData.isService_valid()) {
				isAuthModel = true;
				mQrVipImage.setImageResource(R.drawable.ic_qrcode);
				mQrVipTitleText.setText(R.string.home_qrcode_title);
				mQrVipSubTitleText.setText(R.string.home_qrcode_subtitle);
			} else {
				isAuthModel = false;
				mQrVipImage.setImageResource(R.drawable.ic_vip);
				mQrVipTitleText.setText(R.string.home_vip_title);
				mQrVipSubTitleText.setText(R.string.home_vip_subtitle);
			}
		}
		// 友盟分析
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity from the ExitUtils collection it joined in initView.
		ExitUtils.getInstance().delActivity(this);
	}

	/**
	 * 为各控件设置对应数据内容
	 * 
	 * @param userData
	 */
	private void fillView(UserData userData) {
		// The image URL is set as the view's tag next to the bitmap that the image loader returns
		// for that URL.
		if (userData != null) {
			String imageUrl = WashcarContant.QINIU_URL + userData.getIcon() + "' '" + "image";
			Bitmap bitMap = MainLogicController.getImageBitmap(imageUrl, mUserImage, true);
			mUserImage.setTag(imageUrl);
			mUserImage.setImageBitmap(bitMap);
			if (userData.getNick() != null) {
				mUserNameText.setText(userData.getNick());
			} else {
				// Without a nickname, the user_name format string is filled with StringUtils.right
				// applied to the mobile code with 4 as the length.
				mUserNameText.setText(getResources().getString(R.string.user_name,
						StringUtils.right(userData.getMobicode(), 4)));
			}
			if (userData.getVericle() != null) {
				mUserCarText.setText(userData.getVericle());
			} else {
				mUserCarText.setText(R.string.none_car);
			}
		} else {
			mUserNameText.setText(R.string.user_no_info);
			mUserCarText.setText(R.string.none_car);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delegates unchanged, so key handling is left to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes match the startActivityForResult calls in onClick; resultCode is not
		// checked, so the refresh runs however the child screen closed.
		switch (requestCode) {
		case 1004: // 账户界面返回
			UserData userData = SharedPrefUtils.getObject(this, "SP_USER_INFO_FLAG",
					UserData.class);
			fillView(userData);
			break;
		// ---------------------------天气与定位相关----------------------------//
		case 1005: // 切换城市返回
			LocationData locationData = SharedPrefUtils.getObject(mContext,
					"SP_LOCATION_INFO_FLAG", LocationData.class);
			mLocationCityText.setText(locationData.getCityname());
			mMainController.loadWeatherData(homeHandler, locationData.getCityname());
			break;
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case either starts a screen or sends a controller request whose result homeHandler
		// handles by its what code.
		switch (v.getId()) {
		// ---------------------------天气与定位相关----------------------------//
		case R.id.menu_toggle_iv:
			mSlidingMenu.toggle();
			break;
		case R.id.location_complete_tv:
			intent = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent, 1005);
			break;
		// ---------------------------认证状态相关------------------------------//
		case R.id.qr_vip_rl:
			// With valid auth, the service QR code for the cached auto-increment id is requested
			// (result 120); otherwise a product list for a fixed class is requested (result 115),
			// and its first product's detail screen opens.
			if (isAuthModel) {
				mMainController.loadQRcodeData(homeHandler, mOrderAuthData.getAuto_increase_id()); // 获取服务二维码
			} else {
				// 洗车VIP产品分类
				mMainController.loadProductListData(homeHandler,
						"44be72be-c1c3-4dc9-85b6-73c391725aee");
			}
			break;
		case R.id.merch_union_rl:
			intent = new Intent(this, MerchListActivity.class);
			startActivity(intent);
			break;
		case R.id.promote_layout:
			// The result arrives as what 131 and shows a QR dialog, or opens the bank screen for
			// code 1501.
			mMainController.getPromoteCodeData(homeHandler);
			break;
		case R.id.withdraw_layout:
			intent = new Intent(this, PromoteActivity.class);
			startActivity(intent);
			break;
		// ---------------------------推荐类型相关------------------------------//
		case R.id.recomm_item1:
			// 洗车VIP产品分类
			mMainController.loadProductListData(homeHandler,
					"44be72be-c1c3-4dc9-85b6-73c391725aee");
			break;
		case R.id.recomm_item2:
			intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("productclass", "47cee7f4-8ce0-4f37-950b-4065ab3da521");
			startActivity(intent);
			break;
		case R.id.recomm_item3:
			intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("productclass", "4d8c0cbe-d2ae-4f19-84bd-4fd41305603d");
			startActivity(intent);
			break;
		case R.id.added_item1:
			intent = new Intent(this, TrafficQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.added_item2:
			CommUtils.toast(this, R.string.unfinished_function);
			break;
		case R.id.added_item3:
			CommUtils.toast(this, R.string.unfinished_function);
			break;
		// ---------------------------侧边菜单栏相关------------------------------//
		case R.id.user_info_rl:
		case R.id.menu_account:
			// The user info block and the menu account item share this branch: a logged-in user
			// opens the account screen for result 1004; otherwise the login screen opens and
			// finish removes this screen from the back stack.
			if (mUserData != null) {
				intent = new Intent(this, AccountActivity.class);
				startActivityForResult(intent, 1004);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish(); // 进入登录界面后关闭首页Activity
			}
			break;
		case R.id.menu_order:
			intent = new Intent(this, ServiceOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_service:
			intent = new Intent(this, MerchListActivity.class);
			// Opens the same screen as the merch union tile, but adds a type extra of 0 that the
			// tile's intent does not carry.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.menu_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_feedback:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 显示版本更新对话框
	 */
	public void updateVersion(final VersionData versionData) {
		// The message shows the new version number, then the update details; the positive button
		// hands the download URL to MainLogicController and closes the dialog, and progress then
		// reaches updateHandler.
		if (versionData != null) {
			final TipDialog mTipDialog = new TipDialog(this);
			mTipDialog.setOnKeyListener(mKeyDialogListener);
			mTipDialog.setTitleText(getResources().getString(R.string.find_new_version));
			mTipDialog.setMessageText(versionData.getAppVersion() + "\n" + versionData.getUpdateDetail());
			mTipDialog.setPositiveText(getResources().getString(R.string.dialog_update));
			mTipDialog.setNegativeText(getResources().getString(R.string.dialog_cancel));
			mTipDialog.setCanceledOnTouchOutside(false);
			mTipDialog.setOnDialogListener(new TipDialog.OnDialogListener() {
				@Override
				public void onPositiveButton() {
					String versionUrl = versionData.getAppDownUrl();
					MainLogicController.getInstance().sendDownloadApk(versionUrl);
					mTipDialog.dismiss();
				}

				@Override
				public void onNegativeButton() {
					if (!mUpdateForced) {
						mTipDialog.dismiss();
					}
				}
			});
			mTipDialog.show();
		}
	}

	/**
	 * 显示APK下载进度对话框
	 */
	public void downloadProgress() {

		// Kept in a field so updateHandler can update its progress and close it when the download
		// finishes; the empty Done listener leaves that close as the only path besides the
		// download finishing.
		mTipProgressDialog = new TipDialog(this, 3);
		mTipProgressDialog.setOnKeyListener(mKeyDialogListener);
		mTipProgressDialog.setTitleText(getResources().getString(R.string.apk_download));
		mTipProgressDialog.setDoneText(getResources().getString(R.string.dialog_done));
		mTipProgressDialog.setCanceledOnTouchOutside(false);
		mTipProgressDialog.setOnOneButtonDialogListener(new TipDialog.OnOneButtonDialogListener() {
			@Override
			public void onPositiveButton() {
			}
		});
		mTipProgressDialog.show();
	}

	/**
	 * 显示APK完成安装提示对话框
	 */
	private void doInstall() {
		// The positive button sends ACTION_VIEW with the Android package MIME type for the APK
		// file in the default save path, which hands the downloaded file to the system installer.
		final TipDialog mTipDialog = new TipDialog(this);
		mTipDialog.setOnKeyListener(mKeyDialogListener);
		mTipDialog.setTitleText(getResources().getString(R.string.step_tip));
		mTipDialog.setMessageText(getResources().getString(R.string.download_finish));
		mTipDialog.setPositiveText(getResources().getString(R.string.step_apk));
		mTipDialog.setNegativeText(getResources().getString(R.string.dialog_cancel));
		mTipDialog.setCanceledOnTouchOutside(false);
		mTipDialog.setOnDialogListener(new TipDialog.OnDialogListener() {
			@Override
			public void onPositiveButton() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(CommUtils.getDefaultSavePath() + "chedada_update.apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);
				mTipDialog.dismiss();
			}

			@Override
			public void onNegativeButton() {
				if (!mUpdateForced) {
					mTipDialog.dismiss();
				}
			}
		});
		mTipDialog.show();
	}
}
