/*
 * Stand-in for a class of the Baidu SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the key digest, the MD5 of the bytes in hex (upper case when asked).
 */
package com.baidu.frontia.a.e;

import java.security.MessageDigest;

public class e {

	public static String a(byte[] data, boolean upperCase) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception ex) {
			return null;
		}
	}
}
