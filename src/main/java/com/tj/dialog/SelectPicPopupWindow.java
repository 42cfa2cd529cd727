/*
 * Shows a full-width picture-source popup with take-picture and album options, under a
 * semi-transparent background. Both options go to the caller's click listener. The cancel button
 * dismisses the popup, and so does releasing a touch anywhere outside pop_layout.
 */
package com.tj.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tj.R;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	View txt_take_picture;
	View txt_Album_selection;
	Button btn_qx;
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// alert_dialog must contain every id looked up below, or the setOnClickListener calls
			// fail on a null view.
			mMenuView = inflater.inflate(R.layout.alert_dialog, null);
			txt_take_picture = mMenuView.findViewById(R.id.txt_take_picture);
			txt_Album_selection = mMenuView.findViewById(R.id.txt_Album_selection);
			// Both options share itemsOnClick, so the caller tells them apart by view id, and this
			// class does not dismiss the popup after either one.
			txt_take_picture.setOnClickListener(itemsOnClick);
			txt_Album_selection.setOnClickListener(itemsOnClick);
			
			btn_qx = (Button) mMenuView.findViewById(R.id.btn_qx);
			// 取消按钮
			btn_qx.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 销毁弹出框
							dismiss();
						}
					});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// These bounds are relative to pop_layout's parent, while event X/Y are
						// relative to mMenuView, so the test matches only when that parent is
						// mMenuView.
						int top = mMenuView.findViewById(R.id.pop_layout).getTop();
						int bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();
						int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
						int right = mMenuView.findViewById(R.id.pop_layout).getRight();
						int ay = (int) event.getY();
						int ax = (int) event.getX();
						// Dismiss on release unless strictly inside pop_layout, so a release on
						// an edge counts as outside.
						if (ax < right && ax> left ) {
							// A release strictly inside pop_layout keeps the popup open.
							if (ay < bottom && ay > top) {
							} else {
								dismiss();
							}
						}else{
							dismiss();
						}
					}
				// Consuming ACTION_DOWN is what lets the matching ACTION_UP reach this listener at
				// all.
				return true;
			}
		});
	}

}
