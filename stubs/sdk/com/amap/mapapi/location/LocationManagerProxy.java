/* Stand-in for the AMap location SDK: hands every call on to Android's LocationManager. */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {
	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public boolean isProviderEnabled(String provider) {
		return manager.isProviderEnabled(provider);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return manager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public synchronized void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	/**
	 * Empty here, whereas the AMap proxy releases its location service; listeners stay registered
	 * until removeUpdates.
	 */
	public void destory() {
	}
}
