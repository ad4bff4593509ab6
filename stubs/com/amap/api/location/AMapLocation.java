/*
 * Stand-in for AMap location SDK 1.x's AMapLocation (no registry serves it): a location fix with
 * its city; the extras hold "citycode" and "desc".
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
