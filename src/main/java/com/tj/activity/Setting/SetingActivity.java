/*
 * Settings screen whose rows open the reset-password, feedback, version and about screens, and
 * whose exit row shows a confirmation popup. Confirming exit clears the login state in the app
 * object and in shared preferences, starts the IM service by action name, and resets the index
 * screen to member 0. It then dismisses the popup, finishes this screen 200 ms later and sends a
 * Logout call on a pool thread. The static self points at the live instance from initControls
 * until onDestroy.
 */
package com.tj.activity.Setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;

import com.tj.R;
import com.tj.activity.IndexActivity;
import com.tj.activity.Register;
import com.tj.dialog.ExitPopwindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class SetingActivity extends IActivity implements View.OnClickListener {
	View relUpwd;
	View linComfeedback;
	View linVerinfon;
	View linAboutus;
	View linExit;
	ExitPopwindow exitPopwindow;

	@Override
	protected void initControls() {
		setContentView(R.layout.seting);
		// preferences must be set before any exit click, because itemsOnClick edits it; the file
		// name comes from a string resource.
		preferences = getSharedPreferences(
				this.getString(R.string.setting_app), MODE_PRIVATE);
		initView();
		self = this;

		super.initControls();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference keeps it from holding a destroyed activity.
		self = null;
		super.onDestroy();
	}

	private void initView() {
		relUpwd = findViewById(R.id.rel_uppwd);
		linComfeedback = findViewById(R.id.lin_comments_and_feedback);
		linVerinfon = findViewById(R.id.lin_version_information);
		linAboutus = findViewById(R.id.lin_aboutus);
		linExit = findViewById(R.id.lin_exit);

		relUpwd.setOnClickListener(this);
		linComfeedback.setOnClickListener(this);
		linVerinfon.setOnClickListener(this);
		linAboutus.setOnClickListener(this);
		linExit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.rel_uppwd:
			intent = new Intent(SetingActivity.this, Register.class);
			// The Register screen is reused, told by the "resetpasswd" type to reset the password.
			intent.putExtra("type", "resetpasswd");
			break;
		case R.id.lin_comments_and_feedback:
			intent = new Intent(SetingActivity.this, PublishedActivity.class);
			break;

		case R.id.lin_version_information:
			intent = new Intent(SetingActivity.this,
					VersionInfoActivity.class);
			break;
		case R.id.lin_aboutus:
			intent = new Intent(SetingActivity.this, AboutActivity.class);
			break;
		case R.id.lin_exit:
			// A new popup is made on each click; the field keeps it so itemsOnClick can dismiss
			// it.
			exitPopwindow = new ExitPopwindow(this, itemsOnClick, null);

			exitPopwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;

		default:
			break;
		}
		// Only the navigation rows set an intent; exit and unknown ids leave it null and start
		// nothing.
		if(intent != null){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public static IActivity self;
	SharedPreferences preferences;
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 退出
			case R.id.btn_exit:
				try {
					// The user object and login flag are cleared first, then preferences store
					// signout 0 and a null sid.
					app.setUserInfoObj(null);
					app.setLogin(false);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putInt("signout", 0);
					edit.putString("sid", null);
					edit.commit();
					// The inner try keeps a failure to start the service from skipping the steps
					// after it.
					try {
						Intent MServiceIntent = new Intent(
								"com.tj.service.im.MainIMService");
						MServiceIntent.setPackage(getPackageName());
						startService(MServiceIntent);
					} catch (Exception e) {

					}
					// A throw anywhere in this block, such as from this static reference, is
					// swallowed by the outer catch and skips the rest, while logout below still
					// runs.
					IndexActivity.indexActivity.setCurrentMember(0);
					exitPopwindow.dismiss();
					// Finishing is delayed by 200 ms on the shared handler rather than done at
					// once.
					ThreadPoolUtils.handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					}, 200);

					
					
				} catch (Exception e) {
				}
				
				// Sits outside the try, so the server logout is sent even if the local clean-up
				// throws.
				logout();
				break;
			default:
				break;
			}

		}
	};

	void logout() {
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response response) {
				if (response == null || (response.getCode() == false)) {
					return;
				}
			}

			@Override
			public Response dobackground() {
				// Runs on a pool thread; the only argument passed is the ApiType.
				String entry = app.getApi().call(
						new Argument("ApiType", "Logout"));
				return JsonUtil.fromJson(entry, Response.class);
			}
		});
	}
}
