/*
 * Builds a full-screen dimmed popup that shows one person's QQ, WeChat and phone details from a
 * PersonDetail, with copy and call actions passed to a click listener supplied by the caller. The
 * constructor inflates the layout and finds each view, then attaches the caller's listener. It
 * then enables and colours each row, or greys and hides it, depending on whether that field has a
 * value. A touch listener on the root view dismisses the popup when a touch is released outside
 * pop_layout.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.R;
import com.tj.obj.PersonDetail;

public class PhonePopwindow extends PopupWindow{

	private View mMenuView;
	TextView txt_weixinh;
	TextView txt_wcopy;
	TextView txt_qqh;
	TextView txt_qcopy;
	LinearLayout lin_qcopy;
	private TextView txt_phonto;
	TextView txt_callphone;
	LinearLayout lin_phone;
	ImageView img_lin;
	LinearLayout lin_wcopy;
	Button btn_cancle;
	PersonDetail obj;
	Integer select = null;
	@SuppressWarnings("unused")
	public PhonePopwindow(Activity context, View.OnClickListener itemsOnClick,PersonDetail obj) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If obj is null, the whole block below is skipped, so every row keeps the state set in
		// the layout file.
		this.obj = obj;
			mMenuView = inflater.inflate(R.layout.phone_dialog, null);
			txt_weixinh = (TextView) mMenuView.findViewById(R.id.txt_weixinh);
			txt_wcopy = (TextView) mMenuView.findViewById(R.id.txt_wcopy);
			txt_qqh = (TextView)  mMenuView.findViewById(R.id.txt_qqh);
			txt_qcopy = (TextView) mMenuView.findViewById(R.id.txt_qcopy); 
			lin_qcopy = (LinearLayout) mMenuView.findViewById(R.id.lin_qcopy);
			txt_phonto = (TextView) mMenuView.findViewById(R.id.txt_phonto); 
			txt_callphone = (TextView) mMenuView.findViewById(R.id.txt_callphone);
			lin_phone = (LinearLayout) mMenuView.findViewById(R.id.lin_phone);
			img_lin = (ImageView) mMenuView.findViewById(R.id.img_lin);
			lin_wcopy = (LinearLayout) mMenuView.findViewById(R.id.lin_wcopy);
			
			// The copy texts, their rows and the call text all share one listener, so the caller
			// must tell them apart by view id.
			txt_wcopy.setOnClickListener(itemsOnClick);
			txt_qcopy.setOnClickListener(itemsOnClick);
			txt_callphone.setOnClickListener(itemsOnClick);
			lin_wcopy.setOnClickListener(itemsOnClick);
			lin_qcopy.setOnClickListener(itemsOnClick);
			
			if(obj != null){
				// A QQ number counts as present when it is non-null and non-empty. Unlike the
				// phone check, it is not trimmed, so " " shows as blank text with copy enabled.
				if(obj.getQq() != null && !obj.getQq().equals("")){
					txt_qqh.setText(""+obj.getQq());
					txt_qcopy.setEnabled(true);
					txt_qcopy.setTextColor(Color.parseColor("#30bf0d"));
				}else{
					txt_qqh.setText("未填写");
					txt_qqh.setTextColor(Color.parseColor("#cccccc"));
					txt_qcopy.setEnabled(false);
					txt_qcopy.setTextColor(Color.parseColor("#cccccc"));
					// Hiding the whole copy row also hides lin_qcopy, which has its own click
					// listener and so stays tappable even while txt_qcopy is disabled.
					lin_qcopy.setVisibility(View.GONE);
				}
				
				if(obj.getWechat() != null && !obj.getWechat().equals("")){
					txt_weixinh.setText(""+obj.getWechat());
					txt_wcopy.setEnabled(true);
					txt_wcopy.setTextColor(Color.parseColor("#30bf0d"));
				}else{
					txt_weixinh.setText("未填写");
					txt_weixinh.setTextColor(Color.parseColor("#cccccc"));
					txt_wcopy.setEnabled(false);
					txt_wcopy.setTextColor(Color.parseColor("#cccccc"));
					lin_wcopy.setVisibility(View.GONE);
				}
				
				// Call starts disabled and grey, and only the branch below with a visible number
				// enables it again.
				txt_callphone.setEnabled(false);
				txt_callphone.setTextColor(Color.parseColor("#cccccc"));
				// A null phonestate hides the whole phone section. A value of "yes" with a
				// non-blank number shows that number and enables calling, and "yes" with a blank
				// number shows "电话未填写". Any other value shows "电话未公开"; for example, phonestate
				// "no" with phone "123" still hides the number.
				if(obj.getPhonestate() != null){
				
					// The phone is trimmed, so a number of only spaces is treated as missing.
					if(obj.getPhonestate().equals("yes") && obj.getPhone() != null && !(obj.getPhone().trim()).equals("")){
						txt_phonto.setText(""+obj.getPhone());
						txt_callphone.setEnabled(true);
						txt_callphone.setTextColor(Color.parseColor("#30bf0d"));
					}else{
						if(obj.getPhonestate().equals("yes")){
							txt_phonto.setText("电话未填写");
						}else{
							txt_phonto.setText("电话未公开");
						}
						txt_phonto.setTextColor(Color.parseColor("#cccccc"));
						// In both of these cases the call button is removed from the layout, not
						// just greyed.
						txt_callphone.setVisibility(View.GONE);
					}
					txt_phonto.setVisibility(View.VISIBLE);
					lin_phone.setVisibility(View.VISIBLE);
					img_lin.setVisibility(View.VISIBLE);
				}else{
					txt_phonto.setText("未填写");
					lin_phone.setVisibility(View.GONE);
					img_lin.setVisibility(View.GONE);
					txt_phonto.setVisibility(View.GONE);
					txt_callphone.setTextColor(Color.GRAY);
					txt_callphone.setEnabled(false);
				}
			}
			
			btn_cancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
			// 取消按钮
			btn_cancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 销毁弹出框
							dismiss();
						}
					});
			
			btn_cancle.setOnClickListener(itemsOnClick);
		
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input, and with a background drawable set, the back
		// key dismisses it.
		this.setFocusable(true);
		// ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255, about 69%), and it dims the whole
		// screen because the window is MATCH_PARENT in both directions.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// getTop/getLeft and the others are relative to pop_layout's parent, while
						// event X/Y are relative to mMenuView. The test therefore lines up only
						// when that parent is mMenuView itself.
						int top = mMenuView.findViewById(R.id.pop_layout).getTop();
						int bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();
						int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
						int right = mMenuView.findViewById(R.id.pop_layout).getRight();
						int ay = (int) event.getY();
						int ax = (int) event.getX();
						// Bounds are strict, so a release exactly on a pop_layout edge also
						// dismisses.
						if (ax < right && ax> left ) {
							// A release strictly inside pop_layout leaves the popup open.
							if (ay < bottom && ay > top) {
							} else {
								dismiss();
							}
						}else{
							dismiss();
						}
					}
					// Consuming every event, ACTION_DOWN included, is what makes the later
					// ACTION_UP reach this listener.
					return true;
				}
		});
	}
}
