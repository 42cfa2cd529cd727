package com.tj.city.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.city.ChooseCityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The city list. Row i is city i, so positions match the list given. Row 0 also carries the
 * head of the page: the locate button, the chosen city and the hot-city grid. The first row of
 * each letter shows that letter above the city.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list = new ArrayList<SortModel>();
	private Context mContext;
	private View.OnClickListener locateListener;
	private String currentCity;
	private ChooseCityAdapter hotAdapter;
	private AdapterView.OnItemClickListener hotClick;

	/**
	 * list may be null while the city list is still being built.
	 */
	public SortAdapter(Context mContext, List<SortModel> list,
			View.OnClickListener locateListener, String currentCity,
			ChooseCityAdapter hotAdapter,
			AdapterView.OnItemClickListener hotClick) {
		this.mContext = mContext;
		if (list != null) {
			this.list = list;
		}
		this.locateListener = locateListener;
		this.currentCity = currentCity;
		this.hotAdapter = hotAdapter;
		this.hotClick = hotClick;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.city_sort_item, null);
			holder.lin_head = convertView.findViewById(R.id.lin_head);
			holder.txt_current = (TextView) convertView
					.findViewById(R.id.txt_current);
			holder.txt_catalog = (TextView) convertView
					.findViewById(R.id.txt_catalog);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			convertView.findViewById(R.id.txt_locate).setOnClickListener(
					locateListener);
			GridView griv_hot = (GridView) convertView
					.findViewById(R.id.griv_hot);
			// A focusable grid in the row would stop the list's own row clicks.
			griv_hot.setFocusable(false);
			griv_hot.setAdapter(hotAdapter);
			griv_hot.setOnItemClickListener(hotClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		if (position == 0) {
			holder.txt_current.setText("已选城市：" + currentCity);
			holder.lin_head.setVisibility(View.VISIBLE);
		} else {
			holder.lin_head.setVisibility(View.GONE);
		}
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.txt_catalog.setText(model.getSortLetters());
			holder.txt_catalog.setVisibility(View.VISIBLE);
		} else {
			holder.txt_catalog.setVisibility(View.GONE);
		}
		holder.txt_name.setText(model.getName());
		return convertView;
	}

	/**
	 * The first position whose letter is section, or -1 if no city has it.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		View lin_head;
		TextView txt_current;
		TextView txt_catalog;
		TextView txt_name;
	}
}
