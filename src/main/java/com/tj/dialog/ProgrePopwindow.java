/*
 * Shows an upload progress popup holding a CustomProgressBar with a description, the maximum
 * passed to the constructor, and a running value that starts at zero. The caller advances it
 * through setcurrent, which adds to the shared current field and pushes the total to the bar.
 * Tapping the bar, or releasing a touch above pop_layout, dismisses the popup.
 */
package com.tj.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tj.R;
import com.tj.activity.Case.CustomProgressBar;

public class ProgrePopwindow extends PopupWindow {

	private View mMenuView;
	private CustomProgressBar mProgressBar;
	/**
	 * Running progress total that setcurrent adds deltas to; it starts at 0 and is shown at
	 * construction.
	 */
	int current = 0;
	CustomProgressBar cpb_progresbar;
	public ProgrePopwindow(Activity context,int max) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.pro_dialog, null);
			
			cpb_progresbar = (CustomProgressBar) mMenuView.findViewById(R.id.cpb_progresbar);
			cpb_progresbar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			
			// This is the same view as cpb_progresbar, looked up again by the same id.
			mProgressBar = (CustomProgressBar) mMenuView.findViewById(R.id.cpb_progresbar);
			mProgressBar.setProgressDesc("正在上传");
			// The maximum is set before the initial value of 0 is applied.
			mProgressBar.setMaxProgress(max);
			mProgressBar.setProgressColor(Color.parseColor("#2db00a"));
			mProgressBar.setCurProgress(current);

		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0F0F0F0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框上方则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					int top = mMenuView.findViewById(R.id.pop_layout).getTop();
					// Y is relative to mMenuView. With pop_layout's top at 300, for example, a
					// release at y 120 dismisses and a release at y 400 does not.
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							dismiss();
						}
					}
				
				// Returning true consumes ACTION_DOWN, so the ACTION_UP that decides dismissal is
				// delivered here.
				return true;
			}
		});
	}

	/**
	 * The argument is a delta, not an absolute value: with current at 30, setcurrent(20) sends 50
	 * to the bar. This method does no clamping against the maximum.
	 */
	public void setcurrent(int num){
		current = current+num;
		if(mProgressBar  != null){
			mProgressBar.setCurProgress(current);
		}
	}

}
