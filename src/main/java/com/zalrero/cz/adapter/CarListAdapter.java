/*
 * Feeds a list of saved cars to a list view, one row per CarData with a brand logo read from the
 * app's assets, a "brand-model" label and a delete button. The caller sets the list with
 * setListData, switches edit mode with setEditMode and registers an OnDeleteListener. Row views
 * are reused through a ViewHolder kept in each view's tag. A tap on a row's delete button passes
 * that row's position to the listener, which handles the actual removal.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.CarData;
import com.zalrero.cz.manager.CarBrandManager;
import com.zalrero.cz.utils.CommUtils;

import java.util.List;

/**
 * 车辆列表适配器
 *
 */
public class CarListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CarData> carDataList;
	/**
	 * Read only in getView, so a change shows only when the list binds its rows again, for example
	 * after notifyDataSetChanged.
	 */
	private boolean isEdit;
	private Context context;
	private OnDeleteListener mOnDeleteListener;
	public CarListAdapter(Context context)
	{
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
	}
	public void setListData(List<CarData> carDataList)
	{
		this.carDataList=carDataList;
	}
	public void setEditMode(boolean isEdit)
	{
		this.isEdit=isEdit;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getView before setListData.
		return (carDataList !=null ? carDataList.size():0);
	}

	@Override
	public Object getItem(int position) {
		return ((carDataList !=null ? carDataList.get(position):null));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 View v;
		 final CarData carData=carDataList.get(position);
		if (convertView == null) {
			
			holder = new ViewHolder();
			v= mInflater.inflate(R.layout.activity_car_item, null);
			
			holder.brandIcon= (ImageView) v.findViewById(R.id.brand_icon);
			holder.brandName = (TextView) v.findViewById(R.id.brand_name);
			holder.brandDelBtn = (ImageView) v.findViewById(R.id.brand_del);
			
			v.setTag(holder);
			
		}else
		{
			 v =convertView;
			 holder = (ViewHolder) v.getTag();
		}
		// The brand id derived from the model names the asset file; for example, id 12 loads
		// carbrand/12.png.
		String brandId=CarBrandManager.getBrandId(carData.getModel());
		Bitmap bitmap= CommUtils.getAssetsBitmap(context, "carbrand/"+brandId+".png");
		holder.brandIcon.setImageBitmap(bitmap);
		String[] models=CarBrandManager.getBrandModel(carData.getModel());
		// Needs at least two entries from getBrandModel; the first two are joined with a dash.
		holder.brandName.setText(models[0]+"-"+models[1]);
		holder.brandDelBtn.setVisibility(isEdit ? View.VISIBLE:View.GONE);
		holder.brandDelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener from setOnEditListener must be set before a delete button can be
				// tapped in edit mode.
				mOnDeleteListener.onItemDelete(position);
			}
		});
		
		
		
		return v;
	}
	public void setOnEditListener(OnDeleteListener onDeleteListener)
	{
		this.mOnDeleteListener=onDeleteListener;
	}
	class ViewHolder{
		ImageView brandIcon;
		TextView brandName;
		ImageView brandDelBtn;
	}
	
	public interface OnDeleteListener{
		public void onItemDelete(int position);
	}
}
