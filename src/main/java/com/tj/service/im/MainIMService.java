/*
 * Keeps a background service that registers this device with Baidu push, links the push channel to
 * the server session, and pulls new chat messages into the local database. State is shared through
 * static fields: sid comes from preferences in onStart, olddate is the fetch cursor, and
 * mdbDbManager is created in onCreate. The listener callbacks call the static getmsg and bind,
 * which do nothing until sid is set. getmsg fetches on the thread pool, stamps each message and
 * passes it to saveMsg, which stores it and broadcasts the change.
 */
package com.tj.service.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.tj.R;
import com.tj.activity.chat.ChatActivity;
import com.tj.api.BaseApi;
import com.tj.api.GenericApi;
import com.tj.framework.IRunnable;
import com.tj.notification.NotificationUtil;
import com.tj.obj.AllMessageObj;
import com.tj.obj.ChatMessage;
import com.tj.obj.MemberObj;
import com.tj.obj.MessageList;
import com.tj.util.Argument;
import com.tj.util.DBManager;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.interfaces.XmppStatusListener;

import java.util.Date;

public class MainIMService extends Service {
	/**
	 * Action string that onDestroy uses to start the service again.
	 */
	public static final String ACTION = "com.tj.service.im.MainIMService";
	private XmppStatusListener mXmppStatusListener = null;
	Context mContext = null;
	/**
	 * Date cursor sent with each fetch; Bind clears it, and each successful fetch that returns a
	 * date replaces it.
	 */
	static String olddate = "";
	SharedPreferences pref;
	/**
	 * Static so the static saveMsg can reach it; saveMsg skips writing while it is still null
	 * before onCreate.
	 */
	static DBManager mdbDbManager;
	static String sid = null;

