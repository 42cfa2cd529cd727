/*
 * Shows a fixed list of report reasons and a free-text box, and sends a report about the user
 * whose id arrives in the "uid" intent extra. initControls reads the id and builds the view.
 * initView fills the list, sets reason to the first row and then lets setSelect pick another row;
 * row taps keep reason in step. The save button calls sendReport, which, when logged in, posts
 * reason, explanation, target id and session id on a pool thread. On a successful Response it
 * opens the success screen and closes this one.
 */
package com.tj.activity.Setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tj.R;
import com.tj.activity.EnterInfo.WorkYearListAdapter;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;

public class ReportActivity extends IActivity {
	/**
	 * uid is the id of the reported user, sent as "tid"; reason is the label text sent as
	 * "reason".
	 */
	String uid, reason;
	private ArrayList<String> arrayList;
	Button btn_save;
	ListView list_report;
	private EditText ed_suppl;
	WorkYearListAdapter workYearListAdapter;

	@Override
	protected void initControls() {
		setContentView(R.layout.main_report);
		// With no extra, uid stays null and sendReport shows the login toast instead of sending.
		uid = getIntent().getStringExtra("uid");
		initView();
		super.initControls();
	}

	private void initView() {
		btn_save = (Button) findViewById(R.id.btn_save);
		ed_suppl = (EditText) findViewById(R.id.ed_suppl);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
		arrayList = new ArrayList<String>();
		arrayList.add("广告骚扰");
		arrayList.add("色情低俗");
		arrayList.add("政治敏感");
		arrayList.add("侮辱诋毁");
		arrayList.add("欺诈骗财");
		arrayList.add("违法(恐怖暴力、违禁品等)");
		arrayList.add("侵权举报(诽谤、抄袭、冒用...)");

		list_report = (ListView) findViewById(R.id.list_report);
		// The adapter both shows the labels and draws the highlight for the row passed to its
		// setSelect.
		workYearListAdapter = new WorkYearListAdapter(ReportActivity.this, arrayList);
		list_report.setAdapter(workYearListAdapter);
		reason = arrayList.get(0);// 与适配器默认选中的第一行一致
		// Must run after the adapter and arrayList exist, since setSelect scans arrayList and
		// calls the adapter.
		setSelect();
		list_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				workYearListAdapter.setSelect(position);// 选中背景
				try {
					// reason holds the text of the selected row, not its index. Before a tap it is the
					// row selected at start.
					reason = arrayList.get(position);
				} catch (Exception e) {
				}
			}
		});
	}

	void sendReport() {
		// Both a login and a target id are needed; otherwise only the toast below is shown.
		if (app.isLogin() && uid != null) {
			ThreadPoolUtils.execute(new IRunnable<Response>() {

				@Override
				public void OnFinished(Response response) {
					// A null comes from a failed call or a JSON parse error caught below; a false
					// code gets the same network-failure toast.
					if (response == null || (response.getCode() == false)) {
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ReportActivity.this, RoportSucActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// Finishing means Back from the success screen does not return to this
						// form.
						finish();
					}
				}

				@Override
				public Response dobackground() {
					// An empty box sends "explain" as an empty string; the text is read when the
					// task runs.
					String entry = app.getApi().call(new Argument("ApiType", "AddReport"),
							new Argument("reason", reason), new Argument("explain", ed_suppl.getText().toString()), new Argument("tid", uid), new Argument("sid", app.getSid()));
					Response obj = null;
					try {
						// A parse failure is swallowed and leaves obj null, which OnFinished
						// treats as failure.
						obj = JsonUtil.fromJson(entry, Response.class);
					} catch (Exception e) {
						
					}
					return obj;
				}
			});
		}else {
			Toast.makeText(ReportActivity.this, "使用该功能需要登录！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pre-selects the row whose text equals the first non-blank career experience. It returns
	 * quietly if any link of the user data is null, and no match leaves the first row selected.
	 * reason follows the selected row.
	 */
	void setSelect() {
		if (app.getUserInfoObj() == null || app.getUserInfoObj().getUser() == null || app.getUserInfoObj().getUser().getCareerdata() == null) {
			return;
		}
		String skill = "";
		// Only the first career entry with non-blank experience is used, because of the break.
		for (CareerObj job : app.getUserInfoObj().getUser().getCareerdata()) {
			if (job.getExperience() != null && !job.getExperience().trim().equals("")) {
				skill = job.getExperience();
				break;
			}
		}
		if (!skill.trim().equals("")) {
			for (String str : arrayList) {
				// The labels are all distinct, so at most one row matches and gets selected.
				if (str.equals(skill)) {
					workYearListAdapter.setSelect(arrayList.indexOf(str));
					reason = str;
				}
			}
		}
	}
}
