package com.tj;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: it names the place the device is at, as a test sets it through
 * Host.locate (Robolectric's own geocoder can only be told per instance, and the app makes a new
 * one for every fix).
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

	static Address address;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		if (address != null) {
			found.add(address);
		}
		return found;
	}
}
