package com.tj.service.im;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Receives the push service's bind result and pushed messages, and hands them on to the app as
 * "com.tj.im.action.xmpp" events: 1 after a bind, 2 for a message (XmppStatusListener).
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	public static String channelId;
	public static String userId;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		if (errorCode == 0) {
			MyPushMessageReceiver.userId = userId;
			MyPushMessageReceiver.channelId = channelId;
			sendXmppEventBroadccast(context, 1, null);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		sendXmppEventBroadccast(context, 2, null);
	}

	public static void sendXmppEventBroadccast(Context context, int eventId, String jid) {
		Intent intent = new Intent("com.tj.im.action.xmpp");
		intent.setPackage(context.getPackageName());
		intent.putExtra("EventId", eventId);
		intent.putExtra("JID", jid);
		context.sendBroadcast(intent);
	}
}
