/*
 * Edits the signed-in user's username. The field is prefilled from the cached user object, and a
 * save click sends the new name in a SetUser call on the thread pool; on success it updates the
 * cached object and closes the screen.
 */
package com.tj.activity.member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class ProfileEditNickActivity extends IActivity implements
		View.OnClickListener {

	EditText edt_account;
	Button btn_save;

	@Override
	protected void initControls() {
		setContentView(R.layout.profile_nick);
		edt_account = (EditText) findViewById(R.id.edt_account);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Any exception while reading the cached user leaves the field empty instead of ending the
		// screen's setup.
		try {
			edt_account.setText(app.getUserInfoObj().getUser().getUsername());
		} catch (Exception e) {
		}
		btn_save.setOnClickListener(this);
		super.initControls();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Whitespace-only text counts as empty here, but the untrimmed text is what gets sent.
			if (edt_account.getText().toString().trim().equals("")) {
				edt_account.setError("你还没有输入名字");
				break;
			}
			btn_save.setEnabled(false);
			hideSoftInput();
			final String username = edt_account.getText().toString();
			ThreadPoolUtils.execute(new IRunnable<Response>() {

				@Override
				public void OnFinished(Response arg) {
					if (arg != null && arg.getCode()) {
						app.getUserInfoObj().getUser().setUsername(username);
						app.setUserInfoObj(app.getUserInfoObj());
						finish();
					} else {
						// Every failed result, including one that carries a server message, shows
						// the same network error text.
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
					}
					btn_save.setEnabled(true);
				}

				@Override
				public Response dobackground() {
					String result = app.getApi().call(
							new Argument("ApiType", "SetUser"),
							new Argument("username", username),
							new Argument("sid", app.getSid()));
					return JsonUtil.fromJson(result,
							Response.class);
				}
			});
			break;

		default:
			break;
		}

	}

}
