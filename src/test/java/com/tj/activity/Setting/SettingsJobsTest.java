/*
 * Checks two settings jobs reached from the me tab under Robolectric: sending feedback with a
 * camera picture, including a network failure that stores nothing, and the about and version
 * screens after a restart against a newer server version. open goes from the index to settings and
 * then to a row, returning the screen through host.on; toast reads the latest toast and resets it,
 * so each call waits for a new one.
 */
package com.tj.activity.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tj.Host;
import com.tj.R;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.api.BaseApi;
import com.tj.framework.IApplication;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private static final String TEL = "13800138000";
	private Host host;
	/**
	 * The running application, read for its login state and the signed-in user's uid.
	 */
	private IApplication app;

	@Before
	public void start() throws Exception {
		host = new Host();
		app = (IApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Opens a row of the settings, from the me tab; answers the screen it opens. */
	private <T extends Activity> T open(IndexActivity index, int row, Class<T> screen) {
		index.findViewById(R.id.radio2).performClick();
		index.findViewById(R.id.txt_seting).performClick();
		host.on(SetingActivity.class).findViewById(row).performClick();
		return host.on(screen);
	}

	private String toast() {
		String text = host.until(() -> ShadowToast.getTextOfLatestToast());
		// Clearing after reading makes the next call wait for a new toast instead of returning
		// this one.
		ShadowToast.reset();
		return text;
	}

	@Test
	public void feedbackWithAPictureIsSentOnceItHasText() {
		IndexActivity index = host.startLoggedIn(TEL, "secret1");
		PublishedActivity feedback = open(index, R.id.lin_comments_and_feedback, PublishedActivity.class);
		GridView pictures = feedback.findViewById(R.id.noScrollgridview);
		// The picture grid starts with one cell; tapping it opens a popup whose take-picture row
		// starts the camera.
		host.until(() -> pictures.getChildCount() == 1);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_take_picture).performClick();
		// The camera intent leaves the app and is collected in host.outside; it is taken off that
		// list once one arrives.
		Intent camera = host.until(() -> host.outside.isEmpty() ? null : host.outside.remove(0));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Answering with a 60 by 40 bitmap in the data extra adds a picture, so the grid grows to
		// two cells.
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		host.until(() -> pictures.getChildCount() == 2);

		feedback.findViewById(R.id.txt_save).performClick();
		assertEquals("请输入反馈内容", toast());
		((EditText) feedback.findViewById(R.id.edt_context)).setText("希望能按价格排序");
		host.settle(); // the app's other calls are answered before the server goes away
		String server = BaseApi.BASE_URL;
		// The unreachable address makes the save fail with a toast and leaves the backend without
		// feedback; the real address is restored after.
		BaseApi.BASE_URL = "http://127.0.0.1:1/gateway";
		feedback.findViewById(R.id.txt_save).performClick();
		assertEquals("网络连接失败", toast());
		assertTrue(host.backend.messages.feedback.isEmpty());

		BaseApi.BASE_URL = server;
		// The retry stores exactly one feedback with the typed text and the signed-in user's uid,
		// and returns to settings.
		feedback.findViewById(R.id.txt_save).performClick();
		host.on(SetingActivity.class);
		assertEquals(1, host.backend.messages.feedback.size());
		assertEquals("希望能按价格排序", host.backend.messages.feedback.get(0).get("texts").getAsString());
		assertEquals(app.getUserInfoObj().getUser().getUid(),
				host.backend.messages.feedback.get(0).get("uid").getAsString());
	}

	@Test
	public void aboutShowsTheAppAndVersionInfoTheInstalledAndTheServersVersion() throws Exception {
		IndexActivity index = host.startLoggedIn(TEL, "secret1");
		AboutActivity about = open(index, R.id.lin_aboutus, AboutActivity.class);
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains("关于我们"));
		about.findViewById(R.id.btn_back).performClick();
		host.on(SetingActivity.class).finish();

		// With the server announcing 1.1, the restarted app shows a dialog on launch; cancelling
		// it goes on to the index, and the test waits for login before opening settings.
		host.backend.version = "1.1";
		host.restart();
		host.launch(MainActivity.class);
		AlertDialog dialog = host.until(() -> ShadowAlertDialog.getLatestAlertDialog());
		dialog.getWindow().findViewById(R.id.btn_cancle).performClick();
		index = host.on(IndexActivity.class);
		host.until(() -> app.isLogin());
		VersionInfoActivity version = open(index, R.id.lin_version_information, VersionInfoActivity.class);
		// The version screen lists the installed 1.0 and the server's 1.1.
		assertEquals(Arrays.asList("版本信息", "当前版本", "1.0", "最新版本", "1.1"),
				Host.texts(version.getWindow().getDecorView()));
	}
}
