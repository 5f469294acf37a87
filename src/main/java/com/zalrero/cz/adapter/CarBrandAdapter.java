package com.zalrero.cz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.CarBrandData;
import com.zalrero.cz.utils.CommUtils;

import java.util.List;

/**
 * Brands sorted by letter: each row shows the brand's logo and name, and the first brand of a
 * letter shows that letter above it.
 */
public class CarBrandAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater mInflater;
	private List<CarBrandData> mList;

	public CarBrandAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListData(List<CarBrandData> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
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

	/** The first position whose letter is the given one, or -1 when no brand has it. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (mList.get(i).getLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_vehicle_brand, null);
		CarBrandData brand = mList.get(position);
		TextView catalog = (TextView) v.findViewById(R.id.catalog);
		if (getPositionForSection(brand.getLetter().charAt(0)) == position) {
			catalog.setText(brand.getLetter());
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((ImageView) v.findViewById(R.id.item_brand_iv)).setImageBitmap(
				CommUtils.getAssetsBitmap(context, "carbrand/" + brand.getChild() + ".png"));
		((TextView) v.findViewById(R.id.brand_name)).setText(brand.getName());
		return v;
	}
}
