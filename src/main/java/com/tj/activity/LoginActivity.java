/*
 * Login screen that checks for an 11-character account and a password of at least 6 characters. It
 * then sends the account, push channel and user ids, and the lowercase MD5 of the password to the
 * "login" API. On success it stores the sid and login flag in app and preferences, starts
 * MainIMService and loads user info. Online user info is saved to app, location is sent through
 * "SetUser", IndexActivity is notified, and the screen finishes 200 ms later. The register and
 * forgot-password links both open Register with a different "type" extra.
 */
package com.tj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.LoginObj;
import com.tj.obj.UserInfoObj;
import com.tj.service.im.MainIMService;
import com.tj.service.im.MyPushMessageReceiver;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

/***
 * 登录
 * 
 *
 */
public class LoginActivity extends IActivity {
	public static LoginActivity loginFragment;
	Button btn_register;
	EditText edt_account;
	EditText edt_password;
	Button btn_signin;
	TextView txt_fegpwd;

	SharedPreferences preferences;
	Intent intent;

	@Override
	protected void initControls() {

		setContentView(R.layout.main_login);

		// The preferences file named by setting_app supplies the saved tel that prefills the
		// account field. Login later writes tel, sid and signout to the same file.
		preferences = this.getSharedPreferences(
				this.getString(R.string.setting_app), MODE_PRIVATE);
		String tel = preferences.getString("tel", null);
		loginFragment = this;
		InitView();
		if (tel != null) {
			edt_account.setText(tel);
		}
		super.initControls();

	}

	/**
	 * Clears old errors and stops at the first failing field, focusing it. For example, "12345"
	 * fails on length 5. Only the length is checked, so any 11 characters pass.
	 */
	Boolean checkInput() {

		edt_account.setError(null);
		edt_password.setError(null);

		if (TextUtils.isEmpty(edt_account.getText().toString())
				|| (edt_account.getText().toString().length() != 11)) {
			edt_account.setError(getString(R.string.err_mobile));
			edt_account.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(edt_password.getText().toString())) {
			edt_password.setError(getString(R.string.err_empty_password));
			edt_password.requestFocus();
			return false;
		} else if (edt_password.getText().length() < 6) {
			edt_password.setError(getString(R.string.err_short_password));
			edt_password.requestFocus();
			return false;
		}
		return true;
	}

	void loadUserData() {

		ThreadPoolUtils.execute(new IRunnable<UserInfoObj>() {

			@Override
			public void OnFinished(UserInfoObj userInfo) {
				if (userInfo != null) {
					// A false code or any state other than "online" re-enables sign-in and returns
					// before the delayed finish, so the screen stays open.
					if (!userInfo.getCode()
							|| (!userInfo.getState().equals("online"))) {
						Toast.makeText(LoginActivity.this, "请重新登录！",
								Toast.LENGTH_SHORT).show();
						btn_signin.setEnabled(true);
						return;
					} else {
						app.setUserInfoObj(userInfo);
						Updae();
						try {
							IndexActivity.indexActivity.setCurrentMember();
							MainIMService.getmsg(LoginActivity.this);
						} catch (Exception e) {

						}
					}
				} else {
					Toast.makeText(LoginActivity.this, "获取用户信息失败",
							Toast.LENGTH_SHORT).show();
				}
				// Reached when user info was stored or was null. In both cases the screen closes
				// after 200 ms.
				ThreadPoolUtils.handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 200);

			}

			@Override
			public UserInfoObj dobackground() {
				UserInfoObj results = null;

				// The sid was stored by the login handler before this call, so the request uses
				// the new session.
				String result = app.getApi().call(
						new Argument("ApiType", "UserInfo"),
						new Argument("sid", app.getSid()));

				try {
					results = JsonUtil.fromJson(result, UserInfoObj.class);
				} catch (Exception e) {

				}

				return results;
			}
		});
	}

	private void Updae() {
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public Response dobackground() {
				Response result = null;
				try {
					// When app has no location, both arguments stay unnamed and are passed as they
					// are.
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
					String str = app.getApi().call(
							new Argument("ApiType", "SetUser"), latitude, longitude,
							new Argument("sid", app.getSid()));
					result = JsonUtil.fromJson(str, Response.class);
				} catch (Exception e) {

				}
				return result;

			}

			// The SetUser response is not used.
			@Override
			public void OnFinished(Response result) {
			}
		});
	}

	private void InitView() {
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(LoginActivity.this,
						Register.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "register");
				startActivity(intent);

			}
		});
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		btn_signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftInput();
				if (checkInput()) {
					final String tel = edt_account.getText().toString();
					// Disabled while the request runs so repeated taps do not send more logins;
					// OnFinished re-enables it on every path but success.
					btn_signin.setEnabled(false);
					ThreadPoolUtils.execute(new IRunnable<LoginObj>() {
						@SuppressLint("DefaultLocale")
						@Override
						public LoginObj dobackground() {
							LoginObj results = null;

							String result = app.getApi().call(
									new Argument("ApiType", "login"),
									new Argument("tel", tel),
									new Argument("ChannelID",
											MyPushMessageReceiver.channelId),
									new Argument("tp", 2),
									new Argument("MsgUid",
											MyPushMessageReceiver.userId),
									new Argument("passwd", HttpUtil
											.getMD5(
													edt_password.getText()
															.toString())
											.toLowerCase()));
							try {
								results = JsonUtil.fromJson(result,
										LoginObj.class);
							} catch (Exception e) {
							}
							return results;
						}

						@Override
						public void OnFinished(LoginObj results) {
							if (results != null) {
								if (results.getCode()) {
									// The sid is stored before loadUserData, which reads it back
									// from app for the UserInfo call.
									app.setSid(results.getSid());
									app.setLogin(true);

									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("signout", 1);
									editor.putString("tel", tel);
									editor.putString("sid", results.getSid());
									editor.commit();
									loadUserData();
									try {
										Intent ServiceIntent = new Intent(
												"com.tj.service.im.MainIMService");
										// setPackage makes the service intent resolve only within
										// this application's package.
										ServiceIntent.setPackage(getPackageName());
										startService(ServiceIntent);
									} catch (Exception e) {

									}

									// Returning here skips re-enabling the button, since user info
									// loading now decides whether the screen closes.
									return;
								} else if (results.getMessage() != null) {
									edt_password.setError(results.getMessage());
									edt_password.requestFocus();
								}
							} else {
								Toast.makeText(LoginActivity.this,
										"网络连接失败", Toast.LENGTH_SHORT)
										.show();
							}
							btn_signin.setEnabled(true);
						}
					});
				}
			}
		});
		// Forgot-password opens the same Register screen with type "resetpasswd" instead of
		// "register".
		txt_fegpwd = (TextView) findViewById(R.id.txt_fegpwd);
		txt_fegpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				intent = new Intent(LoginActivity.this,
						Register.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "resetpasswd");
				startActivity(intent);

			}
		});

	}
}
