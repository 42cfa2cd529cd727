/*
 * Shows a full-screen sort-criteria picker: six labels in a GridView backed by ChooseSkillAdapter.
 * Tapping an item records its position and label, marks it as the only selection in the adapter,
 * and dismisses the popup. Afterwards, the caller reads the choice through getsort, which maps it
 * to the value to use. A release outside pop_layout also dismisses without changing the choice.
 */
package com.tj.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tj.R;
import com.tj.activity.Career.ChooseSkillAdapter;

public class SynordPopwindow extends PopupWindow{

	
	/**
	 * Grid positions index directly into this array, so its order must match what the adapter
	 * displays.
	 */
	private String[] tdesign =  {"靠谱度","好评数","接活状态","收徒状态","求职状态","离我最近"}; 
	/**
	 * Null until an item is tapped; getsort turns null into the default criterion.
	 */
	String sort = null;
	
	private ChooseSkillAdapter mGriAdapter;
	GridView grivSynord;
	private View mMenuView;
	Integer select = null;
	@SuppressWarnings("unused")
	public SynordPopwindow(Activity context, View.OnClickListener itemsOnClick
			) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.sybord_dialog, null);
			
			grivSynord = (GridView) mMenuView.findViewById(R.id.grivSynord);
			mGriAdapter = new ChooseSkillAdapter(context, tdesign);
			grivSynord.setAdapter(mGriAdapter);
			
			if(select  != null){
				mGriAdapter.setSelect(select);
			}
			
			grivSynord.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Any exception here is swallowed. If one happens before sort is assigned, the
					// previous sort is kept and the popup stays open.
					try {
						select = position;
						// Clearing before setSelect keeps a single item marked as selected.
						mGriAdapter.getselect().clear();
						mGriAdapter.setSelect(select);
						sort = tdesign[position];
						dismiss();
					} catch(Exception e) {
					}
				}
    		}); 
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		
		

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// These bounds are relative to pop_layout's parent, compared with event
					// coordinates relative to mMenuView.
					int top = mMenuView.findViewById(R.id.pop_layout).getTop();
					int bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();
					int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
					int right = mMenuView.findViewById(R.id.pop_layout).getRight();
					int ay = (int) event.getY();
					int ax = (int) event.getX();
					if (ax < right && ax> left ) {
						if (ay < bottom && ay > top) {
						} else {
							dismiss();
						}
					}else{
						dismiss();
					}
				}
				// Consuming every event keeps ACTION_DOWN from being dropped, so ACTION_UP arrives
				// here.
				return true;
			}
		});
	}


	/**
	 * Maps the stored label to the returned criterion: null or "全部" gives "靠谱度", "接活状态" gives
	 * "空闲状态", and any other label is returned unchanged. For example, tapping position 2 stores
	 * "接活状态", and this method then returns "空闲状态".
	 */
	public String getsort() {
		if(sort == null||sort.equals("全部")){
			return "靠谱度";
		}else if(sort.equals("接活状态")){
			return "空闲状态";
		}
		return sort;
		
	}

}
