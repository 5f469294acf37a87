/*
 * Feeds nearby merchants to a list view, one row per MerchData with name, distance, address, photo
 * and a star bar. getView reuses row views through a ViewHolder in each view's tag and binds every
 * field again on each call. Photos come from MainLogicController.getImageBitmap, which receives a
 * key built from the merchant's picture path together with the target ImageView. The constructor
 * first calls createImageHandler on the same controller.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.database.MerchData;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;

import java.util.List;

/**
 * 获取商家列表的的adapter
 */
public class MerchListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MerchData> mList;
    private Context context;

    public MerchListAdapter(Context context) {
        this.context = context;
        MainLogicController.createImageHandler();
        this.mInflater = LayoutInflater.from(context);
    }

    public void setListData(List<MerchData> mList) {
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
        // Ids are positions and shift whenever the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        MerchData carData = mList.get(position);
        if (convertView == null) {

            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.activity_merch_list_item, null);

            holder.merchPic = (ImageView) v.findViewById(R.id.item_merch_photo_iv);
            holder.merchName = (TextView) v.findViewById(R.id.item_merch_name_tv);
            holder.merchDistance = (TextView) v.findViewById(R.id.item_merch_distance_tv);
            holder.merchAddress = (TextView) v.findViewById(R.id.item_merch_address_tv);
            holder.merchRatingBar = (RatingBar) v.findViewById(R.id.item_merch_evaluate_star_rb);
            v.setTag(holder);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        holder.merchName.setText(carData.getSpname());
        // The km unit text is appended here, after CommUtils.decimalFormat has formatted the
        // distance.
        holder.merchDistance.setText(CommUtils.decimalFormat(carData.getDistance()) + "km");
        holder.merchAddress.setText(carData.getAddress());
        //加载图片
        String imageUrl = WashcarContant.QINIU_URL + carData.getPic()
                + "?imageView2/1/w/135/h/90" + "' '" + "merch";
        Bitmap bitMap = MainLogicController.getImageBitmap(imageUrl, holder.merchPic, true);
        // The tag is replaced on every bind, so a reused row's ImageView carries the key of the
        // merchant it now shows.
        holder.merchPic.setTag(imageUrl);
        // Whatever getImageBitmap returns is set at once, so the previous merchant's photo is
        // replaced even on a reused view.
        holder.merchPic.setImageBitmap(bitMap);
        //设置固定的5颗星
        holder.merchRatingBar.setRating(Float.valueOf("5"));
        return v;
    }

    class ViewHolder {
        TextView merchName;
        TextView merchDistance;
        TextView merchAddress;
        ImageView merchPic;
        RatingBar merchRatingBar;
    }
}
