/*
 * Binds a list of CareerObj entries to rows inflated from list_item_choosework. Each row shows
 * text looked up by the entry's career id and has a delete button; career ids 1000 through 1007
 * also get a skill button. Rows are recycled through a ViewHolder kept in the view tag. Delete
 * passes the career to the first listener, removes the entry from the list and redraws; skill only
 * passes the career to the second listener.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tj.R;
import com.tj.obj.CareerObj;
import com.tj.util.careerDataUtil;
import com.tj.util.interfaces.LeftDeleteClickelistener;

import java.util.ArrayList;
import java.util.List;

public class SwipeListViewAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list reference, so removals made here also change the caller's
	 * list, which getdata returns.
	 */
	private List<CareerObj> datas = new ArrayList<CareerObj>();
    private Context context;
    private LayoutInflater inflater; 
    LeftDeleteClickelistener listener;
    LeftDeleteClickelistener skilllistener;
    public SwipeListViewAdapter(Context context, List<CareerObj> datas,LeftDeleteClickelistener listener,LeftDeleteClickelistener skilllistener) {
        this.context = context;
        this.datas = datas;
        this.listener=listener;
        this.skilllistener=skilllistener;
        inflater = LayoutInflater.from(context);
    }
    public int getCount() {
        return datas.size();
    }
    
    public List<CareerObj> getdata(){
    	return datas;
    }

    public CareerObj getItem(int position) {
        return datas.get(position);	
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CareerObj td=getItem(position);
        ViewHolder vh=null;
		if (convertView == null) {
			vh=new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_choosework, null);
			vh.textView=(TextView) convertView.findViewById(R.id.textview);
	    	vh.deletBtn=(Button) convertView.findViewById(R.id.delete);
	    	vh.skill=(Button) convertView.findViewById(R.id.skill);
	    	convertView.setTag(vh);
	    }else{
	    	 vh=(ViewHolder) convertView.getTag();
	    }
        // The career string is parsed as an int: 1003 shows the skill button, while 999 or 1008
        // set it to GONE, so a recycled row never keeps the button from an earlier entry.
        if(Integer.valueOf(td.getCareer())>=1000&&Integer.valueOf(td.getCareer())<=1007){
        	vh.skill.setVisibility(View.VISIBLE);
        	vh.skill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					skilllistener.delete(datas.get(position).getCareer());
				}
			});
        }else{
        	vh.skill.setVisibility(View.GONE);
        }
    	// The row text comes from careerDataUtil by numeric id, not from the raw career string.
    	vh.textView.setText(careerDataUtil.getCareerById(Integer.valueOf(td.getCareer())));
        vh.deletBtn.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
			try{
			listener.delete(datas.get(position).getCareer());
			datas.remove(position);
			}catch(Exception e){
				
			}
			// Redraws the list even when the callback or removal threw, so the rows reflect
			// whatever the list now holds.
			notifyDataSetChanged();			
		}
	});
		return convertView;
    }
    
    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    class ViewHolder{
    	TextView textView;
    	Button deletBtn;
    	Button skill;
    }
}
