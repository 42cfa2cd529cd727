/*
 * City picker that shows an alphabetic list of every city name in MainActivity.cites with a letter
 * index, a search box, a grid of fixed popular cities and a button that locates the device. The
 * sorted list is built once off the UI thread and kept in a static field, so later openings reuse
 * it. SortAdapter, created after a short post, receives that list, the grid adapter and both
 * listeners. When the "type" extra is absent, a list or grid choice is returned as a "city" result
 * extra; when it is present, the choice is stored with app.setCity. The activity then finishes,
 * and the location button always does both.
 */
package com.tj.activity.city;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.city.util.CharacterParser;
import com.tj.city.util.PinyinComparator;
import com.tj.city.util.SortAdapter;
import com.tj.city.util.SortModel;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.ImageUtil;
import com.tj.util.ServiceInterfaceUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.interfaces.FinishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 当前的位置
 */
public class CurrentLocActivity extends IActivity {

	/**
	 * Static, so it outlives this activity and is shared by every instance. filterData and the
	 * adapter read it, and null means it is still being built.
	 */
	private static List<SortModel> SourceDateList = null;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SortAdapter adapter;
	private ListView sortListView;
	private EditText editText;
	private TextView overlay;
	private MyLetterAlistView letterListView;
	private OverlayThread overlayThread;
	private Handler handler;
	private View layout_vt;
	private ChooseCityAdapter mGriAdapter;
	private GridView griv_city;
	private TextView txt_city;
	/**
	 * Read from the "type" extra: null means the choice goes back to the caller via setResult, and
	 * non-null means it is stored with app.setCity.
	 */
	String type = null;
	BDLocation city = null;
	private ProgressBar dialog_progressBar;

	@Override
	protected void initControls() {
		setContentView(R.layout.main_currentloac);
		type = this.getIntent().getStringExtra("type");
		String ishide = this.getIntent().getStringExtra("hide");
		if (ishide != null) {
			// The "hide" extra swaps in the hot-city list without its first entry. This must
			// happen before initView builds mGriAdapter from tcity, because the grid click reads
			// tcity[position].
			tcity = tcity11;
		}
		initView();
		if (app.getLocation() != null) {
			String str = app.getLocation().getCity();
			try {

				// Drops a trailing 市 from the located city name. A name without it leaves txt_city
				// as it was, and a null name throws into the empty catch.
				if (str.lastIndexOf("市") == str.length() - 1) {

					txt_city.setText(str.subSequence(0, str.length() - 1));
				}

			} catch (Exception ex) {
			}
		} else {
			txt_city.setText(app.getCity());
		}
		super.initControls();
	}

	private String[] tcity = { "全国", "广州", "北京", "上海", "深圳", "武汉", "杭州",
			"成都", "重庆" };

	private String[] tcity11 = { "广州", "北京", "上海", "深圳", "武汉", "杭州", "成都",
			"重庆" };

