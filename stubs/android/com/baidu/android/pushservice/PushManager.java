/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK and its push server can't be had).
 * startWork binds at once: it makes a channel id and a user id for this install and delivers the
 * bind result, as the SDK does, in a RECEIVE broadcast to the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19));
		intent.putExtra("channel_id", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
		context.sendBroadcast(intent);
	}
}
