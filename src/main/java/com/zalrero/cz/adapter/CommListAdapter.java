/*
 * Feeds service comments to a list view, one row per CommentData showing the service item,
 * creation time, nickname, text and a star rating. setListData supplies the list, and getView
 * binds each row. Inflated rows are reused through a ViewHolder stored in the view's tag. The
 * constructor also calls MainLogicController.createImageHandler before creating the inflater.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.CommentData;
import com.zalrero.cz.manager.MainLogicController;

import java.util.List;

public class CommListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CommentData> mList;
	private Context context;
	
	public CommListAdapter(Context context)
	{
		this.context=context;
		MainLogicController.createImageHandler();
		this.mInflater = LayoutInflater.from(context);
	}
	public void setListData(List<CommentData> mList)
	{
		this.mList=mList;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row before setListData.
		return (mList !=null ? mList.size():0);
	}

	@Override
	public Object getItem(int position) {
		return ((mList !=null ? mList.get(position):null));
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes and aren't stable between
		// setListData calls.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 View v;
		 CommentData carData=mList.get(position);
		if (convertView == null) {
			
			holder = new ViewHolder();
			v= mInflater.inflate(R.layout.activity_merch_comm_item, null);
			
			holder.carbrandName= (TextView) v.findViewById(R.id.item_evaluate_detail_list_name_tv);
			holder.comnContent = (TextView) v.findViewById(R.id.item_evaluate_detail_list_content_tv);
			holder.commDate = (TextView) v.findViewById(R.id.item_evaluate_detail_list_date_tv);
			holder.commUser = (TextView) v.findViewById(R.id.item_evaluate_detail_list_user_tv);
			holder.ratingBar=(RatingBar) v.findViewById(R.id.item_evaluate_star_rb);
			
			v.setTag(holder);
			
		}else
		{
			 v =convertView;
			 holder = (ViewHolder) v.getTag();
		}
		// Service item, date and nickname are set on every call, overwriting what a recycled row
		// showed before.
		holder.carbrandName.setText(carData.getServitem());
		holder.commDate.setText(carData.getCreated());
		holder.commUser.setText(carData.getNick());
		// Null content falls back to the evaluate_none string resource. Both branches set the
		// text, so a recycled row never shows the previous comment.
		if(carData.getContent()!=null)
			holder.comnContent.setText(carData.getContent());
		else
			holder.comnContent.setText(R.string.evaluate_none);
		// The score is a string parsed as a float, so a non-numeric score throws here. A null
		// score hides the bar; a score shows it again on a recycled row.
		if(carData.getScore()!=null) {
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(Float.valueOf(carData.getScore()));
		} else
			holder.ratingBar.setVisibility(View.GONE);

		return v;
	}
	class ViewHolder{
		TextView carbrandName;
		TextView comnContent;
		TextView commDate;
		TextView commUser;
		RatingBar ratingBar;
	}
}
