/*
 * Lets the user pick an area of the saved city from a wheel, and returns that area's child id and
 * label. onCreate inflates the layout, wires the listeners, then fills the wheel with the region
 * list of the city stored under the location preference key. A '全部' row goes at the top of the
 * wheel, and a matching placeholder record with child "0" goes at index 0 of the data list. The
 * wheel listener keeps regionId and regionStr in step with the selection. The positive button
 * passes both to the registered listener, then dismisses.
 */
package com.zalrero.cz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrero.cz.R;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.RegionData;
import com.zalrero.cz.database.RegionListData;
import com.zalrero.cz.manager.RegionManager;
import com.zalrero.cz.utils.SharedPrefUtils;

import java.util.List;

public class AreaDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private WheelView mRegionAreaView;
    private RegionListData mRegionList;
    private List<RegionData> mRegionListData;

    private int mTitle;
    private int mPositive;
    private int mNegative;
    private String regionId;
    private String regionStr;

    /**
     * Keeps the pending result current. The wheel index is used directly against the region data
     * list, which works because initView put a placeholder at index 0 to match the extra label
     * row. For example, settling on wheel row 2 reads data entry 2, the second real area.
     */
    private WheelView.OnSelectListener OnRegionSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            regionStr = text;
            List<RegionData> regionData = mRegionList.getRegionListData();
            if (null != regionData) {
                RegionData data = regionData.get(id);
                if (null != data) {
                    regionId = data.getChild();
                }
            }
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private OnDialogListener mOnDialogListener;

    /**
     * Call setTitleText and setChoiceText before the first show. onCreate runs then and passes
     * their values to setText as string resource ids.
     */
    public AreaDialog(Context context) {
        super(context, R.style.dialog_untran);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_layout);

        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mRegionAreaView = (WheelView) findViewById(R.id.region_area);
    }

    private void initView() {
        mTitleTextView.setText(mTitle);
        mPositiveButton.setText(mPositive);
        mNegativeButton.setText(mNegative);

        // The location must already be saved under this key; its city id selects which region list
        // the wheel shows.
        LocationData mLocationData = SharedPrefUtils.getObject(mContext, "SP_LOCATION_INFO_FLAG",
                LocationData.class);

        mRegionList = RegionManager.getRegionList(mLocationData.getCityid());
        // The added row shifts every real area down by one, so the data list needs the same shift
        // below.
        mRegionList.getRegionListStr().add(0, "全部");
        mRegionAreaView.setData(mRegionList.getRegionListStr());
        mRegionAreaView.setDefault(0);
        // The label of the default row is captured here, and its id below, so confirming at once
        // passes the placeholder id "0".
        regionStr = mRegionAreaView.getSelectedText();
        mRegionListData = mRegionList.getRegionListData();
        RegionData data = new RegionData();
        data.setChild("0");
        mRegionListData.add(0, data);
        regionId = data.getChild();

    }

    private void setListener() {
        mRegionAreaView.setOnSelectListener(OnRegionSelectListener);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
    }

    public void setTitleText(int title) {
        mTitle = title;
    }

    public void setChoiceText(int positive, int negative) {
        mPositive = positive;
        mNegative = negative;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // A listener must be registered through setOnDialogListener. regionId is the
                // selected record's child value, or "0" for the top row.
                mOnDialogListener.onPositiveButton(regionId, regionStr);
                dismiss();
                break;
            case R.id.negative_button:
                dismiss();
                break;
        }
    }

    public interface OnDialogListener {
        void onPositiveButton(String cityId, String cityName);

    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }
}
