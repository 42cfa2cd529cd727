/*
 * Posts and cancels status-bar notifications through one cached NotificationManager.
 * showNObuttonNotification builds a titled notification with a sound from the app's raw resources
 * and a tap action that opens MainActivity, then posts it under id 200. closeNotification cancels
 * id 200 plus a style offset. Both get the manager from getNotificationManager, which keeps the
 * first one it obtains in a static field. Both swallow every exception, so a failure leaves the
 * notification shade unchanged without any report. None of the public constants is read inside
 * this class.
 */
package com.tj.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.tj.R;
import com.tj.activity.MainActivity;

public class NotificationUtil {
	public static final int NOTIFICATION_STYLE_WIFI_CLOSE = 1; // none wifi
																// connect style
	public static final int NOTIFICATION_STYLE_WIFI_OPEN = 2; // wifi open but
																// none connect
	public static final int NOTIFICATION_STYLE_WIFI_CONNECTTING = 3; // wifi
																		// connecting
	public static final int NOTIFICATION_STYLE_WIFI_CONNECT = 4; // wifi
																	// connected
	public static final int NOTIFICATION_STYLE_WIFI_CONNECTFAILD = 5; // wifi
																		// connect
																		// faild
	public static final int NOTIFICATION_STYLE_WIFI_DISCONNECT = 6;// wifi
																	// disconnect
																	// but shop
																	// in wifi
																	// list

	public static final int NOTIFICATION_STYLE_WIFI_CONNECT_HAS_SHOP = 7;

	public static final String NOTIFICATION_BODY = "com.iwifi.notification.body";

	public static final int BUTTON_DISCONNECT_ID = 1;
	public static final int BUTTON_CHANGE_ID = 2;
	public static final int BUTTON_CONNECTWIFI_ID = 5;
	public static final int BUTTON_OPENWIFI_ID = 4;
	public static final int BUTTON_GOTOSHOP_ID = 6;
	public static final int BUTTON_FRIEND_CHAT = 8;
	public static final int BUTTON_LAYOUT_ID = 7;
	public static final int BUTTON_SHOP_SEPLL_ORDER = 7;
	public static final String ACTION_BUTTON = "com.iwifi.notification.action.ButtonClick";

	/**
	 * Null until the first getNotificationManager call, then shared by every later call whatever
	 * Context they pass.
	 */
	private static NotificationManager mNotificationManager = null;

	public static void showNObuttonNotification(Context mContext, String title,
			String content) {
		try {

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					mContext);

			mBuilder.setContentIntent(NotificationUtil
					.getDefalutIntent(
							Notification.FLAG_ONGOING_EVENT, mContext))
					.setWhen(System.currentTimeMillis()).setOngoing(true)
					.setSmallIcon(R.drawable.ic_launcher_small)
					.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.qq));
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(content);

			// getNotification returns the Notification built from everything set on the builder so
			// far.
			Notification notify = mBuilder.getNotification();
			// Plain assignment replaces every flag the builder set, including the ongoing flag
			// from setOngoing(true), and leaves only auto-cancel, so the notification is removed
			// when tapped.
			notify.flags = Notification.FLAG_AUTO_CANCEL;

			// Fixed id: each call replaces the previous plain notification instead of adding
			// another; closeNotification reaches it only with style 0, since 200 + 0 = 200.
			int theid = 200;

			Intent intent = new Intent(mContext,
					MainActivity.class);
			// NEW_TASK lets the activity start from a non-activity Context; CLEAR_TOP finishes
			// activities above an existing MainActivity so it comes to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, 0, intent, 0);
			notify.contentIntent = contentIntent;

			getNotificationManager(mContext).notify(theid, notify);
		} catch (Exception e) {
		}
	}

	public static void closeNotification(Context mContext, int style) {
		int theid = 200;
		// The id is offset by the style, e.g. NOTIFICATION_STYLE_WIFI_CONNECT (4) gives 200 + 4 =
		// 204.
		theid += style;

		try {
			getNotificationManager(mContext).cancel(theid);
		} catch (Exception e) {
		}
	}

	public static void showButtonNotify(Context mContext, String layout) {
		
	}

	public static NotificationManager getNotificationManager(Context mContext) {
		// Lazy lookup: only the first caller's Context is used to fetch the service.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return mNotificationManager;
	}

	/*
	 * Return default intent
	 */
	public static PendingIntent getDefalutIntent(int flags, Context mContext) {
		PendingIntent pendingIntent = null;
		try {
			// The empty Intent names no component; if getActivity throws, null is returned and a
			// builder receiving it gets no content intent.
			pendingIntent = PendingIntent.getActivity(mContext, 1, new Intent(),
					flags);
		} catch (Exception e) {
		}
		return pendingIntent;
	}
}
