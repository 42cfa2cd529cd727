/*
 * Stand-in for a class of the Baidu SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the network check.
 */
package com.baidu.frontia.a.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a {

	public static boolean b(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
