/*
 * Static lookups over the carbrand table through StorageUtil, where a model row's parent holds the
 * child value of its brand's row. Each result is cast to CarBrandData, which relies on SU_BRAND
 * queries producing that type.
 */
package com.zalrero.cz.manager;

import com.zalrero.cz.database.CarBrandData;
import com.zalrero.cz.database.Data;
import com.zalrero.cz.database.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class CarBrandManager {

	// 通过父id获取品牌列表
	public static List<CarBrandData> getCarBrandList(String parent) {
		// Returns every row whose parent equals the argument, or an empty list if none match.
		List<CarBrandData> resultListData = new ArrayList<CarBrandData>();
		List<Data> listData = StorageUtil.getInstance().getListData(
				StorageUtil.SU_BRAND, "parent=?",
				new String[] { parent });
		for (Data data : listData) {
			resultListData.add((CarBrandData) data);
		}
		return resultListData;
	}

	// 通过车型id获取品牌型号
	public static String[] getBrandModel(String modelId) {
		// Index 0 receives the brand name and index 1 the model name; both stay null when no row
		// has child equal to modelId.
		String[] BrandModelArr = new String[2];
		CarBrandData modelData = (CarBrandData) StorageUtil.getInstance()
				.getSingleData(StorageUtil.SU_BRAND,
						"child=?", new String[] { modelId });
		if (null != modelData) {
			// Looks up the model's parent row by its child id; a brand's own parent has no row,
			// which leaves the brand name null.
			CarBrandData brandData = (CarBrandData) StorageUtil.getInstance()
					.getSingleData(StorageUtil.SU_BRAND,
							"child=?",
							new String[] { modelData.getParent() });
			if (null != brandData) {
				BrandModelArr[0] = brandData.getName();
			}
			BrandModelArr[1] = modelData.getName();
		}
		return BrandModelArr;
	}

	// 通过车型id获取品牌id
	public static String getBrandId(String modelId) {
		String brandId = null;
		CarBrandData modelData = (CarBrandData) StorageUtil.getInstance()
				.getSingleData(StorageUtil.SU_BRAND,
						"child=?", new String[] { modelId });
		if (null != modelData) {
			// The brand id is the model row's parent value, read without a second lookup.
			brandId = modelData.getParent();
		}
		return brandId;
	}
}
