/*
 * Edits the user's highlight text. The field is prefilled from the member cached in app, and a
 * counter shows how many of 140 characters remain. Saving sends the text to the server with
 * SetUser; on success the text is written into the cached member and the screen closes.
 */
package com.tj.activity.EnterInfo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.MemberObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class MybrightActivity extends IActivity implements View.OnClickListener{
	Button btn_save;//保存按钮
	EditText edt_account;//我的亮点内容
	private TextView txt_count;
	@Override
	protected void initControls() {
		setContentView(R.layout.mybright_main);
		initView();
		if (app.getUserInfoObj() != null
				&& app.getUserInfoObj().getUser() != null) {
			MemberObj memberObj = app.getUserInfoObj().getUser();
			// 亮点
			if (memberObj.getLightspot() != null
					&& !memberObj.getLightspot().equals("")) {
				edt_account.setText(memberObj.getLightspot());
			}
		}

		super.initControls();
	}
	private void initView() {
		btn_save = (Button) findViewById(R.id.btn_save);
		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_account.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		txt_count = (TextView) findViewById(R.id.txt_count);
        edt_account.addTextChangedListener(new TextWatcher() {   
            public void onTextChanged(CharSequence s, int start, int before, int count) {   
            	
            }   
            public void beforeTextChanged(CharSequence s, int start, int count,   
                    int after) {   
            }   
            public void afterTextChanged(Editable s) {
                // Counts remaining characters down from 140, e.g. 25 typed characters show 115.
                txt_count.setText("还可以输入"+(140-edt_account.getText().toString().length())+"字");
            }   
        });   
	}
	@Override
	public void onClick(View v) {
		// Only btn_save is handled; clicks on the text field match no case and do nothing.
		switch (v.getId()){
		case R.id.btn_save:
			if (edt_account.getText().toString()!=null&&!edt_account.getText().toString().trim().equals("")) {
				// Text of 15 characters or fewer, spaces included, is rejected with an error on
				// the field and is not sent.
				if (edt_account.getText()!= null && edt_account.getText().toString()!=null && edt_account.getText().toString().length() <= 15) {
					edt_account.setError("亮点至少要20个字以上！");
					edt_account.requestFocus();
					return;
				}
				// The button stays disabled while the request runs, so repeated taps send nothing
				// extra; OnFinished enables it again in every outcome.
				btn_save.setEnabled(false);
				hideSoftInput();
				// The text is captured once, so the server and the cached member get the same
				// value even if the field changes in the meantime.
				final String uitString=edt_account.getText().toString();
				ThreadPoolUtils.execute(new IRunnable<Response>() {

					@Override
					public void OnFinished(Response data) {
						btn_save.setEnabled(true);
						// On success the cached member is updated, so EnterInfoActivity's
						// initViewInfo shows the new highlight on resume; on failure the server's
						// message, or a network toast when nothing was parsed, is shown and the
						// screen stays open.
						if (data!=null&&data.getCode()) {
							try {
								if (app.getUserInfoObj() != null && app.getUserInfoObj().getUser() != null)
									app.getUserInfoObj().getUser().setLightspot(uitString);
								finish();
							} catch (Exception e) {
							}
						}else if (data!=null) {
							Toast.makeText(MybrightActivity.this,data.getMessage(), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(MybrightActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public Response dobackground() {
						String msg = app.getApi().call(new Argument("ApiType","SetUser"),new Argument("lightspot",uitString),new Argument("sid", app.getSid()));
						Response lr=null;
						try {
							lr=JsonUtil.fromJson(msg, Response.class);
						} catch (Exception ex) {
						}
						return lr;
					}
				});
				break;
			}else {
				edt_account.setError("你还没有填写亮点");
				edt_account.requestFocus();
				return;
			}
		}
	}
}
