/*
 * Tests the worker detail page, DetailnfoActivity, as a Robolectric-driven app reaches it from the
 * home tab through the trade list, ExamplesActivity. start creates the worker 老王 through
 * WorkerApp, with the profile and contact fields that the header and contact popup assertions read
 * back. Tests add cases to him, then check the page's header, its three embedded tabs (cases,
 * experience, evaluations), case and photo pages, thumbs up, evaluations, the contact popup, chat,
 * reports, and what is refused without a login. The tabs are reached by reading the page's private
 * LocalActivityManager field manager, with ids "0", "1" and "2".
 */
package com.tj.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.Host;
import com.tj.R;
import com.tj.WorkerApp;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.activity.Setting.ReportActivity;
import com.tj.activity.Setting.RoportSucActivity;
import com.tj.activity.chat.ChatActivity;
import com.tj.activity.image.OnePhotoActivity;
import com.tj.activity.work.ExamplesActivity;
import com.tj.util.JsonUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class WorkerPageTest {

	/**
	 * The phone number of the account the app logs in with, in the tests that log in.
	 */
	private static final String TEL = "13800138000";
	private Host host;
	/**
	 * Recreated for each test, so its cases and evaluations start empty.
	 */
	private WorkerApp wang;

	@Before
	public void start() throws Exception {
		host = new Host();
		// After the phone number and the trade string come name/value pairs: qq 12345, wechat
		// wang-wx and phone 13812345678 reappear in the contact popup, and birth 1980-05-01 sets
		// the age in the header.
		wang = new WorkerApp(host, "13900000001", "2003,2001", "username", "老王", "gender", "boy",
				"birth", "1980-05-01", "city", "广州", "area", "天河区", "companyName", "王记装修",
				"StatesK", "yes", "lightspot", "做工细", "qq", "12345", "wechat", "wang-wx",
				"phone", "13812345678", "phonestate", "yes");
		wang.call("SetCareer", "experience", "十年");
	}

	@After
	public void stop() {
		host.stop();
	}

	private IndexActivity home() {
		host.launch(MainActivity.class);
		return host.on(IndexActivity.class);
	}

	/** From the home tab's 木工 list, the page of the worker in the row. */
	private DetailnfoActivity openPage(IndexActivity index, int row) {
		// Waits until the grid has more than three children, since child 3 is the one tapped; the
		// lambda answers null until then.
		GridView trades = host.until(() -> {
			GridView grid = index.findViewById(R.id.grid_btmview);
			return grid.getChildCount() > 3 ? grid : null;
		});
		trades.performItemClick(trades.getChildAt(3), 3, 0);
		return openPage(host.on(ExamplesActivity.class), row);
	}

	private DetailnfoActivity openPage(ExamplesActivity list, int row) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_example)).getRefreshableView();
		// The adapter holds two items besides the rows, and row r sits at position r + 1. The wait
		// therefore asks for more than r + 2 items: for row 0, at least three.
		host.until(() -> rows.getAdapter().getCount() > row + 2);
		rows.performItemClick(null, row + 1, 0);
		DetailnfoActivity page = host.on(DetailnfoActivity.class);
		// Returns only once the page has its detail object, so callers can read the loaded
		// profile.
		host.until(() -> page.getdetail());
		return page;
	}

	/** The screen embedded in the page's tab. */
	private static Activity tab(DetailnfoActivity page, String id) {
		// Ids "0", "1" and "2" are the 作品, 阅历 and 评价 tabs, as the tests use them.
		return ((LocalActivityManager) ReflectionHelpers.getField(page, "manager")).getActivity(id);
	}

	private static List<String> screen(Activity activity) {
		return Host.allTexts(activity.getWindow().getDecorView());
	}

	private String toast() {
		// Waits until any toast exists and returns the latest one, which may be an earlier toast
		// unless ShadowToast is reset first.
		return host.until(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Waits until a page of the photo pager shows a picture of the given width. */
	private void showsPictureOfWidth(ViewPager pager, int width) {
		host.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView shown = (ImageView) pager.getChildAt(i);
				// Each pager child is cast to ImageView. Pictures are told apart by intrinsic
				// width, the numbers given to addCase, so a match means that picture has loaded.
				if (shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == width) {
					return true;
				}
			}
			return false;
		});
	}

	/** The case of the page's 作品 tab, opened. */
	private ParticularActivity openCase(DetailnfoActivity page) {
		ListView cases = tab(page, "0").findViewById(R.id.list_workcase);
		// Expects exactly one case, then waits for the opened case to show 图(2); a case with any
		// other picture count never matches.
		host.until(() -> cases.getAdapter().getCount() == 1);
		cases.performItemClick(null, 0, 0);
		ParticularActivity found = host.on(ParticularActivity.class);
		host.until(() -> screen(found).contains("图(2)"));
		return found;
	}

	@Test
	public void aWorkersPageShowsTheirHeaderCasesExperienceAndEvaluations() {
		wang.call("SetUndergo", "e_company", "广州装饰公司", "e_post", "木工", "e_content", "做柜子",
				"starttime", "2005-03-01", "endtime", "2015-06-01");
		wang.addCase("整体衣柜", 60, 80);
		DetailnfoActivity page = openPage(home(), 0);
		// The age is computed from today's date, so the expected header stays right as time
		// passes.
		int age = Period.between(LocalDate.of(1980, 5, 1), LocalDate.now()).getYears();
		// 浏览(1) counts this very visit.
		assertEquals(Arrays.asList("个人详情", "老王", String.valueOf(age), "空闲", "木工  水电工  ",
				"广州天河区", "王记装修", "十年", "靠谱度0.0分", "浏览(1)"), screen(page).subList(0, 10));

		View cases = tab(page, "0").findViewById(R.id.list_workcase);
		host.until(() -> Host.allTexts(cases).containsAll(Arrays.asList("整体衣柜", "浏览(0)", "赞(0)", "图(2)")));
		ParticularActivity one = openCase(page);
		assertTrue(screen(one).containsAll(Arrays.asList("整体衣柜", "浏览(0)", "赞(0)")));
		ListView pictures = ((PullToRefreshListView) one.findViewById(R.id.partic_list)).getRefreshableView();
		// The list has two items besides the pictures, so 2 is left after subtracting 2.
		assertEquals(2, pictures.getAdapter().getCount() - 2);
		// Position 2 is the second picture, which opens the pager at item 1 and shows the picture
		// of width 80.
		pictures.performItemClick(null, 2, 0);
		OnePhotoActivity photo = host.on(OnePhotoActivity.class);
		ViewPager pager = photo.findViewById(R.id.my_pager);
		assertEquals(1, pager.getCurrentItem());
		showsPictureOfWidth(pager, 80);
		// Both pages are finished to come back to the worker page before switching its tabs.
		photo.finish();
		host.on(ParticularActivity.class).finish();
		host.on(DetailnfoActivity.class);

		page.findViewById(R.id.txt_yueli).performClick();
		View experience = tab(page, "1").getWindow().getDecorView();
		// The experience dates are shown as 2005.03~2015.06, year and month only.
		host.until(() -> Host.allTexts(experience).containsAll(Arrays.asList("做工细", "广州装饰公司",
				"2005.03~2015.06", "木工", "做柜子")));
		page.findViewById(R.id.txt_pingjia).performClick();
		host.until(() -> screen(tab(page, "2")).contains("用户评价(0)"));
	}

	@Test
	public void aThumbUpCountsOncePerUser() {
		wang.addCase("整体衣柜", 60, 80);
		ParticularActivity one = openCase(openPage(host.startLoggedIn(TEL, "secret1"), 0));
		one.findViewById(R.id.txt_save).performClick();
		host.until(() -> screen(one).contains("赞(1)"));
		// The second tap waits until the button is enabled again, then leaves the count at 1. The
		// stored case confirms one thumb up and one view.
		host.until(() -> one.findViewById(R.id.txt_save).isEnabled());
		one.findViewById(R.id.txt_save).performClick();
		host.settle();
		assertTrue(screen(one).contains("赞(1)"));
		JsonObject stored = JsonUtil.fromJson(wang.call("GetCaseList", "uid", wang.uid), JsonObject.class)
				.getAsJsonArray("caselist").get(0).getAsJsonObject();
		assertEquals("1", stored.get("thumbup").getAsString());
		assertEquals("1", stored.get("browse").getAsString());
	}

	@Test
	public void anEvaluationShowsOnThePageAndRaisesTheWorkersScore() {
		DetailnfoActivity page = openPage(host.startLoggedIn(TEL, "secret1"), 0);
		page.findViewById(R.id.txt_pingjia).performClick();
		Activity evaluations = tab(page, "2");
		host.until(() -> screen(evaluations).contains("用户评价(0)"));
		evaluations.findViewById(R.id.lin_write).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting an empty evaluation leaves the dialog open.
		dialog.findViewById(R.id.btn_go).performClick();
		host.settle();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.ed_ecalu)).setText("手艺好，守时");
		dialog.findViewById(R.id.btn_go).performClick();
		host.until(() -> !dialog.isShowing());
		host.until(() -> screen(evaluations).containsAll(Arrays.asList("用户评价(1)", "8000", "手艺好，守时")));

		// The score shows only when the page is reopened from the list: 靠谱度1.0分 after one
		// evaluation.
		page.finish();
		DetailnfoActivity again = openPage(host.on(ExamplesActivity.class), 0);
		host.until(() -> screen(again).contains("靠谱度1.0分"));
	}

	@Test
	public void theContactPopupShowsThePublicPhoneCallsItAndCopiesQqAndWechat() {
		DetailnfoActivity page = openPage(home(), 0);
		page.findViewById(R.id.rel_phone).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(Host.allTexts(popup.getContentView()).containsAll(Arrays.asList("wang-wx", "12345", "13812345678")));
		// Copying the QQ number fills the clipboard, shows a toast and closes the popup, so the
		// popup is opened again before each next action.
		popup.getContentView().findViewById(R.id.txt_qcopy).performClick();
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("12345", clip.getText().toString());
		assertEquals("已经成功复制到剪贴板", toast());
		assertFalse(popup.isShowing());

		page.findViewById(R.id.rel_phone).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lin_wcopy).performClick();
		assertEquals("wang-wx", clip.getText().toString());

		page.findViewById(R.id.rel_phone).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_callphone).performClick();
		// host.outside collects intents the app sends to other apps. Calling opens the dialer with
		// the public phone, not the account's phone number.
		host.until(() -> !host.outside.isEmpty());
		assertEquals(Intent.ACTION_DIAL, host.outside.get(0).getAction());
		assertEquals("tel:13812345678", host.outside.get(0).getDataString());
	}

	@Test
	public void messageOpensTheChatWithTheWorkerButNotOnOnesOwnPage() {
		// The logged-in user is a worker too, with trade 2003 only; on this list their own page
		// comes first at row 0 and 老王's at row 1.
		WorkerApp me = new WorkerApp(host, TEL, "2003", "username", "小陈", "gender", "boy", "birth",
				"1990-01-01", "city", "广州", "area", "越秀区");
		DetailnfoActivity own = openPage(host.startWithSession(TEL, me.sid), 0);
		assertEquals("小陈", own.getdetail().getUsername());
		// The report button is hidden on one's own page, and messaging oneself is refused with a
		// toast.
		assertEquals(View.GONE, own.findViewById(R.id.imgBtn_jb).getVisibility());
		own.findViewById(R.id.rel_Message).performClick();
		assertEquals("不能和自己留言！", toast());
		own.finish();

		DetailnfoActivity page = openPage(host.on(ExamplesActivity.class), 1);
		page.findViewById(R.id.rel_Message).performClick();
		ChatActivity chat = host.on(ChatActivity.class);
		// The chat opens with the worker's uid as friendId and their name.
		assertEquals(wang.uid, chat.getIntent().getStringExtra("friendId"));
		assertEquals("老王", chat.getIntent().getStringExtra("name"));
	}

	@Test
	public void aReportGoesToTheServiceThenTheThanksScreen() {
		DetailnfoActivity page = openPage(host.startLoggedIn(TEL, "secret1"), 0);
		page.findViewById(R.id.imgBtn_jb).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lin_jubao).performClick();
		ReportActivity report = host.on(ReportActivity.class);
		ListView reasons = report.findViewById(R.id.list_report);
		// Reason row 4 is sent as 欺诈骗财, along with the typed note and the worker's uid as tid.
		reasons.performItemClick(null, 4, 0);
		((EditText) report.findViewById(R.id.ed_suppl)).setText("收了定金不来");
		report.findViewById(R.id.btn_save).performClick();
		host.on(RoportSucActivity.class);
		JsonObject sent = host.backend.workers.reports.get(0);
		assertEquals(wang.uid, sent.get("tid").getAsString());
		assertEquals("欺诈骗财", sent.get("reason").getAsString());
		assertEquals("收了定金不来", sent.get("explain").getAsString());
	}

	@Test
	public void withoutALoginTheThumbUpTheEvaluationAndTheReportAreRefused() {
		wang.addCase("整体衣柜", 60, 80);
		DetailnfoActivity page = openPage(home(), 0);
		page.findViewById(R.id.txt_pingjia).performClick();
		tab(page, "2").findViewById(R.id.lin_write).performClick();
		// Writing an evaluation while logged out shows a toast in place of the dialog.
		assertEquals("用户尚未登录", toast());

		page.findViewById(R.id.imgBtn_jb).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lin_jubao).performClick();
		ReportActivity report = host.on(ReportActivity.class);
		// Saving a report while logged out is refused before anything is stored, as the last
		// assertion checks.
		report.findViewById(R.id.btn_save).performClick();
		assertEquals("使用该功能需要登录！", toast());
		report.finish();
		host.on(DetailnfoActivity.class);

		page.findViewById(R.id.txt_zuopin).performClick();
		ParticularActivity one = openCase(page);
		// Cleared so toast() cannot return the report page's earlier toast.
		ShadowToast.reset();
		one.findViewById(R.id.txt_save).performClick();
		assertEquals("使用该功能需要登录！", toast());
		assertTrue(host.backend.workers.reports.isEmpty());
	}

	@Test
	public void theOwnPageOpenedWithoutALoginShowsNoEvaluationsAndAnEmptyContactPopup() {
		// As Android brings the own page back in a new process, before any login.
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
				DetailnfoActivity.class).putExtra("type", "mine").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Nothing in this test logs in, yet the evaluations tab still loads, showing none.
		DetailnfoActivity own = host.on(DetailnfoActivity.class);
		host.until(() -> screen(tab(own, "2")).contains("用户评价(0)"));
		own.findViewById(R.id.rel_phone).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With no data, the popup shows 未填写 for WeChat and QQ and offers no phone line.
		assertEquals(Arrays.asList("微信：", "未填写", "QQ：", "未填写", "取消"), Host.allTexts(popup.getContentView()));
	}

	@Test
	public void aCaseWithoutPicturesShowsNotThePictureOfTheCaseBefore() {
		wang.addCase("整体衣柜", 60, 80);
		DetailnfoActivity page = openPage(home(), 0);
		ListView cases = tab(page, "0").findViewById(R.id.list_workcase);
		host.until(() -> cases.getChildCount() == 1
				&& ((ImageView) cases.getChildAt(0).findViewById(R.id.img_opus)).getDrawable() != null);
		// The second case has no pictures and is added after the list has loaded, so the page
		// shows only the first case until it reloads.
		wang.addCase("吊顶");
		// The list still holds one case here. Opening it and coming back is what the next wait
		// relies on to find two.
		openCase(page).finish();
		host.on(DetailnfoActivity.class);
		host.until(() -> cases.getAdapter().getCount() == 2);
		host.settle();
		// The newer case comes first, and its image must be empty instead of the first case's
		// picture kept in the reused row.
		assertEquals("吊顶", Host.allTexts(cases.getChildAt(0)).get(0));
		assertNull(((ImageView) cases.getChildAt(0).findViewById(R.id.img_opus)).getDrawable());
	}

	@Test
	public void aPageClosedBeforeItsCasesArriveIsLeftAlone() {
		CountDownLatch closed = new CountDownLatch(1);
		// GetCaseList blocks until the latch is counted down, which happens only after the page is
		// finished.
		host.backend.on("GetCaseList", c -> {
			closed.await();
			return Backend.ok();
		});
		DetailnfoActivity page = openPage(home(), 0);
		page.finish();
		host.on(ExamplesActivity.class);
		closed.countDown();
		host.settle();
		// The late answer arrives after the page is gone, and the page must stay destroyed without
		// the test failing.
		assertTrue(page.isDestroyed());
	}

	@Test
	public void aPictureTheCasePageHasNotLoadedShowsOnThePhotoPage() {
		wang.addCase("整体衣柜", 60, 61, 62, 63);
		DetailnfoActivity page = openPage(home(), 0);
		ListView cases = tab(page, "0").findViewById(R.id.list_workcase);
		host.until(() -> cases.getAdapter().getCount() == 1);
		cases.performItemClick(null, 0, 0);
		ParticularActivity one = host.on(ParticularActivity.class);
		host.until(() -> screen(one).contains("图(4)"));
		// The last picture's row is below the screen, so it was never loaded.
		((PullToRefreshListView) one.findViewById(R.id.partic_list)).getRefreshableView().performItemClick(null, 4, 0);
		ViewPager pager = host.on(OnePhotoActivity.class).findViewById(R.id.my_pager);
		// The fourth picture sits at pager item 3, and the pager must still load it, by its width
		// 63.
		assertEquals(3, pager.getCurrentItem());
		showsPictureOfWidth(pager, 63);
	}
}
