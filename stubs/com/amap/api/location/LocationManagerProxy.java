/*
 * Stand-in for AMap location SDK 1.x's LocationManagerProxy (no registry serves it; no AMap service
 * here): a location device whose position is a setting, the system properties amap.lat, amap.lng
 * and amap.city (default: the centre of Beijing). A request gets one fix, on the requesting
 * thread's looper; the position does not move, so no further update follows.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		final AMapLocation location = currentLocation(provider);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				boolean registered;
				synchronized (listeners) {
					registered = listeners.contains(listener);
				}
				if (registered) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Stops every request and releases the device (the SDK's own spelling). */
	public void destory() {
		synchronized (listeners) {
			listeners.clear();
		}
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static AMapLocation currentLocation(String provider) {
		String city = System.getProperty("amap.city", "北京市");
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "39.9042")));
		location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "116.4074")));
		location.setTime(System.currentTimeMillis());
		location.setCity(city);
		Bundle extras = new Bundle();
		extras.putString("citycode", System.getProperty("amap.citycode", "010"));
		extras.putString("desc", city);
		location.setExtras(extras);
		return location;
	}
}
