/*
 * Drives the worker enter-info form end to end under Robolectric: each test signs up a user
 * through the host, opens the form from the me tab, fills or inspects its editor screens by
 * clicking views, then checks the form text, the me tab, or the backend's stored account and its
 * API answers. The helpers share the form field set by open, so open must run before submit,
 * editor or back. After every click that changes screen the tests call host.on, and they wait for
 * asynchronous results with host.until. Some tests preload the account's careerdata or the
 * GetUndergo answer so the form starts in a given state.
 */
package com.tj.activity.EnterInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.Host;
import com.tj.R;
import com.tj.activity.Career.ChooseWorkActivity;
import com.tj.activity.Case.AddWorkCaseActivity;
import com.tj.activity.IndexActivity;
import com.tj.activity.city.ChooseCity;
import com.tj.activity.city.CurrentLocActivity;
import com.tj.activity.member.PersonInforFragment;
import com.tj.api.GenericApi;
import com.tj.city.util.SortModel;
import com.tj.dialog.WheelView;
import com.tj.framework.IApplication;
import com.tj.obj.PersonDetail;
import com.tj.obj.persionList;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class EnterInfoJobsTest {

	private static final String TEL = "13800138000";
	private Host host;
	/**
	 * Set by open and used by submit, editor and back, so each test calls open first.
	 */
	private EnterInfoActivity form;

	@Before
	public void start() throws Exception {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * A user whose profile is complete, with the careers (JSON) if not null, taps 我要入驻 on the
	 * me tab: the enter info form.
	 */
	private EnterInfoActivity open(String careers) {
		String sid = host.signUp(TEL, "secret1");
		JsonObject user = host.backend.accounts.byTel(TEL);
		// The careers JSON is parsed and stored as the account's careerdata before the app starts,
		// so the form loads with those careers; with null the account has none.
		if (careers != null) {
			user.add("careerdata", JsonParser.parseString(careers));
		}
		user.addProperty("username", "张师傅");
		user.addProperty("gender", "boy");
		user.addProperty("birth", "1990-01-02");
		user.addProperty("qq", "12345");
		// Tapping radio2 switches the index to the me tab, whose fragment is then reached through
		// its static personInforFragment to press btn_entergo.
		host.startWithSession(TEL, sid).findViewById(R.id.radio2).performClick();
		PersonInforFragment.personInforFragment.getView().findViewById(R.id.btn_entergo).performClick();
		return form = host.on(EnterInfoActivity.class);
	}

	private String toast() {
		return host.until(() -> ShadowToast.getTextOfLatestToast());
	}

	private String submit() {
		// Resetting first makes toast() wait for the toast this click raises rather than return an
		// older one.
		ShadowToast.reset();
		form.findViewById(R.id.btn_ok).performClick();
		return toast();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a form row and returns the editor screen it opens, typed as cls.
	 */
	private <T extends Activity> T editor(int row, Class<T> cls) {
		form.findViewById(row).performClick();
		return host.on(cls);
	}

	/**
	 * Saves an editor, then waits until the form is back in front.
	 */
	private void back(View save) {
		save.performClick();
		host.on(EnterInfoActivity.class);
	}

	/**
	 * Clicks the list item at position with no view, passing position also as the item id.
	 */
	private static void pick(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
	}

	/** Picks year and month on the date dialog the text view opens. */
	private static void date(Activity screen, int id, int year, int month) {
		screen.findViewById(id).performClick();
		// The dialog is the latest one shown; its year wheel counts items from 1945 and its month
		// wheel from January, so 2010 and 5 select items 65 and 4.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1945);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Asks the service for the signed-in user's own experiences with the app's current session id,
	 * bypassing the UI, and returns the undergolist array.
	 */
	private JsonArray undergo() {
		return JsonUtil.fromJson(new GenericApi().call(new Argument("ApiType", "GetUndergo"),
				new Argument("action", "self"), new Argument("sid", IApplication.sid)), JsonObject.class)
				.getAsJsonArray("undergolist");
	}

	/**
	 * Queries the worker main list for a city and a career code and returns the uid of each worker
	 * found, so a test can check whether the user appears.
	 */
	private List<String> workers(String city, String career) {
		GenericApi api = new GenericApi();
		persionList found = JsonUtil.fromJson(api.call(new Argument("ApiType", "MainList"),
				new Argument("city", city), new Argument("career", career)), persionList.class);
		List<String> uids = new ArrayList<String>();
		for (PersonDetail p : found.getSdata()) {
			uids.add(p.getUid());
		}
		return uids;
	}

	@Test
	public void theFormFilledThroughItsEditorsMakesTheUserDiscoverableInTheWorkerList() {
		// Each submit toasts only the first missing field, so the order below, career, charge,
		// years, region, highlight, follows the order the form checks them in; filling one moves
		// the toast on to the next.
		open(null);
		assertEquals("你还没有选择职业", submit());
		ChooseWorkActivity careers = editor(R.id.rel_enter_work, ChooseWorkActivity.class);
		// Grid positions 0 and 10 give the two careers asserted below; the chosen list holds one
		// row per career, hence the wait for two children.
		pick(careers.findViewById(R.id.grid_career), 0);
		pick(careers.findViewById(R.id.grid_career), 10);
		ListView chosen = careers.findViewById(R.id.list_career);
		host.until(() -> chosen.getChildCount() == 2);
		// The first chosen career takes the first item of the skill dialog, later stored as that
		// career's skilled value.
		chosen.getChildAt(0).findViewById(R.id.skill).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		back(careers.findViewById(R.id.btn_save));
		assertEquals("室内设计 水电工 ", text(form, R.id.text_enter_work));

		assertEquals("你还没有设置收费方式", submit());
		TollActivity toll = editor(R.id.lin_toll, TollActivity.class);
		((EditText) toll.findViewById(R.id.ed_m)).setText("300");
		toll.findViewById(R.id.btn_zhang).performClick();
		back(toll.findViewById(R.id.btn_register));
		assertEquals("300元/张", text(form, R.id.txt_toll));

		assertEquals("你还没有选择工作年限", submit());
		WorkYeaActivity years = editor(R.id.lin_yesrsofworking, WorkYeaActivity.class);
		// Item 2 of the years list shows as 1-3年.
		pick(years.findViewById(R.id.workyea_list), 2);
		back(years.findViewById(R.id.btn_save));
		assertEquals("1-3年", text(form, R.id.txt_yesrsofworking));

		assertEquals("你还没有选择所在地区", submit());
		ChooseCity city = editor(R.id.lin_region, ChooseCity.class);
		assertEquals("广州", text(city, R.id.txt_city));
		city.findViewById(R.id.txt_morecity).performClick();
		// The city picker starts at 广州; 北京 is found in the full list by name rather than by
		// position, and until retries while the adapter is missing or the name is absent, since
		// the loop then returns null.
		ListView cities = host.on(CurrentLocActivity.class).findViewById(R.id.list_view);
		int beijing = host.until(() -> {
			for (int i = 0; cities.getAdapter() != null && i < cities.getAdapter().getCount(); i++) {
				if (((SortModel) cities.getAdapter().getItem(i)).getName().equals("北京")) {
					return i;
				}
			}
			return null;
		});
		pick(cities, beijing);
		host.on(ChooseCity.class);
		assertEquals("北京", text(city, R.id.txt_city));
		// Picking district 5 of 北京 closes the picker and fills the region with city and district.
		pick(city.findViewById(R.id.griv_city), 5);
		host.on(EnterInfoActivity.class);
		assertEquals("北京 海淀区", text(form, R.id.txt_region));

		assertEquals("你还没有展示你的亮点", submit());
		MybrightActivity highlight = editor(R.id.lin_mybright, MybrightActivity.class);
		((EditText) highlight.findViewById(R.id.edt_account)).setText("十年家装经验，擅长小户型改造与水电布局。");
		back(highlight.findViewById(R.id.btn_save));
		assertEquals("十年家装经验，擅长小户型改造与水电布局。", text(form, R.id.txt_ight));

		// With all fields set, the submit opens the work case screen in its first-time mode;
		// deleting there returns to the index without adding a case.
		form.findViewById(R.id.btn_ok).performClick();
		AddWorkCaseActivity cases = host.on(AddWorkCaseActivity.class);
		assertEquals("first", cases.getIntent().getStringExtra("type"));
		cases.findViewById(R.id.txt_delete).performClick();
		host.on(IndexActivity.class);
		View me = PersonInforFragment.personInforFragment.getView();
		// The me tab hides btn_enter once the profile is entered; its career text puts two spaces
		// after each name, unlike the form's one.
		host.until(() -> me.findViewById(R.id.btn_enter).getVisibility() == View.GONE);
		assertEquals("室内设计  水电工  ", ((TextView) me.findViewById(R.id.txt_career)).getText().toString());
		assertEquals("北京海淀区", ((TextView) me.findViewById(R.id.txt_addr)).getText().toString());
		assertEquals("1-3年", ((TextView) me.findViewById(R.id.txt_experience)).getText().toString());
		JsonObject user = host.backend.accounts.byTel(TEL);
		assertEquals("discoverable", user.get("userStage").getAsString());
		// Only the first stored career carries the skill, while the charge and years are read from
		// the second entry.
		JsonArray stored = user.getAsJsonArray("careerdata");
		assertEquals("家居住宅", stored.get(0).getAsJsonObject().get("skilled").getAsString());
		assertEquals("300", stored.get(1).getAsJsonObject().get("j_charge").getAsString());
		assertEquals("1-3年", stored.get(1).getAsJsonObject().get("experience").getAsString());
		String uid = user.get("uid").getAsString();
		// The user is listed under codes 2001 and 1000 in 北京 but not in 广州 or under 2003, which
		// shows that both the city and the careers took effect.
		assertTrue(workers("北京", "2001").contains(uid));
		assertTrue(workers("北京", "1000").contains(uid));
		assertTrue(workers("广州", "2001").isEmpty());
		assertTrue(workers("北京", "2003").isEmpty());
	}

	@Test
	public void atMostThreeCareersAreChosenAndOneIsDeletedFromTheChosenList() {
		open(null);
		ChooseWorkActivity careers = editor(R.id.rel_enter_work, ChooseWorkActivity.class);
		// The fourth pick exceeds the limit of three, is refused with a toast, and leaves three
		// rows.
		for (int position : new int[] { 8, 9, 10, 11 }) {
			pick(careers.findViewById(R.id.grid_career), position);
		}
		assertEquals("最多选择三个职业", toast());
		ListView chosen = careers.findViewById(R.id.list_career);
		host.until(() -> chosen.getChildCount() == 3);
		// Deleting the middle row frees a slot, so picking position 11 again now succeeds and the
		// saved careers are the two remaining plus it.
		chosen.getChildAt(1).findViewById(R.id.delete).performClick();
		pick(careers.findViewById(R.id.grid_career), 11);
		back(careers.findViewById(R.id.btn_save));
		assertEquals("装修队长 水电工 木工 ", text(form, R.id.text_enter_work));
		assertEquals(3, host.backend.accounts.byTel(TEL).getAsJsonArray("careerdata").size());
	}

	@Test
	public void anExperienceIsAddedEditedThenDeleted() {
		open(null);
		WorkexperiActivity experience = editor(R.id.lin_add_workexperience, WorkexperiActivity.class);
		// A new experience hides its delete button, which is shown only when a listed one is
		// edited.
		assertEquals(View.GONE, experience.findViewById(R.id.txt_delete).getVisibility());
		((EditText) experience.findViewById(R.id.txt_company_view)).setText("好家装饰");
		((EditText) experience.findViewById(R.id.txt_position_view)).setText("水电工");
		((EditText) experience.findViewById(R.id.edt_account)).setText("水电改造");
		experience.findViewById(R.id.txt_years).performClick();
		WorkTimesActivity times = host.on(WorkTimesActivity.class);
		// A May 2010 start with txt_today as the end shows as 2010.05-至今 on the experience, while
		// the form list shows the company and 2010.05~至今, two texts per entry.
		date(times, R.id.txt_startyear, 2010, 5);
		times.findViewById(R.id.txt_today).performClick();
		times.findViewById(R.id.btn_save).performClick();
		host.on(WorkexperiActivity.class);
		assertEquals("2010.05-至今", text(experience, R.id.txt_years_view));
		back(experience.findViewById(R.id.btn_save));
		ListView list = form.findViewById(R.id.enter_list);
		host.until(() -> Host.texts(list).size() == 2);
		assertEquals(Arrays.asList("好家装饰", "2010.05~至今"), Host.texts(list));

		// Picking the entry reopens it with its stored fields; after the edit the service holds
		// one experience whose start time uses a dash, 2010-05.
		pick(list, 0);
		experience = host.on(WorkexperiActivity.class);
		assertEquals("水电改造", text(experience, R.id.edt_account));
		((EditText) experience.findViewById(R.id.edt_account)).setText("水电改造与布线");
		back(experience.findViewById(R.id.btn_save));
		JsonArray stored = undergo();
		assertEquals(1, stored.size());
		assertEquals("水电改造与布线", stored.get(0).getAsJsonObject().get("e_content").getAsString());
		assertEquals("2010-05", stored.get(0).getAsJsonObject().get("starttime").getAsString());

		pick(list, 0);
		experience = host.on(WorkexperiActivity.class);
		// Delete asks for confirmation in a popup window; btn_exit confirms, and the list and the
		// service both end empty.
		experience.findViewById(R.id.txt_delete).performClick();
		shadowOf(experience.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
		host.on(EnterInfoActivity.class);
		host.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, undergo().size());
	}

	@Test
	public void theEditorsOfTheFormCheckTheirInput() {
		open("[{\"career\":\"2001\"}]");
		TollActivity toll = editor(R.id.lin_toll, TollActivity.class);
		// Saving with no amount is refused; btn_miany2 instead chooses a negotiable charge,
		// disables the amount field and saves as 面议.
		toll.findViewById(R.id.btn_register).performClick();
		assertEquals("金额不能为空", toast());
		toll.findViewById(R.id.btn_miany2).performClick();
		assertFalse(toll.findViewById(R.id.ed_m).isEnabled());
		back(toll.findViewById(R.id.btn_register));
		assertEquals("面议", text(form, R.id.txt_toll));

		MybrightActivity highlight = editor(R.id.lin_edbtight, MybrightActivity.class);
		EditText words = highlight.findViewById(R.id.edt_account);
		highlight.findViewById(R.id.btn_save).performClick();
		assertEquals("你还没有填写亮点", words.getError().toString());
		// The counter shows what is left of the limit: this text has 12 characters, leaving 128,
		// so the limit is 140; saving still fails under 20 characters.
		words.setText("擅长水电改造，十年经验。");
		assertEquals("还可以输入128字", text(highlight, R.id.txt_count));
		highlight.findViewById(R.id.btn_save).performClick();
		assertEquals("亮点至少要20个字以上！", words.getError().toString());
		// Finishing the editor without saving returns to the form for the next editor.
		highlight.finish();

		WorkexperiActivity experience = editor(R.id.lin_add_workexperience, WorkexperiActivity.class);
		// Each save shows the message for the first empty field, which is then filled so the next
		// save reaches the next message; index 2 holds 0 because the period has no text field and
		// is set on WorkTimesActivity.
		int[] fields = { R.id.txt_company_view, R.id.txt_position_view, 0, R.id.edt_account };
		String[] messages = { "你还未设置公司名", "你还未设置职位", "你还未设置时间段", "你还未设置工作内容" };
		for (int i = 0; i < fields.length; i++) {
			ShadowToast.reset();
			experience.findViewById(R.id.btn_save).performClick();
			assertEquals(messages[i], toast());
			if (i != 2) {
				((EditText) experience.findViewById(fields[i])).setText("好家装饰");
				continue;
			}
			// The period screen checks the start, then the end, then that the end follows the
			// start: 2011.01 before 2012.03 is refused, 2013.01 is accepted and shown as
			// 2012.03-2013.01.
			experience.findViewById(R.id.txt_years).performClick();
			WorkTimesActivity times = host.on(WorkTimesActivity.class);
			TextView end = times.findViewById(R.id.txt_endyear);
			times.findViewById(R.id.btn_save).performClick();
			assertEquals("你还没有输入开始时间！", ((TextView) times.findViewById(R.id.txt_startyear)).getError().toString());
			date(times, R.id.txt_startyear, 2012, 3);
			times.findViewById(R.id.btn_save).performClick();
			assertEquals("你还没有输入结束时间！", end.getError().toString());
			date(times, R.id.txt_endyear, 2011, 1);
			times.findViewById(R.id.btn_save).performClick();
			assertEquals("结束时间必须大于开始时间！", end.getError().toString());
			date(times, R.id.txt_endyear, 2013, 1);
			times.findViewById(R.id.btn_save).performClick();
			host.on(WorkexperiActivity.class);
			assertEquals("2012.03-2013.01", text(experience, R.id.txt_years_view));
		}
	}

	@Test
	public void savingTheYearsWithoutATapKeepsTheStoredExperience() {
		// The stored 3-5年 must survive a save with no list item tapped.
		open("[{\"career\":\"2001\",\"experience\":\"3-5年\"}]");
		WorkYeaActivity years = editor(R.id.lin_yesrsofworking, WorkYeaActivity.class);
		back(years.findViewById(R.id.btn_save));
		assertEquals("3-5年", host.backend.accounts.byTel(TEL).getAsJsonArray("careerdata").get(0)
				.getAsJsonObject().get("experience").getAsString());
	}

	/** The service answers these experiences (JSON) to the form. */
	private void listed(String undergo) {
		// Replaces the backend's GetUndergo handler with a fixed answer, so it must be set before
		// open for the form's first load to see it.
		host.backend.on("GetUndergo", c -> {
			JsonObject r = Backend.ok();
			r.add("undergolist", JsonParser.parseString(undergo));
			return r;
		});
	}

	@Test
	public void anExperienceWithoutAnEndIsListedWithItsStart() {
		// With no endtime the list shows the start followed by ~ alone.
		listed("[{\"id\":\"1\",\"e_company\":\"好家装饰\",\"starttime\":\"2010-05\"}]");
		open(null);
		ListView list = form.findViewById(R.id.enter_list);
		host.until(() -> Host.texts(list).size() == 2);
		assertEquals(Arrays.asList("好家装饰", "2010.05~"), Host.texts(list));
	}

	@Test
	public void aWorkPeriodAfter2015CanBePicked() {
		open(null);
		editor(R.id.lin_add_workexperience, WorkexperiActivity.class).findViewById(R.id.txt_years).performClick();
		WorkTimesActivity times = host.on(WorkTimesActivity.class);
		// The wheel reaches past 2015: 2020 is item 75, and the picked dates show with dashes as
		// 2020-05 and 2024-03.
		date(times, R.id.txt_startyear, 2020, 5);
		date(times, R.id.txt_endyear, 2024, 3);
		assertEquals("2020-05", text(times, R.id.txt_startyear));
		assertEquals("2024-03", text(times, R.id.txt_endyear));
	}

	@Test
	public void textTypedIntoAnExperienceStaysWhenItsTimesArePicked() {
		listed("[{\"id\":\"1\",\"e_company\":\"好家装饰\",\"e_post\":\"水电工\",\"e_content\":\"水电改造\","
				+ "\"starttime\":\"2010-05\",\"endtime\":\"至今\"}]");
		open(null);
		ListView list = form.findViewById(R.id.enter_list);
		host.until(() -> Host.texts(list).size() == 2);
		pick(list, 0);
		WorkexperiActivity experience = host.on(WorkexperiActivity.class);
		((EditText) experience.findViewById(R.id.edt_account)).setText("水电改造与布线");
		experience.findViewById(R.id.txt_years).performClick();
		// Saving the period screen unchanged returns to the experience, which keeps both the
		// edited content and the stored period.
		host.on(WorkTimesActivity.class).findViewById(R.id.btn_save).performClick();
		host.on(WorkexperiActivity.class);
		assertEquals("水电改造与布线", text(experience, R.id.edt_account));
		assertEquals("2010.05-至今", text(experience, R.id.txt_years_view));
	}
}
