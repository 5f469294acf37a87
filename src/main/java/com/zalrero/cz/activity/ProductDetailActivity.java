/*
 * Shows one product's details, fetched by the id passed in the intent, and sends taps on the buy
 * button either to order confirmation or to login. initView requests the details with
 * productDetailHandler as the callback. On message 116 the handler parses them into mProductData,
 * and fillView fills in the text, the main image and the extra images. The pay button can be
 * disabled in two places: in initView for one specific product when a valid service authorization
 * is saved, and in fillView when stock is zero.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ProductData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mProductImage;
	private TextView mHeadTextView;
	private TextView mNowPriceText;
	private TextView mOrigPriceText;
	private TextView mProductNameText;
	private TextView mProductActiveText;
	private TextView mProductInfoText;
	private TextView mOrigSaleText;
	private TextView mMerchView;
	private Button mPayButton;
	private LinearLayout mProductInfoLayout;

	/**
	 * Null until the detail response has been parsed; onClick checks it before use.
	 */
	private ProductData mProductData;
	private String mProductid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mHeadTextView = (TextView) findViewById(R.id.bar_center_text);
		mProductImage = (ImageView) findViewById(R.id.img_product_detail);
		mNowPriceText = (TextView) findViewById(R.id.txt_now_price);
		mOrigPriceText = (TextView) findViewById(R.id.txt_orig_price);
		mProductNameText = (TextView) findViewById(R.id.txt_product_name);
		mProductActiveText = (TextView) findViewById(R.id.txt_product_active);
		mMerchView = (TextView) findViewById(R.id.product_details_more_tv);
		mProductInfoText = (TextView) findViewById(R.id.txt_product_info);
		mProductInfoLayout = (LinearLayout) findViewById(R.id.product_info_layout);
		mPayButton = (Button) findViewById(R.id.btn_pay_now);
	}

	private void setListener() {
		mPayButton.setOnClickListener(this);
		mMerchView.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);

		// The "productid" extra must be present, because equals is called on it below.
		mProductid = getIntent().getStringExtra("productid");
		mMainController.loadProductDetailData(productDetailHandler, mProductid);

		// Called before fillView requests any bitmaps through getImageBitmap.
		MainLogicController.createImageHandler();

		/**
		 * 如果已经是VIP用户，则不能再购买
		 * */
		if (mProductid.equals("38ef23ff-8093-4294-9e9a-716f41b949b8")) {
			OrderAuthData authData = SharedPrefUtils.getObject(this, "SP_ORDER_AUTH_FLAG", OrderAuthData.class);
			if (authData != null && authData.isService_valid()) {
				mPayButton.setBackgroundResource(R.drawable.btn_circel_enable_bg);
				mPayButton.setTextColor(getResources().getColor(R.color.grey));
				mPayButton.setText(R.string.already_vip);
				mPayButton.setClickable(false);
			}
		}
	}

	private Handler productDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 116:
				if (responseData != null && responseData.getErrorcode() == 0) {
					mProductData = JsonUtils.fromJson(responseData.getData().getString("productdetail"), ProductData.class);
					fillView(mProductData);
				}
				break;
			default:
				break;
			}
		}
	};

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
		case R.id.btn_pay_now:
			UserData userData = SharedPrefUtils.getObject(this, "SP_USER_INFO_FLAG", UserData.class);
			if (userData != null) {
				// If the details have not loaded yet or the stock is zero, the tap is ignored
				// without any message.
				if (mProductData != null && mProductData.getStock() != 0) {
					// The confirmation screen receives the id, title, detail text and current
					// price as extras.
					Intent intent = new Intent(this, OrderConfirmActivity.class);
					intent.putExtra("productid", mProductid);
					intent.putExtra("title", mProductData.getTitle());
					intent.putExtra("detail", mProductData.getDetailinfo());
					intent.putExtra("money", mProductData.getNowprice());
					startActivity(intent);
				}
			} else {
				CommUtils.toast(this, R.string.user_no_login);
				// 跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				ExitUtils.getInstance().exitHomeActivity();
				finish();
			}
			break;
		case R.id.product_details_more_tv:
			Intent intent = new Intent(this, MerchListActivity.class);
			// Type 1 makes MerchListActivity hide its header, which it shows only for type 0.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void fillView(ProductData productData) {
		// Zero stock disables the pay button in the same style as the VIP case in initView.
		if (productData.getStock() == 0) {
			mPayButton.setBackgroundResource(R.drawable.btn_circel_enable_bg);
			mPayButton.setTextColor(getResources().getColor(R.color.grey));
			mPayButton.setText(R.string.stock_out);
			mPayButton.setClickable(false);
		}

		// The URL is the product picture base constant plus the picture name plus a fixed suffix.
		// The same string is passed to getImageBitmap and set as the view's tag.
		String imageUrl = WashcarContant.PRODUCT_PIC + productData.getPicture() + "' '" + "image";
		Bitmap bitMap = MainLogicController.getImageBitmap(imageUrl, mProductImage, true);
		mHeadTextView.setText(productData.getTitle());
		mProductImage.setTag(imageUrl);
		mProductImage.setImageBitmap(bitMap);
		mNowPriceText.setText(productData.getNowprice());
		mOrigPriceText.setText(getResources().getString(R.string.product_orig_price, productData.getOrigprice()));
		// Draws the original price with a strike-through line.
		mOrigPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mProductNameText.setText(productData.getTitle());
		mProductInfoText.setText(productData.getDetailinfo());

		// 添加图片数据
		List<String> picturelist = JsonUtils.fromJsonList(productData.getPicturelist(), String.class);
		for (String picture : picturelist) {
			String imgurl = WashcarContant.PRODUCT_PIC + picture + "' '" + "image";
			ImageView image = new ImageView(this);
			Bitmap bitmap = MainLogicController.getImageBitmap(imgurl, image, true);
			image.setTag(imgurl);
			image.setImageBitmap(bitmap);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			image.setPadding(0, 6, 0, 6);
			// Views are appended after any existing children, so each 116 response adds another
			// set of images.
			mProductInfoLayout.addView(image, params);
		}
	}
}
