/*
 * Drives the app's records tab through Robolectric and checks the conversation list, the browsing
 * history, chat, notifications and deletions against the backend Host runs. Other users are played
 * by calling the API directly with their own sessions (call, user, worker, send), while the app
 * under test is driven by clicks on its views. The tab's two pages come from the
 * LocalActivityManager held by the static TakeNoteFragment.takeNoteFragment: id "0" is the
 * conversation list and "1" the history. The row readers flatten each row into one string, so a
 * whole list is compared with a single assertEquals. Each test gets a fresh Host in start, and
 * stop stops it.
 */
package com.tj.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.Host;
import com.tj.R;
import com.tj.activity.IndexActivity;
import com.tj.activity.LoginActivity;
import com.tj.activity.MainActivity;
import com.tj.activity.chat.ChatActivity;
import com.tj.activity.work.ExamplesActivity;
import com.tj.api.GenericApi;
import com.tj.obj.AllMessageObj;
import com.tj.obj.PersonDetail;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	/**
	 * A is the account the app itself logs in with; B, C and D are the other users a test needs.
	 */
	private static final String A = "13800138000", B = "13900139001", C = "13900139002",
			D = "13900139003";
	/**
	 * Replaced before each test, so nothing a test adds through host carries into the next one.
	 */
	private Host host;
	/**
	 * The application context, used for broadcasts and to reach the notification service.
	 */
	private Context app;

	@Before
	public void start() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		// JUnit runs this after every test, including a failing one, so each Host made in start is
		// stopped.
		host.stop();
	}

	/** A call another user's app makes; answers the reply. */
	private static String call(String apiType, String sid, String... args) {
		// ApiType and sid always come first, then args as name/value pairs: call("SetUser", sid,
		// "username", "老王") sends ApiType=SetUser, sid and username=老王.
		List<Argument> list = new ArrayList<Argument>(Arrays.asList(new Argument("ApiType", apiType),
				new Argument("sid", sid)));
		// Steps by two, so args must come in pairs; with an odd count, args[i + 1] runs past the
		// end of the array.
		for (int i = 0; i < args.length; i += 2) {
			list.add(new Argument(args[i], args[i + 1]));
		}
		return new GenericApi().call(list.toArray(new Argument[0]));
	}

	/** Another user, with a nickname; answers their session. */
	private String user(String tel, String name) {
		// Every other user shares the password secret2; the value signUp returns is used as that
		// user's session.
		String sid = host.signUp(tel, "secret2");
		call("SetUser", sid, "username", name);
		return sid;
	}

	/** Another user who works as an interior designer in the app's city. */
	private void worker(String tel, String name) {
		String sid = user(tel, name);
		// Both settings go in one SetUser call, as two name/value pairs.
		call("SetUser", sid, "city", "广州", "userStage", "discoverable");
		call("SetCareer", sid, "career", "1000", "skilled", "");
	}

	private void send(String sid, String tel, String text) {
		// MessageSendTo names the recipient by uid, so the phone number is first looked up in the
		// backend's account store.
		call("MessageSendTo", sid, "tid", host.backend.accounts.byTel(tel).get("uid").getAsString(),
				"msg", text, "gdate", "0");
	}

	/** The push service tells the app that a message waits, as after another user sent one. */
	private void push() {
		// The intent carries only the action, with no extras, so anything new the app shows
		// afterwards has to come from what it loads from the backend.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()));
	}

	private static Activity page(String id) {
		// The private field manager is read by reflection. Every test opens the records tab with
		// radio1 before this runs.
		return ReflectionHelpers.<LocalActivityManager>getField(TakeNoteFragment.takeNoteFragment,
				"manager").getActivity(id);
	}

	private static ListView rows(String page) {
		// Both pages use the same list id, so the page id alone decides which list is read.
		return page(page).findViewById(R.id.example_lv_list);
	}

	/** The conversations as their rows show them: the partner, the unread count, the last message. */
	private List<String> conversations() {
		host.settle();
		ListView list = rows("0");
		List<String> shown = new ArrayList<String>();
		// getChildCount counts only the rows laid out on screen, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView unread = row.findViewById(R.id.txt_in_num);
			// The row reads as partner, then the unread count only while its badge is shown, then
			// the last message: "老王 1 你好" with one unread message, and "老王 在的" once it is read and
			// answered.
			shown.add(((TextView) row.findViewById(R.id.textview)).getText()
					+ (unread.isShown() ? " " + unread.getText() : "") + " "
					+ ((TextView) row.findViewById(R.id.textNew)).getText());
		}
		return shown;
	}

	/** The browsing history as its rows show it: the worker and their trade. */
	private List<String> history() {
		host.settle();
		ListView list = rows("1");
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Joins the texts of the row's swipelist_frontview with spaces, for example "老李 室内设计".
			shown.add(String.join(" ", Host.texts(list.getChildAt(i).findViewById(R.id.swipelist_frontview))));
		}
		return shown;
	}

	private static View records(int id) {
		// Looks in the tab's own view, outside both pages, where the edit, delete, select-all and
		// page-switch controls are.
		return TakeNoteFragment.takeNoteFragment.getView().findViewById(id);
	}

	private boolean selecting(String page) {
		host.settle();
		// Only the first row is checked: its check box being shown means edit mode is on. On an
		// empty list, getChildAt(0) gives null and this throws.
		return rows(page).getChildAt(0).findViewById(R.id.check_del).isShown();
	}

	private List<String> recordsTexts() {
		host.settle();
		// All texts of the whole tab, which lets a test compare the empty state in one list.
		return Host.texts(TakeNoteFragment.takeNoteFragment.getView());
	}

	/** Opens the workers, one after the other, from the list of interior designers. */
	private void openWorkers(IndexActivity index, String... names) {
		GridView trades = index.findViewById(R.id.grid_view);
		// Always taps the first trade of the grid.
		trades.performItemClick(trades.getChildAt(0), 0, 0);
		ExamplesActivity list = host.on(ExamplesActivity.class);
		ListView workers = ((PullToRefreshListView) list.findViewById(R.id.list_example)).getRefreshableView();
		for (String name : names) {
			// Polls until the named worker is among the adapter items. Items that are not a
			// PersonDetail are skipped, and the lambda answers null until the name turns up, so
			// position is that worker's adapter index.
			int position = host.until(() -> {
				for (int i = 0; i < workers.getCount(); i++) {
					Object item = workers.getItemAtPosition(i);
					if (item instanceof PersonDetail && name.equals(((PersonDetail) item).getUsername())) {
						return i;
					}
				}
				return null;
			});
			// The view passed must be a child on screen, so the adapter position is turned into a
			// child index: position 3 with first visible position 1 gives child 2.
			workers.performItemClick(workers.getChildAt(position - workers.getFirstVisiblePosition()),
					position, 0);
			DetailnfoActivity worker = host.on(DetailnfoActivity.class);
			// Leaves only after the worker's page shows their name, so the page has loaded that
			// worker before the next one is opened.
			host.until(() -> Host.texts(worker.getWindow().getDecorView()).contains(name));
			worker.findViewById(R.id.btn_back).performClick();
			host.on(ExamplesActivity.class);
		}
		// Returns to the index once every name has been visited.
		back(list);
	}

	/** The user closes the app, starts it again and opens the records tab. */
	private void restart() throws Exception {
		host.restart();
		host.launch(MainActivity.class);
		// After the restart the records tab has to be opened again before rows() can find its
		// pages.
		host.on(IndexActivity.class).findViewById(R.id.radio1).performClick();
	}

	private void tapRow(String page, int position) {
		ListView list = rows(page);
		// Position doubles as the child index, which holds only while the list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/** The records tab button's badge: its count, or null while it is hidden. */
	private static String badge() {
		return IndexActivity.txt_in_num.isShown() ? IndexActivity.txt_in_num.getText().toString() : null;
	}

	private List<String> notifications() {
		List<String> shown = new ArrayList<String>();
		// The Robolectric shadow lists the posted notifications. Title and text are joined with a
		// space: "来自老王的消息 内容：你好".
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " "
					+ n.extras.getString(Notification.EXTRA_TEXT));
		}
		return shown;
	}

	private static List<String> chatTexts(ChatActivity chat) {
		return Host.texts(((PullToRefreshListView) chat.findViewById(R.id.lv_id)).getRefreshableView());
	}

	private ChatActivity reply(String text) {
		ChatActivity chat = host.on(ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_id)).setText(text);
		chat.findViewById(R.id.tv_send_msg).performClick();
		// Returns only once the sent text shows in the chat list.
		host.until(() -> chatTexts(chat).contains(text));
		return chat;
	}

	private IndexActivity back(Activity screen) {
		// Every screen passed here has a btn_back, and pressing it leads back to the index.
		screen.findViewById(R.id.btn_back).performClick();
		return host.on(IndexActivity.class);
	}

	private List<String> inbox(String sid) {
		List<String> texts = new ArrayList<String>();
		// Reads the inbox as that user's own app would, with an empty olddate.
		AllMessageObj inbox = JsonUtil.fromJson(call("MessageListGetFrom", sid, "olddate", ""),
				AllMessageObj.class);
		// Each conversation holds a nested msglist, and the texts of all of them are flattened in
		// order.
		inbox.getMsglist().forEach(m -> m.getGetfromuid().getMsglist().forEach(x -> texts.add(x.getMsgs())));
		return texts;
	}

	@Test
	public void aMessageReachesTheOtherUserOnLoginWithANotificationAndTheirReplyComesBack() {
		// A has an account but is not logged in, so B's message waits on the backend until the
		// login below.
		host.signUp(A, "secret1");
		String b = user(B, "老王");
		send(b, A, "你好");
		host.launch(MainActivity.class);
		IndexActivity index = host.on(IndexActivity.class);
		// While logged out, this tab leads to the login screen.
		index.findViewById(R.id.radio2).performClick();
		LoginActivity login = host.on(LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_account)).setText(A);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_signin).performClick();
		host.on(IndexActivity.class);
		assertEquals(Arrays.asList("来自老王的消息 内容：你好"),
				host.until(() -> notifications().isEmpty() ? null : notifications()));
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> rows("0").getChildCount() == 1);
		assertEquals(Arrays.asList("老王 1 你好"), conversations());

		// Opening the conversation shows the partner's name as the chat title and loads the
		// waiting message.
		tapRow("0", 0);
		ChatActivity chat = host.on(ChatActivity.class);
		assertEquals("老王", ((TextView) chat.findViewById(R.id.txt_profilet)).getText().toString());
		host.until(() -> chatTexts(chat).contains("你好"));
		reply("在的");
		// Sending clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_id)).getText().toString());
		assertEquals(Arrays.asList("在的"), host.until(() -> {
			List<String> got = inbox(b);
			return got.isEmpty() ? null : got;
		}));
		// A second read finds nothing, so the reply was handed over only once.
		assertEquals(Arrays.asList(), inbox(b));

		back(chat);
		// The conversation now shows the last message, A's own reply, with no unread count.
		assertEquals(Arrays.asList("老王 在的"), conversations());
	}

	@Test
	public void aMessageForTheOpenChatShowsThereReadAndWithoutANotification() {
		IndexActivity index = host.startLoggedIn(A, "secret1");
		String b = user(B, "老王");
		send(b, A, "你好");
		send(b, A, "师傅");
		push();
		// Two unread messages put 2 on the records tab's badge before the tab is opened.
		host.until(() -> "2".equals(badge()));
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> rows("0").getChildCount() == 1);
		tapRow("0", 0);
		ChatActivity chat = host.on(ChatActivity.class);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		// One message arrives through a push and the next through pulling the chat list up; both
		// must show in the open chat.
		send(b, A, "还在吗");
		push();
		host.until(() -> chatTexts(chat).contains("还在吗"));
		send(b, A, "在吗");
		host.pullUp(chat.findViewById(R.id.lv_id));
		host.until(() -> chatTexts(chat).contains("在吗"));
		assertEquals(Arrays.asList(), notifications());
		// From here on the backend refuses MessageSendTo with 服务器忙, and the app answers with the
		// toast 发送失败.
		host.backend.on("MessageSendTo", c -> Backend.refuse("服务器忙"));
		reply("好");
		host.until(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		back(chat);
		// The row still shows the reply that failed to send. With every message read, the badge is
		// hidden.
		assertEquals(Arrays.asList("老王 好"), conversations());
		assertEquals(null, badge());
	}

	@Test
	public void conversationsComeByLastMessageEachMessageOnceWithTheUnreadCountTillOpened() {
		IndexActivity index = host.startLoggedIn(A, "secret1");
		String b = user(B, "老王"), c = user(C, "老李"), d = user(D, "老张");
		// 老李's head picture is cleared, and the last assertion checks that his row falls back to
		// R.drawable.toux.
		host.backend.accounts.byTel(C).addProperty("headpic", "");
		send(b, A, "一");
		send(c, A, "二");
		send(b, A, "三");
		send(d, A, "四");
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> rows("0").getChildCount() == 3);
		// Ordered newest first by last message: 老张's 四 was sent last, then 老王's 三, then 老李's 二.
		// 老王's two messages count as 2 unread in one row.
		List<String> expected = Arrays.asList("老张 1 四", "老王 2 三", "老李 1 二");
		assertEquals(expected, conversations());
		// Opening the tab a second time must not add the rows again.
		index.findViewById(R.id.radio1).performClick();
		assertEquals(expected, conversations());

		// Row 2 is 老李. After the reply his row moves to the top without a count, and its picture
		// is the one checked below.
		tapRow("0", 2);
		reply("好的");
		back(host.top());
		assertEquals(Arrays.asList("老李 好的", "老张 1 四", "老王 2 三"), conversations());
		assertEquals(R.drawable.toux, shadowOf(((ImageView) rows("0").getChildAt(0).findViewById(R.id.img_tx))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aMessageWhoseSenderDataIsMissingIsStillSaved() {
		IndexActivity index = host.startLoggedIn(A, "secret1");
		// uid 999 belongs to no account, so the app finds no sender data for this message.
		String ids = "\"uid\":\"999\",\"tid\":\"" + host.backend.accounts.byTel(A).get("uid").getAsString() + "\"";
		JsonObject reply = JsonParser.parseString("{\"code\":true,\"date\":\"1\",\"msglist\":[{" + ids
				+ ",\"getfromuid\":{\"msglist\":[{" + ids + ",\"msgs\":\"你好\"}]}}]}").getAsJsonObject();
		// The stub answers once: deepCopy hands out the message, and then the stored reply's
		// msglist is emptied, so any later fetch finds nothing new.
		host.backend.on("MessageListGetFrom", c -> {
			JsonObject once = reply.deepCopy();
			reply.add("msglist", new JsonArray());
			return once;
		});
		push();
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> rows("0").getChildCount() == 1);
		// The partner's name is empty, which leaves a leading space before the count.
		assertEquals(Arrays.asList(" 1 你好"), conversations());
	}

	@Test
	public void conversationsDeletedBySwipeOrInEditModeStayDeletedAfterARestart() throws Exception {
		IndexActivity index = host.startLoggedIn(A, "secret1");
		send(user(B, "老王"), A, "一");
		send(user(C, "老李"), A, "二");
		send(user(D, "老张"), A, "三");
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> rows("0").getChildCount() == 3);
		// Swipe-deletes row 0, 老张, the newest.
		rows("0").getChildAt(0).findViewById(R.id.delete).performClick();
		host.until(() -> rows("0").getChildCount() == 2);

		// Edit mode relabels the button 完成 and shows a check box on each row.
		records(R.id.txt_edit).performClick();
		assertEquals("完成", ((TextView) records(R.id.txt_edit)).getText().toString());
		assertTrue(selecting("0"));
		// In edit mode, tapping row 1 (老王) selects it instead of opening the chat.
		tapRow("0", 1);
		records(R.id.btn_delete).performClick();
		assertEquals(Arrays.asList("老李 1 二"), conversations());
		// Leaving the tab through radio0 ends edit mode: the label goes back to 编辑 and the delete
		// bar and check boxes are hidden.
		index.findViewById(R.id.radio0).performClick();
		assertEquals("编辑", ((TextView) records(R.id.txt_edit)).getText().toString());
		assertFalse(records(R.id.lin_del).isShown());
		assertFalse(selecting("0"));

		// Both deletions must survive the restart, leaving only 老李.
		restart();
		host.until(() -> rows("0").getChildCount() == 1);
		assertEquals(Arrays.asList("老李 1 二"), conversations());
		records(R.id.txt_edit).performClick();
		// Select all and delete, then leave edit mode; the page is left with only its empty text
		// 暂无消息.
		records(R.id.btn_allselect).performClick();
		records(R.id.btn_delete).performClick();
		records(R.id.txt_edit).performClick();
		assertEquals(Arrays.asList("记录", "编辑", "消息", "浏览记录", "暂无消息"), recordsTexts());
	}

	@Test
	public void theWorkersOpenedShowInTheHistoryAndARowOpensTheirPageWhereAChatAsksToLogIn() {
		// No one logs in in this test, so the records tab shows 尚未登录 while the history still
		// fills.
		worker(B, "老王");
		worker(C, "老李");
		host.launch(MainActivity.class);
		IndexActivity index = host.on(IndexActivity.class);
		openWorkers(index, "老王", "老李");
		index.findViewById(R.id.radio1).performClick();
		host.until(() -> Host.texts(TakeNoteFragment.takeNoteFragment.getView()).contains("尚未登录"));
		records(R.id.txt_history).performClick();
		host.until(() -> rows("1").isShown());
		// Newest visit first: 老李 was opened after 老王.
		assertEquals(Arrays.asList("老李 室内设计", "老王 室内设计"), history());

		// Row 1 is 老王, the first worker opened; the page opens with his uid as the extra.
		tapRow("1", 1);
		DetailnfoActivity worker = host.on(DetailnfoActivity.class);
		assertEquals(host.backend.accounts.byTel(B).get("uid").getAsString(),
				worker.getIntent().getStringExtra("uid"));
		host.until(() -> Host.texts(worker.getWindow().getDecorView()).contains("老王"));
		worker.findViewById(R.id.rel_Message).performClick();
		ChatActivity chat = host.on(ChatActivity.class);
		assertEquals("老王", ((TextView) chat.findViewById(R.id.txt_profilet)).getText().toString());
		((EditText) chat.findViewById(R.id.et_id)).setText("你好");
		chat.findViewById(R.id.tv_send_msg).performClick();
		// Sending while logged out leads to the login screen.
		host.on(LoginActivity.class);
	}

	@Test
	public void historyRowsDeletedBySwipeOrInEditModeStayDeletedAfterARestart() throws Exception {
		worker(B, "老王");
		worker(C, "老李");
		worker(D, "老张");
		host.launch(MainActivity.class);
		IndexActivity index = host.on(IndexActivity.class);
		openWorkers(index, "老王", "老李", "老张");
		index.findViewById(R.id.radio1).performClick();
		records(R.id.txt_history).performClick();
		host.until(() -> rows("1").getChildCount() == 3);
		// The rows read 老张, 老李, 老王, so row 1 is 老李. Row 0, 老张, is then deleted in edit mode,
		// leaving 老王.
		rows("1").getChildAt(1).findViewById(R.id.delete).performClick();
		host.until(() -> rows("1").getChildCount() == 2);

		records(R.id.txt_edit).performClick();
		tapRow("1", 0);
		records(R.id.btn_delete).performClick();
		assertEquals(Arrays.asList("老王 室内设计"), history());
		// Switching to the messages page ends edit mode, and the history page no longer shows
		// check boxes.
		records(R.id.txt_news).performClick();
		assertFalse(records(R.id.lin_del).isShown());
		assertFalse(selecting("1"));

		restart();
		// After the restart the tab opens on messages, so the history page has to be chosen again.
		records(R.id.txt_history).performClick();
		host.until(() -> rows("1").isShown());
		assertEquals(Arrays.asList("老王 室内设计"), history());
		records(R.id.txt_edit).performClick();
		records(R.id.btn_allselect).performClick();
		records(R.id.btn_delete).performClick();
		records(R.id.txt_edit).performClick();
		// With the history empty, the page shows 暂无记录 in place of rows.
		assertEquals(Arrays.asList("记录", "编辑", "消息", "浏览记录", "暂无记录"), recordsTexts());
	}
}
