package com.tj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.api.BaseApi;
import com.tj.api.GenericApi;
import com.tj.framework.IApplication;
import com.tj.obj.RegisterObj;
import com.tj.util.Argument;
import com.tj.util.DBHelper;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/**
 * Plays the device's part around the app under Robolectric: the backend stand-in on a loopback
 * port, the activity stack (starts, finishes, results, CLEAR_TOP/SINGLE_TOP), the services the app
 * starts, and time on the main thread while the app's background work runs.
 */
public class Host {

	public final Backend backend;
	/** Intents for other apps (camera, crop, dialer, share), for a test to play. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();

	/**
	 * The app's static state as a new process has it. Robolectric runs every test in one process,
	 * so what a test leaves in these (sessions, push ids, the tab fragments, the open chat, the
	 * database helper of an old context) is put back.
	 */
	private static final Object[][] PROCESS_STATE = {
			{ "com.tj.api.BaseApi", "Subtime", 0L }, { "com.tj.api.BaseApi", "hasSetSutime", false },
			{ "com.tj.framework.IApplication", "sid", null },
			{ "com.tj.service.im.MyPushMessageReceiver", "channelId", null },
			{ "com.tj.service.im.MyPushMessageReceiver", "userId", null },
			{ "com.tj.service.im.MainIMService", "sid", null },
			{ "com.tj.service.im.MainIMService", "olddate", "" },
			{ "com.tj.service.im.MainIMService", "mdbDbManager", null },
			{ "com.tj.util.DBHelper", "mInstance", null },
			{ "com.tj.notification.NotificationUtil", "mNotificationManager", null },
			{ "com.tj.activity.IndexActivity", "indexActivity", null },
			{ "com.tj.activity.IndexActivity", "txt_in_num", null },
			{ "com.tj.activity.NewIndexFragement", "newIndexFragement", null },
			{ "com.tj.activity.history.TakeNoteFragment", "takeNoteFragment", null },
			{ "com.tj.activity.member.PersonInforFragment", "personInforFragment", null },
			{ "com.tj.activity.chat.ChatActivity", "self", null },
			{ "com.tj.activity.Setting.SetingActivity", "self", null },
			{ "com.tj.activity.history.ParticularActivity", "obj", null },
			{ "com.tj.activity.Case.AddWorkCaseActivity", "mcCaseObj", null },
			{ "com.tj.activity.EnterInfo.WorkexperiActivity", "id", null },
			{ "com.tj.activity.EnterInfo.WorkexperiActivity", "undergoObj", null },
			{ "com.tj.activity.EnterInfo.EnterInfoActivity", "allUndergoObj", null },
			{ "com.tj.activity.image.PhotoActivity", "selectBitmap", null },
			{ "com.tj.activity.city.CurrentLocActivity", "SourceDateList", null },
			{ "com.tj.util.image.Bimp", "max", 0 },
			{ "com.tj.ShadowDeviceGeocoder", "address", null } };

	public Host() throws Exception {
		backend = new Backend().start();
		BaseApi.BASE_URL = backend.url();
		startProcess();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(EMBEDDED);
		firstDecode();
	}

	/**
	 * The process starts: the statics start over and the Application is created on them.
	 * Robolectric made the test's Application before, on what an earlier test left in the statics
	 * (the database helper of its context, ...), so it is created again.
	 */
	private static void startProcess() throws ClassNotFoundException {
		// The old process's database connection goes with it.
		SQLiteOpenHelper database = ReflectionHelpers.getStaticField(DBHelper.class, "mInstance");
		if (database != null) {
			database.close();
		}
		for (Object[] field : PROCESS_STATE) {
			ReflectionHelpers.setStaticField(Class.forName((String) field[0]), (String) field[1], field[2]);
		}
		RuntimeEnvironment.getApplication().onCreate();
	}

