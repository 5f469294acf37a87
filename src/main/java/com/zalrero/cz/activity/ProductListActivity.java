/*
 * Shows the products of one category. The category id comes from the launching Intent, and a load
 * request goes out through mMainController with productListHandler as its callback. The reply
 * fills a ProductListAdapter. onCreate binds views, then sets listeners, then calls initView, and
 * setListener needs productBack to be bound already. The handler switches between the list, the
 * empty view and the loading view. mProductList, set only by the handler, is the list that item
 * clicks read to open ProductDetailActivity with the chosen product id.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.ProductListAdapter;
import com.zalrero.cz.database.ProductData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商品列表Activity
 *
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView mProductListView;
	
	private TextView headTextView;
	
	private View productEmptyView;
	
	/**
	 * 加载数据时显示的View
	 */
	private View listLoadView;
	
	/**
	 * 返回键
	 */
	private ImageView productBack;
	
	/**
	 * 商品列表
	 */
	private List<ProductData> mProductList;
	
	private ProductListAdapter productAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		findViewById();
		setListener();
		initView();
	}
	
	private void findViewById() {
		mProductListView = (ListView) findViewById(R.id.product_list);
		headTextView = (TextView) findViewById(R.id.bar_center_text);
		productEmptyView = findViewById(R.id.product_empty_ll);
		listLoadView = findViewById(R.id.list_loading_ll);
		productBack = (ImageView) findViewById(R.id.act_product_back_iv);
	}
	
	private void setListener() {
		productBack.setOnClickListener(this);
	}
	
	private void initView() {
		// Registers this activity with the ExitUtils singleton; onDestroy calls delActivity to
		// undo it.
		ExitUtils.getInstance().addActivity(this);
		//从上一个activity获取商品一级分类id
		String productclass = getIntent().getStringExtra("productclass");
		//加载该一级分类下的商品数据
		mMainController.loadProductListData(productListHandler, productclass);
		// Only these two category ids get a header text; any other id leaves the header as the
		// layout sets it.
		if (productclass.equals("47cee7f4-8ce0-4f37-950b-4065ab3da521")) {
			headTextView.setText("保养服务");
		}else if (productclass.equals("4d8c0cbe-d2ae-4f19-84bd-4fd41305603d")) {
			headTextView.setText("美容服务");
		}
		// The adapter starts with no list; productListHandler hands it data once the reply
		// arrives.
		productAdapter = new ProductListAdapter(this);
		mProductListView.setAdapter(productAdapter);
		mProductListView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mProductList directly, the same list the handler gave the adapter,
			// so rows and products line up.
			ProductData productData = mProductList.get(position);
			Intent intent = new Intent(ProductListActivity.this,ProductDetailActivity.class);
			intent.putExtra("productid", productData.getProductid());
			startActivity(intent);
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
		case R.id.act_product_back_iv:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 处理商品列表的handler
	 */
	private Handler productListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply for the product-list request; other message codes are ignored.
			case 115:
				ResponseData productData = (ResponseData) msg.obj;
				if (productData != null && productData.getErrorcode() == 0) {
					// The product array is read as a JSON string under the "productlist" key of
					// the reply data and parsed into ProductData objects.
					mProductList = JsonUtils.fromJsonList(productData.getData().getString("productlist"),ProductData.class);
					if (null != mProductList && mProductList.size() > 0) {
						productAdapter.setListData(mProductList);
						productAdapter.notifyDataSetChanged();
						mProductListView.setVisibility(View.VISIBLE);
						productEmptyView.setVisibility(View.GONE);
						listLoadView.setVisibility(View.GONE);
					} else {
						// A null or empty list ends loading on the empty view instead of the list.
						productEmptyView.setVisibility(View.VISIBLE);
						mProductListView.setVisibility(View.GONE);
						listLoadView.setVisibility(View.GONE);
					}
				}else {
					// A null reply or a non-zero error code also ends loading on the empty view.
					productEmptyView.setVisibility(View.VISIBLE);
					mProductListView.setVisibility(View.GONE);
					listLoadView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

}
