/*
 * Lists the profiles the user has browsed, taken from the app's shared history list, which is
 * stored as JSON under "history" in the setting_app preferences. The screen uses the same swipe
 * list and selection mode as the message list: show() and complete() toggle the mode, and delete()
 * or a swipe-dismiss removes entries. Each removal updates the local datas copy, the app's history
 * list and the stored JSON. A tap in normal mode opens DetailnfoActivity for the profile's uid.
 */
package com.tj.activity.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.NewsSwipeListViewAdapter;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.obj.PersonDetail;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**主页浏览历史记录
 */
public class BrowshisyActivity extends IActivity {

	private NewsSwipeListViewAdapter adapter;
	private SwipeListView mSwipeListView;
	SharedPreferences preferences;
	/**
	 * One editor is opened here and reused by every commit in deletehistory.
	 */
	SharedPreferences.Editor editor;
	/**
	 * This is a local copy of the app's history; adapter and swipe positions index into it.
	 */
	private List<PersonDetail> datas = new ArrayList<PersonDetail>();
	private TextView txt_no;
	boolean hasclicked = true;

	@Override
	protected void initControls() {
		setContentView(R.layout.main_browshisy);
		preferences = getSharedPreferences(getString(R.string.setting_app),
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The list is filled before initView, so the adapter already has the history when it is
		// built.
		datas.clear();
		datas.addAll(app.getHistoryDetails());
		initView();
		super.initControls();
	}

	/**
	 * The first entry with a matching uid is removed, then the whole list is written back as JSON
	 * and committed at once. The break is needed because removing from a list during a for-each
	 * over it would throw ConcurrentModificationException on the next step. The list is saved even
	 * when no uid matched.
	 */
	void deletehistory(PersonDetail obj) {
		if (app.getHistoryDetails() != null && obj != null) {
			for (PersonDetail temp : app.getHistoryDetails()) {
				if (temp.getUid().equals(obj.getUid())) {
					app.getHistoryDetails().remove(temp);
					break;
				}
			}
			editor.putString("history",
					JsonUtil.toJson(app.getHistoryDetails()));
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		try{
			// The list is reloaded from the app's history 20 ms later, on the handler.
			ThreadPoolUtils.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (app.getHistoryDetails() != null) {
						datas.clear();
						datas.addAll(app.getHistoryDetails());
						adapter.setDevice(datas);
					}
				}
			}, 20);


		}catch(Exception e){
		}
		// This runs before the posted reload, so it checks the adapter as it stands at resume
		// time.
		if(adapter!=null&&adapter.getCount()==0){
			txt_no.setText("暂无记录");
			mSwipeListView.setEmptyView(txt_no);
		}
		super.onResume();
	}

	public void show() {
		try {
			adapter.setShowdel(true);
			hasclicked = false;
		} catch (Exception e) {
		}
	}

	public void delete() {
		// Entries are collected first and removed by object afterwards, so removals cannot shift
		// positions that are still unread. Each one is also dropped from the stored history by
		// uid.
		List<PersonDetail> tempe = new ArrayList<PersonDetail>();
		try {
			if (adapter.getselet() != null) {
				for (int position : adapter.getselet()) {
					tempe.add(datas.get(position));
				}
			}
			for (PersonDetail obj : tempe) {
				datas.remove(obj);
				deletehistory(obj);
			}
		} catch (Exception e) {
		}
		try {
			adapter.setDevice(datas);
			if (adapter.getCount() == 0) {
				txt_no.setText("暂无记录");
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

	private void initView() {
		txt_no = (TextView) findViewById(R.id.txt_no);
		mSwipeListView = (SwipeListView) findViewById(R.id.example_lv_list);

		// Rows open by two thirds of the screen width; for example, 720 px gives an offset of 480
		// px.
		mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3); // left side offset
		adapter = new NewsSwipeListViewAdapter(this, mSwipeListView, datas,app);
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
				mSwipeListView.closeOpenedItems();
				Intent intent = new Intent(BrowshisyActivity.this,
						DetailnfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("uid", datas.get(position).getUid());
				startActivity(intent);

			}
		}

		@Override
		public void onClickBackView(int position) {
			mSwipeListView.closeOpenedItems();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive highest first, so each index-based removal keeps lower indices
			// valid. If deletehistory throws, the row still leaves the on-screen list.
			super.onDismiss(reverseSortedPositions);
			for (int position : reverseSortedPositions) {
				try {
					deletehistory(datas.get(position));
				} catch (Exception e) {
				}
				datas.remove(position);
			}
			adapter.setDevice(datas);
			if (adapter != null && adapter.getCount() == 0) {
				txt_no.setText("暂无记录");
				mSwipeListView.setEmptyView(txt_no);
			}
		}
	}
}
