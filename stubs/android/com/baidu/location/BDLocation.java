/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): a plain bean with the
 * members the app uses, filled by com.tj.util.ServiceInterfaceUtil from Android's own location
 * services.
 */
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
