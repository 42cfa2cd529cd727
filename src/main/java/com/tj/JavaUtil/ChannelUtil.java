package com.tj.JavaUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

	/**
	 * The distribution channel named by the manifest's meta-data "CHANNEL", "" when there is none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
				return String.valueOf(info.metaData.get("CHANNEL"));
			}
		} catch (Exception e) {
		}
		return "";
	}
}
