/*
 * Hosts a three-page ViewPager holding the NewIndexFragement, TakeNoteFragment and
 * PersonInforFragment instances. Three radio buttons switch the pages, and a wrapper view acts
 * like the second one. Each switch recolors the button text, swaps each button's top drawable
 * between its yidianji and weidianji versions, sets the background of id_drawerLayout and moves
 * the pager. Page 2 needs a login: without one, the click opens LoginActivity and sets showLogin.
 * After login, LoginActivity calls setCurrentMember(), which replays the radio2 click. The
 * activity and its txt_in_num view are exposed through static fields.
 */
package com.tj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.history.TakeNoteFragment;
import com.tj.activity.member.PersonInforFragment;
import com.tj.framework.IApplication;
import com.tj.service.im.MainIMService;
import com.tj.util.BaseTools;

import java.util.ArrayList;

public class IndexActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Page indexes into fragments; they must match the order in which initViews adds the
	 * fragments.
	 */
	private static final int INFOHALL_TAG = 0;
	private static final int TRACK_TAG = 1;
	private static final int TOOLS_TAG = 2;
	int current_tag = INFOHALL_TAG;
	
	private ViewPager mainPager;
	RadioButton radio0, radio1, radio2;
	View rel_radio1;
	private FragmentManager fm;
	private ArrayList<Fragment> fragments;

	private NewIndexFragement newIndexFragement;
	private TakeNoteFragment trackFragment;
	private PersonInforFragment personInforFragment;
	boolean showLogin=false;
	
	/**
	 * Assigned in onCreate so LoginActivity can reach this activity through
	 * IndexActivity.indexActivity.
	 */
	public static IndexActivity indexActivity;
	public static  TextView txt_in_num;
	private View id_drawerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.index);
		
		// The translucent status bar is requested only on API 19 and above.
		if(Build.VERSION.SDK_INT>18){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// app must be set before any click or setCurrentMember call, since both read its login
		// state.
		app=(IApplication) getApplication();
		
		super.onCreate(savedInstanceState);
		indexActivity=this;
		
		mainPager = (ViewPager) findViewById(R.id.viewPager);
		id_drawerLayout=findViewById(R.id.id_drawerLayout);
		txt_in_num=(TextView)findViewById(R.id.txt_in_num);
		
		// initViews gives the pager its adapter first; initDate then finds the radio buttons and
		// registers this activity as their click listener.
		initViews();
		initDate();
	}

	@Override
	protected void onDestroy() {
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	private void initDate() {
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		rel_radio1=findViewById(R.id.rel_radio1);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		rel_radio1.setOnClickListener(this);
	}

	private void initViews() {
		fm = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		newIndexFragement = NewIndexFragement.getInstance();
		trackFragment = TakeNoteFragment.getInstance();
		personInforFragment = PersonInforFragment.getInstance();
		fragments.add(newIndexFragement);
		fragments.add(trackFragment);
		fragments.add(personInforFragment);

		mainPager.setAdapter(new MainPageAdpter(fm));
		// A limit of 3 with only three pages keeps every page alive off screen.
		mainPager.setOffscreenPageLimit(3);
	}

	public ViewPager getViewpager() {
		return mainPager;
	}

	IApplication app;
	
	@SuppressLint("NewApi")
	public void setCurrentMember() {
		if(app.isLogin()){
			if(showLogin){
				radio2.callOnClick();
			}
		}		
	}
	@SuppressLint("NewApi")
	public void setCurrentMember(int index) {
		if(index==0){
			this.radio0.callOnClick();
		}else if(index==1){
			this.radio1.callOnClick();
		}else if(index==2){
			this.radio2.callOnClick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each fragment's onResume is called by hand only when that fragment is detached.
		if (personInforFragment.isDetached()) {
			personInforFragment.onResume();
		}
		if (newIndexFragement.isDetached()) {
			newIndexFragement.onResume();
		}
		if (trackFragment.isDetached()) {
			trackFragment.onResume();
		}
		try{
			BaseTools.clearmemory();
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// The wrapper rel_radio1 falls through to the radio1 case, so tapping either one shows
		// page 1.
		case R.id.rel_radio1:
		case R.id.radio1:
			id_drawerLayout.setBackgroundColor(Color.parseColor("#000000"));
			radio0.setTextColor(Color.parseColor("#999999"));
			radio1.setTextColor(Color.parseColor("#31c10a"));
			radio2.setTextColor(Color.parseColor("#999999"));
			// setCompoundDrawables draws nothing without bounds, so each drawable first gets
			// bounds equal to its minimum width and height.
			Drawable img0 = getResources().getDrawable(
					R.drawable.shouye_weidianji);
			img0.setBounds(0, 0, img0.getMinimumWidth(),
					img0.getMinimumHeight());
			radio0.setCompoundDrawables(null, img0, null, null);
			Drawable img1 = getResources().getDrawable(
					R.drawable.jilu_yidianji);
			img1.setBounds(0, 0, img1.getMinimumWidth(),
					img1.getMinimumHeight());
			radio1.setCompoundDrawables(null, img1, null, null);

			Drawable img2 = getResources().getDrawable(
					R.drawable.wode_weidianji);
			img2.setBounds(0, 0, img2.getMinimumWidth(),
					img2.getMinimumHeight());
			radio2.setCompoundDrawables(null, img2, null, null);
			mainPager.setCurrentItem(TRACK_TAG);
			current_tag = TRACK_TAG;
			try{
				// Opening page 1 asks MainIMService for messages; any exception is ignored so the
				// tab switch still completes.
				MainIMService.getmsg(IndexActivity.this);
			}catch(Exception e){
				
			}
			break;
		case R.id.radio0:
			id_drawerLayout.setBackgroundColor(Color.parseColor("#888888"));
			radio0.setTextColor(Color.parseColor("#31c10a"));
			radio1.setTextColor(Color.parseColor("#999999"));
			radio2.setTextColor(Color.parseColor("#999999"));
			Drawable img01 = getResources().getDrawable(
					R.drawable.shouye_yidianji);
			img01.setBounds(0, 0, img01.getMinimumWidth(),
					img01.getMinimumHeight());
			radio0.setCompoundDrawables(null, img01, null, null);
			Drawable img11 = getResources().getDrawable(
					R.drawable.jilu_weidianji);
			img11.setBounds(0, 0, img11.getMinimumWidth(),
					img11.getMinimumHeight());
			radio1.setCompoundDrawables(null, img11, null, null);

			Drawable img21 = getResources().getDrawable(
					R.drawable.wode_weidianji);
			img21.setBounds(0, 0, img21.getMinimumWidth(),
					img21.getMinimumHeight());
			radio2.setCompoundDrawables(null, img21, null, null);
			mainPager.setCurrentItem(INFOHALL_TAG);
			current_tag = INFOHALL_TAG;
			// Leaving page 1 for page 0 calls hideDel on the TakeNoteFragment.
			trackFragment.hideDel();
			break;
		case R.id.radio2:
			if (app.isLogin()) {
				id_drawerLayout.setBackgroundColor(Color.parseColor("#000000"));
				radio0.setTextColor(Color.parseColor("#999999"));
				radio1.setTextColor(Color.parseColor("#999999"));
				radio2.setTextColor(Color.parseColor("#31c10a"));
				Drawable img02 = getResources().getDrawable(
						R.drawable.shouye_weidianji);
				img02.setBounds(0, 0, img02.getMinimumWidth(),
						img02.getMinimumHeight());
				radio0.setCompoundDrawables(null, img02, null, null);

				Drawable img12 = getResources().getDrawable(
						R.drawable.jilu_weidianji);
				img12.setBounds(0, 0, img12.getMinimumWidth(),
						img12.getMinimumHeight());
				radio1.setCompoundDrawables(null, img12, null, null);

				Drawable img22 = getResources().getDrawable(
						R.drawable.wode_yidianji);
				img22.setBounds(0, 0, img22.getMinimumWidth(),
						img22.getMinimumHeight());
				radio2.setCompoundDrawables(null, img22, null, null);
				mainPager.setCurrentItem(TOOLS_TAG);

				current_tag = TOOLS_TAG;
				trackFragment.hideDel();
			} else {
				// The logged-out path leaves the pager and button styling unchanged and only opens
				// the login screen.
				Intent intent = new Intent(this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				current_tag=TOOLS_TAG;
				// With showLogin set, the setCurrentMember() call made after a successful login
				// clicks radio2 again.
				showLogin=true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Serves pages straight from the fragments list by position.
	 */
	class MainPageAdpter extends FragmentStatePagerAdapter {

		public MainPageAdpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 if the list has not been built yet.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 覆写destroyItem并且空实现,这样每个Fragment中的视图就不会被销毁
		}

	}

	
}
