/*
 * Feeds PromoteData records to a list view as rows with a title, an amount formatted by the
 * finance_rmb string, a creation time and a checkbox. Check state lives in a caller-supplied map
 * keyed by trade code rather than in the rows, so it survives row reuse. Each checkbox change
 * writes to that map and then calls the OnCheckListener. setSelectedMap and setOnCheckListener
 * must both be called before rows are bound or checked.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.PromoteData;
import com.zalrero.cz.utils.CommUtils;

import java.util.List;
import java.util.Map;

public class PromoteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PromoteData> mList;
	private Context context;
	private OnCheckListener mOnCheckListener;
	/**
	 * Shared with the caller: getView reads it and the checkbox listener writes it, so the caller
	 * sees selections without asking the adapter.
	 */
	private Map<String, Boolean>selectedMap;
	public PromoteAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}
	public void setSelectedMap(Map<String, Boolean> selectedMap)
	{
		this.selectedMap=selectedMap;
	}

	public void setListData(List<PromoteData> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is bound before setListData.
		return (mList != null ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((mList != null ? mList.get(position) : null));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		final PromoteData financeData = mList.get(position);
		if (convertView == null) {

			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.avtivity_finance_item, null);

			holder.financeTitleText = (TextView) v
					.findViewById(R.id.item_finance_title_tv);
			holder.financeAccountText = (TextView) v
					.findViewById(R.id.item_finance_account_tv);
			holder.financeTimeText = (TextView) v
					.findViewById(R.id.item_finance_time_tv);
			holder.financeCheckBox=(CheckBox) v.findViewById(R.id.item_finance_cb);

			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		holder.financeTitleText.setText(financeData.getTitle());
		holder.financeAccountText.setText(context.getString(R.string.finance_rmb,financeData.getAccount()));
		holder.financeTimeText.setText(CommUtils.getMillisTimeData(financeData.getCreated()));
		// The listener is attached before setChecked below. When the restored state differs from
		// the reused box's state, the listener fires, stores that state for this trade code and
		// calls onCheck.
		holder.financeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keys are trade codes, so two records sharing a code share one check.
				selectedMap.put(financeData.getTradecode(), isChecked);
				mOnCheckListener.onCheck();
			}
		});
		// A code not in the map is unchecked, so a recycled row doesn't keep the previous row's check.
		holder.financeCheckBox.setChecked(selectedMap.get(financeData.getTradecode())!=null
				&& selectedMap.get(financeData.getTradecode()));
		return v;
	}
	public void setOnCheckListener(OnCheckListener onCheckListener)
	{
		this.mOnCheckListener=onCheckListener;
	}
	class ViewHolder {
		TextView financeTitleText;
		TextView financeTimeText;
		TextView financeAccountText;
		CheckBox financeCheckBox;
	}
	public interface OnCheckListener{
		public void onCheck();
	}
}
