/*
 * Stand-in for a class of the Baidu SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: its log call.
 */
package com.baidu.frontia.a.b.a;

import android.util.Log;

public class a {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
