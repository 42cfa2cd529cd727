/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the check that a picture URI can be fetched (http or https with a host).
 */
package com.baidu.android.pushservice.a.a;

import android.net.Uri;
import android.text.TextUtils;

public class g {

	public static boolean a(Uri uri) {
		return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& !TextUtils.isEmpty(uri.getHost());
	}
}
