/*
 * Adapts a plain array of city names to a grid, one inflated cell per name, reusing recycled cells
 * and setting only their text.
 */
package com.tj.activity.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.R;

/**
 * Grid adapter for the hot cities. Item i is names[i].
 */
public class ChooseCityAdapter extends BaseAdapter {
	Context context;
	String[] names;

	public ChooseCityAdapter(Context _context, String[] names) {
		context = _context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// names must not be null; unlike the skill adapter there is no null check.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new cell is inflated; a recycled one just gets its text replaced below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subscribe_category_item, null);
		}
		((TextView) convertView.findViewById(R.id.text_item))
				.setText(names[position]);
		return convertView;
	}

}
