/*
 * Single-choice list adapter: it holds a list of strings and a selected index, checks the radio
 * button only on the row at that index, and setSelect changes the index and redraws the list. Rows
 * are reused through a MyHold holder stored in each view's tag.
 */
package com.tj.activity.EnterInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tj.R;

import java.util.ArrayList;

public class WorkYearListAdapter extends BaseAdapter{

    Context context;
    ArrayList<String> list;
    /**
     * This constructor leaves list null, and getCount reads list.size(), so the list must be set
     * before the adapter is attached.
     */
    public WorkYearListAdapter(Context context) {
        this.context = context;
    }
    public WorkYearListAdapter(Context context,ArrayList<String> arrayList) {
        this.context = context;
        this.list = arrayList;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    /**
     * Defaults to 0, so the first row shows as checked until setSelect is called.
     */
    int select=0;
    public void setSelect(int select) {
        this.select = select;
        // Redraws the visible rows so the old check clears and the new one appears.
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHold myHold;
        if(convertView==null){
            myHold=new MyHold();
            convertView=LayoutInflater.from(context).inflate(R.layout.workyearlist_item, null);
            myHold.text_item=(TextView)convertView.findViewById(R.id.txtView);
            myHold.radio_btn=(RadioButton)convertView.findViewById(R.id.radio_btn);
            myHold.lin_workinfo=(LinearLayout)convertView.findViewById(R.id.lin_workinfo);
            convertView.setTag(myHold);
        }else{
            myHold=(MyHold)convertView.getTag();
        }
        // Both branches are needed because a reused row keeps the checked state from the position
        // it showed before.
        if(select==position){
            myHold.radio_btn.setChecked(true);
        }else{
            myHold.radio_btn.setChecked(false);
        }
        myHold.text_item.setText(list.get(position));

        // Each row's container carries its own text as a tag.
        myHold.lin_workinfo.setTag(list.get(position));

        return convertView;
    }
    class MyHold{
        RadioButton radio_btn;
        TextView text_item;
        LinearLayout lin_workinfo;
    }
}
