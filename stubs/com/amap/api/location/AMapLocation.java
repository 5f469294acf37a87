/*
 * Stand-in for the AMap location SDK (a device location service, not rebuilt): a platform fix
 * whose city and area code come from the fix's extras "city" and "adcode".
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private final String mCity;

	private final String mAdCode;

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras();
		mCity = extras == null ? null : extras.getString("city");
		mAdCode = extras == null ? null : extras.getString("adcode");
	}

	public String getCity() {
		return mCity;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
