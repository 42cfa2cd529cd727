/*
 * Shows the signed-in user's chat conversations, read from the local database and ordered newest
 * first, in a swipeable list. A tap on a row opens the chat, and a swipe-dismiss removes the
 * conversation. onResume and the XMPP listener's refresh callback both go through refresh(), which
 * schedules ReFreshRunnable on the shared handler to run getDataFromDB. show() and complete()
 * switch between normal mode and a selection mode; in selection mode, taps mark rows that delete()
 * then removes. The datas list is handed to the adapter at construction and passed again through
 * setMsgDevice after every change.
 */
package com.tj.activity.history;

import android.content.Intent;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.NewsSwipeListViewAdapter;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.tj.R;
import com.tj.activity.chat.ChatActivity;
import com.tj.framework.IActivity;
import com.tj.obj.ChatMessage;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.interfaces.XmppStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllNewActivity extends IActivity {

	private NewsSwipeListViewAdapter adapter;
	private SwipeListView mSwipeListView;

	/**
	 * Adapter positions and swipe callbacks index straight into this list, so it must stay in the
	 * order the rows are shown.
	 */
	private List<ChatMessage> datas = new ArrayList<ChatMessage>();

	TextView txt_no;
	private XmppStatusListener mXmppStatusListener=null;

	/**
	 * True is normal mode, where a tap opens the chat; false is selection mode, set by show() and
	 * cleared by complete().
	 */
	boolean hasclicked = true;
	@Override
	protected void initControls() {
		setContentView(R.layout.main_allnew);
		initView();
		// The jid argument is ignored: any XMPP refresh event triggers a full reload, and the
		// other two callbacks do nothing here.
		mXmppStatusListener=new XmppStatusListener(this) {

			@Override
			public void refresh(String jid) {
				AllNewActivity.this.refresh();
			}

			@Override
			public void getMsg() {
			}

			@Override
			public void Bind() {
			}

		};
		super.initControls();
	}

	@Override
	protected void onResume() {
		refresh();
		super.onResume();
	}

	void refresh() {
		// Removing the pending runnable before posting merges bursts of requests into one reload,
		// 100 ms after the last request; for example, three events within 50 ms cause a single
		// database query.
		ThreadPoolUtils.handler.removeCallbacks(ReFreshRunnable);
		ThreadPoolUtils.handler.postDelayed(ReFreshRunnable, 100);
	}

	public void show() {
		try {
			adapter.setShowdel(true);
			hasclicked = false;
		} catch (Exception e) {
		}
	}

	public void delete() {
		// Selected rows are gathered first and removed by object afterwards, because removing by
		// index inside the loop would shift later positions; with selections {1,3} in five rows,
		// removing index 1 first would make index 3 point at the old row 4.
		List<ChatMessage> tempe = new ArrayList<ChatMessage>();
		try {
			if (adapter.getselet() != null) {
				for (int position : adapter.getselet()) {
					tempe.add(datas.get(position));
					// If a database delete throws, the catch skips the rest of the loop and the
					// removal loop too, so none of the selected rows leaves the list.
					app.getDbManager().deleteChatMsg(
							app.getUserInfoObj().getUser().getUid(),
							datas.get(position).getFriendIndex());
				}
			}
			for (ChatMessage obj : tempe) {
				datas.remove(obj);
			}
		} catch (Exception e) {
		}
		try {
			// This runs in its own try so the adapter is refreshed and the empty text shown even
			// when deletion failed part way.
			adapter.setMsgDevice(datas);
			if (adapter.getCount() == 0) {
				txt_no.setText("暂无消息");
				mSwipeListView.setEmptyView(txt_no);
			}
		} catch (Exception e) {
		}
	}

	public void complete() {
		try {
			adapter.setShowdel(false);
			hasclicked = true;
		} catch (Exception e) {
		}
	}

	public void allselete() {
		try {
			adapter.allselete();
		} catch (Exception e) {
		}

	}

	void getDataFromDB() {
		try {
			// The user counts as logged out if not logged in, if there is no user info, or if the
			// user info has no user; the list is then cleared and shows "尚未登录".
			if (!app.isLogin()||(app!=null&&app.getUserInfoObj()==null)||(app!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()==null)) {
				if (datas != null) {
					datas.clear();
				}
				txt_no.setText("尚未登录");
				mSwipeListView.setEmptyView(txt_no);
				adapter.setMsgDevice(datas);
				return;
			}
		} catch (Exception e) {
		}
		try {
			List<ChatMessage> data = app.getDbManager()
					.getMainChatMsgListByMmber(
							app.getUserInfoObj().getUser().getUid());
			// A null query result leaves the previous rows in place rather than emptying the list.
			if (data != null) {
				Collections.sort(data, new chatmessageSort());
				if (datas != null) {
					datas.clear();
				}
				datas.addAll(data);
			}
			adapter.setMsgDevice(datas);
		} catch (Exception e) {

		}
		if (adapter != null && adapter.getCount() == 0) {
			try {
				txt_no.setText("暂无消息");
				mSwipeListView.setEmptyView(txt_no);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The runnable is held in a field so that the same instance can be cancelled in refresh() and
	 * onDestroy().
	 */
	private Runnable ReFreshRunnable = new Runnable() {
		@Override
		public void run() {
			getDataFromDB();
		}
	};

	@Override
	protected void onDestroy() {
		// This cancels a reload still pending on the shared handler, so it cannot run after the
		// activity is destroyed.
		ThreadPoolUtils.handler.removeCallbacks(ReFreshRunnable);
		super.onDestroy();

	}

	private void initView() {
		txt_no = (TextView) findViewById(R.id.txt_no);
		mSwipeListView = (SwipeListView) findViewById(R.id.example_lv_list);

		// Rows open by two thirds of the screen width; for example, 1080 px gives an offset of 720
		// px.
		mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3); // left side offset
		adapter = new NewsSwipeListViewAdapter(this, mSwipeListView, app, datas, 1);
		mSwipeListView.setAdapter(adapter);
		mSwipeListView.setSwipeListViewListener(new OldSwipeListViewListener());
	}

	private class OldSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			if (!hasclicked) {
				adapter.addselect(position);
			} else {
				mSwipeListView.closeAnimate(position);
				mSwipeListView.closeOpenedItems();
				// The tapped row's friend index, nickname and head picture travel to the chat
				// screen as "friendId", "name" and "pic".
				Intent intent = new Intent(AllNewActivity.this,
						ChatActivity.class);
				intent.putExtra("friendId",
						datas.get(position).getFriendIndex());
				intent.putExtra("name", datas.get(position).getNickName());
				intent.putExtra("pic", datas.get(position).getHeadpic());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

		}

		@Override
		public void onClickBackView(int position) {
			mSwipeListView.closeOpenedItems();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive highest first, so each index-based removal leaves the lower indices
			// valid; [4,1] removes row 4, then row 1. A failed database delete is swallowed, but
			// the row still leaves the list.
			super.onDismiss(reverseSortedPositions);
			for (int position : reverseSortedPositions) {
				try {
					app.getDbManager().deleteChatMsg(
							app.getUserInfoObj().getUser().getUid(),
							datas.get(position).getFriendIndex());
				} catch (Exception e) {
				}
				datas.remove(position);
			}
			adapter.setMsgDevice(datas);
			if (adapter != null && adapter.getCount() == 0) {
				txt_no.setText("暂无消息");
				mSwipeListView.setEmptyView(txt_no);
			}
		}
	}

	/**
	 * The date comparison is negated, so later dates sort first. This is a raw Comparator with
	 * casts, so the list must hold only ChatMessage objects.
	 */
	class chatmessageSort implements Comparator {
		public int compare(Object o1, Object o2) {
			return ((ChatMessage) o1).getDate().compareTo(
					((ChatMessage) o2).getDate())
					* -1;
		}
	}
}
