/*
 * Shows a full-width confirm popup over a translucent background, holding a message and two
 * buttons. The left button dismisses by default, and the right one runs the listener given to the
 * constructor. The setters can replace both texts and listeners later.
 */
package com.tj.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.R;

public class ExitPopwindow extends PopupWindow{
	private View mMenuView;
	Button btn_cancle,btn_exit;
	private TextView txt_msg;
	Integer select=null;
	
	public ExitPopwindow(Activity context,View.OnClickListener itemsOnClick,String city){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.exit_dialog, null);
		txt_msg=(TextView)mMenuView.findViewById(R.id.txt_msg);
		btn_cancle = (Button)mMenuView.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		btn_exit =(Button)mMenuView.findViewById(R.id.btn_exit);
		//右侧按钮，监听可为空，之后可以自己设置
		if(itemsOnClick!=null){
			btn_exit.setOnClickListener(itemsOnClick);
		}
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			// Consumes every touch; a release above the top of pop_layout, in the translucent
			// area, closes the popup.
			public boolean onTouch(View v, MotionEvent event) {
				
				int top =mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<top){
						dismiss();
					}
				}				
				return true;
			}
		});

	}
	
	
	
	
	
	public void setmsg(String msg){
		
		txt_msg.setText(msg);
	}
	
	
	
	/**
	 * A null listener keeps the listener the button already had, and only the text changes.
	 */
	public void setrighbottonMsg(String msg,View.OnClickListener itemsOnClick){
		btn_exit.setText(msg);
		if(itemsOnClick!=null)btn_exit.setOnClickListener(itemsOnClick);
	}
	
	
	/**
	 * Passing a listener replaces the default dismiss handler, so the popup then closes only if
	 * that listener dismisses it.
	 */
	public void setLeftbottonMsg(String msg,View.OnClickListener itemsOnClick){
		btn_cancle.setText(msg);
		if(itemsOnClick!=null)btn_cancle.setOnClickListener(itemsOnClick);
	}
	
}
