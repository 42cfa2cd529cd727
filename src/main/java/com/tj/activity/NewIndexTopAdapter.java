/*
 * Supplies list rows for a set of career entries, each row showing a name over an icon. The
 * constructors copy the given list, so later changes to the caller's list don't reach the adapter.
 * A type of 0 draws the normal icon with white text. Any other type draws the gray icon with dark
 * gray text and shades the rows whose career key is marked in selectlist. putSelector and
 * removeSelector change those marks and redraw the list at once.
 */
package com.tj.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class NewIndexTopAdapter extends BaseAdapter {

	Context context;
	List<CareerObj> listtop=new ArrayList<CareerObj>();
	/**
	 * 0 selects the plain style; any other value selects the gray style with selection shading.
	 */
	int type=0;
	
	
	/**
	 * Keys are career strings. Only a key mapped to true shades its row, and only in the gray
	 * style.
	 */
	HashMap<String,Boolean> selectlist=new HashMap<String,Boolean>();


	public void putSelector(String career)
	{
		selectlist.put(career, true);
		this.notifyDataSetChanged();
	}
	
	
	public void removeSelector(String career)
	{
		selectlist.remove(career);
		this.notifyDataSetChanged();
	}
	
	public NewIndexTopAdapter(Context context,List<CareerObj> listtop)
	{
		this.context=context;
		if(listtop!=null){
			this.listtop.addAll(listtop);
		}
	}

	public NewIndexTopAdapter(Context context)
	{
		this.context=context;
	}
	
	public NewIndexTopAdapter(Context context,List<CareerObj> listtop,int type)
	{
		this.context=context;
		if(listtop!=null){
			this.listtop.addAll(listtop);
		}
		this.type=type;
	}
	
	@Override
	public int getCount() {
		

		Log.d("tt", ""+listtop.size());
		return listtop.size();
	}

	@Override
	public CareerObj getItem(int position) {
		// Returns null instead of throwing when position is past the end.
		if(listtop!=null&&listtop.size()>position)
		return listtop.get(position);
		else
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class MyHold
	{
		   TextView txt_name;
		   public View rl_subscribe;
		   public ImageView img_heads;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHold hold=null;
		// A recycled row already carries its view holder as its tag, so the view lookups run only
		// once per inflated row.
		if(convertView==null)
		{
			hold=new MyHold();
			convertView=LayoutInflater.from(context).inflate(R.layout.newindex_item, null);
			hold.img_heads=(ImageView) convertView.findViewById(R.id.img_heads);
			hold.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
			hold.rl_subscribe=convertView.findViewById(R.id.rl_subscribe);
			convertView.setTag(hold);
		}else
		{
			hold=(MyHold) convertView.getTag();
		}
		hold.txt_name.setText(listtop.get(position).getC_name());
		if(type==0)
		{
			hold.img_heads.setBackgroundDrawable(context.getResources().getDrawable(listtop.get(position).getResourceId()));
			hold.txt_name.setTextColor(Color.parseColor("#ffffff"));
			
		}
		else
		{
			hold.img_heads.setBackgroundDrawable(context.getResources().getDrawable(listtop.get(position).getGrayResourceId()));
			hold.txt_name.setTextColor(Color.parseColor("#666666"));
			
			
			
			// Shading needs a non-null career, a present key and a true value. Anything else
			// resets a recycled row's old shading to transparent.
			if(listtop.get(position).getCareer()!=null&&selectlist.get(listtop.get(position).getCareer())!=null && selectlist.get(listtop.get(position).getCareer()))
			{
				hold.rl_subscribe.setBackgroundColor(Color.parseColor("#eeeeee"));
			}else
			hold.rl_subscribe.setBackgroundColor(Color.TRANSPARENT);
			
		}
		return convertView;
	}

}
