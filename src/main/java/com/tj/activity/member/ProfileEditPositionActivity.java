/*
 * Edits a job position for one of two targets chosen by the type extra. Without the extra it edits
 * the user's Inposition, which updateMine saves through a SetUser call and the cached user object.
 * With any type it edits the post of the shared WorkexperiActivity.undergoObj, which
 * updateexprience keeps only in memory. The type field read in initControls selects the branch
 * both for the prefill and for the save.
 */
package com.tj.activity.member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.R;
import com.tj.activity.EnterInfo.WorkexperiActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.UndergoObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class ProfileEditPositionActivity extends IActivity implements
		View.OnClickListener {

	EditText edt_position;
	Button btn_save;
	String type =null;

	@Override
	protected void initControls() {
		setContentView(R.layout.profile_position);
		edt_position = (EditText) findViewById(R.id.edt_position);
		btn_save = (Button) findViewById(R.id.btn_save);
		type = getIntent().getStringExtra("type");
		// No extra means the profile's own position; the field is prefilled only when both the
		// user and its position exist.
		if (type ==null) {
			if (app.getUserInfoObj().getUser()!=null) {
				if (app.getUserInfoObj().getUser().getInposition()!=null) {
					edt_position.setText(app.getUserInfoObj().getUser().getInposition());
					edt_position.setMaxEms(6);
				}
			}
		}else {
			// Only type experience prefills, but any non-null type still saves into the
			// work-experience object.
			if (type.equals("experience")) {
				if (WorkexperiActivity.undergoObj!=null) {
					edt_position.setText(WorkexperiActivity.undergoObj.getE_post());
				}
			}
		}
		
		btn_save.setOnClickListener(this);
		super.initControls();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			hideSoftInput();
			// The profile position may be saved empty, while the work-experience post must be
			// non-empty.
			if (type ==null) {
				updateMine();
			}else {
				if (edt_position.getText().toString().equals("")) {
					edt_position.setError("你还没有输入职位");
					edt_position.requestFocus();
					// Returning here leaves the save button enabled, since no task was started.
					return;
				}	
				updateexprience();
			}
			
			break;
		}
	}
	void updateMine() {
		btn_save.setEnabled(false);
		final String position = edt_position.getText().toString();
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {
				if (arg != null && arg.getCode()) {
					app.getUserInfoObj().getUser().setInposition(position);
					app.setUserInfoObj(app.getUserInfoObj());
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				btn_save.setEnabled(true);
			}

			@Override
			public Response dobackground() {
				// An empty position is sent as two spaces rather than an empty string, so clearing
				// the field sends "  ".
				String sentPosition = "  ";
				if (!position.equals("")) {
					sentPosition = position;
				}
				String result = app.getApi().call(
						new Argument("ApiType", "SetUser"),
						new Argument("Inposition", sentPosition),
						new Argument("sid", app.getSid()));
				return JsonUtil.fromJson(result, Response.class);
			}
		});
	}
	void updateexprience() {
		btn_save.setEnabled(false);
		final String post = edt_position.getText().toString();
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {
				// Any non-null result takes the first branch. With the null that this task's
				// dobackground returns, the post is written to the shared object, which is created
				// if absent, and the screen closes.
				if (arg !=null) {
					Toast.makeText(ProfileEditPositionActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
				}else {
					try {
						if (WorkexperiActivity.undergoObj!=null) {
							WorkexperiActivity.undergoObj.setE_post(post);
						}else {
							WorkexperiActivity.undergoObj = new UndergoObj();
							WorkexperiActivity.undergoObj.setE_post(post);
						}
						finish();
					} catch (Exception e) {
					}
				}
				btn_save.setEnabled(true);

			}

			// The experience post is only kept locally, so nothing is sent
			@Override
			public Response dobackground() {
				return null;
			}
		});
	}

}
