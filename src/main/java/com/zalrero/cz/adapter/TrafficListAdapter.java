/*
 * Feeds promotional activities to a list view, one row per TrafficData showing its title, a
 * start-to-end time line and a description. Rows are reused through a ViewHolder stored in each
 * view's tag, and all three texts are bound again on every call. The constructor also calls
 * MainLogicController.createImageHandler before creating the inflater.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.TrafficData;
import com.zalrero.cz.manager.MainLogicController;

import java.util.List;

public class TrafficListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TrafficData> mList;
	private Context context;

	public TrafficListAdapter(Context context) {
		this.context = context;
		MainLogicController.createImageHandler();
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListData(List<TrafficData> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached before setListData supplies a
		// list.
		return (mList != null ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((mList != null ? mList.get(position) : null));
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they aren't stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		TrafficData trafficData = mList.get(position);
		if (convertView == null) {

			holder = new ViewHolder();
			v = mInflater
					.inflate(R.layout.activity_traffic_list_item, null);

			holder.trafficName = (TextView) v
					.findViewById(R.id.traffic_name_tv); // 活动名称
			holder.startEndTime = (TextView) v
					.findViewById(R.id.start_end_time_tv); //活动时间
			holder.trafficDesc = (TextView) v
					.findViewById(R.id.traffic_desc_tv); //活动说明
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		holder.trafficName.setText(trafficData.getTitle());
		// The active_time string resource formats the start and end times, passed in that order,
		// into one line.
		holder.startEndTime.setText(context.getResources().getString(
				R.string.active_time, trafficData.getStartTime(),
				trafficData.getEndTime()));
		holder.trafficDesc.setText(trafficData.getDescription());

		return v;
	}

	class ViewHolder {
		TextView trafficName;
		TextView startEndTime;
		TextView trafficDesc;
	}
}
