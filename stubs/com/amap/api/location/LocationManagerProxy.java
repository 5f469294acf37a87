/*
 * Stand-in for the AMap location SDK (a device location service, not rebuilt): hands on to the
 * platform LocationManager. Provider "lbs" means the network provider; with GPS enabled the GPS
 * provider is asked as well. Each platform fix reaches the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands AMap location requests on to the platform LocationManager, keeping one platform listener
 * per AMap listener so that a new request or removeUpdates replaces or stops it. Unlike the AMap
 * SDK, which locates "lbs" requests through its own network positioning, this stub passes them to
 * the platform network provider.
 */
public class LocationManagerProxy {

	private final LocationManager mManager;

	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private boolean mGpsEnable;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		removeUpdates(listener);
		mListeners.put(listener, platformListener);
		String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		mManager.requestLocationUpdates(platformProvider, Math.max(minTime, 0L), minDistance, platformListener);
		if (mGpsEnable && !LocationManager.GPS_PROVIDER.equals(platformProvider)) {
			mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(minTime, 0L), minDistance, platformListener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			mManager.removeUpdates(platformListener);
		}
	}

	public void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
			removeUpdates(listener);
		}
	}
}
