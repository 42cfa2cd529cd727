package com.tj.util;

import java.util.Locale;

public class LocationUtil {

	/**
	 * A distance in metres as "500m", or "1.2km" from a kilometre on.
	 */
	public static String getDistanceText(double metres) {
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		return String.format(Locale.US, "%.1fkm", metres / 1000);
	}
}