	private void initView() {
		handler = new Handler();
		overlayThread = new OverlayThread();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		editText = (EditText) findViewById(R.id.editText);
		sortListView = (ListView) findViewById(R.id.list_view);
		layout_vt = findViewById(R.id.layout_vt);
		griv_city = (GridView) findViewById(R.id.griv_city);
		txt_city = (TextView) findViewById(R.id.txt_city);
		dialog_progressBar = (ProgressBar) findViewById(R.id.dialog_progressBar);
		letterListView = (MyLetterAlistView) this
				.findViewById(R.id.cityLetterListView);
		// The list is built and sorted off the UI thread, and only on the first opening.
		// OnFinished keeps it; an adapter not made yet takes it when it is made.
		if (SourceDateList == null) {

			ThreadPoolUtils
					.execute(new IRunnable<List<SortModel>>() {
						@Override
						public void OnFinished(List<SortModel> t) {
							if (t != null) {
								SourceDateList = t;
								if (adapter != null) {
									adapter.updateListView(SourceDateList);
								}
							}
						}

						@Override
						public List<SortModel> dobackground() {
							List<SortModel> tsource = filledData();

							// 根据a-z进行排序源数据
							Collections.sort(tsource, pinyinComparator);
							return tsource;
						}
					});

		}
		// 更多

		mGriAdapter = new ChooseCityAdapter(this, tcity);
		AdapterView.OnItemClickListener ontlist = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (type == null) {
						Intent intent = new Intent();
						// tcity is the same array the grid adapter received, so position maps
						// straight to the tapped name.
						intent.putExtra("city", tcity[position]);
						setResult(RESULT_OK, intent);
					} else {
						app.setCity(tcity[position]);
					}
					finish();
				} catch (Exception ex) {

				}
				refreshListHeight();

			}
		};
		// 定位相关
		View.OnClickListener layListener = new View.OnClickListener() {
			@Override
			public void onClick(View btnLocation) {
				dialog_progressBar.setVisibility(View.VISIBLE);
				// On a fix, the spinner hides and the city name loses a trailing 市. The name then
				// becomes the stored location, the shown text, the app's city and the result, and
				// the activity finishes. A null fix hides the spinner and shows a toast instead.
				FinishListener<BDLocation> lisener = new FinishListener<BDLocation>() {
					@Override
					public void finish(BDLocation t) {
						if (t != null) {
							dialog_progressBar.setVisibility(View.INVISIBLE);
							String str = t.getCity();
							try {
								// A name whose default-charset byte count equals its length holds
								// only single-byte characters, such as ASCII. Such a fix is
								// dropped here with the spinner already hidden and nothing saved.
								if (str.getBytes().length == str.length()) {
									return;
								}
								if (str.lastIndexOf("市") == str.length() - 1) {
									str = t.getCity().substring(0,
											t.getCity().length() - 1);
								}

							} catch (Exception ex) {
							}

							Log.d("info", "city" + str);
							app.setLocation(t);
							txt_city.setText(str);
							app.setCity(str);
							try {
								Intent intent = new Intent();
								intent.putExtra("city", str);
								setResult(RESULT_OK, intent);
								CurrentLocActivity.this.finish();
							} catch (Exception ex) {

							}
						} else {
							try {
								dialog_progressBar.setVisibility(View.GONE);
							} catch (Exception ex) {

							}
							Toast.makeText(CurrentLocActivity.this, "定位失败！请稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				ServiceInterfaceUtil.getLocation(getApplicationContext(),
						lisener);
			}
		};

		// 创建并设置城市列表的adapter
		ThreadPoolUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new SortAdapter(CurrentLocActivity.this,
						SourceDateList, layListener, app.getCity(),
						mGriAdapter, ontlist);
				sortListView.setAdapter(adapter);
			}
		}, 10);
		initOverlay();
		// 设置右侧触摸监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// ListView
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (type == null) {
						Intent intent = new Intent();
						intent.putExtra(
								"city",
								((SortModel) adapter.getItem(position))
										.getName());
						setResult(RESULT_OK, intent);
					} else {
						app.setCity(((SortModel) adapter.getItem(position))
								.getName());
					}
					finish();
				} catch (Exception ex) {

				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sets the grid's height to the value ImageUtil.getGridAllItemHeight computes for it, then
	 * reapplies the params so the grid lays out again.
	 */
	void refreshListHeight() {
		ViewGroup.LayoutParams layoutParams = griv_city.getLayoutParams();
		int height = ImageUtil.getGridAllItemHeight(griv_city);
		layoutParams.height = height;

		griv_city.setLayoutParams(layoutParams);
	}

	private class LetterListViewListener implements
			MyLetterAlistView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// getPositionForSection takes the letter's char code and returns -1 when no entry
			// starts with it; in that case nothing moves.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
				overlay.setText(((SortModel) adapter.getItem(position)).getSortLetters());
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5 s timer on each new letter, so
				// the overlay stays up while the finger keeps moving.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * 设置字母栏弹出浮动栏
	 */
	private void initOverlay() {
		// The overlay is a separate window that ignores touch and focus, so it floats over the
		// list without blocking it. It starts invisible.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added to the window by initOverlay, so it is taken off it here.
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Runs 1.5 s after the last letter touch; the letter listener makes the overlay
			// VISIBLE again.
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @return
	 */
	private List<SortModel> filledData() {
		// Each city gets its name and a sort letter. The letter is the first pinyin character
		// uppercased when it is A–Z, so a pinyin starting with "b" gives "B"; otherwise the letter
		// is "#". A null cites yields an empty list.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if (MainActivity.cites != null) {
			for (int i = 0; i < MainActivity.cites.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(MainActivity.cites.get(i).getName());
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(MainActivity.cites
						.get(i).getName());
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}
		}

		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Typing before the list is built does nothing.
		if (SourceDateList != null) {
			List<SortModel> filterDateList = new ArrayList<SortModel>();

			if (TextUtils.isEmpty(filterStr)) {
				// An empty filter shows the full list object itself, so the sort below reorders
				// SourceDateList in place.
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					// Matching is case-sensitive: the text must appear anywhere in the Chinese
					// name or at the start of the name's pinyin.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}
}
