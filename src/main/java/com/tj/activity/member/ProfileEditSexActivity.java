/*
 * Lets the user pick a gender with two radio buttons, each inside a clickable row, and saves the
 * choice. onClick clears the other button by hand so that only one stays checked. A save click
 * runs a SetUser call on the thread pool. Its background step reads the checked button into the
 * sex field, and OnFinished copies that field into the cached user object on success.
 */
package com.tj.activity.member;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class ProfileEditSexActivity extends IActivity implements
		View.OnClickListener {

	LinearLayout layout_nvsex, layout_nansex;
	RadioButton edt_nvsex, edt_nansex;
	Button btn_save;
	/**
	 * Written by dobackground and read by OnFinished, so it holds exactly the value that was sent.
	 */
	String sex;

	@Override
	protected void initControls() {
		setContentView(R.layout.profile_sex);

		edt_nansex = (RadioButton) findViewById(R.id.edt_nansex);
		edt_nvsex = (RadioButton) findViewById(R.id.edt_nvsex);
		btn_save = (Button) findViewById(R.id.btn_save);
		layout_nansex = (LinearLayout) findViewById(R.id.layout_nansex);
		layout_nvsex = (LinearLayout) findViewById(R.id.layout_nvsex);

		layout_nansex.setOnClickListener(this);
		layout_nvsex.setOnClickListener(this);

		edt_nansex.setOnClickListener(this);
		edt_nvsex.setOnClickListener(this);
		try {
			// Only the stored value girl selects the female button, and any other value selects
			// male. An exception leaves the buttons in their layout state.
			if(app.getUserInfoObj().getUser().getGender().equals("girl")){
				edt_nvsex.setChecked(true);
				edt_nansex.setChecked(false);
			}else{
				edt_nansex.setChecked(true);
				edt_nvsex.setChecked(false);
			}
		} catch (Exception e) {
		}	
		
		btn_save.setOnClickListener(this);
		super.initControls();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_nansex:
			edt_nvsex.setChecked(false);
			edt_nansex.setChecked(true);
			break;
		// A radio button checks itself when clicked, so only the other one needs clearing.
		case R.id.edt_nansex:
			edt_nvsex.setChecked(false);
			break;
		case R.id.layout_nvsex:
			edt_nvsex.setChecked(true);
			edt_nansex.setChecked(false);
			break;
		case R.id.edt_nvsex:
			edt_nansex.setChecked(false);
			break;
		case R.id.btn_save:
			btn_save.setEnabled(false);
			ThreadPoolUtils.execute(new IRunnable<Response>() {

				@Override
				public void OnFinished(Response arg) {
					if (arg != null && arg.getCode()) {
						app.getUserInfoObj().getUser().setGender(sex);
						app.setUserInfoObj(app.getUserInfoObj());
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
					btn_save.setEnabled(true);
				}

				@Override
				public Response dobackground() {
					Argument mArgument = new Argument();
					mArgument.setName("gender");
					// The choice is read on the background thread when the task runs: a checked
					// male button sends boy, and anything else sends girl.
					if (edt_nansex.isChecked()) {
						mArgument.setValue("boy");
					} else {
						mArgument.setValue("girl");
					}
					sex = (String) mArgument.getValue();
					String result = app.getApi().call(
							new Argument("ApiType", "SetUser"), mArgument,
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
