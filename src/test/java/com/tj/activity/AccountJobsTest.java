package com.tj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tj.Host;
import com.tj.R;
import com.tj.activity.Setting.SetingActivity;
import com.tj.framework.IApplication;
import com.tj.service.im.MyPushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The phone number every test signs up or logs in with; it has eleven digits, and the login
	 * test's first try drops one of them to trip the mobile-number check.
	 */
	private static final String TEL = "13800138000";
	private Host host;
	private IApplication app;

	@Before
	public void start() throws Exception {
		host = new Host();
		// The application is cast to IApplication so the tests can read login state, user info and
		// the list of live activities.
		app = (IApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		host.stop();
	}

	private SharedPreferences prefs() {
		// The same preferences file the app keeps its session in, named by the setting_app string
		// resource and opened with mode 0 (private); tests seed or read sid, signout and tel here.
		return app.getSharedPreferences(app.getString(R.string.setting_app), 0);
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static CharSequence error(android.app.Activity screen, int id) {
		// Answers the validation error set on the field, or null while there is none, which lets
		// host.until wait on a server refusal that arrives later.
		return ((EditText) screen.findViewById(id)).getError();
	}

	private String toast() {
		// Answers the text of the latest toast once there is one; an older toast also satisfies
		// it, so a test that needs a particular later text waits on equality instead.
		return host.until(() -> ShadowToast.getTextOfLatestToast());
	}

	private LoginActivity openLogin() {
		// Reaches the login screen as a logged-out user would: launch, land on IndexActivity, then
		// tap radio2.
		host.launch(MainActivity.class);
		host.on(IndexActivity.class).findViewById(R.id.radio2).performClick();
		return host.on(LoginActivity.class);
	}

	@Test
	public void aNewerVersionIsOfferedAndCancelGoesOnToTheTabs() {
		// Setting the version the server reports makes the launch show the update dialog, which
		// the next step waits for.
		host.backend.version = "1.1";
		host.launch(MainActivity.class);
		AlertDialog dialog = host.until(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("有新版本v1.1",
				((TextView) dialog.getWindow().findViewById(R.id.txt_banben)).getText().toString());
		// Cancel dismisses the offer and the app goes on to the tabs, leaving isShowUpdate false.
		dialog.getWindow().findViewById(R.id.btn_cancle).performClick();
		host.on(IndexActivity.class);
		assertFalse(app.isShowUpdate());
	}

	@Test
	public void backOnTheUpdateOfferAlsoGoesOnToTheTabs() {
		host.backend.version = "1.1";
		host.launch(MainActivity.class);
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog()).onBackPressed();
		host.on(IndexActivity.class);
	}

	@Test
	public void anUpdateWhoseSignatureDoesNotMatchIsNotInstalledAndTheAppGoesOn() {
		host.backend.version = "2.0";
		// The served app.apk bytes are not an apk, so the download fails verification: the test
		// expects the download-failure toast and that no intent left the app, host.outside staying
		// empty.
		host.backend.store("app.apk", "not an apk".getBytes());
		host.launch(MainActivity.class);
		AlertDialog dialog = host.until(() -> ShadowAlertDialog.getLatestAlertDialog());
		dialog.getWindow().findViewById(R.id.btn_exit).performClick();
		host.on(IndexActivity.class);
		assertEquals("下载新版本失败", toast());
		assertTrue(host.outside.isEmpty());
	}

	@Test
	public void aStoredSessionStartsLoggedInWhileTheServerKnowsIt() {
		host.startLoggedIn(TEL, "secret1");
		assertEquals(TEL, app.getUserInfoObj().getUser().getTel());
	}

	@Test
	public void aStoredSessionTheServerDoesNotKnowStartsLoggedOut() {
		// A session the backend never issued: signout 1 with sid "expired" makes the launch check
		// it with the server, which does not know it, so the app ends logged out with no user
		// info.
		prefs().edit().putInt("signout", 1).putString("sid", "expired").commit();
		host.launch(MainActivity.class);
		host.on(IndexActivity.class);
		assertFalse(app.isLogin());
		assertNull(app.getUserInfoObj());
	}

	@Test
	public void loginChecksItsInputThenLandsOnTheMeTabLoggedIn() {
		host.signUp(TEL, "secret1");
		LoginActivity login = openLogin();
		// Ten digits fail the mobile-number check with no request sent; the empty and the short
		// password are then caught the same way, one field error per click.
		type(login, R.id.edt_account, "1380013800");
		login.findViewById(R.id.btn_signin).performClick();
		assertEquals(login.getString(R.string.err_mobile), error(login, R.id.edt_account).toString());
		type(login, R.id.edt_account, TEL);
		login.findViewById(R.id.btn_signin).performClick();
		assertEquals(login.getString(R.string.err_empty_password), error(login, R.id.edt_password).toString());
		type(login, R.id.edt_password, "12345");
		login.findViewById(R.id.btn_signin).performClick();
		assertEquals(login.getString(R.string.err_short_password), error(login, R.id.edt_password).toString());

		// A well-formed but wrong password reaches the server, whose refusal text becomes the
		// password field's error only when the reply arrives, hence the wait.
		type(login, R.id.edt_password, "wrong-password");
		login.findViewById(R.id.btn_signin).performClick();
		assertEquals("密码错误", host.until(() -> error(login, R.id.edt_password)).toString());
		assertFalse(app.isLogin());

		type(login, R.id.edt_password, "secret1");
		login.findViewById(R.id.btn_signin).performClick();
		// Login lands on IndexActivity and then moves the pager to item 2 once the reply is in.
		IndexActivity index = host.on(IndexActivity.class);
		host.until(() -> index.getViewpager().getCurrentItem() == 2);
		assertTrue(app.isLogin());
		assertEquals(TEL, app.getUserInfoObj().getUser().getTel());
		assertEquals(TEL, prefs().getString("tel", null));
		// Login also binds push: the backend's account stores the receiver's channelId under
		// ChannelID.
		assertEquals(MyPushMessageReceiver.channelId,
				host.backend.accounts.byTel(TEL).get("ChannelID").getAsString());
		// settle lets the login screen finish, so it is gone from the app's activity list.
		host.settle();
		assertFalse(app.getActivitiyManagers().contains(login));
	}

	@Test
	public void aLoginWhoseUserInfoIsRefusedCanBeTriedAgain() {
		host.signUp(TEL, "secret1");
		// The backend refuses UserInfo, so the password is accepted but the user fetch fails; the
		// login screen stays with its sign-in button enabled for another try.
		host.backend.on("UserInfo", c -> Backend.refuse("离线"));
		LoginActivity login = openLogin();
		type(login, R.id.edt_account, TEL);
		type(login, R.id.edt_password, "secret1");
		login.findViewById(R.id.btn_signin).performClick();
		assertEquals("请重新登录！", toast());
		assertTrue(login.findViewById(R.id.btn_signin).isEnabled());
	}

	@Test
	public void registerWithTheSmsCodeLandsOnTheTabsLoggedIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		Register register = host.on(Register.class);
		assertEquals("注册", ((TextView) register.findViewById(R.id.txt_name)).getText().toString());
		type(register, R.id.edt_mobile, TEL);
		// Requesting a code starts a countdown on the button: its text starts with 已发送( while
		// counting, and turns to 重新发送 with the button enabled again.
		register.findViewById(R.id.btn_code).performClick();
		TextView code = register.findViewById(R.id.btn_code);
		host.until(() -> code.getText().toString().startsWith("已发送("));
		String sent = host.backend.accounts.codeFor(TEL);
		assertTrue(sent.length() >= 5);
		host.until(() -> code.getText().toString().equals("重新发送"));
		assertTrue(code.isEnabled());

		// The voice-call option makes the backend issue a new code, so the SMS code held in sent
		// stops being valid.
		register.findViewById(R.id.txt_yuyin).performClick();
		TextView calling = register.findViewById(R.id.txt_calling);
		host.until(() -> calling.getText().toString().equals("电话拨打中..."));
		assertNotEquals(sent, host.backend.accounts.codeFor(TEL));

		type(register, R.id.edt_password, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		// Register checks locally first: an empty code, then a four-character code, each give a
		// field error with no request.
		assertEquals(register.getString(R.string.err_empty_code2), error(register, R.id.edt_code).toString());
		type(register, R.id.edt_code, "1234");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.err_code), error(register, R.id.edt_code).toString());
		// The replaced SMS code passes the local checks but is refused by the server with a toast.
		type(register, R.id.edt_code, sent);
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("验证码错误", toast());

		type(register, R.id.edt_code, host.backend.accounts.codeFor(TEL));
		register.findViewById(R.id.btn_register).performClick();
		IndexActivity index = host.on(IndexActivity.class);
		host.until(() -> index.getViewpager().getCurrentItem() == 2);
		assertTrue(app.isLogin());
		assertEquals(TEL, prefs().getString("tel", null));
	}

	@Test
	public void aPhoneAlreadyRegisteredIsRefused() {
		host.signUp(TEL, "secret1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		Register register = host.on(Register.class);
		type(register, R.id.edt_mobile, TEL);
		register.findViewById(R.id.btn_code).performClick();
		host.until(() -> ((TextView) register.findViewById(R.id.btn_code)).getText().toString().startsWith("已发送("));
		type(register, R.id.edt_password, "secret2");
		type(register, R.id.edt_code, host.backend.accounts.codeFor(TEL));
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("该手机号已注册", toast());
		assertFalse(app.isLogin());

		// A reply whose code field is an object rather than a plain value cannot be read as
		// expected, so the app shows its network-failure toast and re-enables the register button.
		host.backend.on("Register", c -> {
			JsonObject unreadable = new JsonObject();
			unreadable.add("code", new JsonObject());
			return unreadable;
		});
		register.findViewById(R.id.btn_register).performClick();
		host.until(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(register.findViewById(R.id.btn_register).isEnabled());
	}

	@Test
	public void aResetPasswordReplacesTheOldOne() {
		host.signUp(TEL, "secret1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.txt_fegpwd).performClick();
		Register reset = host.on(Register.class);
		assertEquals("重置密码", ((TextView) reset.findViewById(R.id.txt_name)).getText().toString());
		type(reset, R.id.edt_mobile, TEL);
		reset.findViewById(R.id.btn_code).performClick();
		// Waits until the backend has issued a code for the number.
		host.until(() -> host.backend.accounts.codeFor(TEL));
		type(reset, R.id.edt_password, "secret2");
		type(reset, R.id.edt_code, host.backend.accounts.codeFor(TEL));
		reset.findViewById(R.id.btn_register).performClick();
		// A successful reset shows this toast and returns to a fresh login screen.
		assertEquals("修改成功，请重新登录！", toast());
		LoginActivity again = host.on(LoginActivity.class);

		type(again, R.id.edt_account, TEL);
		// The old password is now refused, and the new one logs in.
		type(again, R.id.edt_password, "secret1");
		again.findViewById(R.id.btn_signin).performClick();
		assertEquals("密码错误", host.until(() -> error(again, R.id.edt_password)).toString());
		type(again, R.id.edt_password, "secret2");
		again.findViewById(R.id.btn_signin).performClick();
		host.on(IndexActivity.class);
		assertTrue(app.isLogin());
	}

	@Test
	public void logoutGoesBackHomeAndTheMeTabAsksToLogInAgain() {
		IndexActivity index = host.startLoggedIn(TEL, "secret1");
		index.findViewById(R.id.radio2).performClick();
		index.findViewById(R.id.txt_seting).performClick();
		SetingActivity settings = host.on(SetingActivity.class);
		settings.findViewById(R.id.lin_exit).performClick();
		// The confirmation is the application's latest PopupWindow; its btn_exit confirms the
		// logout.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_exit).performClick();
		host.on(IndexActivity.class);
		assertFalse(app.isLogin());
		// Logging out returns the pager to item 0 and stores signout 0; tapping radio2 afterwards
		// opens the login screen.
		assertEquals(0, index.getViewpager().getCurrentItem());
		assertEquals(0, prefs().getInt("signout", -1));
		index.findViewById(R.id.radio2).performClick();
		host.on(LoginActivity.class);
	}

	@Test
	public void pushBindingStoresTheChannelOnTheSessionsUser() {
		host.startLoggedIn(TEL, "secret1");
		// ChannelID appears only once the bind request lands, so the lambda answers null until the
		// account has it.
		String channel = host.until(() -> host.backend.accounts.byTel(TEL).has("ChannelID")
				? host.backend.accounts.byTel(TEL).get("ChannelID").getAsString() : null);
		assertEquals(MyPushMessageReceiver.channelId, channel);
	}
}
