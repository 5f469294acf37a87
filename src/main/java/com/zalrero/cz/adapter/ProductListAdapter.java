/*
 * Feeds products to a list view, one row per ProductData with title, current price, struck-through
 * original price, a picture and a buy button. getView reuses rows through a ViewHolder in each
 * view's tag. It loads the picture through MainLogicController.getImageBitmap, whose handler the
 * constructor creates. When a product has stock, tapping its button starts OrderConfirmActivity
 * with the product id, title, detail and current price as extras. With zero stock the button is
 * greyed out and relabelled.
 */
package com.zalrero.cz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.activity.OrderConfirmActivity;
import com.zalrero.cz.database.ProductData;
import com.zalrero.cz.manager.MainLogicController;

import java.util.List;

/**
 * 商品列表adapter
 */
public class ProductListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ProductData> mList;
    private Context context;
    /**
     * Separator placed between the picture path and the "image" label in the loader key.
     */
    private final String join = "' '";

    public ProductListAdapter(Context context) {
        this.context = context;
        MainLogicController.createImageHandler();
        this.mInflater = LayoutInflater.from(context);
    }

    public void setListData(List<ProductData> mList) {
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

        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        final ProductData productData = mList.get(position);
        if (convertView == null) {

            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.activity_product_list_item, null);

            holder.productPic = (ImageView) v.findViewById(R.id.icon_product);
            holder.productName = (TextView) v.findViewById(R.id.tv_find_coupon_item_name);
            holder.nowPrice = (TextView) v.findViewById(R.id.tv_product_pay_value);
            holder.origPrice = (TextView) v.findViewById(R.id.tv_product_market_price);
            holder.promatBtn = (Button) v.findViewById(R.id.btn_item_promat);

            v.setTag(holder);

        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.productName.setText(productData.getTitle());
        holder.nowPrice.setText(productData.getNowprice());
        holder.origPrice.setText(productData.getOrigprice());
        // ORs the strike-through flag into the existing paint flags so other flags stay set;
        // setting it again on a reused row changes nothing.
        holder.origPrice.getPaint().setFlags(holder.origPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The key is the product picture base, the picture path, the separator and a label. The
        // same string is given to the loader and stored as the view's tag.
        String imageUrl = WashcarContant.PRODUCT_PIC + productData.getPicture()
                + join + "image";
        Bitmap bitMap = MainLogicController.getImageBitmap(imageUrl, holder.productPic, true);
        holder.productPic.setTag(imageUrl);
        holder.productPic.setImageBitmap(bitMap);

        // 判断是否有剩余
        if (productData.getStock() == 0) {
            holder.promatBtn.setBackgroundResource(R.drawable.btn_circel_enable_bg);

            holder.promatBtn.setTextColor(context.getResources().getColor(
                    R.color.grey));
            holder.promatBtn.setText(R.string.stock_out);
            // This branch sets no listener. In the other branch, setOnClickListener makes the
            // button clickable again.
            holder.promatBtn.setClickable(false);
        } else {
            holder.promatBtn.setBackgroundResource(R.drawable.btn_circel_able_bg);
            holder.promatBtn.setTextColor(context.getResources().getColor(R.color.white));
            holder.promatBtn.setText(R.string.pay);
            holder.promatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras are read from the ProductData captured when the row was bound,
                    // not from the list at tap time.
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("productid", productData.getProductid());
                    intent.putExtra("title", productData.getTitle());
                    intent.putExtra("detail", productData.getDetailinfo());
                    intent.putExtra("money", productData.getNowprice());

                    context.startActivity(intent);
                }
            });
        }
        return v;
    }

    class ViewHolder {
        TextView productName; //产品名称
        TextView nowPrice; //现价
        TextView origPrice; //原价
        ImageView productPic;
        Button promatBtn;

    }


}
