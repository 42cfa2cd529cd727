/*
 * A page that shows a member's portfolio of cases. onResume asks the server for the case list; the
 * result fills the adapter and is kept in listItems for taps. Tapping a row hands the case through
 * the static ParticularActivity.obj and opens that page with the same type. onDestroy clears the
 * adapter on a pool thread, drops the view fields and swaps in an empty layout. A late result sees
 * txt_no as null and stops.
 */
package com.tj.activity.history;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.obj.CaseObjList;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.List;

/**
 * @Description 详情----作品集页
 * 
 * 
 */
public class OpusActivity extends IActivity {

	OpusAdapter opusAdapter;

	private TextView txt_no;
	ListView list_workcase;

	private List<CaseObj> listItems;

	String type;

	@Override
	protected void initControls() {
		setContentView(R.layout.detail_opus_fragment);
		type = getIntent().getStringExtra("type");
		initView();
		super.initControls();

	}

	@Override
	protected void onResume() {
		try {

			loadCaseList();
			// This redraws the current rows at once; the loaded list arrives later through
			// OnFinished.
			opusAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					opusAdapter.clear();
				} catch (Exception e) {

				}

			}
		});

		// txt_no must be nulled here, because OnFinished uses it to detect a closed page.
		list_workcase = null;
		listItems = null;
		txt_no = null;
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	private void initView() {
		txt_no = (TextView) findViewById(R.id.txt_no);
		list_workcase = (ListView) findViewById(R.id.list_workcase);
		list_workcase.setEmptyView(txt_no);
		opusAdapter = new OpusAdapter(this, listItems, app);
		list_workcase.setAdapter(opusAdapter);
		list_workcase.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动

					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		list_workcase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OpusActivity.this,
						ParticularActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, an open case page is reused rather than stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", type);
				try {

					// The case is handed over through a static field, on every tap; the case page
					// checks the picture list itself.
					ParticularActivity.obj = listItems.get(position);
				} catch (Exception e) {
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取作品集
	 */
	void loadCaseList() {
		// The load runs only when the parent has detail or a type was passed. The cast throws if
		// the parent is not a DetailnfoActivity, and onResume swallows that.
		if (((DetailnfoActivity) getParent()).getdetail() != null
				|| type != null) {

			ThreadPoolUtils.execute(new IRunnable<CaseObjList>() {

				@Override
				public void OnFinished(CaseObjList result) {
					// The page may be closed (onDestroy drops the views) before the list comes.
					if (txt_no == null) {
						return;
					}
					if (result != null&&result.getCode()) {
						// The list is kept for item taps, while the adapter gets it through
						// setDevice.
						listItems = result.getCaselist();
						opusAdapter.setDevice(result.getCaselist());
					} else {
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
					// A failed load and an empty list both end here with the empty-text message.
					if (opusAdapter != null && opusAdapter.getCount() == 0) {
						txt_no.setText("该用户尚未上传作品");
						list_workcase.setEmptyView(txt_no);
					}
				}

				@Override
				public CaseObjList dobackground() {
					Argument au = new Argument();
					Argument ic = new Argument();
					// ic stays an empty Argument unless the page shows the user's own cases.
					if (type != null && type.equals("mine")) {
						au.setName("uid");
						au.setValue(type);
						ic.setName("sid");
						ic.setValue(app.getSid());
					} else {
						if (((DetailnfoActivity) getParent()).getdetail() != null) {
							au.setName("uid");
							au.setValue(((DetailnfoActivity) getParent())
									.getdetail().getUid());
						}
					}
					String result = app.getApi().call(
							new Argument("ApiType", "GetCaseList"), au, ic);
					CaseObjList Obj = null;
					try {
						// A parse failure returns null, and OnFinished shows the network-failure
						// toast.
						Obj = JsonUtil.fromJson(result, CaseObjList.class);
					} catch (Exception e) {
					}
					return Obj;
				}
			});

		}
	}

}
