/*
 * Runs the startup screen. On create it prepares the storage folders, then starts background jobs
 * that fetch the server version, load the bundled city list, ask for the device location and
 * restore saved history. The version result decides the route. A newer version may show an update
 * dialog whose download fetches an APK, checks its signature against the installed package and
 * opens the installer. The other outcomes, and failures posted through the handler, go to doint,
 * which may load a stored session and then opens IndexActivity and finishes this screen. The
 * static saveDirPath and cites fields are set here.
 */
package com.tj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.CityObj;
import com.tj.obj.PersonDetail;
import com.tj.obj.UserInfoObj;
import com.tj.obj.VersionObj;
import com.tj.service.im.MainIMService;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ServiceInterfaceUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.interfaces.FinishListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends IActivity {
	/**
	 * Root folder for app files, set by initDir: the external storage directory plus /tj when
	 * mounted, else the internal files directory plus /tj.
	 */
	public static String saveDirPath;
	SharedPreferences preferences;
	/**
	 * getcity replaces the whole list on success; if loading fails it keeps its previous contents.
	 */
	public static List<CityObj> cites = new ArrayList<CityObj>();
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101: // 获取服务器更新信息失败
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				doint();
				break;
			case 102: // 下载新版本失败
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				doint();
				break;
			default:
				break;
			}
		}
	};

	private AlertDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences(getString(R.string.setting_app),
				MODE_PRIVATE);
		initDir();
		// preferences must already be set at this point, because the version result runs doint,
		// which reads it.
		checkVersion();
		getcity(getApplicationContext());
		loaction();
		locactionHistory();
	}

	void locactionHistory() {
		// History is kept as a JSON list of PersonDetail under "history". A missing key leaves the
		// app's history untouched, and JSON that can't be parsed is dropped by the empty catch.
		String locationhistory = preferences.getString("history", null);
		if (locationhistory != null) {
			Type type = new TypeToken<List<PersonDetail>>() {
			}.getType();
			try {
				List<PersonDetail> list = JsonUtil.fromJson(locationhistory,
						type);
				if (list != null) {
					app.setHistoryDetails(list);
				}
			} catch (Exception e) {
			}

		}
	}

	void loaction() {
		FinishListener<BDLocation> listener = new FinishListener<BDLocation>() {
			@Override
			public void finish(BDLocation loction) {
				// Only a city name ending in 市 is stored, with the suffix cut off. For "北京市",
				// lastIndexOf gives 2, which equals length 3 - 1, so "北京" is set and Updae sends
				// the position. A name without the suffix sets no city and sends nothing. An empty
				// name gives -1 on both sides, and the catch absorbs the exception that
				// substring(0, -1) throws.
				if (loction != null && loction.getCity() != null) {
					app.setLocation(loction);
					try {
						if (loction.getCity().lastIndexOf("市") == loction
								.getCity().length() - 1) {
							app.setCity(loction.getCity().substring(0,
									loction.getCity().length() - 1));
							Updae();

						}

					} catch (Exception e) {
					}

				}

			}

		};
		ServiceInterfaceUtil.getLocation(getApplicationContext(), listener);
	}

	// 更新用户的位置信息
	private void Updae() {
		// OnFinished ignores the response, and exceptions become null, so a failed upload has no
		// visible effect.
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response object) {

			}

			@Override
			public Response dobackground() {
				try {
					// With no location, each Argument is left with no name or value but is still
					// passed to call.
					Argument longitude = new Argument();
					if (app.getLocation() != null) {
						longitude.setName("longitude");
						longitude.setValue(app.getLocation().getLongitude());
					}

					Argument latitude = new Argument();
					if (app.getLocation() != null) {
						latitude.setName("latitude");
						latitude.setValue(app.getLocation().getLatitude());
					}

					String result = app.getApi().call(
							new Argument("ApiType", "SetUser"),
							latitude,
							longitude,
							new Argument("sid", app.getSid()));
					return JsonUtil.fromJson(result, Response.class);
				} catch (Exception e) {
					return null;
				}

			}
		});
	}

	public static void getcity(final Context context) {
		ThreadPoolUtils.execute(new IRunnable<List<CityObj>>() {

			@Override
			public void OnFinished(List<CityObj> object) {
				if (object != null) {
					cites = object;
				}

			}

			@Override
			public List<CityObj> dobackground() {
				try {
					// available() is taken as the full size, one read() fills the buffer, and the
					// bytes are decoded as UTF-8.
					InputStream is = context.getAssets().open("area.json");
					int length = is.available();
					byte[] buffer = new byte[length];
					is.read(buffer);
					is.close();
					String jsonString = new String(buffer, "utf-8");

					Type type = new TypeToken<List<CityObj>>() {
					}.getType();
					List<CityObj> list = JsonUtil
							.fromJson(jsonString, type);
					// Strips a trailing 市 from each name with the same test as loaction. A name
					// that throws is kept as it is.
					for (CityObj obj : list) {
						try {
							if (obj.getName().lastIndexOf("市") == obj.getName()
									.length() - 1) {
								obj.setName(obj.getName().substring(0,
										obj.getName().length() - 1));
							}
						} catch (Exception e) {
						}

					}
					return list;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after an IOException; the null result leaves cites unchanged.
				return null;

			}
		});

	}

	void checkVersion() {
		ThreadPoolUtils.execute(new IRunnable<VersionObj>() {

			@Override
			public void OnFinished(VersionObj object) {
				if (object != null) {
					try {
						app.setFusionVersion(object);
						// A positive compareTo means the server's version sorts after the
						// installed one. Once a user has dismissed the dialog, isShowUpdate is
						// false and a newer version goes straight to doint. A null result, an
						// equal or older version, and any exception also go to doint.
						int i = object.getVar().compareTo(
								app.getVersion().getVar());
						if (i > 0) {
							if (app.isShowUpdate()) {
								showUpdateDialog(object);
							} else {
								doint();
							}
						} else {
							doint();
						}
					} catch (Exception e) {
						e.printStackTrace();
						doint();

					}
				} else {
					doint();

				}

			}

			@Override
			public VersionObj dobackground() {
				String result = app
						.getApi()
						.call(new com.tj.util.Argument("ApiType", "GetVar"));
				try {
					// A parse error returns null, which OnFinished treats as "no update".
					return JsonUtil.fromJson(result, VersionObj.class);
				} catch (Exception e) {
					return null;
				}

			}
		});
	}

	void doint() {
		// signout == 1 marks a kept session. Its sid is copied into IApplication.sid, even when
		// null. If it is present, loadUserData checks it before IndexActivity opens; otherwise
		// IndexActivity opens at once.
		if (preferences.getInt("signout", 0) == 1) {
			String sid = preferences.getString("sid", null);
			IApplication.sid = sid;
			if (sid != null) {
				loadUserData(sid);
			} else {
				startIndexActivity();
			}
		} else {
			startIndexActivity();
		}

	}

	void startIndexActivity() {
		Intent intent = new Intent(this, IndexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// finish() removes this screen, so Back from IndexActivity does not return here.
		finish();
	}

	void loadUserData(final String sid) {
		ThreadPoolUtils.execute(new IRunnable<UserInfoObj>() {

			@Override
			public void OnFinished(UserInfoObj object) {
				if (object != null) {
					// The session counts only when code is true and state is "online". Then the
					// user is stored, the position is sent and messages are fetched. Any other
					// reply clears the user and the login flag. In every case IndexActivity opens
					// afterwards.
					if (object.getCode() && object.getState().equals("online")) {
						app.setUserInfoObj(object);
						app.setLogin(true);
						app.setSid(object.getSid());
						Updae();
						MainIMService.getmsg(MainActivity.this);
					} else {
						app.setUserInfoObj(null);
						app.setLogin(false);
					}

				} else {
					app.setUserInfoObj(null);
					app.setLogin(false);
				}
				startIndexActivity();

			}

			@Override
			public UserInfoObj dobackground() {
				String result = app.getApi().call(
						new com.tj.util.Argument("ApiType", "UserInfo"),
						new com.tj.util.Argument("sid", sid));
				try {
					return JsonUtil.fromJson(result, UserInfoObj.class);
				} catch (Exception e) {
					return null;
				}

			}
		});

	}

	public void initDir() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			saveDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/tj";
		} else {
			saveDirPath = this.getFilesDir().getAbsolutePath() + "/tj";
		}
		// Creates img, mp3, file and head under the root; mkdirs also creates /tj itself when it
		// is missing.
		File imgDir = new File(saveDirPath + "/img");
		if (!imgDir.isDirectory()) {
			imgDir.mkdirs();
		}

		File mp3Dir = new File(saveDirPath + "/mp3");
		if (!mp3Dir.isDirectory()) {
			mp3Dir.mkdirs();
		}

		File fileDir = new File(saveDirPath + "/file");
		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}
		File headDir = new File(saveDirPath + "/head");
		if (!headDir.isDirectory()) {
			headDir.mkdirs();
		}
	}

	protected void showUpdateDialog(final VersionObj ver) {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.update_dialog);
		// Cancel and Back both run doint and clear showUpdate. Update only dismisses the dialog
		// and starts the download, so startup goes on through the handler only if that download
		// fails.
		myDialog.getWindow().findViewById(R.id.btn_cancle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();// 关闭alertDialog
						doint();
						app.setShowUpdate(false);
					}
				});
		myDialog.getWindow().findViewById(R.id.btn_exit)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();// 关闭alertDialog
						downLoadApk(ver.getSoft());
					}
				});

		try {
			// A missing title view or version value is ignored, and the dialog still works.
			TextView txt_title = (TextView) myDialog.getWindow().findViewById(R.id.txt_banben);
			txt_title.setText("有新版本v" + ver.getVar());
		} catch (Exception e) {

		}
		myDialog.setCanceledOnTouchOutside(false);
		// Back cancels the offer as the cancel button does.
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				doint();
				app.setShowUpdate(false);
			}
		});

	}

	protected void downLoadApk(final String path) {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download, signature check and install run off the main thread. Any failure,
		// including a null file or a mismatched signature, dismisses the progress dialog and posts
		// 102 so the handler resumes startup.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(path, pd);
					sleep(3000);
					if (!hasSameSignature(file)) {
						throw new IOException("apk signature does not match");
					}
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 102;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			};
		}.start();

	}

	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// Without mounted external storage it returns null, which hasSameSignature turns into a
		// failure.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// Progress counts kilobytes. A length of 2,048,000 bytes sets max to 2000, and after
			// 1,024,000 bytes the progress is 1000. An unknown length of -1 gives max 0 by integer
			// division.
			pd.setMax(conn.getContentLength() / 1024);
			InputStream is = conn.getInputStream();
			// The file is saved under a fixed name in the external storage root, so each download
			// replaces the last.
			File file = new File(Environment.getExternalStorageDirectory(),
					"mingshimingjiang.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;

				pd.setProgress(total / 1024);

			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	private boolean hasSameSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// An archive that can't be parsed, or that carries no signatures, is rejected.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals passes only when both arrays hold the same number of signatures in the
			// same order, each one equal.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
