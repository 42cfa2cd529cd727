/*
 * Edits one contact field of the signed-in user, chosen by the type intent extra (phone, qq or
 * wechat). initControls reads the extra and sets the input type and title, and onResume prefills
 * the field from the cached user object. A save click runs update, which validates the text and
 * sends a SetUser call on the thread pool; on success it writes the value into the cached user
 * object and closes the screen. The type field is shared by all of these and decides which user
 * property is read, sent and written back.
 */
package com.tj.activity.member;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class ProfileEditConwayActivity extends IActivity implements View.OnClickListener {

	Button btn_save;
	EditText edt_position;
	private TextView page_title;
	/**
	 * Replaced by the intent extra in initControls; the equals calls that follow need that extra
	 * to be present.
	 */
	String type = "";
	private boolean shown = false;
	@Override
	protected void initControls() {
		setContentView(R.layout.profile_conway);
		edt_position = (EditText) findViewById(R.id.edt_position);
		btn_save = (Button) findViewById(R.id.btn_save);
		page_title = (TextView) findViewById(R.id.page_title);
		type = getIntent().getStringExtra("type");
		// Phone and QQ get a numeric keyboard, while wechat keeps the layout's input type; any
		// other type leaves both the title and the input type unchanged.
		if (type.equals("phone")) {
			type = "phone";
			edt_position.setInputType(InputType.TYPE_CLASS_NUMBER);
			page_title.setText("联系电话");
		}
		else if (type.equals("qq")) {
			type = "qq";
			edt_position.setInputType(InputType.TYPE_CLASS_NUMBER);
			page_title.setText("QQ");
		}
		else if (type.equals("wechat")) {
			type = "wechat";
			page_title.setText("微信");
		}
		btn_save.setOnClickListener(this);
		super.initControls();
	}

	@Override
	protected void onResume() {
		// Fills the cached value on the first resume only, so text typed before the screen went to
		// the background stays.
		if (!shown && type.equals("phone"))
			edt_position.setText(app.getUserInfoObj().getUser().getPhone());
		else if (!shown && type.equals("qq"))
			edt_position.setText(app.getUserInfoObj().getUser().getQq());
		else if (!shown && type.equals("wechat"))
			edt_position.setText(app.getUserInfoObj().getUser().getWechat());
		shown = true;
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			update();
			break;
		}
	}

	void update() {
		if (edt_position.getText().toString().equals("")) {
			edt_position.setError("你还没有输入哦！");
			edt_position.requestFocus();
			return;
		} else if (type.equals("phone")) {
			// Phone numbers must be exactly 11 characters, so 10 or 12 digits are rejected; QQ and
			// wechat only need to be non-empty.
			if (edt_position.getText().toString().length() != 11) {
				edt_position.setError("请输入正确的电话号码 ！");
				edt_position.requestFocus();
				return;
			}
		}
		hideSoftInput();
		// Stays disabled until OnFinished enables it again, so repeated taps can't start parallel
		// requests.
		btn_save.setEnabled(false);
		// Captured as a final local, so the background task and the success handler use the text
		// as it was at the click.
		final String contactValue = edt_position.getText().toString();
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {
				if (arg != null && arg.getCode()) {
					if (type.equals("phone"))
						app.getUserInfoObj().getUser().setPhone(contactValue);
					else if (type.equals("qq"))
						app.getUserInfoObj().getUser().setQq(contactValue);
					else if (type.equals("wechat"))
						app.getUserInfoObj().getUser().setWechat(contactValue);
					// Passes the modified object back to the app's setter so the change goes
					// through it.
					app.setUserInfoObj(app.getUserInfoObj());
					finish();
				} else {
					// A null response is reported as a network failure; otherwise the server's own
					// message is shown.
					if (arg != null)
						Toast.makeText(getApplicationContext(),
								arg.getMessage(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
				}
				btn_save.setEnabled(true);
			}

			@Override
			public Response dobackground() {
				// Built with the value first and then renamed by type, so for qq the call sends
				// qq=value; for an unrecognised type the name stays username.
				Argument contact = new Argument("username", contactValue);
				if (type.equals("phone"))
					contact.setName("phone");
				else if (type.equals("qq"))
					contact.setName("qq");
				else if (type.equals("wechat"))
					contact.setName("wechat");
				String result = app.getApi().call(
						new Argument("ApiType", "SetUser"), contact,
						new Argument("sid", app.getSid()));
				return JsonUtil.fromJson(result, Response.class);
			}
		});
	}

}
