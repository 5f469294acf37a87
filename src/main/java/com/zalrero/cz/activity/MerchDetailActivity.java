/*
 * Shows one merchant, identified by the "spid" intent extra. On start it requests the merchant's
 * details and page 1 of its comments, and merchHandler handles both replies. The detail reply
 * fills in the name, address and thumbnail and builds the photo list used by the preview screen.
 * Comments are paged with pull-to-refresh, and mIsLoadMore, mPageNo and mCommentList decide
 * whether a reply replaces or extends the list. The photo, map and phone actions do nothing until
 * the detail reply has set mMerchData.
 */
package com.zalrero.cz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.adapter.CommListAdapter;
import com.zalrero.cz.database.CommentData;
import com.zalrero.cz.database.MerchData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.StringUtils;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MerchDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mMerchImage, mMerchMap, mMerchPhone, mMerchBack;
	private TextView mAddressText, mEvaluateText, mMerchName, mImageSize;
	private PullToRefreshListView mCommListView;
	private RatingBar mRatingBar;
	private CommListAdapter commListAdapter;
	private List<CommentData> mCommentList;
	private View mListEmptyView, mListLoadView, mMerchPhotoView;
	private ArrayList<String> mPhotoList;

	/**
	 * Set by the refresh listener before each comment request, so the handler knows whether to
	 * append the reply or replace the list.
	 */
	private boolean mIsLoadMore;
	/**
	 * The next page to request on pull-up. For example, the first load sets it to 2, a pull-up
	 * then asks for page 2, and a non-empty reply moves it to 3.
	 */
	private int mPageNo = 1;
	private MerchData mMerchData;
	private String mSpid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merch_detail);

		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mMerchImage = (ImageView) findViewById(R.id.merch_detail_photo_iv);
		mImageSize = (TextView) findViewById(R.id.merch_image_size);
		mRatingBar = (RatingBar) findViewById(R.id.merch_detail_evaluate_star_rb);
		mMerchName = (TextView) findViewById(R.id.merch_detail_name_tv);
		mEvaluateText = (TextView) findViewById(R.id.merch_detail_evaluate_count_tv);
		mAddressText = (TextView) findViewById(R.id.merch_detail_address_tv);
		mCommListView = (PullToRefreshListView) findViewById(R.id.evaluate_detail_list_lv);
		mMerchMap = (ImageView) findViewById(R.id.merch_detail_map);
		mMerchPhone = (ImageView) findViewById(R.id.merch_detail_telephone_iv);
		mMerchPhotoView = findViewById(R.id.merch_detail_photo_fl);
		mListLoadView = findViewById(R.id.list_loading_ll);
		mListEmptyView = findViewById(R.id.evaluate_detail_empty_ll);
		mMerchBack = (ImageView) findViewById(R.id.merch_detail_back_iv);
	}

	@SuppressLint("NewApi")
	private void setListener() {
		mMerchMap.setOnClickListener(this);
		mMerchPhone.setOnClickListener(this);
		mMerchBack.setOnClickListener(this);
		mMerchPhotoView.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// The image handler is created before getImageBitmap is called in the detail reply.
		MainLogicController.createImageHandler();
		mSpid = getIntent().getStringExtra("spid");
		mMainController.loadUnionDetailData(merchHandler, mSpid);
		mMainController.loadUnionCommentData(merchHandler, mSpid, mPageNo);
		commListAdapter = new CommListAdapter(this);
		mCommListView.setAdapter(commListAdapter);
		// Comments load only on an explicit pull-up, because automatic loading on scroll is turned
		// off.
		mCommListView.setPullLoadEnabled(true);
		mCommListView.setScrollLoadEnabled(false);
		mCommListView.setOnRefreshListener(onRefreshListener);
		// The rating is fixed at 5 and is not taken from any reply.
		mRatingBar.setRating(Float.valueOf("5"));
		mPhotoList = new ArrayList<String>();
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
		case R.id.merch_detail_photo_fl:
			if (mMerchData != null) {
				Intent photoIntent = new Intent(MerchDetailActivity.this,
						PreviewPhotoActivity.class);
				photoIntent.putStringArrayListExtra("photoList", mPhotoList);
				startActivity(photoIntent);
			}
			break;
		case R.id.merch_detail_map:
			if (mMerchData != null) {
				Intent intent = new Intent(MerchDetailActivity.this,
						MapLocatActivity.class);
				// The coordinates are packed into a two-element array, latitude first, under
				// "latLng".
				intent.putExtra("latLng", new double[] {
						Double.valueOf(mMerchData.getLat()),
						Double.valueOf(mMerchData.getLng()) });
				startActivity(intent);
			}
			break;
		case R.id.merch_detail_telephone_iv:
			if (mMerchData != null) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent contactIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mMerchData.getPhone()));
				startActivity(contactIntent);
			}
			break;
		case R.id.merch_detail_back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always asks for page 1, whatever mPageNo holds.
			mIsLoadMore = false;
			mMainController.loadUnionCommentData(merchHandler, mSpid, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = true;
			mMainController.loadUnionCommentData(merchHandler, mSpid, mPageNo);
		}

	};
	@SuppressLint("HandlerLeak")
	private Handler merchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData result = (ResponseData) msg.obj;
			switch (msg.what) {
			// merchant detail response
			case 113:
				if (result != null && result.getErrorcode() == 0) {
					mMerchData = JsonUtils.fromJson(
							result.getData().getString("spdetail"),
							MerchData.class);
					// The main picture goes first, followed by the indoor pictures.
					if (mMerchData.getPicture() != null) {
						mPhotoList.add(mMerchData.getPicture());
					}
					if (mMerchData.getIndoor() != null) {
						// The indoor value is a bracketed, comma-separated list of quoted names.
						// Brackets are stripped, the text is split on commas, and each part is
						// trimmed and unquoted; for example ["a.jpg", "b.jpg"] yields a.jpg and
						// b.jpg.
						List<String> indoorPicList = new ArrayList<String>(
								Arrays.asList(StringUtils.strip(
										mMerchData.getIndoor(), "[", "]")
										.split(",")));
						for (int i = 0; i < indoorPicList.size(); i++) {
							String indoor = StringUtils.strip(indoorPicList
									.get(i).trim(), "\"", "\"");
							mPhotoList.add(indoor);
						}
					}
					// The count includes the main picture as well as the indoor ones.
					mImageSize.setText(String.valueOf(mPhotoList.size()));
					// The thumbnail URL joins WashcarContant.QINIU_URL, the picture key and a size
					// query asking for width 135 and height 90.
					String imageUrl = WashcarContant.QINIU_URL
							+ mMerchData.getPicture()
							+ "?imageView2/1/w/135/h/90" + "' '" + "merch";
					Bitmap bitMap = MainLogicController.getImageBitmap(
							imageUrl, mMerchImage, true);
					mMerchImage.setTag(imageUrl);
					mMerchImage.setImageBitmap(bitMap);
					mMerchName.setText(mMerchData.getSpname());
					mAddressText.setText(mMerchData.getAddress());
				}
				break;
			// comment list response
			case 114:
				if (result != null && result.getErrorcode() == 0) {
					List<CommentData> commentList = JsonUtils.fromJsonList(
							result.getData().getString("commlist"),
							CommentData.class);
					if (commentList != null && commentList.size() > 0) {
						mCommListView.setVisibility(View.VISIBLE);
						mListLoadView.setVisibility(View.GONE);
						mListEmptyView.setVisibility(View.GONE);
						// A load-more reply appends and advances the page, while a refresh
						// replaces the list and resets the next page to 2.
						if (mIsLoadMore) {
							mPageNo++;
							mCommentList.addAll(commentList);
							mCommListView.onPullUpRefreshComplete();
						} else {
							mPageNo = 2;
							mCommentList = commentList;
							mCommListView.onPullDownRefreshComplete();
						}
						commListAdapter.setListData(mCommentList);
						commListAdapter.notifyDataSetChanged();
						// The count shown is the number of comments loaded so far, not a total
						// from the server.
						mEvaluateText.setText(getResources().getString(
								R.string.evaluate_count,
								mCommentList.size()));
					} else {
						// An empty load-more page marks the list as having no more data, while an
						// empty refresh shows the empty view in place of the list.
						if (mIsLoadMore) {
							mCommListView.setHasMoreData(false);
						} else {
							mCommListView.setVisibility(View.GONE);
							mListLoadView.setVisibility(View.GONE);
							mListEmptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
