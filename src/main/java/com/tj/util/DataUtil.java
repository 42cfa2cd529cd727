/*
 * Computes a person's age in whole years from a birth-date string.
 */
package com.tj.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DataUtil {

	/**
	 * Full years from the birth date to today; 0 when the date can't be read.
	 */
	public static int getAgeByBirthday(String birth, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			Calendar born = Calendar.getInstance();
			born.setTime(format.parse(birth));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Compares month then day as one number. For someone born 15 June 2000 (515), a date
			// of 10 March 2024 (210) is lower, so 24 drops to 23.
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
					< born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
			// A birth date in the future gives a negative age, reported as 0.
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
