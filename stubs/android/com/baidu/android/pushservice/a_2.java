/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: whether the SDK logs, which it does in a debuggable app.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class a_2 {

	public static boolean a(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
