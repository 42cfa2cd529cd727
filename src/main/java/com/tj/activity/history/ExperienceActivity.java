/*
 * A page that lists a member's work history, plus a highlight line. With type "mine" it uses the
 * logged-in user and asks the server with action "self" and the sid. Otherwise it reads the detail
 * held by the parent DetailnfoActivity and asks with action "other" and that uid. Every onResume
 * reloads the list and refills the highlight, using the views and adapter that initView creates.
 */
package com.tj.activity.history;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.AllUndergoObj;
import com.tj.obj.MemberObj;
import com.tj.obj.UndergoObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.widget.ListViewForScrollView;

import java.util.List;

/**
 * @Description 详情----个人经历页
 * 
 * 
 */
public class ExperienceActivity extends IActivity {
	private List<UndergoObj> datas;
	private ExperienceAdapter adapter;
	private TextView txt_no;
	ListViewForScrollView enter_list;
	MemberObj user = null;
	private TextView txt_ight;


	String type;

	@Override
	protected void initControls() {
		setContentView(R.layout.detail_experience_fragment);
		 
		// The user is resolved here, before initView, so that onResume and the loader can both
		// read it.
		type = getIntent().getStringExtra("type");

		if (type != null && type.equals("mine")) {
			if (app != null && app.getUserInfoObj() != null
					&& app.getUserInfoObj().getUser() != null) {
				user = app.getUserInfoObj().getUser();
			}
		} 
		initView();
		super.initControls();
	}
   
	@Override
	protected void onResume() {
		loaderUndergo();
		try {
			if(type!=null&&type.equals("mine")){
				if(user!=null&&user.getLightspot()!=null){
					txt_ight.setText(user.getLightspot());
				}
			}else{
				// This page is hosted inside DetailnfoActivity. A different parent, or no detail,
				// ends in the swallowed exception and leaves the highlight unchanged.
				if (((DetailnfoActivity) getParent()).getdetail() != null
						&& ((DetailnfoActivity) getParent()).getdetail()
								.getLightspot() != null) {
					txt_ight.setText(((DetailnfoActivity) getParent())
							.getdetail().getLightspot());
				}
			}
		
		} catch (Exception e) {
		}
		super.onResume();
	}

	private void initView() {
		txt_no = (TextView) findViewById(R.id.txt_no);
		enter_list = (ListViewForScrollView) findViewById(R.id.enter_list);
		enter_list.setEmptyView(txt_no);
		txt_ight = (TextView) findViewById(R.id.txt_ight);
		// datas is still null here, so the adapter starts on its own empty list.
		adapter = new ExperienceAdapter(this, datas);
		enter_list.setAdapter(adapter);
		enter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

	}

	/**
	 * 获取个人经历
	 */
	protected void loaderUndergo() {

		ThreadPoolUtils.execute(new IRunnable<AllUndergoObj>() {
			@Override
			public void OnFinished(AllUndergoObj result) {
				// Parse failures and unsuccessful codes leave the list as it was.
				if (result != null && result.getCode() ) {
					datas = result.getUndergolist();
					adapter.setDevice(datas);
				}
			}

			@Override
			public AllUndergoObj dobackground() {
				Argument au = new Argument();
				Argument argument;
				if (type != null && type.equals("mine")) {
					argument = new Argument("action", "self");
					au.setName("sid");
					// Without a user, the argument gets the name "sid" but no value.
					if (user != null)
						au.setValue(app.getSid());

				} else {
					argument = new Argument("action", "other");

					// Without parent detail, au stays an empty Argument.
					if (((DetailnfoActivity) getParent()).getdetail() != null) {
						au.setName("uid");
						au.setValue(((DetailnfoActivity) getParent())
								.getdetail().getUid());
					}
				}
				String result = app.getApi().call(
						new Argument("ApiType", "GetUndergo"), argument, au);
				AllUndergoObj Obj = null;
				try {

					Obj = JsonUtil.fromJson(result, AllUndergoObj.class);
				} catch (Exception e) {
					e.getMessage();
					Obj = null;
				}
				return Obj;
			}
		});

	}

	void refreshListHeight() {
	}
}
