/*
 * Picks a start month and an end month for one work-experience entry and stores them on the static
 * WorkexperiActivity.undergoObj, which is shared with that screen. initControls fills both fields
 * from that object. Tapping a field opens a DateTimeDialog limited to year and month, and
 * txt_today sets the end to "至今". Saving checks the pair, then runs an IRunnable whose background
 * step returns null, so the completion handler writes the object locally and closes the screen.
 */
package com.tj.activity.EnterInfo;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.dialog.DateTimeDialog;
import com.tj.dialog.WheelMain;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.UndergoObj;
import com.tj.util.HttpUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkTimesActivity extends IActivity implements View.OnClickListener {
	TextView txt_startyear,txt_endyear,txt_today;
	Button btn_save;
	protected void initControls() {
		setContentView(R.layout.work_times);
		txt_startyear=(TextView)findViewById(R.id.txt_startyear);
		txt_endyear=(TextView)findViewById(R.id.txt_endyear);
		txt_today=(TextView)findViewById(R.id.txt_today);
		btn_save=(Button)findViewById(R.id.btn_save);
		txt_startyear.setFocusable(true);
		txt_startyear.setEnabled(true);
		txt_endyear.setFocusable(true);
		txt_endyear.setEnabled(true);
		btn_save.setOnClickListener(this);
		txt_startyear.setOnClickListener(this);
		txt_endyear.setOnClickListener(this);
		txt_today.setOnClickListener(this);
		try {
			// undergoObj is a static field read across activities. The surrounding try swallows
			// any exception, so a bad entry leaves the fields empty instead of stopping setup.
			if (WorkexperiActivity.undergoObj != null) {
				if (WorkexperiActivity.undergoObj.getStarttime() != null && !WorkexperiActivity.undergoObj.getStarttime().trim().equals("")) {
					txt_startyear.setText(WorkexperiActivity.undergoObj.getStarttime());
				}
				if (WorkexperiActivity.undergoObj.getEndtime() != null && !WorkexperiActivity.undergoObj.getEndtime().trim().equals("")) {
					txt_endyear.setText(WorkexperiActivity.undergoObj.getEndtime());
				}
			}
		} catch (Exception e) {}
		super.initControls();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				// The checks run in order and stop at the first failure. The error is set on the
				// field that failed and focus moves to it.
				if (txt_startyear.getText().toString().equals("")) {
					txt_startyear.setError("你还没有输入开始时间！");
					txt_startyear.requestFocus();
					return;
				} else if (txt_endyear.getText().toString().equals("")) {
					txt_endyear.setError("你还没有输入结束时间！");
					txt_endyear.requestFocus();
					return;
				} else if (txt_endyear.getText().toString().compareTo(txt_startyear.getText().toString()) < 0) {
					txt_endyear.setError("结束时间必须大于开始时间！");
					txt_endyear.requestFocus();
					return;
				}
				// The button is turned back on at the end of OnFinished.
				btn_save.setEnabled(false);
				final String starttime = txt_startyear.getText().toString();
				final String endtime = txt_endyear.getText().toString();
				ThreadPoolUtils.execute(new IRunnable<Response>() {

					@Override
					public void OnFinished(Response result) {
						// A null result means the times are only kept locally
						if (result == null) {
							try {
								// The shared object is created here if the other screen had none,
								// so the chosen times are kept after this activity closes.
								if (WorkexperiActivity.undergoObj != null) {
									WorkexperiActivity.undergoObj.setStarttime(starttime);
									WorkexperiActivity.undergoObj.setEndtime(endtime);
								} else {
									WorkexperiActivity.undergoObj = new UndergoObj();
									WorkexperiActivity.undergoObj.setEndtime(endtime);
									WorkexperiActivity.undergoObj.setStarttime(starttime);
								}
							} catch (Exception e) {}
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
						}
						btn_save.setEnabled(true);
					}

					@Override
					public Response dobackground() {
						return null;
					}


				});


				break;
			case R.id.txt_startyear:
				// The current text is passed to the dialog so it opens on the month already shown.
				String time = txt_startyear.getText().toString();
				// The year range is set statically on WheelMain before each dialog is built, and
				// the same bounds, 1945 to the current year, are used for both fields.
				WheelMain.setSTART_YEAR(1945);
				WheelMain.setEND_YEAR(Calendar.getInstance().get(Calendar.YEAR));

				// goneHours and goneday hide those wheels, so the user picks only a year and a
				// month.
				final DateTimeDialog.Builder builder=new DateTimeDialog.Builder(WorkTimesActivity.this).
						initData(WorkTimesActivity.this,time).goneHours().goneday();
				builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						txt_startyear.setError(null);

						// The dialog's value is parsed with a day-and-time pattern and reformatted
						// to yyyy-MM, so "2018-03-01 00:00" becomes "2018-03". parse(String,
						// ParsePosition) returns null on a mismatch instead of throwing.
						String time = builder.getDateTime();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						ParsePosition pos = new ParsePosition(0);
						Date strtodate = formatter.parse(time, pos);
						txt_startyear.setText(HttpUtil.formatDate(strtodate, "yyyy-MM"));
					}
				});
				builder.create().show();
				break;
			case R.id.txt_endyear:
				// This follows the same flow as the start field but writes txt_endyear. The wheel
				// bounds are set again here because they are static and shared between dialogs.
				String time2 = txt_endyear.getText().toString();
				WheelMain.setSTART_YEAR(1945);
				WheelMain.setEND_YEAR(Calendar.getInstance().get(Calendar.YEAR));
				final DateTimeDialog.Builder builder2=new DateTimeDialog.Builder(WorkTimesActivity.this).
						initData(WorkTimesActivity.this,time2).goneHours().goneday();
				builder2.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder2.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						txt_endyear.setError(null);

						String time = builder2.getDateTime();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						ParsePosition pos = new ParsePosition(0);
						Date strtodate = formatter.parse(time, pos);
						txt_endyear.setText(HttpUtil.formatDate(strtodate, "yyyy-MM"));
					}
				});
				builder2.create().show();
				break;
			case R.id.txt_today:
				// The picker is not opened. The value is stored as-is in endtime, and the ordering
				// check in save accepts it against any numeric start.
				txt_endyear.setText("至今");
				break;
		}
	}

}
