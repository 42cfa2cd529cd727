/*
 * Holds the app-wide state every screen shares: the logged-in session, the user objects, location,
 * city, version info, the open-activity list and the screen size. onCreate opens one private
 * preferences file and keeps a single editor; init() then restores the saved values from it. Each
 * persisting setter writes JSON or a plain value through that editor and commits before updating
 * its field. Preference, JSON and service errors are swallowed, so a field keeps its default or
 * previous value.
 */
package com.tj.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.api.GenericApi;
import com.tj.obj.PersonDetail;
import com.tj.obj.UserInfoObj;
import com.tj.obj.VersionObj;
import com.tj.util.DBManager;
import com.tj.util.JsonUtil;
import com.tj.util.cache.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IApplication extends Application {

	GenericApi api;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	public static final String SERVICE_ACTION = "com.baidu.android.pushservice.action.PUSH_SERVICE";
	String appSign;
	UserInfoObj member;
	VersionObj version;
	VersionObj FusionVersion;
	List<PersonDetail> historyDetails = new ArrayList<PersonDetail>();
	DBManager dbManager;
	public static String sid = null;
	UserInfoObj userInfoObj;
	BDLocation location;
	public static String versionString = null;
	/**
	 * Default screen size, used until IActivity.onCreate overwrites it with the default display's
	 * width and height.
	 */
	int with = 320, height = 480;
	boolean showUpdate = true;
	CacheManager<String> BitmapCache;
	/**
	 * IActivity instances add themselves in onCreate and remove themselves in onDestroy, so the
	 * list holds the activities not yet destroyed.
	 */
	List<IActivity> activitiyManagers = new ArrayList<IActivity>();
	boolean islogin = false;
	/**
	 * Default city until init finds a stored "city" value.
	 */
	String city = "广州";

	@Override
	public void onCreate() {
		// preferences and editor must exist before init() and before any persisting setter is
		// called, since both use them without a null check.
		super.onCreate();
		preferences = getSharedPreferences(
				getString(R.string.setting_app), Context.MODE_PRIVATE);
		editor = preferences.edit();
		BitmapCache = new CacheManager<String>(3);
		dbManager = new DBManager(this.getApplicationContext());
		api = new GenericApi();
		// Starts the IM service by action, limited to this package; if it cannot be started,
		// startup continues without it.
		try {
			Intent ServiceIntent=new Intent("com.tj.service.im.MainIMService");
			ServiceIntent.setPackage(getPackageName());
			startService(ServiceIntent);
		} catch (Exception e) {
		}

		try {

			PackageManager manager;

			// Version is rebuilt from the installed package's versionName on every launch and
			// mirrored into the static versionString.
			version = new VersionObj();
			manager = this.getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version.setVar(new StringBuilder(String.valueOf(info.versionName))
					.toString());
			versionString = version.getVar();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Saves under a "tj" folder on external storage when it is mounted, otherwise under
			// the app's internal files directory.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {

				MainActivity.saveDirPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/tj";
			} else {
				MainActivity.saveDirPath =  getFilesDir().getAbsolutePath()
						+ "/tj";
			}
		} catch (Exception e) {
		}

		MainActivity.getcity(getApplicationContext());
		init();
		Log.d("info", "application oncreat");
		// Installed last, after state is restored.
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext(),this);
	}

	/**
	 * Restores each saved value from preferences; a missing key or a value that fails to parse
	 * leaves the field at its default.
	 */
	void init() {

		String temp = preferences.getString("history",
				null);
		if (temp != null) {
			Type type = new TypeToken<List<PersonDetail>>() {
			}.getType();
			try {
				List<PersonDetail> list = JsonUtil.fromJson(temp,
						type);
				if (list != null) {
					historyDetails = list;
				}
			} catch (Exception e) {
			}
		}

		temp = preferences.getString("member",
				null);
		if (temp != null) {
			try {
				UserInfoObj member = JsonUtil.fromJson(temp,
						UserInfoObj.class);
				if (member != null) {
					this.member = member;
				}
			} catch (Exception e) {
			}
		}

		// The saved sid is kept only if the saved login flag is true; otherwise the static sid
		// starts as null.
		sid = preferences.getString("sid",
				null);
		islogin = preferences.getBoolean("islogin",
				false);
		if (!islogin) {
			sid = null;
		}
		temp = preferences.getString("userInfoObj",
				null);
		if (temp != null) {
			try {
				UserInfoObj userInfoObj = JsonUtil.fromJson(temp,
						UserInfoObj.class);
				if (userInfoObj != null) {
					this.userInfoObj = userInfoObj;
				}
			} catch (Exception e) {
			}
		}

		temp = preferences.getString("location",
				null);
		if (temp != null) {
			try {
				BDLocation location = JsonUtil.fromJson(temp,
						BDLocation.class);
				if (location != null) {
					this.location = location;
				}
			} catch (Exception e) {
			}
		}
		temp = preferences.getString("city",
				null);
		if (temp != null) {
			this.city = temp;
		}
		temp = preferences.getString("FusionVersion",
				null);
		if (temp != null) {
			try {
				VersionObj versionObj = JsonUtil.fromJson(temp,
						VersionObj.class);
				if (versionObj != null) {
					this.FusionVersion = versionObj;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Finds the push service with the highest "priority2" value among exported services for
	 * SERVICE_ACTION, read from each package's "<package>.push_sync" preferences. A strictly
	 * higher priority wins, and this app's own package also wins a tie against the best so far.
	 */
	private static String getHighPriorityPackage(Context context) {
		Log.d("push", "PushManager.getHighPriorityPackage");
		Intent i = new Intent(SERVICE_ACTION);
		List<ResolveInfo> services = context.getPackageManager()
				.queryIntentServices(i, 0);

		long pkgPriority = 0;
		String pkgName = "";
		String myPkgName = context.getPackageName();
		for (ResolveInfo info : services) {
			if (info.serviceInfo.exported) {
				String pkg = info.serviceInfo.packageName;
				if (info.serviceInfo.exported) {
					Context pkgContext = null;
					try {
						pkgContext = context.createPackageContext(pkg,
								Context.CONTEXT_IGNORE_SECURITY);
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					String spName = pkg + ".push_sync";
					SharedPreferences sp = pkgContext.getSharedPreferences(
							spName, Context.MODE_WORLD_READABLE);
					long priority = sp.getLong("priority2", 0);

					// With another package at 5 followed by this app's package at 5, this app is
					// chosen; in the reverse order this app stays chosen because 5 > 5 is false.
					// If no services match, the result is "".
					if (priority > pkgPriority
							|| (myPkgName.equals(pkg) && priority >= pkgPriority)) {
						pkgName = pkg;
						pkgPriority = priority;
						Log.d("info", new StringBuilder(" High ").append(pkgName)
								.toString());
					}
					Intent ServiceIntent=new Intent(SERVICE_ACTION);
					ServiceIntent.setPackage(pkg);
					Log.d("info", new StringBuilder("pkg--").append(pkg)
							.append(", priority=").append(priority).toString());
				}
			}
		}
		return pkgName;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Scans all installed packages for this app's own package and returns its first signature as a
	 * character string, or null if the package is not found.
	 */
	private String getSign() {

		List<PackageInfo> apps = getPackageManager().getInstalledPackages(
				PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			if (packageName.equals(getPackageName())) {
				return packageinfo.signatures[0].toCharsString();
			}
		}
		return null;
	}

	public DBManager getDbManager() {
		return dbManager;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public UserInfoObj getMember() {
		return member;
	}

	/**
	 * The field is updated even when serializing or committing fails, so memory and storage can
	 * then differ.
	 */
	public void setMember(UserInfoObj member) {
		try {
			editor.putString("member",
					JsonUtil.toJson(member));
			editor.commit();
		} catch (Exception e) {
		}
		this.member = member;
	}

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public GenericApi getApi() {
		return api;
	}

	public void setApi(GenericApi api) {
		this.api = api;
	}

	public String getSid() {
		return sid;
	}

	/**
	 * sid is static, so the new value is visible to all code reading IApplication.sid, not only
	 * through this instance.
	 */
	public void setSid(String sid) {
		Log.d("info", "sid aplic   " + (sid != null ? "set" : "null"));
		try {
			editor.putString("sid", sid);
			editor.commit();
		} catch (Exception e) {
		}
		IApplication.sid = sid;
	}

	public boolean isLogin() {
		return islogin;
	}

	/**
	 * Logging out clears the in-memory sid but leaves the stored "sid" key; init() then discards
	 * it on the next launch because "islogin" is false.
	 */
	public void setLogin(boolean islogin) {
		try {
			editor.putBoolean("islogin", islogin);
			editor.commit();
		} catch (Exception e) {
		}
		this.islogin = islogin;
		if (!islogin) {
			sid = null;
		}
	}

	public UserInfoObj getUserInfoObj() {
		return userInfoObj;
	}

	public void setUserInfoObj(UserInfoObj userInfoObj) {
		try {
			editor.putString("userInfoObj",
					JsonUtil.toJson(userInfoObj));
			editor.commit();
		} catch (Exception e) {
		}
		this.userInfoObj = userInfoObj;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		try {
			editor.putString("location",
					JsonUtil.toJson(location));
			editor.commit();
		} catch (Exception e) {
		}
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		try {
			editor.putString("city", city);
			editor.commit();
		} catch (Exception e) {
		}
		this.city = city;
	}

	public List<PersonDetail> getHistoryDetails() {
		return historyDetails;
	}

	/**
	 * Replaces the list in memory only, with no write to preferences.
	 */
	public void setHistoryDetails(List<PersonDetail> historyDetails) {
		this.historyDetails = historyDetails;
	}

	public VersionObj getVersion() {
		return version;
	}

	public void setVersion(VersionObj version) {
		this.version = version;
	}

	public boolean isShowUpdate() {
		return showUpdate;
	}

	public void setShowUpdate(boolean showUpdate) {
		this.showUpdate = showUpdate;
	}

	public VersionObj getFusionVersion() {
		return FusionVersion;
	}

	public void setFusionVersion(VersionObj fusionVersion) {
		try {
			editor.putString("FusionVersion",
					JsonUtil.toJson(fusionVersion));
			editor.commit();
		} catch (Exception e) {
		}
		FusionVersion = fusionVersion;
	}

	public List<IActivity> getActivitiyManagers() {
		return activitiyManagers;
	}

	public void setActivitiyManagers(List<IActivity> activitiyManagers) {
		this.activitiyManagers = activitiyManagers;
	}

	public CacheManager<String> getBitmapCache() {
		return BitmapCache;
	}

	public void setBitmapCache(CacheManager<String> bitmapCache) {
		BitmapCache = bitmapCache;
	}

	public int getWith() {
		return with;
	}

	public void setWith(int with) {
		this.with = with;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
