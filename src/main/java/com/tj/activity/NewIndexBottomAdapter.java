/*
 * Feeds a grid of career items, each shown as a head image and a name from CareerObj, and copies
 * any list it is given at construction. When type is 0 it shows the normal image. Any other type
 * shows the gray image and shades the rows whose career code is marked in selectlist; putSelector
 * and removeSelector change those marks and refresh the grid.
 */
package com.tj.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.R;
import com.tj.obj.CareerObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewIndexBottomAdapter extends BaseAdapter {
	List<CareerObj> listbottom = new ArrayList<CareerObj>();
	Context context;
	/**
	 * 0 means normal images. Any other value switches to gray images with selection shading.
	 */
	int type = 0;

	/**
	 * Keys are career codes; only a key mapped to true shades its row.
	 */
	HashMap<String, Boolean> selectlist = new HashMap<String, Boolean>();

	public NewIndexBottomAdapter(Context context) {
		this.context = context;
	}

	public NewIndexBottomAdapter(Context context, List<CareerObj> listbottom) {
		this.context = context;
		if (listbottom != null)
			this.listbottom.addAll(listbottom);
	}

	public NewIndexBottomAdapter(Context context, List<CareerObj> listbottom,
			int type) {
		this.context = context;
		if (listbottom != null)
			this.listbottom.addAll(listbottom);
		this.type = type;
	}

	public void putSelector(String name) {
		selectlist.put(name, true);
		this.notifyDataSetChanged();
	}

	public void removeSelector(String name) {
		selectlist.remove(name);
		this.notifyDataSetChanged();
	}

	class MyHold {
		public View rl_subscribe;
		public ImageView img_heads;
		TextView txt_name;
	}

	@Override
	public int getCount() {

		return listbottom.size();
	}

	@Override
	public CareerObj getItem(int position) {
		// Positions at or past the end return null instead of throwing, and the click handlers
		// check for that null.
		if (listbottom == null || listbottom.size() <= position) {
			return null;
		}
		return listbottom.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHold holder = null;
		// Each row's views are looked up once when it is inflated and are reused through the
		// view's tag.
		if (convertView == null) {
			holder = new MyHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newindexbtm_item, null);
			holder.img_heads = (ImageView) convertView
					.findViewById(R.id.img_heads);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			holder.rl_subscribe = convertView
					.findViewById(R.id.rl_subscribe);
			convertView.setTag(holder);
		} else {
			holder = (MyHold) convertView.getTag();
		}
		if (type == 0) {
			holder.img_heads.setBackgroundDrawable(context.getResources()
					.getDrawable(listbottom.get(position).getResourceId()));
		} else {
			holder.img_heads
					.setBackgroundDrawable(context
							.getResources()
							.getDrawable(
									listbottom.get(position)
											.getGrayResourceId()));
			// A row gets #eeeeee only when its career is non-null and maps to true; otherwise it
			// gets white, which also resets recycled rows.
			if (listbottom.get(position).getCareer() != null
					&& selectlist.get(listbottom.get(position).getCareer()) != null
					&& selectlist.get(listbottom.get(position).getCareer())
							.booleanValue()) {
				holder.rl_subscribe.setBackgroundColor(Color
						.parseColor("#eeeeee"));
			} else {
				holder.rl_subscribe.setBackgroundColor(Color.WHITE);
			}
		}
		holder.txt_name.setText(listbottom.get(position).getC_name());
		return convertView;
	}

}
