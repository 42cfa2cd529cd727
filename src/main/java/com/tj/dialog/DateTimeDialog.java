/*
 * Builds a dialog with date and time wheels driven by WheelMain. The Builder collects the starting
 * time string, which wheels to hide, and the two button texts and listeners. create inflates the
 * layout, seeds the wheels from that string or from the current time, and wires the buttons.
 * Pressing confirm writes the wheel value back into the builder, so getDateTime then returns the
 * picked value instead of the starting one.
 */
package com.tj.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tj.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeDialog extends Dialog {

	public DateTimeDialog(Context context) {
		super(context);
	}

	public DateTimeDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder so they can be chained. create hands the activity stored by
	 * initData to ScreenInfo, whose height is given to the wheels, so initData belongs before
	 * create.
	 */
	public static class Builder {
		private Context context;
		private boolean goneday;
		String time = "";
		boolean gonehours = false;
		@SuppressLint("SimpleDateFormat")
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		private Activity activity;
		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			this.context = context;
		}
		public Builder initData(Activity activity,String time) {
			this.activity=activity;
			this.time=time;
			return this;
		}
		public Builder goneHours() {
			this.gonehours = true;
			return this;
		}
		public Builder goneday() {
			this.goneday = true;
			return this;
		}
		/**
		 * Holds the string passed to initData until confirm is pressed, then the value from
		 * wheelMain.getTime.
		 */
		public  String getDateTime() {
			return this.time;
		}
		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		private String positiveButtonText;
		private String negativeButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		WheelMain wheelMain;

		/**
		 * Create the custom dialog
		 */
		public DateTimeDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DateTimeDialog dialog = new DateTimeDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.timepicker, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Calendar c = Calendar.getInstance();

			 ScreenInfo screenInfo = new ScreenInfo(activity);
			wheelMain = new WheelMain(layout, true, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Only a string matching yyyy-MM-dd HH:mm replaces the current time; anything else
			// leaves the calendar at now.
			if(JudgeDate.isDate(this.time, "yyyy-MM-dd HH:mm")){
				try {
					c.setTime(dateFormat.parse(this.time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH);// 月份从0开始
			int curDate = c.get(Calendar.DATE);
			int curHour = c.get(Calendar.HOUR_OF_DAY);
			// The minute is passed as 0, so a starting time with hour 14 and minute 35 opens at 14
			// on the hour wheel and 0 on the minute wheel. The month stays 0-based, as Calendar
			// gives it.
			wheelMain.initDateTimePicker(curYear, curMonth, curDate, curHour, 0);
			
			// Hiding hour and minute together leaves only the date wheels; goneday can be combined
			// with it to hide the day too.
			if (gonehours) {
				layout.findViewById(R.id.hour).setVisibility(View.GONE);
				layout.findViewById(R.id.min).setVisibility(View.GONE);
				
				Log.d("infozxq", "gone gone ");
			}
			if(goneday){
				layout.findViewById(R.id.day).setVisibility(View.GONE);
			}

			
			
			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			// set the confirm button
			if (positiveButtonText != null) {
				btnOk.setText(positiveButtonText);
				// A button with text but no listener stays visible and does nothing on click; only
				// a null text hides it.
				if (positiveButtonClickListener != null) {
					btnOk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The picked time is stored before the listener runs, so the listener
							// can read it with getDateTime.
							time = wheelMain.getTime();
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.btn_ok).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				btnCancel.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Cancelling leaves time as it was.
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			}
			// set the content view
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