	/**
	 * The app's process ends and a new one starts, as after the user closed the app: the
	 * activities, services and receivers go; the install's files, preferences and database stay,
	 * and so does the server.
	 */
	public void restart() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			destroy(stack.get(i));
		}
		stack.clear();
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		List<String> declared = new ArrayList<String>();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_RECEIVERS).receivers) {
			declared.add(info.name);
		}
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (!declared.contains(receiver.broadcastReceiver.getClass().getName())) {
				app.unregisterReceiver(receiver.broadcastReceiver);
			}
		}
		startProcess();
	}

	/**
	 * Robolectric's native graphics set up their JNI class references at the first decode of a
	 * file, and two first decodes at once (the app's picture pools) abort the JVM; so the first
	 * is made here.
	 */
	private static void firstDecode() throws IOException {
		File file = File.createTempFile("decode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
	}

	/**
	 * An embedded screen (a LocalActivityManager's) has its parent on the device; Robolectric's
	 * getParent() answers a field of its own, so it is handed the real one.
	 */
	private static final Application.ActivityLifecycleCallbacks EMBEDDED = new Application.ActivityLifecycleCallbacks() {
		public void onActivityPreCreated(Activity activity, Bundle state) {
			if (activity.isChild()) {
				shadowOf(activity).setParent(ReflectionHelpers.getField(activity, "mParent"));
			}
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	};

	public <T extends Activity> T launch(Class<T> cls) {
		return cls.cast(start(new Intent(RuntimeEnvironment.getApplication(), cls), null));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activity at the top once it is one of cls. */
	public <T extends Activity> T on(final Class<T> cls) {
		return until(() -> cls.isInstance(top()) ? cls.cast(top()) : null);
	}

	/** Runs the app until the answer is non-null (or true); fails after 60 s. */
	public <T> T until(Supplier<T> answer) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			step();
			T value = answer.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; top is " + top());
			}
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the app until it rests: what it started on its thread pool is done, and what that hands
	 * back to the main thread (a result, the next load it starts, a debounced refresh, a list's
	 * refresh indicator closed) has run, for three steps in a row. A state read then lasts, and
	 * work that should not happen has had its chance to show itself.
	 */
	public void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "pool");
		int[] resting = { 0 };
		until(() -> {
			boolean rest = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& !ThreadPoolUtils.handler.hasMessagesOrCallbacks();
			resting[0] = rest ? resting[0] + 1 : 0;
			return resting[0] == 3;
		});
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		if (top() != null) {
			frame(top().getWindow().getDecorView());
		}
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadow.getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
			Integer requestCode = null;
			if (forResult != null && forResult.intent == intent) {
				shadow.getNextStartedActivityForResult();
				requestCode = forResult.requestCode;
			}
			start(intent, requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				finish(i);
				i = stack.size();
			}
		}
	}

	/** Moves scrolls under way on, as drawing a frame would (Robolectric draws none). */
	private static void frame(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				frame(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private Activity start(Intent intent, Integer requestCode) {
		Class<?> cls = resolve(intent, RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0));
		if (cls == null) {
			outside.add(intent);
			return null;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					ActivityController<? extends Activity> c = stack.get(i);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						c.newIntent(intent).restart().start().resume();
						return c.get();
					}
					destroy(stack.remove(i));
					break;
				}
			}
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.pause().stop();
		}
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) cls, intent);
		stack.add(c);
		if (requestCode != null) {
			requestCodes.put(c.get(), requestCode);
		}
		c.setup();
		return c.get();
	}

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity finished = c.get();
		destroy(c);
		if (i == stack.size() && i > 0) {
			ActivityController<? extends Activity> below = stack.get(i - 1);
			Integer requestCode = requestCodes.remove(finished);
			if (requestCode != null) {
				shadowOf(below.get()).callOnActivityResult(requestCode,
						shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			}
			below.restart().start().resume();
		}
	}

	private static void destroy(ActivityController<? extends Activity> c) {
		try {
			c.pause().stop().destroy();
		} catch (RuntimeException e) {
			c.destroy();
		}
	}

	private void startService(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Service> cls = (Class<? extends Service>) resolve(intent,
				RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0));
		if (cls == null) {
			return;
		}
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			ServiceController<? extends Service> created = Robolectric.buildService(cls, intent);
			services.put(cls, created);
			// Android delivers the start right after onCreate, before what onCreate posts.
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
					() -> created.get().onStartCommand(intent, 0, 1));
			created.create();
		} else {
			c.get().onStartCommand(intent, 0, 1);
		}
	}

	private static Class<?> resolve(Intent intent, List<ResolveInfo> found) {
		try {
			if (intent.getComponent() != null) {
				return Class.forName(intent.getComponent().getClassName());
			}
			if (!found.isEmpty()) {
				ResolveInfo info = found.get(0);
				return Class.forName(info.activityInfo != null ? info.activityInfo.name
						: info.serviceInfo.name);
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	/**
	 * Registers a user through the backend's own API, as another install of the app would;
	 * answers the session id.
	 */
	public String signUp(String tel, String password) {
		GenericApi api = new GenericApi();
		api.call(new Argument("ApiType", "RequestCode"), new Argument("tel", tel));
		return JsonUtil.fromJson(api.call(new Argument("ApiType", "Register"),
				new Argument("tel", tel), new Argument("passwd", HttpUtil.getMD5(password)),
				new Argument("code", backend.accounts.codeFor(tel))), RegisterObj.class).getSid();
	}

	/** Starts the app with a stored session of a new user, as after a login; answers the tabs. */
	public IndexActivity startLoggedIn(String tel, String password) {
		return startWithSession(tel, signUp(tel, password));
	}

	/** Starts the app with a stored session (the sid signUp answered); answers the tabs. */
	public IndexActivity startWithSession(String tel, String sid) {
		RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getString(R.string.setting_app), 0).edit()
				.putInt("signout", 1).putString("sid", sid).putString("tel", tel).commit();
		launch(MainActivity.class);
		IndexActivity index = on(IndexActivity.class);
		until(() -> ((IApplication) index.getApplication()).isLogin());
		return index;
	}

	/** The texts the user sees in the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Puts the device at a place: its GPS fix, and the city its geocoder names there. */
	public void locate(double latitude, double longitude, String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ShadowDeviceGeocoder.address = new Address(Locale.CHINA);
		ShadowDeviceGeocoder.address.setLocality(city);
	}

	/**
	 * The user pulls the list up from its end (scrolled there first), far enough to load more; an
	 * empty list (its empty view shown) is pulled as it is.
	 */
	public void pullUp(PullToRefreshListView list) {
		until(() -> !list.isRefreshing());
		ListView inner = list.getRefreshableView();
		inner.setSelection(inner.getCount() - 1 - inner.getFooterViewsCount());
		until(() -> {
			View last = inner.getChildAt(inner.getChildCount() - 1);
			return inner.getAdapter().isEmpty() || last != null && last.getBottom() <= inner.getBottom();
		});
		float from = list.getHeight() / 2f, to = -list.getHeight();
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** The user drags the list down from its top (scrolled there first) and lets go, to refresh it. */
	public void pullDown(PullToRefreshListView list) {
		until(() -> !list.isRefreshing());
		ListView inner = list.getRefreshableView();
		inner.setSelection(0);
		until(() -> inner.getFirstVisiblePosition() <= inner.getHeaderViewsCount()
				&& inner.getChildAt(0).getTop() >= 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 800; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** The texts of the view's visible text views, whether or not the view is on a screen. */
	public static List<String> allTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	public void stop() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			destroy(stack.get(i));
		}
		stack.clear();
		backend.stop();
	}
}
