/*
 * Feeds service orders to a list view, one row per ServiceOrderData with product name, an amount
 * line, the service date and an evaluate button. Rows are reused through a ViewHolder in each
 * view's tag, and every field is bound again on each call. For an order not yet evaluated, the
 * button opens EvaluateActivity for a result, passing the order and its row position.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.activity.EvaluateActivity;
import com.zalrero.cz.activity.ServiceOrderActivity;
import com.zalrero.cz.database.ServiceOrderData;
import com.zalrero.cz.utils.CommUtils;

import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ServiceOrderData> mList;
	private Context context;

	public ServiceOrderAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListData(List<ServiceOrderData> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return (mList != null ? mList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return ((mList != null ? mList.get(position) : null));
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		final ServiceOrderData serviceOrderData = mList.get(position);
		if (convertView == null) {

			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.activity_service_order_item, null);

			holder.orderNameText = (TextView) v
					.findViewById(R.id.item_order_name_tv);
			holder.orderPayMoneyText = (TextView) v
					.findViewById(R.id.item_order_paymoney_tv);
			holder.orderTimeText = (TextView) v
					.findViewById(R.id.item_order_commit_time_tv);
			holder.orderEvaluateBtn = (Button) v
					.findViewById(R.id.item_order_evaluate_btn);
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		holder.orderNameText.setText(serviceOrderData.getProduction_name());
		holder.orderPayMoneyText.setText(context.getString(
				R.string.service_orig_price, 0));
		holder.orderTimeText.setText(CommUtils
				.getMillisSecsDate(serviceOrderData.getActual_server_date()));
		// 判断是否已经评价
		if (serviceOrderData.isAlreadyevaluated()) {
			// The evaluated branch disables the button and the other branch enables it again, so a
			// reused button's enabled state matches its current order.
			holder.orderEvaluateBtn.setText("已评价");
			holder.orderEvaluateBtn
					.setBackgroundResource(R.drawable.btn_circel_enable_bg);
			holder.orderEvaluateBtn.setTextColor(context.getResources()
					.getColor(com.zalrero.cz.R.color.grey));
			holder.orderEvaluateBtn.setEnabled(false);
		} else {
			holder.orderEvaluateBtn.setText("未评价");
			holder.orderEvaluateBtn.setTextColor(context.getResources()
					.getColor(com.zalrero.cz.R.color.btn_blue_normal));
			holder.orderEvaluateBtn
					.setBackgroundResource(R.drawable.btn_circel_able_bg);
			holder.orderEvaluateBtn.setEnabled(true);
			holder.orderEvaluateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The context must be a ServiceOrderActivity, since it is cast to one to start
					// EvaluateActivity with request code 1003. That activity receives the result.
					Intent intent = new Intent(context, EvaluateActivity.class);
					// The whole ServiceOrderData goes in as an extra, which requires its type to
					// be Serializable or Parcelable.
					intent.putExtra("serviceData", serviceOrderData);
					intent.putExtra("position", position);
					((ServiceOrderActivity) context).startActivityForResult(
							intent, 1003);

				}
			});
		}
		return v;
	}

	class ViewHolder {
		TextView orderNameText;
		TextView orderPayMoneyText;
		TextView orderTimeText;
		Button orderEvaluateBtn; // 评价按钮
	}

}
