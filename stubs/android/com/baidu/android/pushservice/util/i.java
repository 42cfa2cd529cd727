/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/e/f.java: the push token made of the channel id and
 * the user id; null when one is missing.
 */
package com.baidu.android.pushservice.util;

import android.content.Context;
import android.text.TextUtils;

public class i {

	public static String c(Context context, String channelId, String userId) {
		if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
			return null;
		}
		return channelId + "_" + userId;
	}
}
