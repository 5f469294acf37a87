package com.zalrero.cz.database;

import java.util.List;

/** A region's children: their names and their rows, in the same order. */
public class RegionListData {

	private List<String> regionListStr;
	private List<RegionData> regionListData;

	public List<String> getRegionListStr() {
		return regionListStr;
	}

	public void setRegionListStr(List<String> regionListStr) {
		this.regionListStr = regionListStr;
	}

	public List<RegionData> getRegionListData() {
		return regionListData;
	}

	public void setRegionListData(List<RegionData> regionListData) {
		this.regionListData = regionListData;
	}
}
