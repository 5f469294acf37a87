/*
 * Lists promotion earnings with per-row and select-all checkboxes, shows the total of all loaded
 * rows and the sum of the selected ones, and passes the selected trade codes to
 * PromoteWithdrawActivity. Pages are requested through mMainController with financeHandler as the
 * callback: pull-down reloads page 1 and pull-up requests mPageNo, with mIsLoadMore telling the
 * handler whether to replace or append. mSelectedMap, keyed by trade code, is shared with
 * PromoteAdapter, and onCheck recomputes the selected sum after each check change and each load.
 * Withdrawal starts only when the total covers the selected sum.
 */
package com.zalrero.cz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.adapter.PromoteAdapter;
import com.zalrero.cz.database.PromoteData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.cz.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromoteActivity extends BaseActivity implements View.OnClickListener{
	
	private PullToRefreshListView mPromoteListView;
	
	private PromoteAdapter mPromoteAdapter;
	
	private ImageView mBackBtn;
	
	private List<PromoteData> mPromoteList;
	
	/**
	 * Selection state per trade code, shared by reference with the adapter; rows with equal trade
	 * codes share one entry, and a missing entry counts as unselected.
	 */
	private Map<String, Boolean> mSelectedMap;
	
	private View mPromoteEmpty;
	
	private View mLoadingView;
	
	private TextView mBalanceTotalText;
	
	private TextView mBalanceTotalDotText;
	
	private TextView mPromoteApplyText;
	
	private CheckBox mPromoteCheck;
	
	private Button mPromoteCommitBtn;
	
	/**
	 * True while a pull-up page is pending; tells financeHandler to append rather than replace.
	 */
	private boolean mIsLoadMore;
	
	/**
	 * Next page number to request; becomes 2 after a page-1 load and grows by one for each
	 * non-empty appended page.
	 */
	private int mPageNo = 1;
	
	/**
	 * Sum of the account value of every loaded row, rebuilt on each non-empty load.
	 */
	private double mBalanceSum;
	
	/**
	 * Sum of the account value of the selected rows, written by onCheck and sent on commit.
	 */
	private double mBalanceDbe;
	
	/** Yuan with one or two decimals, as summed doubles carry rounding noise past the cents. */
	private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US));
	
	/**
	 * 推广列表勾选监听
	 */
	private PromoteAdapter.OnCheckListener onCheckListener = new PromoteAdapter.OnCheckListener() {

		@Override
		public void onCheck() {
			// Recomputes the selected sum from scratch and sets the select-all box. Any unselected
			// row clears it, and it is set once the count of selected rows reaches the adapter's
			// count; for example, 3 rows that are all selected reach index 3 on the last pass.
			// With no rows the loop does not run, the sum is 0 and the box is left as it was.
			double mFinanceDbe = 0;
			int index = 0;
			for (int i = 0; i < mPromoteAdapter.getCount(); i++) {
				// Assumes mPromoteList holds at least as many rows as the adapter reports.
				PromoteData promoteData = mPromoteList.get(i);
				if (mSelectedMap.get(promoteData.getTradecode()) != null && mSelectedMap.get(promoteData.getTradecode())) {
					index++;
					// Account values are strings parsed as doubles; a non-numeric value throws
					// NumberFormatException.
					mFinanceDbe += Double.valueOf(promoteData.getAccount());
				} else {
					mPromoteCheck.setChecked(false);
				}
				if (index == mPromoteAdapter.getCount()) {
					mPromoteCheck.setChecked(true);
				}
			}
			mBalanceDbe = mFinanceDbe;
			mPromoteApplyText.setText(getResources().getString(R.string.finance_price, MONEY_FORMAT.format(mBalanceDbe)));
		}
	};
	
	/**
	 * 列表刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = false;
			// Pull-down always asks for page 1; the handler then resets mPageNo and clears the
			// selections.
			mMainController.loadPromoteListData(financeHandler, 0, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = true;
			mMainController.loadPromoteListData(financeHandler, 0, mPageNo);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote);
		findViewById();
		setListener();
		initView();
	}
	
	private void findViewById() {
		mPromoteListView = (PullToRefreshListView) findViewById(R.id.finance_lv);
		mPromoteEmpty = findViewById(R.id.finance_empty_ll);
		mLoadingView = findViewById(R.id.list_loading_ll);
		mBalanceTotalText = (TextView) findViewById(R.id.finance_total_balance_tv);
		mBalanceTotalDotText = (TextView) findViewById(R.id.finance_total_balance_dot_tv);
		mPromoteApplyText = (TextView) findViewById(R.id.finance_account_tv);
		mPromoteCheck = (CheckBox) findViewById(R.id.finance_cbx);
		mPromoteCommitBtn = (Button) findViewById(R.id.finance_commit_btn);
		mBackBtn = (ImageView) findViewById(R.id.act_my_finance_back_iv);
	}
	
	private void setListener() {
		mPromoteCommitBtn.setOnClickListener(this);
		mPromoteCheck.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}
	
	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// A LinkedHashMap keeps trade codes in insertion order, which is the order the commit
		// button collects them in.
		mSelectedMap = new LinkedHashMap<String, Boolean>();
		// The first load goes out with mIsLoadMore still false, so its reply replaces the list.
		mMainController.loadPromoteListData(financeHandler, 0, mPageNo);
		mPromoteListView.setPullLoadEnabled(true);
		mPromoteListView.setScrollLoadEnabled(false);
		mPromoteListView.setOnRefreshListener(onRefreshListener);
		mPromoteAdapter = new PromoteAdapter(this);
		mPromoteAdapter.setSelectedMap(mSelectedMap);
		mPromoteAdapter.setListData(mPromoteList);
		mPromoteAdapter.setOnCheckListener(onCheckListener);
		mPromoteListView.setAdapter(mPromoteAdapter);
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
		case R.id.act_my_finance_back_iv:
			finish();
			break;

		case R.id.finance_commit_btn:
			List<String> selectList = new ArrayList<String>();
			// Only trade codes whose entry is true are sent; entries left false by unchecking are
			// skipped.
			for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet())  {  
				if (entry.getValue()) {
					selectList.add(entry.getKey());
				}
			}
			Intent commitIntent = new Intent(PromoteActivity.this,PromoteWithdrawActivity.class);
			// Withdrawal needs the loaded total to cover the selected sum; otherwise a toast is
			// shown and nothing starts.
			if (mBalanceSum >= mBalanceDbe) {
				commitIntent.putStringArrayListExtra("orderidlist", (ArrayList<String>)selectList);
				commitIntent.putExtra("banlance", mBalanceDbe);
				startActivity(commitIntent);
			} else {
				CommUtils.toast(PromoteActivity.this, R.string.finance_fail_error);
			}
			break;

		case R.id.finance_cbx:
			// Select-all writes the checkbox's new state to every loaded row's trade code, then
			// redraws the list so the row boxes match.
			for (int i = 0; i < mPromoteAdapter.getCount(); i++) {
				PromoteData actData = mPromoteList.get(i);
				mSelectedMap.put(actData.getTradecode(), mPromoteCheck.isChecked());
			}
			mPromoteAdapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 获取推广明细列表handler
	 */
	private Handler financeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply for the promotion-list request; other message codes are ignored.
			case 129:
				ResponseData promoteRD = (ResponseData) msg.obj;
				if (null != promoteRD && promoteRD.getErrorcode() == 0) {
					List<PromoteData> financeList = JsonUtils.fromJsonList(promoteRD.getData().getString("promotelist"), PromoteData.class);
					if (financeList.size() > 0) {
						mLoadingView.setVisibility(View.GONE);
						mPromoteEmpty.setVisibility(View.GONE);
						mPromoteListView.setVisibility(View.VISIBLE);
						mPromoteCommitBtn.setVisibility(View.VISIBLE);
						// Appending keeps earlier rows and their selections; a fresh load replaces
						// the list, clears all selections and sets the next page to 2.
						if (mIsLoadMore) {
							mPageNo++;
							mPromoteList.addAll(financeList);
							mPromoteListView.onPullUpRefreshComplete();
						} else {
							mPageNo = 2;
							mPromoteList = financeList;
							mSelectedMap.clear();
							mPromoteListView.onPullDownRefreshComplete();
						}
						// The total is rebuilt from all loaded rows, not just the new page.
						mBalanceSum = 0.00;
						for (PromoteData promoteData : mPromoteList) {
							mBalanceSum += Double.valueOf(promoteData.getAccount());
						}
						// Locale.US keeps the separator a dot, and the pattern always prints at
						// least one decimal, so the split yields whole and fraction parts: 3.1 +
						// 0.2 sums to 3.3000000000000003, formats as "3.3" and shows "3" and "3".
						String[] banlanceArr = MONEY_FORMAT.format(mBalanceSum).split("\\.");
						mBalanceTotalText.setText(String.valueOf(banlanceArr[0]));
						mBalanceTotalDotText.setText(getString(R.string.finance_dot, String.valueOf(banlanceArr[1])));
						mPromoteAdapter.setListData(mPromoteList);
						mPromoteAdapter.notifyDataSetChanged();
						// Refreshes the selected sum and the select-all box for the new list.
						onCheckListener.onCheck();
					} else {
						// An empty pull-up page only marks that no more data exists; an empty
						// fresh load clears the list, total and selections and shows the empty
						// view.
						if (mIsLoadMore) {
							mPromoteListView.setHasMoreData(false);
						} else {
							mPromoteList = financeList;
							mSelectedMap.clear();
							mBalanceSum = 0.00;
							mBalanceTotalText.setText("0");
							mBalanceTotalDotText.setText("");
							mPromoteCheck.setChecked(false);
							mPromoteAdapter.setListData(mPromoteList);
							mPromoteAdapter.notifyDataSetChanged();
							onCheckListener.onCheck();
							mLoadingView.setVisibility(View.GONE);
							mPromoteEmpty.setVisibility(View.VISIBLE);
							mPromoteListView.setVisibility(View.GONE);
							mPromoteCommitBtn.setVisibility(View.GONE);
						}
					}
				} else if (null != promoteRD && promoteRD.getErrorcode() == 400) {					
					// Error code 400 ends loading on the empty view; any other failed reply
					// changes no view.
					mLoadingView.setVisibility(View.GONE);
					mPromoteEmpty.setVisibility(View.VISIBLE);
					mPromoteListView.setVisibility(View.GONE);
				} 
				break;

			default:
				break;
			}
		}
	};
	
	
}
