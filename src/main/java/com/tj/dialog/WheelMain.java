/*
 * Drives five WheelView wheels found in a given view as a date and time picker. initDateTimePicker
 * fills each wheel with a NumericAdapter, places it on the given values and makes year and month
 * changes reset the day wheel to that month's day count. getTime then reads all five positions
 * back as one string. Set screenheight before initDateTimePicker, and call initDateTimePicker
 * before getTime.
 */
package com.tj.dialog;

import android.annotation.SuppressLint;
import android.view.View;

import com.tj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 年、月、日、时、分滚轮（布局 timepicker 中的 year、month、day、hour、min）。
 * The year range is static and applies to every picker initialised after it is set.
 */
public class WheelMain {

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度，用来定滚轮字号 */
	public int screenheight;
	private boolean hasSelectTime;
	private boolean hasSelectDay;
	/**
	 * A year's wheel index is its offset from START_YEAR, so changing the range after a picker is
	 * built shifts what its positions mean.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	/**
	 * @param hasSelectTime false hides the hour and minute wheels
	 * @param hasSelectDay false hides the day wheel
	 */
	public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDay) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		this.hasSelectDay = hasSelectDay;
	}

	/**
	 * @param month 月份从0开始
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = initWheel(R.id.year, START_YEAR, END_YEAR, "年", false);
		// Year 2024 with START_YEAR 1900 lands on item 124; a year outside the range is clamped to
		// the nearest end by setCurrentItem.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month = initWheel(R.id.month, 1, 12, "月", true);
		// Items start at 1, so the zero-based month is already the item index: month 0 shows 1.
		wv_month.setCurrentItem(month);
		// getDays reads the year and month wheels, so both must be set before this line runs.
		wv_day = initWheel(R.id.day, 1, getDays(), "日", true);
		wv_day.setCurrentItem(day - 1);
		wv_hours = initWheel(R.id.hour, 0, 23, "时", true);
		wv_hours.setCurrentItem(h);
		wv_mins = initWheel(R.id.min, 0, 59, "分", true);
		wv_mins.setCurrentItem(m);

		// 日的范围随年、月变化（闰年二月29天）
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setAdapter reclamps the day: day 31 moved to February 2023 drops to item 27, the
				// 28th.
				wv_day.setAdapter(new NumericAdapter(1, getDays()));
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		if (!hasSelectDay) {
			wv_day.setVisibility(View.GONE);
		}
	}

	private WheelView initWheel(int id, int min, int max, String label, boolean cyclic) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(new NumericAdapter(min, max));
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		// A screenheight of 0 keeps the wheel's default size; 800 px gives 20 px text.
		if (screenheight > 0) {
			wheel.setTextSize(screenheight / 40);
		}
		return wheel;
	}

	/**
	 * 所选年月的天数
	 */
	private int getDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 所选时间，格式 yyyy-MM-dd HH:mm（隐藏的滚轮也计入）
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Hidden wheels still count at the items they were placed on, so hours and minutes stay at
		// the given h and m.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(),
				wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/**
	 * 从min到max的整数项
	 */
	private static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		public int getItemsCount() {
			// Both ends count: 1 to 12 gives 12 items, with item 0 showing min.
			return max - min + 1;
		}

		public int getMaximumLength() {
			return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
		}
	}
}