    /**
     * Posted with no delay from onCreate, then reposted every 60 s while no channel id is known;
     * onDestroy removes it.
     */
    private Runnable ReFreshRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("info", " vvvvvvvvvvvvvvvvvvvvvv    ReFreshRunnable ReFreshRunnable");
			// Keep retrying push registration until a channel id is known
			if (MyPushMessageReceiver.channelId == null) {
				PushManager.startWork(getApplicationContext(),
						0,
						"YOUR_BAIDU_PUSH_API_KEY");
				handler.postDelayed(ReFreshRunnable, 60000);
				Log.d("info", " vvvvvvvvvvvvvvvvvvvvvv    startWork");
			}
		}
	};

	/**
	 * A Handler built with no arguments uses the looper of the creating thread, so each retry runs
	 * there.
	 */
	public Handler handler = new Handler();

	
	@Override
	public void onCreate() {
		super.onCreate();
		pref = getSharedPreferences(getString(R.string.setting_app),
				Context.MODE_PRIVATE);
		mdbDbManager=new DBManager(this);
		 handler.postDelayed(ReFreshRunnable, 0);

		mXmppStatusListener = new XmppStatusListener(this) {

			@Override
			public void refresh(String jid) {

			}

			@Override
			public void getMsg() {
				getmsg(getApplicationContext());
				Log.d("info", "    vvvvvvvvvvvvvvvvvvvvvv   getMsg");
			}

			@Override
			public void Bind() {
				// Clearing the cursor makes the next fetch send an empty olddate.
				olddate = "";
				Log.d("info", "    vvvvvvvvvvvvvvvvvvvvvv   Bind");
				bind();
			}

		};

		Log.d("info", "    vvvvvvvvvvvvvvvvvvvvvv   onCreate");

	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		// sid is read again on every start; with no stored "sid" it stays null, and bind and
		// getmsg return without work.
		sid = pref.getString("sid", null);

	}

	/**
	 * The default implementation calls onStart, which is where sid gets loaded.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends SetChannel with tp 2, the push user id, the channel id and the session id; a null
	 * result only logs "false".
	 */
	public static void bind() {
		if (sid != null) {
			ThreadPoolUtils.execute(new IRunnable<Response>() {

				@Override
				public Response dobackground() {
					String result = new GenericApi()
							.call(new Argument("ApiType",
									"SetChannel"), new Argument("tp", 2),
									new Argument("MsgUid", MyPushMessageReceiver.userId),
									new Argument("ChannelID", MyPushMessageReceiver.channelId),
									new Argument("sid", sid));
					Response response = null;
					try {
						// A parse failure is swallowed and leaves response null.
						response = JsonUtil.fromJson(result,Response.class);
					} catch (Exception e) {
						e.getMessage();
					}
					return response;
				}

				@Override
				public void OnFinished(Response arg) {
					if (arg != null) {
						Log.d("info", "  vvvvvvvvvvvvvvvvvvvvvv   Bind    ok"+JsonUtil.toJson(arg));
					} else {
						Log.d("info", "  vvvvvvvvvvvvvvvvvvvvvv   Bind    false");
					}
				}

			});
		}
	}
	
	
	/**
	 * Each message is written by its own pool task; the broadcast goes out only if the insert did
	 * not throw.
	 */
	public static void saveMsg(final Context context, final ChatMessage msg) {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {			
				if (msg != null&&mdbDbManager!=null) {
					try {
						mdbDbManager.saveChatMsg(msg);
						MyPushMessageReceiver.sendXmppEventBroadccast(context, 0, msg.getFriendIndex());
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Requests messages newer than olddate; nothing is saved when the call or the parse fails.
	 */
	public static void getmsg(final Context context) {
		if (sid == null || context == null) {
			return;
		}
		ThreadPoolUtils.execute(new IRunnable<AllMessageObj>() {

			@Override
			public AllMessageObj dobackground() {
				String result = new GenericApi().call(new Argument("ApiType",
						"MessageListGetFrom"), new Argument("olddate",
						olddate), new Argument("sid", sid));
				AllMessageObj obj = null;
				try {
					obj = JsonUtil.fromJson(result, AllMessageObj.class);
				} catch (Exception e) {
					e.getMessage();
				}
				return obj;
			}

			@Override
			public void OnFinished(AllMessageObj arg) {
				// On a failed response olddate is also left unchanged, so the next fetch asks for
				// the same range.
				if (arg == null || !arg.getCode()) {
					return;
				}

				if (arg.getMsglist() != null) {
					String title = null, content = null;
					boolean showNotification = false;
					int i= 0;
					for (MessageList obj : arg.getMsglist()) {
						// A thread without the sender's data still saves its messages, unnamed.
						MemberObj tempMemberObj=obj.getGetuiddata()!=null?obj.getGetuiddata():new MemberObj();
						// A thread whose sender block or inner message list is null adds nothing.
						if (obj.getGetfromuid() != null
								&& obj.getGetfromuid().getMsglist() != null) {
							Date date= new Date();
							// Local timestamps are now minus BaseApi.Subtime, plus a per-message
							// offset i, counted across the whole fetch, that keeps the messages in
							// the server's order, also between senders. Example: with a base of
							// 1000, three messages get 1000, 1001 and 1002.
							Date dateTemp = new Date(date.getTime()-BaseApi.Subtime);	
							long dateLong=dateTemp.getTime();
							for (ChatMessage msg : obj.getGetfromuid()
									.getMsglist()) {
								if (msg != null) {
									// tid becomes the memberId column and uid the friend column,
									// which is how DBManager groups threads.
									msg.setUserIndex(obj.getTid());
									msg.setFriendIndex(obj.getUid());
									msg.setHeadpic(tempMemberObj.getHeadpic());
									msg.setNickName(tempMemberObj.getUsername());
									msg.setDate(String.valueOf(dateLong+i));
									i++;
									// A message is unread unless the open ChatActivity shows this
									// same friend; title and content are overwritten each time, so
									// the notification shows the last unread message of the fetch.
									if (obj.getUid() == null || ChatActivity.self==null||ChatActivity.self.getFriendId()==null|| !(ChatActivity.self.getFriendId().equals(obj.getUid()))) {
										showNotification = true;
										title="来自" + tempMemberObj.getUsername() + "的消息";
										content="内容："+msg.getMsgs();
										msg.setStatus("unread");
									}
									else
										msg.setStatus("read");
									
									saveMsg(context, msg);
								}

							}
						}
					}
					try {
						// At most one notification is shown per fetch.
						if(!arg.getMsglist().isEmpty()&&showNotification)
							NotificationUtil.showNObuttonNotification(context, title, content);
					} catch (Exception e) {
					}
				}

				// The cursor advances even when the message list is null.
				if (arg.getDate() != null)
					olddate = arg.getDate();

			}

		});

	}

	/**
	 * Returns null, so no client can bind to this service.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The retry callback is removed before the restart so it does not keep firing for this
		// instance.
		handler.removeCallbacks(ReFreshRunnable);
		Intent intent = new Intent(MainIMService.ACTION);
		startService(intent);
		super.onDestroy();
	}

	 
}
