/*
 * Backs a grid of text cells whose highlighted cells are the positions held in one shared list.
 * setSelect adds a position and redraws at once. A caller that removes a position from getselect()
 * must call notifyDataSetChanged itself. getView reads the list on every redraw to pick each
 * cell's colours.
 */
package com.tj.activity.Career;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Label cells for a GridView; the selected positions are drawn green. Callers keep a single
 * choice by clearing getselect() before setSelect.
 */
public class ChooseSkillAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	/**
	 * Positions are boxed Integers, so a caller removes a position with
	 * remove(Integer.valueOf(i)), since remove(int) would drop by index instead.
	 */
	private List<Integer> select = new ArrayList<Integer>();

	public ChooseSkillAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public List<Integer> getselect() {
		return select;
	}

	public void setSelect(int position) {
		// A position already held is not added again, so repeated taps leave one entry.
		if (!select.contains(position)) {
			select.add(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid rather than an exception.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) convertView;
		if (label == null) {
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			// Ten density-independent pixels in device pixels, for example 20 px at density 2.0.
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			label.setPadding(pad, pad, pad, pad);
		}
		label.setText(items[position]);
		// Both branches set both colours, because a recycled cell still carries the colours of its
		// last position.
		if (select.contains(position)) {
			label.setBackgroundColor(Color.parseColor("#31c10a"));
			label.setTextColor(Color.WHITE);
		} else {
			label.setBackgroundColor(Color.parseColor("#eeeeee"));
			label.setTextColor(Color.parseColor("#333333"));
		}
		return label;
	}
}
