/*
 * A list adapter for work-history rows, each showing a company, a date range, an optional post and
 * a description. setDevice compares the JSON form of the new and current lists and copies only
 * when they differ, but it always triggers a redraw.
 */
package com.tj.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.R;
import com.tj.obj.UndergoObj;
import com.tj.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ExperienceAdapter extends BaseAdapter {
	private Context context;
	private List<UndergoObj> undergo = new ArrayList<UndergoObj>();

	/**
	 * A non-null list is adopted by reference, so setDevice changes the caller's list as well.
	 */
	public ExperienceAdapter(Context context, List<UndergoObj> undergo) {
		this.context = context;
		if (undergo != null) {
			this.undergo = undergo;
		}
	}

	/**
	 * Because the lists are compared by their JSON text, an identical reload skips the clear and
	 * copy. A null list changes nothing but still redraws.
	 */
	void setDevice(List<UndergoObj> undergo) {
		if (undergo != null && this.undergo != null
				&& !JsonUtil.toJson(undergo).equals(JsonUtil.toJson(this.undergo))) {
			this.undergo.clear();
			this.undergo.addAll(undergo);
		}

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return undergo.size();
	}

	@Override
	public UndergoObj getItem(int position) {
		return undergo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UndergoObj td = getItem(position);
		MyHold hold;
		if (convertView == null) {
			hold = new MyHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expence_item, null);
			hold.txt_companyName = (TextView) convertView
					.findViewById(R.id.txt_companyName);
			hold.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			hold.txt_post = (TextView) convertView.findViewById(R.id.txt_post);
			hold.txt_content = (TextView) convertView
					.findViewById(R.id.txt_content);
			convertView.setTag(hold);
		} else {
			hold = (MyHold) convertView.getTag();
		}
		hold.txt_companyName.setText(td.getE_company().toString());
		try {
			// Keeps year and month only. For example, "2015-03-20" becomes "2015.03". A start
			// shorter than 7 characters shows both dates whole, as the catch below does.
			if (td.getStarttime().length() >= 7) {
				if (td.getEndtime().length() >= 7) {
					hold.txt_time.setText(td.getStarttime().replace("-", ".")
							.substring(0, 7)
							+ "~"
							+ td.getEndtime().replace("-", ".").substring(0, 7));
				} else {
					// An end shorter than 7 characters is shown as is, without replacing dashes;
					// for example, "2015-03-20" and "now" give "2015.03~now".
					hold.txt_time.setText(td.getStarttime().replace("-", ".")
							.substring(0, 7)
							+ "~" + td.getEndtime());
				}
			} else {
				hold.txt_time.setText(td.getStarttime().replace("-", ".") + "~"
						+ td.getEndtime().replace("-", "."));
			}
		} catch (Exception e) {
			hold.txt_time.setText(td.getStarttime().replace("-", ".") + "~"
					+ td.getEndtime().replace("-", "."));
		}

		// The post field is hidden when null or empty, and shown again otherwise, because recycled
		// rows may carry the other state.
		if (td.getE_post() != null && !td.getE_post().equals("")) {
			hold.txt_post.setText(td.getE_post().toString());
			hold.txt_post.setVisibility(View.VISIBLE);
		} else {
			hold.txt_post.setVisibility(View.GONE);
		}
		hold.txt_content.setText(td.getE_content().toString());
		return convertView;
	}

	class MyHold {
		TextView txt_companyName;
		TextView txt_time;
		TextView txt_post;
		TextView txt_content;

	}

}
