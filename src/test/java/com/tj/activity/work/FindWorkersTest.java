/*
 * Robolectric tests of the home tab, the city picker and the trade worker lists against an
 * in-process Host and its backend. Workers are made through worker(), each a WorkerApp with its
 * own number, a profile built from key/value pairs and a career code. home() and trade() open a
 * list, choose() drives its filter popups, and refusing() wraps the backend's MainList API so that
 * chosen calls fail. The tests check the list's ordering, paging, nearby part, failure recovery
 * and sorts. Each test builds its Host in start and stops it in stop; tels and refused are the
 * state the helpers share within a test.
 */
package com.tj.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.Host;
import com.tj.R;
import com.tj.WorkerApp;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.activity.city.CurrentLocActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.city.util.SortModel;
import com.tj.framework.IApplication;
import com.tj.obj.PersonDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class FindWorkersTest {

	private Host host;
	private IApplication app;
	/**
	 * Counts workers so that each gets a distinct number; the first is 13900000001.
	 */
	private int tels;
	/**
	 * Null until refusing() first installs its wrapper; volatile because the backend handler reads
	 * it while the test writes it.
	 */
	private volatile Predicate<Backend.Call> refused;

	@Before
	public void start() throws Exception {
		host = new Host();
		app = (IApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** A discoverable worker of the trade, made by their own app. */
	private WorkerApp worker(String name, String career, String city, String area, Object... more) {
		// copyOf pads the ten base entries with nulls up to 10 + more.length, and arraycopy then
		// fills the tail; e.g. ("lightspot", "做工细") makes twelve entries.
		Object[] profile = Arrays.copyOf(new Object[] { "username", name, "gender", "boy", "birth",
				"1980-05-01", "city", city, "area", area }, 10 + more.length);
		System.arraycopy(more, 0, profile, 10, more.length);
		return new WorkerApp(host, String.valueOf(13900000000L + ++tels), career, profile);
	}

	private IndexActivity home() {
		// Waits for the lower grid to have children because trade() clicks one of them by index.
		host.launch(MainActivity.class);
		IndexActivity index = host.on(IndexActivity.class);
		host.until(() -> ((GridView) index.findViewById(R.id.grid_btmview)).getChildCount() > 0);
		return index;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The list of a trade of the home tab's lower grid (3 is 木工). */
	private ExamplesActivity trade(IndexActivity index, int position) {
		GridView trades = index.findViewById(R.id.grid_btmview);
		trades.performItemClick(trades.getChildAt(position), position, 0);
		return host.on(ExamplesActivity.class);
	}

	private static ListView rows(ExamplesActivity list) {
		// The pull-to-refresh widget wraps a plain ListView, whose adapter holds the rows.
		return ((PullToRefreshListView) list.findViewById(R.id.list_example)).getRefreshableView();
	}

	/** The workers' names the list shows. */
	private static List<String> names(ExamplesActivity list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list).getAdapter().getCount(); i++) {
			Object item = rows(list).getAdapter().getItem(i);
			// Items that are not PersonDetail are skipped, so only workers' names are listed.
			if (item instanceof PersonDetail) {
				names.add(((PersonDetail) item).getUsername());
			}
		}
		return names;
	}

	/** The list shows these names once its loads are done (the nearby part loaded or known absent). */
	private void shows(ExamplesActivity list, String... names) {
		// Settles first so the comparison sees the list after every pending load.
		host.settle();
		assertEquals(Arrays.asList(names), names(list));
	}

	/** The row's view as the list draws it, position counted from the first worker. */
	private static View row(ExamplesActivity list, int position) {
		// Adding one turns a worker index into the adapter position, matching names(), which
		// starts from the first worker.
		return rows(list).getAdapter().getView(position + 1, null, rows(list));
	}

	/**
	 * Once the list's loads are done, opens a filter popup of the list and taps the grid cell with
	 * that text; answers the cells.
	 */
	private List<String> choose(ExamplesActivity list, int filter, int grid, String cell) {
		// Settles before opening the popup so a load still in progress cannot change the list
		// after the choice.
		host.settle();
		list.findViewById(filter).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		AdapterView<?> cells = popup.getContentView().findViewById(grid);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			// A cell's label is the first text in its view; a label that is not found makes
			// indexOf answer -1.
			texts.add(Host.allTexts(cells.getAdapter().getView(i, null, cells)).get(0));
		}
		cells.performItemClick(null, texts.indexOf(cell), 0);
		assertFalse(popup.isShowing());
		return texts;
	}

	/** From now on the server refuses the worker list's calls that which picks (the nearby part's name no city). */
	private void refusing(Predicate<Backend.Call> which) {
		// The wrapper is installed only once; later calls just swap the predicate, so wrappers
		// never stack around the original MainList API.
		if (refused == null) {
			// The original handler is read from the backend's private "apis" map so that calls
			// which are not refused still reach it.
			Backend.Api list = ReflectionHelpers.<Map<String, Backend.Api>>getField(host.backend, "apis").get("MainList");
			host.backend.on("MainList", c -> {
				if (refused.test(c)) {
					throw new Backend.Refusal("服务器忙");
				}
				return list.call(c);
			});
		}
		refused = which;
	}

	/** The windows of the city picker's letter overlay. */
	private long overlays() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Counts TextView windows the window manager holds; the picker's overlay shows up as one
		// more.
		return windows.getViews().stream().filter(view -> view instanceof TextView).count();
	}

	@Test
	public void homeTabOpensTheCityPickerTheSearchAndTheTradeLists() {
		IndexActivity index = home();
		assertEquals("广州", text(index, R.id.Search_city_img));
		index.findViewById(R.id.Search_city_img).performClick();
		assertEquals("location", host.on(CurrentLocActivity.class).getIntent().getStringExtra("type"));
		host.top().finish();
		host.on(IndexActivity.class);

		EditText search = index.findViewById(R.id.txt_search);
		// The search is sent lowercased as "laoli", and the home field is cleared afterwards.
		search.setText("LaoLi");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ExamplesActivity list = host.on(ExamplesActivity.class);
		assertEquals("search", list.getIntent().getStringExtra("type"));
		assertEquals("laoli", list.getIntent().getStringExtra("key"));
		assertEquals("搜索", text(list, R.id.work_txt_type));
		assertEquals("", search.getText().toString());
		list.finish();
		host.on(IndexActivity.class);

		GridView design = index.findViewById(R.id.grid_view);
		design.performItemClick(design.getChildAt(0), 0, 0);
		list = host.on(ExamplesActivity.class);
		assertEquals("室内设计", text(list, R.id.work_txt_type));
		assertEquals("tdesign", list.getIntent().getStringExtra("type"));
		list.finish();
		host.on(IndexActivity.class);

		list = trade(index, 3);
		assertEquals("木工", text(list, R.id.work_txt_type));
		// A trade list carries no "type" extra, unlike the search and design lists.
		assertNull(list.getIntent().getStringExtra("type"));
	}

	@Test
	public void aCityFromTheListTheHotCitiesOrTheLocationBecomesTheAppsCity() {
		IndexActivity index = home();
		index.findViewById(R.id.Search_city_img).performClick();
		CurrentLocActivity picker = host.on(CurrentLocActivity.class);
		ListView cities = picker.findViewById(R.id.list_view);
		// The picker lists 83 cities once loaded.
		host.until(() -> cities.getAdapter().getCount() == 83);
		String letters = "";
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			// The cities' sort letters are joined, and matching their own sorted copy proves the
			// list is ordered by letter.
			letters += ((SortModel) cities.getAdapter().getItem(i)).getSortLetters();
		}
		char[] sorted = letters.toCharArray();
		Arrays.sort(sorted);
		assertEquals(new String(sorted), letters);
		View first = cities.getAdapter().getView(0, null, cities);
		assertEquals("B", ((TextView) first.findViewById(R.id.txt_catalog)).getText().toString());
		assertEquals("北京", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());

		View bar = picker.findViewById(R.id.cityLetterListView);
		long now = SystemClock.uptimeMillis();
		// A touch at 18.5/27 of the bar's height hits the middle of slot 18 of 27 (counting from
		// 0), which must scroll to the first S city.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
				bar.getHeight() * 18.5f / 27, 0));
		int s = letters.indexOf('S');
		host.until(() -> cities.getFirstVisiblePosition() == s);
		assertEquals("上海", ((SortModel) cities.getAdapter().getItem(s)).getName());

		((EditText) picker.findViewById(R.id.editText)).setText("hang");
		assertEquals(1, cities.getAdapter().getCount());
		assertEquals("杭州", ((SortModel) cities.getAdapter().getItem(0)).getName());
		((EditText) picker.findViewById(R.id.editText)).setText("");
		assertEquals(83, cities.getAdapter().getCount());

		// The hot-city grid sits in the list's first row; cell 4 is 深圳.
		GridView hot = cities.getChildAt(0).findViewById(R.id.griv_hot);
		hot.performItemClick(hot.getChildAt(4), 4, 0);
		host.on(IndexActivity.class);
		assertEquals("深圳", app.getCity());
		host.until(() -> text(index, R.id.Search_city_img).equals("深圳"));

		// The located city 成都市 is shown as 成都, and its latitude becomes the app's location.
		host.locate(30.66, 104.06, "成都市");
		index.findViewById(R.id.Search_city_img).performClick();
		CurrentLocActivity again = host.on(CurrentLocActivity.class);
		ListView list = again.findViewById(R.id.list_view);
		host.until(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.txt_locate).performClick();
		host.on(IndexActivity.class);
		host.until(() -> text(index, R.id.Search_city_img).equals("成都"));
		assertEquals(30.66, app.getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aTradesListShowsTheCitysWorkersThenNearbyOnesAndOpensAWorkersPage() {
		// Only the 2003 workers of 广州 and 北京 are listed; 水电 has another career, and 隐身's empty
		// stage keeps it off the list.
		WorkerApp wang = worker("老王", "2003", "广州", "天河区", "lightspot", "做工细");
		worker("老李", "2003", "广州", "海珠区");
		WorkerApp zhang = worker("老张", "2003", "北京", "朝阳区");
		worker("水电", "2001", "广州", "天河区");
		worker("隐身", "2003", "广州", "天河区", "userStage", "");
		// 老张 rates 老王, so 老王 comes first on the list.
		zhang.call("AddEvaluate", "tid", wang.uid, "evaluate", "好");

		ExamplesActivity list = trade(home(), 3);
		shows(list, "老王", "老李", "老张");
		List<String> wangRow = Host.allTexts(row(list, 0));
		assertTrue(wangRow.containsAll(Arrays.asList("老王", "木工", "广州 天河区", "做工细")));
		// txt_rim is hidden on 广州 rows and shown on 老张 from 北京, the first of the nearby part.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_rim).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.txt_rim).getVisibility());

		// The district popup starts with 全部; choosing 海珠区 puts 老李 first while the list still holds
		// three workers.
		List<String> districts = choose(list, R.id.txt_city, R.id.griv_city, "海珠区");
		assertEquals("全部", districts.get(0));
		assertTrue(districts.contains("天河区"));
		host.until(() -> names(list).size() == 3 && names(list).get(0).equals("老李"));

		list.findViewById(R.id.txt_city).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.txt_morecity).performClick();
		CurrentLocActivity picker = host.on(CurrentLocActivity.class);
		ListView cities = picker.findViewById(R.id.list_view);
		host.until(() -> cities.getAdapter().getCount() == 83);
		host.settle(); // the reload the popup's closing started is done, as while a user looks for a city
		// Picking the first city, 北京, puts 老张 first, while the app's own city stays 广州.
		cities.performItemClick(null, 0, 0);
		host.on(ExamplesActivity.class);
		host.until(() -> names(list).size() == 3 && names(list).get(0).equals("老张"));
		assertEquals("广州", app.getCity());

		// List position 1 is the first worker, 老张, as in row().
		rows(list).performItemClick(null, 1, 0);
		DetailnfoActivity page = host.on(DetailnfoActivity.class);
		assertEquals(zhang.uid, page.getIntent().getStringExtra("uid"));
		// Opening a worker's page records the uid in the app's history and the name in the saved
		// "history" preference.
		assertEquals(zhang.uid, app.getHistoryDetails().get(0).getUid());
		assertTrue(app.getSharedPreferences(app.getString(R.string.setting_app), 0)
				.getString("history", "").contains("老张"));
	}

	@Test
	public void theListPagesByTwentyThenGoesOnToTheNearbyListToItsEndAndAPullDownStartsBothOver() {
		host.locate(23.13, 113.32, "广州市");
		// 21 city workers fill one page of twenty, leaving one for the second page.
		for (int i = 0; i < 21; i++) {
			worker("木工" + i, "2003", "广州", "天河区");
		}
		// The only one with a position: first on the nearby list's first page.
		worker("深圳木工", "2003", "深圳", "南山区", "latitude", 22.54, "longitude", 114.06);
		ExamplesActivity list = trade(home(), 3);
		host.until(() -> names(list).size() == 20);
		PullToRefreshListView pulled = list.findViewById(R.id.list_example);
		host.pullUp(pulled);
		// The second pull brings the 21st city worker and then the nearby list, whose first page
		// holds 深圳木工.
		host.until(() -> names(list).size() == 22);
		assertEquals("深圳木工", names(list).get(21));
		host.pullUp(pulled);
		host.pullUp(pulled);
		// Once both lists are exhausted, a further pull gives the end toast.
		assertEquals("没有更多数据了", host.until(() -> ShadowToast.getTextOfLatestToast()));

		// A pull down reloads the first page of twenty, and the next pull up again brings the rest
		// and the nearby worker.
		host.pullDown(pulled);
		host.until(() -> names(list).size() == 20);
		host.pullUp(pulled);
		host.until(() -> names(list).size() == 22);
		assertEquals("深圳木工", names(list).get(21));
	}

	@Test
	public void aFailedPullUpClosesTheIndicatorAndTheNextPullAsksForThatPageAgain() {
		for (int i = 0; i < 21; i++) {
			worker("木工" + i, "2003", "广州", "天河区");
		}
		ExamplesActivity list = trade(home(), 3);
		host.settle();
		assertEquals(20, names(list).size());
		// Every list call is refused, so the pull fails with a toast and the indicator must close.
		refusing(c -> true);
		PullToRefreshListView pulled = list.findViewById(R.id.list_example);
		host.pullUp(pulled);
		host.settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pulled.isRefreshing());
		refusing(c -> false);
		host.pullUp(pulled);
		host.settle();
		// Once calls go through again, the next pull brings the same second page: 21 workers.
		assertEquals(21, names(list).size());
	}

	@Test
	public void aFailedNearbyPageClosesTheIndicatorAndComesOnTheNextPull() {
		host.locate(23.13, 113.32, "广州市");
		worker("老王", "2003", "广州", "天河区");
		worker("深圳木工", "2003", "深圳", "南山区", "latitude", 22.54, "longitude", 114.06);
		// Only nearby calls, which carry no city, are refused, so the first load already shows the
		// toast.
		refusing(c -> c.arg("city") == null);
		ExamplesActivity list = trade(home(), 3);
		host.settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		PullToRefreshListView pulled = list.findViewById(R.id.list_example);
		// This pull is still refused and must close the indicator, which lets the next pull run.
		host.pullUp(pulled);
		host.settle();
		assertFalse(pulled.isRefreshing());
		refusing(c -> false);
		host.pullUp(pulled);
		shows(list, "老王", "深圳木工");
	}

	@Test
	public void afterAFailedFirstLoadAPullUpShowsThePageItBrings() {
		for (int i = 0; i < 21; i++) {
			worker("木工" + i, "2003", "广州", "天河区");
		}
		refusing(c -> true);
		ExamplesActivity list = trade(home(), 3);
		host.settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// The first page was never loaded, so the pull fetches the second page, and the list then
		// holds only its one worker.
		refusing(c -> c.arg("city") == null);
		host.pullUp(list.findViewById(R.id.list_example)); // the second page: one worker
		host.settle();
		assertEquals(1, names(list).size());
	}

	@Test
	public void theCityPickersLetterOverlayLeavesTheWindowWithIt() {
		IndexActivity index = home();
		// The count taken before opening the picker is what must remain after it closes.
		long before = overlays();
		index.findViewById(R.id.Search_city_img).performClick();
		ListView cities = host.on(CurrentLocActivity.class).findViewById(R.id.list_view);
		host.until(() -> cities.getAdapter().getCount() == 83);
		assertEquals(before + 1, overlays());
		cities.performItemClick(null, 0, 0);
		host.on(IndexActivity.class);
		host.settle();
		assertEquals(before, overlays());
	}

	@Test
	public void theSortsOrderTheWorkersAsAsked() {
		host.locate(23.13, 113.32, "广州市");
		// 23.14 is 0.01 degrees north of the located 23.13, about 1.1 km, the distance the row
		// shows below; 远 at 23.30 is farther.
		WorkerApp near = worker("近", "2003", "广州", "天河区", "latitude", 23.14, "longitude", 113.32);
		WorkerApp far = worker("远", "2003", "广州", "白云区", "latitude", 23.30, "longitude", 113.32,
				"StatesK", "yes");
		worker("徒", "2003", "广州", "海珠区", "StatesS", "yes");
		worker("求", "2003", "广州", "海珠区", "StatesQ", "yes");
		// 远 rates 近, so 近 leads the 好评数 sort.
		far.call("AddEvaluate", "tid", near.uid, "evaluate", "好");
		ExamplesActivity list = trade(home(), 3);
		host.until(() -> names(list).size() == 4 && names(list).get(0).equals("近"));
		// Each sort name is paired with the worker it must put first: the one with StatesK,
		// StatesS or StatesQ set, or the rated one.
		String[][] sorts = { { "接活状态", "远" }, { "收徒状态", "徒" }, { "求职状态", "求" },
				{ "好评数", "近" } };
		for (String[] sort : sorts) {
			choose(list, R.id.txt_synordering, R.id.grivSynord, sort[0]);
			host.until(() -> names(list).size() == 4 && names(list).get(0).equals(sort[1]));
		}
		// Nearest first puts the two located workers ahead, 近 before 远.
		choose(list, R.id.txt_synordering, R.id.grivSynord, "离我最近");
		host.until(() -> names(list).size() == 4 && names(list).subList(0, 2).equals(Arrays.asList("近", "远")));
		assertTrue(Host.allTexts(row(list, 0)).contains("1.1km"));
	}

	@Test
	public void aDesignTradeFiltersBySkillAndTheSearchByName() {
		// Both designers have career 1000 and differ only in skill, which the skill filter selects
		// on.
		worker("别墅设计师", "1000", "广州", "天河区").call("SetCareer", "career", "1000", "skilled", "别墅豪宅");
		worker("住宅设计师", "1000", "广州", "天河区").call("SetCareer", "career", "1000", "skilled", "家居住宅");
		IndexActivity index = home();
		GridView design = index.findViewById(R.id.grid_view);
		design.performItemClick(design.getChildAt(0), 0, 0);
		ExamplesActivity list = host.on(ExamplesActivity.class);
		host.until(() -> names(list).size() == 2);
		assertEquals("全部", choose(list, R.id.txt_Goodatspace, R.id.grivSkill, "别墅豪宅").get(0));
		shows(list, "别墅设计师");
		list.finish();
		host.on(IndexActivity.class);

		EditText search = index.findViewById(R.id.txt_search);
		search.setText("住宅");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Only 住宅设计师 has 住宅 in its name, so the search lists that worker alone.
		shows(host.on(ExamplesActivity.class), "住宅设计师");
	}
}
