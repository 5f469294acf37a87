/*
 * Binds a list of carbrand rows to a list view, one name per row. updateListData replaces the list
 * as a whole.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.CarBrandData;

import java.util.List;

/** The models of one brand, by name. */
public class CarModelAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<CarBrandData> mList;

	public CarModelAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/** Shows the new list at once. */
	public void updateListData(List<CarBrandData> list) {
		this.mList = list;
		// Without this call the list view would keep drawing the old rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first update, shows as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; otherwise it inflates item_car_model without
		// a parent.
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_car_model, null);
		((TextView) v.findViewById(R.id.brand_name)).setText(mList.get(position).getName());
		return v;
	}
}
