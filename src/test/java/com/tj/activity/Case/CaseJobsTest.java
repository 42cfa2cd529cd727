package com.tj.activity.Case;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.Host;
import com.tj.R;
import com.tj.activity.EnterInfo.EnterInfoActivity;
import com.tj.activity.IndexActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.activity.history.OpusActivity;
import com.tj.activity.history.ParticularActivity;
import com.tj.activity.image.PhotoActivity;
import com.tj.activity.member.PersonInforFragment;
import com.tj.api.BaseApi;
import com.tj.api.GenericApi;
import com.tj.dialog.ProgrePopwindow;
import com.tj.obj.CaseObj;
import com.tj.obj.CaseObjList;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.image.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseJobsTest {

	private static final String TEL = "13800138000";
	private Host host;
	/**
	 * The session of the worker that myCases or a test signs up, used by stored().
	 */
	private String sid;
	/**
	 * The me tab's fragment view, set by myCases and later used to open the worker's own page.
	 */
	private View me;

	@Before
	public void start() throws Exception {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** A new worker (discoverable) with the given cases logs in and opens "my cases" from the me tab. */
	private WorkCaseActivity myCases(String... explains) {
		sid = host.signUp(TEL, "secret1");
		// The account is marked discoverable directly in the backend's record, the stage at which
		// the me tab shows lin_work_case, as the wait below expects.
		host.backend.accounts.byTel(TEL).addProperty("userStage", "discoverable");
		for (String explain : explains) {
			// Each listed case gets one picture.
			addCase(sid, explain, 1);
		}
		host.startWithSession(TEL, sid).findViewById(R.id.radio2).performClick();
		// The fragment is reached through its static personInforFragment, available once the
		// radio2 tab is shown.
		me = PersonInforFragment.personInforFragment.getView();
		host.until(() -> me.findViewById(R.id.lin_work_case).isShown());
		me.findViewById(R.id.lin_work_case).performClick();
		return host.on(WorkCaseActivity.class);
	}

	private static Bitmap picture(int color) {
		// A 200 by 150 bitmap filled with one colour, used both for uploads and for album files.
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static void write(File file, int color) throws Exception {
		// Parent folders are created first, and the bitmap is written as a JPEG at quality 90.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Adds a case with pictures through the backend's API, as another install would; answers its id. */
	private static String addCase(String sid, String explain, int pictures) {
		GenericApi api = new GenericApi();
		// AddCaseA answers the new case's id, which every UpPic upload names as its pid; the
		// uploads' replies are not checked here.
		String id = JsonUtil.fromJson(api.call(new Argument("ApiType", "AddCaseA"), new Argument("c_name", explain),
				new Argument("c_explain", explain), new Argument("sid", sid)), Response.class).getId();
		for (int i = 0; i < pictures; i++) {
			// Pictures go up as the multipart field userfile, named 0.jpg, 1.jpg and so on.
			HttpUtil.uploadImage(picture(Color.BLUE), "userfile", i + ".jpg", BaseApi.BASE_URL, api.ArgumentToMap(
					new Argument("ApiType", "UpPic"), new Argument("pid", id), new Argument("type", "case"),
					new Argument("sid", sid)));
		}
		return id;
	}

	/** The user's cases as the server has them. */
	private List<CaseObj> stored() {
		return JsonUtil.fromJson(new GenericApi().call(new Argument("ApiType", "GetCaseList"),
				new Argument("sid", sid)), CaseObjList.class).getCaselist();
	}

	/** Puts n pictures in the album (DCIM/Camera). */
	private static void album(int n) throws Exception {
		// All pictures go into the one folder DCIM/Camera, each with a different red level, so
		// album(10) gives reds 0, 20, up to 180.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		for (int i = 0; i < n; i++) {
			write(new File(dir, "p" + i + ".jpg"), Color.rgb(20 * i, 100, 200));
		}
	}

	private static void tap(GridView grid, int position) {
		// performItemClick needs the child view, indexed from the first visible position: with the
		// first visible at 2, position 3 is child 1.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the add cell and one of the popup's choices. */
	private static void addPictures(AddWorkCaseActivity add, int choice) {
		// The add cell sits right after the chosen pictures, so its position equals selectBitmap's
		// size: with two pictures chosen, position 2.
		tap((GridView) add.findViewById(R.id.noScrollgridview), add.selectBitmap.size());
		popup().getContentView().findViewById(choice).performClick();
	}

	/** Plays the camera: writes the picture where asked and answers RESULT_OK. */
	private void camera(AddWorkCaseActivity add) throws Exception {
		addPictures(add, R.id.txt_take_picture);
		// The camera intent leaves the app into host.outside; taking it off the list keeps later
		// checks of that list accurate.
		Intent camera = host.until(() -> host.outside.isEmpty() ? null : host.outside.remove(0));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT carries a file URI, as ShadowMediaScan answers, so its path is written to
		// directly, as a camera would.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		// The result carries no data, so the app must read the picture from the file it named.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Chooses the first n pictures of the album's only folder. */
	private void fromAlbum(AddWorkCaseActivity add, int n) {
		addPictures(add, R.id.txt_Album_selection);
		ImageGridActivity grid = host.on(ImageGridActivity.class);
		ListView buckets = grid.findViewById(R.id.bucket_list);
		// The folder list loads in the background; exactly one folder is expected since album()
		// writes only to DCIM/Camera.
		host.until(() -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1);
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		GridView images = grid.findViewById(R.id.image_grid);
		host.until(() -> images.getChildCount() > 0);
		for (int i = 0; i < n; i++) {
			tap(images, i);
		}
		// Done hands the chosen pictures back and returns to AddWorkCaseActivity.
		grid.findViewById(R.id.btn_done).performClick();
		host.on(AddWorkCaseActivity.class);
	}

	/** The case rows once n are shown. */
	private List<View> rows(WorkCaseActivity cases, int n) {
		ListView list = cases.list_workcase.getRefreshableView();
		// The list's children include its header, so the wait asks for more children than n rows;
		// each row is then fetched after the header count, offset by the first visible position.
		host.until(() -> cases.workCaseAdapter.getCount() == n && list.getChildCount() > n);
		View[] rows = new View[n];
		for (int i = 0; i < n; i++) {
			rows[i] = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		}
		return Arrays.asList(rows);
	}

	/** Waits until every thumbnail of the row shows its picture; answers how many there are. */
	private int thumbnails(View row) {
		GridView grid = row.findViewById(R.id.img_grid);
		// Thumbnails load asynchronously, so the wait lasts until no cell's image is still without
		// a drawable.
		host.until(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.item_grida_image)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		return grid.getChildCount();
	}

	/** From now on the server lists one case of the user's, with one picture at url; time null leaves out c_time. */
	private void listed(String time, String url) {
		// Replaces the GetCaseList handler with a fixed reply: one case with id 1, the uid of
		// TEL's account so that it counts as the user's own, and one picture of width 200 at url;
		// with time null the c_time key is left out entirely.
		host.backend.on("GetCaseList", c -> {
			JsonObject r = Backend.ok();
			r.add("caselist", JsonParser.parseString("[{\"id\":\"1\",\"c_explain\":\"现代简约\","
					+ (time == null ? "" : "\"c_time\":\"" + time + "\",") + "\"uid\":\""
					+ host.backend.accounts.byTel(TEL).get("uid").getAsString()
					+ "\",\"casepicdata\":{\"casepiclist\":[{\"p_width\":\"200\",\"url\":\"" + url + "\"}]}}]"));
			return r;
		});
	}

	private String toast() {
		return host.until(() -> ShadowToast.getTextOfLatestToast());
	}

	private static String today() {
		// Today's date in the default time zone, as shown on a row for a case made during the
		// test.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static void clickRow(WorkCaseActivity cases, View row) {
		ListView list = cases.list_workcase.getRefreshableView();
		// The adapter position includes the header, so it is looked up from the row view rather
		// than counted.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void myCasesListsTheCasesAfterAPullDownAndARowOpensItsOwnCase() {
		WorkCaseActivity cases = myCases("中式客厅");
		rows(cases, 1);
		String older = stored().get(0).getId();
		addCase(sid, "现代简约", 2);
		String other = host.signUp("13900139000", "secret2");
		// A second user views and likes the older case, which is what makes its row read 浏览(1) and
		// 赞(1).
		new GenericApi().call(new Argument("ApiType", "GetCase"), new Argument("pid", older), new Argument("sid", other));
		new GenericApi().call(new Argument("ApiType", "AddCaseThumbup"), new Argument("pid", older), new Argument("sid", other));

		// The newer case shows only after a pull-down refresh; it comes first, so it is the row
		// labelled 案列一.
		host.pullDown(cases.list_workcase);
		List<View> rows = rows(cases, 2);
		assertEquals(Arrays.asList("案列一", "编辑", "现代简约", "浏览(0)", "赞(0)", "图(2)", today()), Host.texts(rows.get(0)));
		assertEquals(Arrays.asList("案列二", "编辑", "中式客厅", "浏览(1)", "赞(1)", "图(1)", today()), Host.texts(rows.get(1)));
		assertEquals(2, thumbnails(rows.get(0)));

		clickRow(cases, rows.get(1));
		ParticularActivity page = host.on(ParticularActivity.class);
		// The opened page's case is ParticularActivity's static obj, which must be the older case.
		assertEquals(older, ParticularActivity.obj.getId());
		host.until(() -> Host.texts(page.getWindow().getDecorView()).contains("中式客厅"));
	}

	@Test
	public void aCaseWithPicturesFromTheCameraAndTheAlbumIsUploadedAndListed() throws Exception {
		album(3);
		WorkCaseActivity cases = myCases();
		cases.findViewById(R.id.btn_save).performClick();
		AddWorkCaseActivity add = host.on(AddWorkCaseActivity.class);
		// Saving with no picture is refused by a toast before any request is sent.
		add.findViewById(R.id.txt_save).performClick();
		assertEquals("你还没有添加效果图哦 ", toast());

		// One camera picture and then two from the album make three, with the camera's first, so
		// tapping cell 0 opens that one in the viewer for deletion.
		camera(add);
		fromAlbum(add, 2);
		assertEquals(3, add.selectBitmap.size());
		tap((GridView) add.findViewById(R.id.noScrollgridview), 0);
		PhotoActivity photo = host.on(PhotoActivity.class);
		photo.findViewById(R.id.btn_del).performClick();
		photo.findViewById(R.id.btn_back).performClick();
		host.on(AddWorkCaseActivity.class);
		assertEquals(2, add.selectBitmap.size());
		assertFalse(add.selectBitmap.get(0).contains("/img/")); // the camera's picture went

		((EditText) add.findViewById(R.id.ed_upName)).setText("客厅");
		((EditText) add.findViewById(R.id.ed_Consome)).setText("现代简约");
		add.findViewById(R.id.txt_save).performClick();
		// The progress popup is caught while it shows; after the return to the list, its current
		// field reads 2, one for each of the two pictures, and it is no longer showing.
		ProgrePopwindow progress = host.until(() -> popup() instanceof ProgrePopwindow ? (ProgrePopwindow) popup() : null);
		host.on(WorkCaseActivity.class);
		assertEquals(2, (int) ReflectionHelpers.getField(progress, "current"));
		assertFalse(progress.isShowing());
		View row = rows(cases, 1).get(0);
		assertEquals(Arrays.asList("案列一", "编辑", "现代简约", "浏览(0)", "赞(0)", "图(2)", today()), Host.texts(row));
		assertEquals(2, thumbnails(row));
		// The name typed in ed_upName is stored as the case's c_name.
		assertEquals("客厅", stored().get(0).getC_name());
	}

	@Test
	public void aCaseOpenedForEditShowsItAndDeleteRemovesItFromTheListAndTheWorkersPage() {
		WorkCaseActivity cases = myCases("现代简约");
		rows(cases, 1).get(0).findViewById(R.id.txt_update).performClick();
		AddWorkCaseActivity edit = host.on(AddWorkCaseActivity.class);
		// In edit mode the title changes, the explanation cannot be edited, and save is hidden.
		assertEquals("修改案列", ((TextView) edit.findViewById(R.id.txt_profilet)).getText().toString());
		EditText explain = edit.findViewById(R.id.ed_Consome);
		assertEquals("现代简约", explain.getText().toString());
		assertFalse(explain.isEnabled());
		GridView grid = edit.findViewById(R.id.noScrollgridview);
		// Two cells: the case's one picture and the add cell, the picture's drawable arriving once
		// it has loaded.
		host.until(() -> grid.getChildCount() == 2 // its picture and the add cell
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.item_grida_image)).getDrawable() != null);
		assertFalse(edit.findViewById(R.id.txt_save).isShown());

		// Delete asks through a popup; confirming removes the case on the server, and the list
		// shows its empty message.
		edit.findViewById(R.id.txt_delete).performClick();
		View ask = popup().getContentView();
		assertEquals("确定删除该案列？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
		ask.findViewById(R.id.btn_exit).performClick();
		host.on(WorkCaseActivity.class);
		TextView none = cases.findViewById(R.id.txt_no);
		host.until(() -> none.getText().toString().equals("您尚未上传作品\n点击右上角添加作品") && none.isShown());
		assertTrue(stored().isEmpty());

		cases.findViewById(R.id.btn_back).performClick();
		host.on(IndexActivity.class);
		me.findViewById(R.id.txt_read).performClick();
		DetailnfoActivity page = host.on(DetailnfoActivity.class);
		// The worker's page hosts the works list as an embedded activity under id "0" of its
		// LocalActivityManager, read through the private manager field.
		OpusActivity works = (OpusActivity) ReflectionHelpers.<android.app.LocalActivityManager>getField(page, "manager").getActivity("0");
		TextView noWorks = works.findViewById(R.id.txt_no);
		host.until(() -> noWorks.getText().toString().equals("该用户尚未上传作品"));
	}

	@Test
	public void aTenthCaseIsRefused() {
		// Nine cases exist, the limit: tapping add only shows a toast.
		WorkCaseActivity cases = myCases("一", "二", "三", "四", "五", "六", "七", "八", "九");
		host.until(() -> cases.workCaseAdapter.getCount() == 9);
		cases.findViewById(R.id.btn_save).performClick();
		assertEquals("最多只能上传九个案列！", toast());
		// settle lets any pending start go through, so top() still being the list shows that no
		// add screen opened.
		host.settle();
		assertTrue(host.top() == cases);
	}

	@Test
	public void aCaseTakesNinePicturesAtMost() throws Exception {
		album(10);
		myCases().findViewById(R.id.btn_save).performClick();
		AddWorkCaseActivity add = host.on(AddWorkCaseActivity.class);
		// One camera picture plus nine album picks try to make ten, but only nine are kept, and
		// the grid's nine cells leave no add cell.
		camera(add);
		fromAlbum(add, 9);
		assertEquals(9, add.selectBitmap.size());
		GridView grid = add.findViewById(R.id.noScrollgridview);
		host.until(() -> grid.getChildCount() == 9);
		assertEquals(9, grid.getAdapter().getCount());
	}

	@Test
	public void whenEveryPictureFailsToUploadTheCaseIsRemovedAgain() throws Exception {
		// Every UpPic is refused; after the failure toast the case AddCaseA made is gone from the
		// server's list again.
		host.backend.on("UpPic", c -> {
			throw new Backend.Refusal("上传失败");
		});
		album(2);
		myCases().findViewById(R.id.btn_save).performClick();
		AddWorkCaseActivity add = host.on(AddWorkCaseActivity.class);
		fromAlbum(add, 2);
		add.findViewById(R.id.txt_save).performClick();
		host.until(() -> "上传案列失败".equals(ShadowToast.getTextOfLatestToast()));
		host.on(WorkCaseActivity.class);
		host.until(() -> stored().isEmpty());
	}

	@Test
	public void afterEnteringTheirInfoAWorkerMaySkipTheFirstCase() {
		sid = host.signUp(TEL, "secret1");
		// The profile fields and one career are written directly into the backend's record, after
		// which the me tab shows btn_enter.
		JsonObject user = host.backend.accounts.byTel(TEL);
		String[] fields = { "username", "张三", "gender", "男", "birth", "1990-01-01", "phone", TEL, "city", "广州",
				"area", "天河区", "lightspot", "准时" };
		for (int i = 0; i < fields.length; i += 2) {
			user.addProperty(fields[i], fields[i + 1]);
		}
		user.add("careerdata", JsonParser.parseString(
				"[{\"career\":\"1000\",\"experience\":\"5年\",\"j_charge\":\"200\",\"j_ChargeUnit\":\"天\"}]"));
		host.startWithSession(TEL, sid).findViewById(R.id.radio2).performClick();
		View me = PersonInforFragment.personInforFragment.getView();
		host.until(() -> me.findViewById(R.id.btn_enter).isShown());
		me.findViewById(R.id.btn_enter).performClick();
		host.on(EnterInfoActivity.class).findViewById(R.id.btn_ok).performClick();
		// After the entered info is confirmed, the add-case screen offers 跳过 on txt_delete;
		// skipping returns to the tabs with the stage set to discoverable.
		TextView skip = host.on(AddWorkCaseActivity.class).findViewById(R.id.txt_delete);
		assertEquals("跳过", skip.getText().toString());
		skip.performClick();
		host.on(IndexActivity.class);
		assertEquals("discoverable", user.get("userStage").getAsString());
	}

	@Test
	public void aCaseWithoutItsTimeIsListedOpenedAndShownOnTheWorkersPage() {
		// The server lists a case without c_time, its picture's url being the backend's root.
		listed(null, host.backend.url());
		WorkCaseActivity cases = myCases();
		View row = rows(cases, 1).get(0);
		assertTrue(Host.texts(row).contains("现代简约"));
		clickRow(cases, row);
		ParticularActivity page = host.on(ParticularActivity.class);
		host.until(() -> Host.texts(page.getWindow().getDecorView()).contains("现代简约"));
		page.findViewById(R.id.btn_back).performClick();
		host.on(WorkCaseActivity.class).findViewById(R.id.btn_back).performClick();
		host.on(IndexActivity.class);
		me.findViewById(R.id.txt_read).performClick();
		DetailnfoActivity worker = host.on(DetailnfoActivity.class);
		OpusActivity works = (OpusActivity) ReflectionHelpers.<android.app.LocalActivityManager>getField(worker, "manager").getActivity("0");
		host.until(() -> Host.texts(works.getWindow().getDecorView()).contains("现代简约"));
	}

	@Test
	public void leavingMyCasesBeforeTheListArrivesIsQuiet() {
		CountDownLatch left = new CountDownLatch(1);
		// GetCaseList blocks on the latch for up to 60 seconds, so its reply arrives only after
		// the list screen is destroyed; the test checks that the late reply still lets the app get
		// back to IndexActivity.
		host.backend.on("GetCaseList", c -> {
			left.await(60, TimeUnit.SECONDS);
			return Backend.ok();
		});
		WorkCaseActivity cases = myCases();
		cases.findViewById(R.id.btn_back).performClick();
		host.until(() -> cases.isDestroyed());
		left.countDown();
		host.settle();
		host.on(IndexActivity.class);
	}

	@Test
	public void whenTheCaseCannotBeCreatedSaveMayBeTappedAgain() throws Exception {
		album(1);
		myCases().findViewById(R.id.btn_save).performClick();
		AddWorkCaseActivity add = host.on(AddWorkCaseActivity.class);
		fromAlbum(add, 1);
		// AddCaseA is refused only after a picture is chosen; the refusal text comes back as a
		// toast, and save is enabled again.
		host.backend.on("AddCaseA", c -> {
			throw new Backend.Refusal("添加失败");
		});
		add.findViewById(R.id.txt_save).performClick();
		host.until(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.findViewById(R.id.txt_save).isEnabled());
	}

	@Test
	public void leavingTheEditScreenWhileItsPictureLoadsIsQuiet() throws Exception {
		// A loopback socket on a free port whose connections are never accepted, so a picture load
		// from it hangs until the socket closes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			listed("1500000000", "http://127.0.0.1:" + silent.getLocalPort() + "/0.jpg");
			rows(myCases(), 1).get(0).findViewById(R.id.txt_update).performClick();
			AddWorkCaseActivity edit = host.on(AddWorkCaseActivity.class);
			GridView grid = edit.findViewById(R.id.noScrollgridview);
			host.until(() -> grid.getChildCount() == 2); // its picture's load has started
			// The edit screen's private threadPool is kept before leaving, so it can be watched
			// after the screen is destroyed.
			ExecutorService loads = ReflectionHelpers.getField(edit, "threadPool");
			edit.findViewById(R.id.btn_back).performClick();
			host.until(() -> edit.isDestroyed());
			silent.close(); // the load fails now
			// Closing the socket makes the pending load fail after the screen is gone;
			// isTerminated turns true only after the pool has been shut down and its tasks have
			// ended.
			host.until(() -> loads.isTerminated());
		}
		// Any late callbacks run here, and the app must still be back on the case list.
		host.settle();
		host.on(WorkCaseActivity.class);
	}
}
