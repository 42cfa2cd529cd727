/*
 * Robolectric tests that drive the member "me" tab and the profile screens against an in-process
 * Host and its backend. They check that switches, profile edits, the enter-mode checks and avatar
 * pictures reach the stored account and show on both the profile and the me tab. Each test gets a
 * fresh Host in start, which stop shuts down after the test. meTab signs up the fixed number TEL
 * and writes extra fields straight into the stored account before the app starts with that
 * session. The other helpers read the stored account, screen texts and toasts, or walk an editor
 * screen, waiting through host.until and host.on.
 */
package com.tj.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.Host;
import com.tj.R;
import com.tj.activity.Case.WorkCaseActivity;
import com.tj.activity.EnterInfo.EnterInfoActivity;
import com.tj.activity.IndexActivity;
import com.tj.activity.Setting.SetingActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.dialog.WheelView;
import com.tj.framework.IApplication;
import com.tj.util.JsonUtil;
import com.tj.util.image.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Every test signs up this number, and stored() and meTab find the account by it.
	 */
	private static final String TEL = "13800138000";
	private Host host;
	/**
	 * The Robolectric application cast to IApplication, read to see the user the app holds in
	 * memory rather than the backend's copy.
	 */
	private IApplication app;

	@Before
	public void start() throws Exception {
		host = new Host();
		app = (IApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		// Pairs with start: each test's Host is stopped before the next test builds its own.
		host.stop();
	}

	/** Logs in a new user whose stored profile has the given fields, and opens the me tab. */
	private View meTab(String... fields) {
		// Signing up comes first so that the fields below land in the account this session then
		// loads.
		String sid = host.signUp(TEL, "secret1");
		JsonObject user = host.backend.accounts.byTel(TEL);
		// Fields are taken as key/value pairs, so an odd count throws at fields[i + 1]; e.g.
		// ("userStage", "discoverable") adds one property, and a null value is stored by Gson as
		// JSON null.
		for (int i = 0; i < fields.length; i += 2) {
			user.addProperty(fields[i], fields[i + 1]);
		}
		// Tapping radio2 opens the me tab; its view is read from the static personInforFragment,
		// so it is the most recently created fragment.
		host.startWithSession(TEL, sid).findViewById(R.id.radio2).performClick();
		return PersonInforFragment.personInforFragment.getView();
	}

	private String stored(String key) {
		// Reads the backend's account, not the app's; a key that is absent gives null here and
		// getAsString then throws.
		return host.backend.accounts.byTel(TEL).get(key).getAsString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private String toast() {
		// Waits for a toast text to appear and answers the latest one.
		return host.until(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Opens a row of the profile, types into the editor and saves; answers the profile again. */
	private ProfileActivity edit(ProfileActivity profile, int row, Class<? extends Activity> editor,
			int field, String value) {
		// The row opens the editor; the test waits for the editor and again for ProfileActivity
		// after saving, so each edit is finished before the next begins.
		profile.findViewById(row).performClick();
		Activity screen = host.on(editor);
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(R.id.btn_save).performClick();
		return host.on(ProfileActivity.class);
	}

	@Test
	public void theMeTabSwitchesAreSavedAndStayAsSetAfterARefresh() {
		View me = meTab("userStage", "discoverable");
		// With no username set, the name shown matches the last four digits of TEL.
		assertEquals("8000", text(me, R.id.txt_name));
		assertEquals(View.GONE, me.findViewById(R.id.btn_enter).getVisibility());
		// Switches and store keys are matched by index; each click must reach the store as "yes"
		// before the next switch is tapped.
		int[] switches = { R.id.txt_have_business, R.id.tg_phone, R.id.txt_have_job, R.id.txt_have_apprentice };
		String[] keys = { "StatesK", "phonestate", "StatesQ", "StatesS" };
		for (int i = 0; i < switches.length; i++) {
			String key = keys[i];
			me.findViewById(switches[i]).performClick();
			host.until(() -> "yes".equals(stored(key)));
		}
		// A second tap on the job switch turns it off again, and the store must then read "no".
		me.findViewById(R.id.txt_have_job).performClick();
		host.until(() -> "no".equals(stored("StatesQ")));

		// The name is changed only in the backend, so it can appear on the tab only after a
		// refresh; opening settings and coming back to IndexActivity triggers one.
		host.backend.accounts.byTel(TEL).addProperty("username", "张师傅");
		me.findViewById(R.id.txt_seting).performClick();
		host.on(SetingActivity.class).finish();
		host.on(IndexActivity.class);
		host.until(() -> text(me, R.id.txt_name).equals("张师傅"));
		// After the refresh three switches are still on and the job switch is still off, matching
		// what was saved above.
		assertTrue(((ToggleButton) me.findViewById(R.id.txt_have_business)).isChecked());
		assertTrue(((ToggleButton) me.findViewById(R.id.tg_phone)).isChecked());
		assertFalse(((ToggleButton) me.findViewById(R.id.txt_have_job)).isChecked());
		assertTrue(((ToggleButton) me.findViewById(R.id.txt_have_apprentice)).isChecked());
	}

	@Test
	public void theMeTabButtonsOpenTheirScreens() {
		View me = meTab("userStage", "discoverable");
		// Screens and buttons are matched by index; each screen is finished and IndexActivity
		// awaited before the next button is tapped.
		Class<?>[] screens = { DetailnfoActivity.class, SetingActivity.class, ProfileActivity.class,
				EnterInfoActivity.class, WorkCaseActivity.class };
		int[] buttons = { R.id.txt_read, R.id.txt_seting, R.id.rel_lbl_position, R.id.lin_enter_info,
				R.id.lin_work_case };
		for (int i = 0; i < buttons.length; i++) {
			me.findViewById(buttons[i]).performClick();
			Activity screen = host.on(screens[i].asSubclass(Activity.class));
			// Only the first screen, opened from txt_read, is checked for its "type" extra.
			if (i == 0) {
				assertEquals("mine", screen.getIntent().getStringExtra("type"));
			}
			screen.finish();
			host.on(IndexActivity.class);
		}
	}

	@Test
	public void eachProfileFieldIsSavedAndShownOnTheProfileAndTheMeTab() {
		View me = meTab();
		me.findViewById(R.id.rel_lbl_position).performClick();
		ProfileActivity profile = host.on(ProfileActivity.class);
		profile = edit(profile, R.id.layout_nickname, ProfileEditNickActivity.class, R.id.edt_account, "张师傅");
		profile = edit(profile, R.id.txt_company, ProfileEditCompanyActivity.class, R.id.edt_compaName, "好家装饰");
		profile = edit(profile, R.id.txt_position, ProfileEditPositionActivity.class, R.id.edt_position, "设计师");
		// The phone, QQ and WeChat rows share one editor class and one field id; the row that was
		// tapped decides which value is saved.
		profile = edit(profile, R.id.rel_lbl_phone, ProfileEditConwayActivity.class, R.id.edt_position, "13912345678");
		profile = edit(profile, R.id.rel_lbl_qq, ProfileEditConwayActivity.class, R.id.edt_position, "12345");
		profile = edit(profile, R.id.rel_lbl_weixin, ProfileEditConwayActivity.class, R.id.edt_position, "zhang_wx");

		profile.findViewById(R.id.layout_sex).performClick();
		// Picking layout_nvsex is saved as "girl" and shown as 女, as the checks below expect.
		host.on(ProfileEditSexActivity.class).findViewById(R.id.layout_nvsex).performClick();
		host.on(ProfileEditSexActivity.class).findViewById(R.id.btn_save).performClick();
		profile = host.on(ProfileActivity.class);

		profile.findViewById(R.id.layout_years).performClick();
		ProfileEditYearsActivity years = host.on(ProfileEditYearsActivity.class);
		years.findViewById(R.id.txt_year).performClick();
		// The date wheels live in the latest dialog that txt_year opened.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(1990 - 1945);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(1);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("1990-01-02", text(years, R.id.txt_year));
		years.findViewById(R.id.btn_save).performClick();
		ProfileActivity shown = host.on(ProfileActivity.class);

		// The expected age is worked out from today's date; Period.getYears drops a year whose
		// birthday has not yet come, so the check holds on any run day.
		String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1990, 1, 2),
				java.time.LocalDate.now()).getYears());
		assertEquals("张师傅", text(shown, R.id.txt_nickname));
		assertEquals("女", text(shown, R.id.txt_userSex));
		assertEquals(age, text(shown, R.id.txt_age));
		assertEquals("好家装饰", text(shown, R.id.txt_company_view));
		assertEquals("设计师", text(shown, R.id.txt_position_view));
		assertEquals("13912345678", text(shown, R.id.txt_phone));
		assertEquals("12345", text(shown, R.id.txt_qq));
		assertEquals("zhang_wx", text(shown, R.id.txt_weixin));
		// Key/value pairs of the stored account; gender is stored as "girl" while the screen shows
		// 女.
		String[] saved = { "username", "张师傅", "gender", "girl", "birth", "1990-01-02", "companyName", "好家装饰",
				"Inposition", "设计师", "phone", "13912345678", "qq", "12345", "wechat", "zhang_wx" };
		for (int i = 0; i < saved.length; i += 2) {
			assertEquals(saved[i + 1], stored(saved[i]));
		}

		shown.finish();
		host.on(IndexActivity.class);
		assertEquals("张师傅", text(me, R.id.txt_name));
		// The me tab's txt_sex field shows the age, not the gender.
		assertEquals(age, text(me, R.id.txt_sex));
		assertEquals("好家装饰", text(me, R.id.txt_company));
	}

	@Test
	public void theProfileEditorsCheckTheirInput() {
		meTab().findViewById(R.id.rel_lbl_position).performClick();
		ProfileActivity profile = host.on(ProfileActivity.class);
		profile.findViewById(R.id.layout_nickname).performClick();
		ProfileEditNickActivity nick = host.on(ProfileEditNickActivity.class);
		((EditText) nick.findViewById(R.id.edt_account)).setText("  ");
		nick.findViewById(R.id.btn_save).performClick();
		assertEquals("你还没有输入名字", ((EditText) nick.findViewById(R.id.edt_account)).getError().toString());
		nick.finish();

		host.on(ProfileActivity.class).findViewById(R.id.rel_lbl_phone).performClick();
		ProfileEditConwayActivity phone = host.on(ProfileEditConwayActivity.class);
		assertEquals("联系电话", text(phone, R.id.page_title));
		EditText field = phone.findViewById(R.id.edt_position);
		phone.findViewById(R.id.btn_save).performClick();
		assertEquals("你还没有输入哦！", field.getError().toString());
		// Ten digits, one short of an eleven-digit number like TEL, so the phone check still
		// refuses it.
		field.setText("1391234567");
		phone.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入正确的电话号码 ！", field.getError().toString());
		phone.finish();

		host.on(ProfileActivity.class).findViewById(R.id.layout_years).performClick();
		ProfileEditYearsActivity years = host.on(ProfileEditYearsActivity.class);
		// An unset birth date shows as 0000-00-00, and saving it leaves that same value in the
		// store.
		assertEquals("0000-00-00", text(years, R.id.txt_year));
		years.findViewById(R.id.btn_save).performClick();
		assertEquals("你还没有输入年龄!", toast());
		assertEquals("0000-00-00", stored("birth"));
	}

	/** Checks of "next" in the enter mode, in order; each met by the stored profile after a refresh. */
	@Test
	public void nextInTheEnterModeChecksTheProfileInOrderThenGoesToEnterInfo() {
		View me = meTab();
		// Each row holds a key, the value to store and the toast expected before it is stored; a
		// toast only appears once every earlier row's field is set, so the order matters.
		String[][] steps = { { "headpic", host.backend.store("a.png", new byte[] { 1 }), "请设置头像" },
				{ "username", "8000", "请输入名字" }, { "username", "张师傅", "请修改名字" },
				{ "birth", "1990-01-02", "请输入年龄" }, { "gender", "boy", "请输入性别" },
				{ "wechat", "zhang_wx", "联系方式必须输入一个" } };
		for (String[] step : steps) {
			me.findViewById(R.id.btn_entergo).performClick();
			ProfileActivity profile = host.on(ProfileActivity.class);
			profile.findViewById(R.id.btn_next).performClick();
			assertEquals(step[2], toast());
			host.backend.accounts.byTel(TEL).addProperty(step[0], step[1]);
			profile.finish();
			host.on(IndexActivity.class);
			// Waits until the app's in-memory user, turned into JSON, holds the new value, so the
			// next tap on btn_entergo reads refreshed data.
			host.until(() -> step[1].equals(JsonParser.parseString(JsonUtil.toJson(app.getUserInfoObj().getUser()))
					.getAsJsonObject().get(step[0]).getAsString()));
		}
		// With every check met, next opens EnterInfo in "enter" mode.
		me.findViewById(R.id.btn_entergo).performClick();
		host.on(ProfileActivity.class).findViewById(R.id.btn_next).performClick();
		EnterInfoActivity enter = host.on(EnterInfoActivity.class);
		assertEquals("enter", enter.getIntent().getStringExtra("type"));
		assertEquals("下一步", text(enter, R.id.btn_ok));
	}

	/** A user whose profile is complete but the field never set (null) taps 我要入驻, then next. */
	private void enterWithout(String field) {
		// Every field the enter checks need is set, and then the named field is written as null.
		meTab("headpic", host.backend.store("a.png", new byte[] { 1 }), "username", "张师傅", "birth", "1990-01-02",
				"gender", "boy", "wechat", "zhang_wx", field, null).findViewById(R.id.btn_entergo).performClick();
		host.on(ProfileActivity.class).findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void withoutQqTheWechatIsEnoughToGoOnToEnterInfo() {
		enterWithout("qq");
		assertEquals("enter", host.on(EnterInfoActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void aGenderNeverSetIsAskedForByNext() {
		enterWithout("gender");
		assertEquals("请输入性别", toast());
	}

	@Test
	public void aStageNeverSetStillOpensEnterInfo() {
		enterWithout("userStage");
		assertEquals("下一步", text(host.on(EnterInfoActivity.class), R.id.btn_ok));
	}

	private String avatar() {
		return app.getUserInfoObj().getUser().getHeadpic();
	}

	/**
	 * A 300×300 square of one colour; the camera test reads back its centre pixel at (150, 150).
	 */
	private static Bitmap square(int color) {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Drawing into a fixed 10×10 bitmap and reading pixel (5, 5) gives the drawable's centre
	 * colour whatever its own size.
	 */
	private static int centre(Drawable drawable) {
		Bitmap out = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 10, 10);
		drawable.draw(new Canvas(out));
		return out.getPixel(5, 5);
	}

	/** Plays the device's crop screen: it answers the square picture of the file in "data". */
	private void crop(ProfileActivity profile) throws Exception {
		// Removes the first intent that left the app, waiting while host.outside is empty.
		Intent request = host.until(() -> host.outside.isEmpty() ? null : host.outside.remove(0));
		assertEquals("com.android.camera.action.CROP", request.getAction());
		Bitmap picture = BitmapFactory.decodeFile(request.getData().getPath());
		// Answers the crop with the picture decoded from the file the request names, under the
		// "data" extra.
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/**
	 * Native graphics so compress and decode keep real pixels, which the colour checks need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureFromTheCameraThenOneFromTheAlbumEachBecomeTheAvatar() throws Exception {
		View me = meTab();
		me.findViewById(R.id.rel_lbl_position).performClick();
		ProfileActivity profile = host.on(ProfileActivity.class);
		profile.findViewById(R.id.img_profile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_take_picture).performClick();
		Intent camera = host.until(() -> host.outside.isEmpty() ? null : host.outside.remove(0));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a red JPEG to the address the camera intent asked for; the camera reply itself
		// then carries no data.
		try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
			square(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		crop(profile);
		// The avatar is taken as uploaded once it points at the local backend's address.
		String first = host.until(() -> avatar().contains("127.0.0.1") ? avatar() : null);
		assertEquals(first, stored("headpic"));
		// JPEG is lossy, so the served centre pixel is checked against ranges rather than exact
		// red.
		int served = BitmapFactory.decodeStream(new URL(first).openStream()).getPixel(150, 150);
		assertTrue(Color.red(served) > 200 && Color.blue(served) < 50);

		// A blue PNG in DCIM/Camera gives the album grid a single bucket to choose from.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		album.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(album, "blue.png"))) {
			square(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.findViewById(R.id.rel_profile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_Album_selection).performClick();
		ImageGridActivity grid = host.on(ImageGridActivity.class);
		ListView buckets = grid.findViewById(R.id.bucket_list);
		host.until(() -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1);
		buckets.performItemClick(null, 0, 0);
		((GridView) grid.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		grid.findViewById(R.id.btn_done).performClick();
		host.on(ProfileActivity.class);
		crop(profile);
		// Waits for an avatar different from the first one, which is then the album picture.
		String second = host.until(() -> !avatar().equals(first) ? avatar() : null);
		assertEquals(second, stored("headpic"));
		// PNG keeps colours exact, so the profile picture's centre must be exactly blue.
		host.until(() -> centre(((ImageView) profile.findViewById(R.id.img_profile)).getDrawable()) == Color.BLUE);

		profile.finish();
		host.on(IndexActivity.class);
		// The me tab shows the new avatar too once IndexActivity is back on top.
		host.until(() -> centre(((ImageView) me.findViewById(R.id.img_tou)).getDrawable()) == Color.BLUE);
	}
}
