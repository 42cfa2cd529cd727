/*
 * Grid adapter that shows each CityObj's name in a cell, with one optional highlighted position.
 * setdevice replaces the contents and setSelect moves the highlight; both call
 * notifyDataSetChanged so the grid redraws. getView reuses recycled cells through a MyHold stored
 * as the view tag.
 */
package com.tj.activity.city;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.R;
import com.tj.obj.CityObj;

import java.util.ArrayList;
import java.util.List;

public class ChosCityAdapter extends BaseAdapter {
	Context context;
	/**
	 * With the two-argument constructor this field becomes the caller's list, so setdevice then
	 * clears and refills that same list object.
	 */
	List<CityObj> cityList = new ArrayList<CityObj>();
	/**
	 * Holds the position drawn highlighted, or null for none. It is compared with equals against
	 * the autoboxed int position.
	 */
	Integer select = null;

	public ChosCityAdapter(Context _context, List<CityObj> cityList) {
		context = _context;
		this.cityList = cityList;
	}

	public ChosCityAdapter(Context _context) {
		context = _context;
	}

	public void setSelect(Integer positon) {
		select = positon;
		notifyDataSetChanged();
	}

	/**
	 * A null source empties the grid rather than being ignored.
	 */
	public void setdevice(List<CityObj> source) {
		cityList.clear();
		if (source != null) {
			cityList.addAll(source);
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	class MyHold {
		TextView text_item;
		public View rl_subscribe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHold holder = null;
		if (convertView == null) {
			holder = new MyHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subscribe_category_item, null);
			holder.text_item = (TextView) convertView
					.findViewById(R.id.text_item);
			holder.rl_subscribe = convertView.findViewById(R.id.rl_subscribe);
			convertView.setTag(holder);
		} else {
			holder = (MyHold) convertView.getTag();
		}
		try {
			holder.text_item.setText(cityList.get(position).getName());
			// Both branches set the background and the text color, so a recycled cell never keeps
			// a previous highlight.
			if (select != null && select.equals(position)) {
				holder.rl_subscribe.setBackgroundResource(R.drawable.btngray);
				holder.text_item.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.rl_subscribe.setBackgroundResource(R.drawable.btngwhite);
				holder.text_item.setTextColor(Color.parseColor("#666666"));
			}
		} catch (Exception ex) {
		}
		return convertView;
	}

}
