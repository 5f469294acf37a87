/*
 * Reads address records from the region table through StorageUtil, filtering one column with a
 * bound selection parameter and casting each result to RegionData. getRegionList returns both the
 * names and the records of one parent's entries. The other methods fetch single records by name or
 * child key, and getProvCityArea combines three such lookups into names.
 */
package com.zalrero.cz.manager;

import com.zalrero.cz.database.Data;
import com.zalrero.cz.database.RegionData;
import com.zalrero.cz.database.RegionListData;
import com.zalrero.cz.database.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionManager {

    /**
     * 获取父自增主键取得下属地址资源列表
     * @param parent 父键
     * @return 地址list
     */
    public static RegionListData getRegionList(String parent) {
        // 取得下属子地址数据
        RegionListData regionList = new RegionListData();

        // Both lists are filled in the same loop, so index i in each refers to the same record, in
        // query order.
        List<String> resultStr = new ArrayList<String>();
        List<RegionData> resultData
                = new ArrayList<RegionData>();

        List<Data> dictList = StorageUtil.getInstance()
                .getListData(StorageUtil.SU_REGION,
                        "parent=?",
                        new String[] { parent });
        // Every row is cast to RegionData, so the region table must yield only that type; an empty
        // result gives two empty lists.
        for (Data data : dictList) {
            resultStr.add(((RegionData) data).getName());
            resultData.add((RegionData) data);
        }
        regionList.setRegionListStr(resultStr);
        regionList.setRegionListData(resultData);

        return regionList;
    }

    /**
     * 根据名称取得地址信息
     * @param cityName 城市
     * @return 城市信息
     */
    public static RegionData getRegionDataByName(String cityName) {
        // Matches the name exactly, passed as a bound parameter rather than joined into the
        // selection string.
        RegionData regionData
                = (RegionData) StorageUtil.getInstance()
                .getSingleData(StorageUtil.SU_REGION,
                        "name=?",
                        new String[] { cityName });
        return regionData;
    }

    /**
     * 根据自增主键取得地址信息
     * @param child 自增主键
     * @return 城市信息
     */
    public static RegionData getRegionDataByChild(String child) {
        RegionData regionData
                = (RegionData) StorageUtil
                .getInstance()
                .getSingleData(StorageUtil.SU_REGION,
                        "child=?",
                        new String[] { child });
        return regionData;
    }

    /**
     * 获取省市区
     * @param provId 省份标记
     * @param cityId 城市标记
     * @param areaId 县级城市标记
     * @return 省市区
     */
    public static String[] getProvCityArea(String provId,
                                           String cityId,
                                           String areaId) {
        // Each of the three lookups is by child key, and the names go into slots 0, 1 and 2 as
        // province, city and area.
        String[] provCityArea = new String[3];

        RegionData provData
                = (RegionData) StorageUtil.getInstance()
                .getSingleData(StorageUtil.SU_REGION,
                        "child=?",
                        new String[] { provId });

        RegionData cityData
                = (RegionData) StorageUtil.getInstance()
                .getSingleData(StorageUtil.SU_REGION,
                        "child=?",
                        new String[] { cityId });

        RegionData areaData
                = (RegionData) StorageUtil.getInstance()
                .getSingleData(StorageUtil.SU_REGION,
                        "child=?",
                        new String[] { areaId });

        provCityArea[0] = provData.getName();
        provCityArea[1] = cityData.getName();
        provCityArea[2] = areaData.getName();
        return provCityArea;
    }
}
