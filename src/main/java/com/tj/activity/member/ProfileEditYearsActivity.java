/*
 * Edits the user's birth date, shown in a text view. Tapping the text opens a date wheel dialog
 * whose OK button reformats the picked value into the text. A save click sends that text as birth
 * in a SetUser call on the thread pool; on success it stores the text in the cached user object
 * and closes the screen.
 */
package com.tj.activity.member;

import android.annotation.SuppressLint;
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
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileEditYearsActivity extends IActivity implements
		View.OnClickListener {

	TextView txt_year;
	Button btn_save;

	@Override
	protected void initControls() {
		setContentView(R.layout.profile_years);
		txt_year = (TextView) findViewById(R.id.txt_year);
		btn_save = (Button) findViewById(R.id.btn_save);
		txt_year.setFocusable(true);
		txt_year.setEnabled(true);
		btn_save.setOnClickListener(this);
		txt_year.setOnClickListener(this);
		try {
			// If reading the cached birth throws, the layout's default text stays.
			txt_year.setText(app.getUserInfoObj().getUser().getBirth());
		} catch (Exception e) {
		}
		super.initControls();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Only the text 0000-00-00 counts as no date chosen; any other text, even an empty
			// one, is sent.
			if (txt_year.getText().toString().equals("0000-00-00")) {
				toast("你还没有输入年龄!");
				txt_year.requestFocus();
				
			} else {
				btn_save.setEnabled(false);
				hideSoftInput();
				final String birth = txt_year.getText().toString();
				ThreadPoolUtils.execute(new IRunnable<Response>() {

					@Override
					public void OnFinished(Response arg) {
						if (arg !=null&&arg.getCode()) {
							app.getUserInfoObj().getUser().setBirth(birth);
							app.setUserInfoObj(app.getUserInfoObj());
							finish();
						}else {
							Toast.makeText(getApplicationContext(), "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
						btn_save.setEnabled(true);
					}

					@Override
					public Response dobackground() {
						String result = app.getApi().call(new Argument("ApiType", "SetUser"),
								new Argument("birth", birth),
								new Argument("sid", app.getSid()));
						return JsonUtil.fromJson(result, Response.class);
					}
				});
			}
			break;
		case R.id.txt_year:
			// The current text seeds the dialog's starting date.
			String time =txt_year.getText().toString();
			
			// Set through static setters just before the dialog is built, so its year wheel covers
			// 1945 to 2000.
			WheelMain.setSTART_YEAR(1945);
			WheelMain.setEND_YEAR(2000);
			final DateTimeDialog.Builder builder = new DateTimeDialog.Builder(
					ProfileEditYearsActivity.this).initData(this, time)
					.goneHours();
			builder.setNegativeButton(R.string.txt_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.txt_ok,
					new DialogInterface.OnClickListener() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Clears any error shown on the text before the new date is written.
							txt_year.setError(null);
							// Parsed with the yyyy-MM-dd HH:mm pattern and rewritten as
							// yyyy-MM-dd, so 1990-05-12 08:30 becomes 1990-05-12.
							String result = builder.getDateTime();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							// With a ParsePosition, parse returns null instead of throwing when
							// the text doesn't match the pattern.
							ParsePosition pos = new ParsePosition(0);
							Date strtodate = formatter.parse(result, pos);
							txt_year.setText(HttpUtil.formatDate(
									strtodate, "yyyy-MM-dd"));

						}
					});
			builder.create().show();
			break;

		default:
			break;
		}
	}
}
