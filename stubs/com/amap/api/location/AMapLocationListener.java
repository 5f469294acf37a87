/*
 * Stand-in for the AMap location SDK (a device location service, not rebuilt): the listener of
 * LocationManagerProxy, which turns platform fixes into AMapLocations.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
