/*
 * One-to-one chat screen for the friend named by the "friendId", "name" and "pic" extras. Messages
 * between the current user and the friend are read from the local database into l_msg and pushed
 * to the adapter. refresh() debounces those reads by 100 ms on the shared handler; it runs on
 * create, on resume and whenever the XMPP listener reports this friend. Sending saves the message
 * locally and shows it first, then posts it to the server on a pool thread. The static self points
 * at the live instance until onDestroy.
 */
package com.tj.activity.chat;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.R;
import com.tj.activity.LoginActivity;
import com.tj.api.BaseApi;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.ChatMessage;
import com.tj.obj.UserInfoObj;
import com.tj.service.im.MainIMService;
import com.tj.service.im.MyPushMessageReceiver;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.interfaces.XmppStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends IActivity implements View.OnClickListener {
	EditText et_id;
	ArrayList<GridView> grids;
	PullToRefreshListView ls_view;
	ChatMessageListAdapter chatMessageListAdapter;
	PullToRefreshListView lv_id;
	/**
	 * The adapter keeps its own copy, so every change to l_msg is followed by setL to show it.
	 */
	List<ChatMessage> l_msg = new ArrayList<ChatMessage>();
	/**
	 * With friendId null, getDataFromDB returns at once and listener events never match.
	 */
	String friendId = null, name = null, headpic = null;
	Button tv_send_msg;
	public static ChatActivity self;
	private XmppStatusListener mXmppStatusListener = null;

	@Override
	protected void initControls() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.chat_main);
		self = this;
		friendId = getIntent().getStringExtra("friendId");
		name = getIntent().getStringExtra("name");
		headpic = getIntent().getStringExtra("pic");
		tv_send_msg = (Button) findViewById(R.id.tv_send_msg);
		tv_send_msg.setOnClickListener(this);
		et_id = (EditText) findViewById(R.id.et_id);
		lv_id = (PullToRefreshListView) findViewById(R.id.lv_id);
		// Both ends allow pulling; labels and loading images are blanked for both ends.
		lv_id.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				lv_id.getLoadingLayoutProxy(false, true).setPullLabel("");
				lv_id.getLoadingLayoutProxy(false, true).setReleaseLabel("");
				lv_id.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
				lv_id.getLoadingLayoutProxy().setPullLabel("");
				lv_id.getLoadingLayoutProxy().setReleaseLabel("");
				lv_id.getLoadingLayoutProxy().setLoadingDrawable(null);
		// A pull either way fetches the new messages; this chat's show through refresh().
		lv_id.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				MainIMService.getmsg(ChatActivity.this);
				lv_id.onRefreshComplete();
			}
		});
		tv_chat_title = (TextView) findViewById(R.id.txt_profilet);
		// self was set above, so the adapter gets this activity as its context.
		chatMessageListAdapter = new ChatMessageListAdapter(l_msg, self, app);
		lv_id.setAdapter(chatMessageListAdapter);
		// Returning false lets the list still scroll and handle pulls after the keyboard is
		// hidden.
		lv_id.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSoftInput();
				return false;
			}
		});
		if (name != null) {
			tv_chat_title.setText(name);
		}
		// The listener is built with this activity and unregistered in onDestroy; only events
		// whose id equals friendId trigger a reload.
		mXmppStatusListener = new XmppStatusListener(this) {

			@Override
			public void refresh(String id) {
				if(id != null && friendId != null && id.equals(friendId))
					ChatActivity.this.refresh();
			}
			@Override
			public void getMsg() {
			}

			@Override
			public void Bind() {
			}

		};
		refresh();
		super.initControls();
	}
	
	void refresh(){
		// Removing the pending run first collapses bursts: three calls 30 ms apart give one
		// database read, 100 ms after the last call.
		ThreadPoolUtils.handler.removeCallbacks(ReFreshRunnable);
		ThreadPoolUtils.handler.postDelayed(ReFreshRunnable, 100);
	}
	TextView tv_chat_title;

	private Runnable ReFreshRunnable = new Runnable() {
		@Override
		public void run() {
			getDataFromDB();
		}
	};

	void getDataFromDB() {
		if (app.getUserInfoObj() == null || app.getUserInfoObj().getUser() == null || friendId == null) {
			return;
		}
		// Reads on the handler's thread, for the pair of the current user's uid and friendId.
		List<ChatMessage> l_list = app.getDbManager().getChatMsgByUserName(app.getUserInfoObj().getUser().getUid(), friendId);
		try {
			if (l_list != null) {
				if (l_msg != null) {
					// Clear then addAll replaces the list; a null result leaves l_msg as it was,
					// yet it is still pushed and scrolled.
					l_msg.clear();
				}
				l_msg.addAll(l_list);
			}
			chatMessageListAdapter.setL(l_msg);
			// Scrolls to the newest message, which is last in the list.
			lv_id.getRefreshableView().setSelection(l_msg.size() - 1);
			MyPushMessageReceiver.sendXmppEventBroadccast(ChatActivity.this, 0, "");
		} catch (Exception e) {
		}

	}

	public String getFriendId() {
		return friendId;
	}

	@Override
	protected void onDestroy() {
		self = null;
		if (mXmppStatusListener != null) {
			mXmppStatusListener.unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		refresh();
		super.onResume();
	}

	private void sendMsg() {
		// The text is not trimmed, so a message of only spaces is sent; empty text does nothing
		// when logged in.
		if (app.isLogin() && !et_id.getText().toString().equals("")) {

			Date date = new Date();

			// The stamp is now minus BaseApi.Subtime in milliseconds: now 1,000,000 and Subtime
			// 2,000 give "998000", which is stored and sent as gdate.
			Date rdate = new Date(date.getTime() - BaseApi.Subtime);
			long time = rdate.getTime();
			ChatMessage cm = new ChatMessage();
			cm.setMsgs(et_id.getText().toString());
			// Assumes the user info is present whenever isLogin is true.
			cm.setUid(app.getUserInfoObj().getUser().getUid());
			cm.setTid(friendId);
			// The user and friend index fields take the same ids as uid and tid.
			cm.setUserIndex(cm.getUid());
			cm.setFriendIndex(cm.getTid());
			cm.setNickName(name);
			cm.setHeadpic(headpic);
			cm.setDate(time + "");
			// The message is saved and shown before the server call. A failed send is told by a
			// toast; the local copy stays.
			app.getDbManager().saveChatMsg(cm);
			l_msg.add(cm);
			chatMessageListAdapter.setL(l_msg);
			et_id.setText("");
			Log.d("info", "time" + HttpUtil.formatDate(rdate, "yyyy-MM-dd HH:mm:sss"));
			sendmsg(cm.getMsgs(), cm.getDate());
		} else if (!app.isLogin()) {
			// A user who is not logged in goes to the login screen instead.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	void sendmsg(final String msg, final String gdate) {
		ThreadPoolUtils.execute(new IRunnable<UserInfoObj>() {

			@Override
			public void OnFinished(UserInfoObj response) {
				// A failed call or a parse error both reach here as null and show the failure
				// toast.
				if (response == null || (response.getCode() == false)) {
					toast("发送失败");
					return;
				}
			}

			@Override
			public UserInfoObj dobackground() {
				// Newlines become two spaces only in the sent copy; the saved local copy keeps
				// them.
				String entry = app.getApi().call(new Argument("ApiType", "MessageSendTo"), new Argument("tid", friendId), new Argument("msg", msg.replaceAll("\n", "  ")), new Argument("gdate", gdate),
						new Argument("sid", app.getSid()));
				UserInfoObj obj = null;

				try {
					Log.d("info", "send msg " + entry);
					obj = JsonUtil.fromJson(entry, UserInfoObj.class);
				} catch (Exception e) {
				}
				return obj;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_msg:
			sendMsg();
			break;
		default:
			break;
		}
	}
}
