/*
 * Edits or creates one work-experience entry: company, position, time range and a description with
 * a live counter of how many of 140 characters remain. The entry travels between screens through
 * the static fields id and undergoObj, which onDestroy clears again. Save checks that all four
 * fields are filled, sends a SetUndergo "set" call on a pool thread, then writes the returned id
 * and the typed texts into undergoObj and finishes. Delete asks for confirmation, sends a
 * SetUndergo "delete" call, and on success removes undergoObj from
 * EnterInfoActivity.allUndergoObj.
 */
package com.tj.activity.EnterInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.dialog.ExitPopwindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.UndergoObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class WorkexperiActivity extends IActivity implements View.OnClickListener {
LinearLayout txt_company,txt_position,txt_years;
Button btn_save;
EditText edt_account;
/**
 * Server id of the entry being edited; null or empty means a new entry. It decides whether the
 * delete link shows, is sent as unid, and is reset in onDestroy.
 */
public static String id = null;
private ExitPopwindow exitPopwindow;
/**
 * Entry shared with other screens; initShowView reads it and a successful save updates it or
 * creates it.
 */
public static UndergoObj undergoObj = null;
private EditText txt_company_view,txt_position_view;
private TextView txt_years_view,txt_count;//txt_count: 剩余可以输入字数
private TextView txt_delete;
private boolean shown = false;//字段已填过一次

	@Override
	protected void initControls() {
		// The layout must be set before initView, since every findViewById there needs it.
		setContentView(R.layout.workexperi_main);
		initView();
		super.initControls();
	}

	private void initView() {
		txt_company = (LinearLayout) findViewById(R.id.txt_company);
		txt_position = (LinearLayout) findViewById(R.id.txt_position);
		txt_years = (LinearLayout) findViewById(R.id.txt_years);
		edt_account = (EditText) findViewById(R.id.edt_account);
		btn_save = (Button) findViewById(R.id.btn_save);
		txt_delete = (TextView) findViewById(R.id.txt_delete);
		
		txt_company_view = (EditText) findViewById(R.id.txt_company_view);
		txt_position_view = (EditText) findViewById(R.id.txt_position_view);
		txt_years_view = (TextView) findViewById(R.id.txt_years_view);
		
		txt_count = (TextView) findViewById(R.id.txt_count);
		
		//显示剩余可输入字数（共140个字）
		  edt_account.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start,
	                    int count, int after) {
	                
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            	// Counts the characters left from the current text; for example, 100 typed
	            	// characters give "还可以输入40字".
	            	txt_count.setText("还可以输入"+(140-edt_account.getText().toString().length())+"字");
	            }
	        });


		// Only an existing entry can be deleted, so the delete link needs a non-empty id.
		if(null!=id && !id.equals("")){
			txt_delete.setVisibility(View.VISIBLE);
		}else{
			txt_delete.setVisibility(View.GONE);
		}
		
		txt_delete.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		txt_company.setOnClickListener(this);
		txt_position.setOnClickListener(this);
		txt_years.setOnClickListener(this);
		edt_account.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	/**
	 * 设置显示的数据
	 */
	private void initShowView() {
		// This runs from onResume. The text fields are filled from undergoObj on the first show
		// only, so text typed before leaving stays; each return refreshes the time range.
		if(null != undergoObj){
			if(null != undergoObj.getE_company() && !shown){//公司名
				txt_company_view.setText(""+undergoObj.getE_company());
			}
			if(null != undergoObj.getE_content() && !shown){//工作内容
				edt_account.setText(""+undergoObj.getE_content());
			}
			if(null != undergoObj.getE_post() && !shown){//职位
				txt_position_view.setText(""+undergoObj.getE_post());
			}
			
			if(null != undergoObj.getStarttime() && null != undergoObj.getEndtime()){//开始结束时间
				txt_years_view.setText(undergoObj.getStarttime().replace("-", ".")+"-"+undergoObj.getEndtime().replace("-", "."));
			}
		}
		shown = true;
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so a time range chosen on WorkTimesActivity shows once the user
		// comes back.
		initShowView();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics keeps the next opening of this screen from showing the old entry.
		id = null;
		undergoObj = null;
	}
	
	/**
	 * 删除时候的操作
	 */
	void delete(){
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public void OnFinished(Response r) {
				// A null response covers both a failed call and a reply that could not be parsed,
				// because dobackground swallows the parse exception.
				if(r != null && r.getCode()){
					try{
						// Removes this same undergoObj instance from the list the entry screen
						// shows.
						EnterInfoActivity.allUndergoObj.getUndergolist().remove(undergoObj);
						finish();
					}catch (Exception e) {
						
					}
				}else{
					Toast.makeText(WorkexperiActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public Response dobackground() {
				// With no id, unid goes out as an empty string.
				Argument unida = new Argument("unid", "");
				if(null!=id)//编辑状态 把ID传过去
				unida.setValue(id);
				String ret = app.getApi().call(new Argument("ApiType", "SetUndergo"),new Argument("action", "delete"),unida,new Argument("sid", app.getSid()));
				Response r = null;
				try {
					r = JsonUtil.fromJson(ret, Response.class);
				} catch (Exception e) {}
				return r;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.txt_delete:
			// The delete call runs only after the user taps the right-hand confirm button of this
			// popup.
			exitPopwindow = new ExitPopwindow(WorkexperiActivity.this, null, null);
			exitPopwindow.setrighbottonMsg("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();//删除
					exitPopwindow.dismiss();
				}
			});
			exitPopwindow.setLeftbottonMsg("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitPopwindow.dismiss();
				}
			});
			exitPopwindow.setmsg("确定删除该经历？");
			exitPopwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.btn_save://保存
			// Fields are checked in display order; the first empty one shows its toast and stops
			// the save.
			if(txt_company_view.getText().toString().equals("")){
				Toast.makeText(this, "你还未设置公司名", Toast.LENGTH_SHORT).show();
				return;
			}
			if(txt_position_view.getText().toString().equals("")){
				Toast.makeText(this, "你还未设置职位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(txt_years_view.getText().toString().equals("")){
				Toast.makeText(this, "你还未设置时间段", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edt_account.getText().toString().equals("")){
				Toast.makeText(this, "你还未设置工作内容", Toast.LENGTH_SHORT).show();
				return;
			}
			hideSoftInput();
			// Texts are read into finals now so the background task sends exactly what was on
			// screen when save was tapped.
			final String uitString = edt_account.getText().toString();
			final String companyString = txt_company_view.getText().toString();//公司名
			final String positionString = txt_position_view.getText().toString();//职位
			
			// Blocks repeated taps while the request runs; OnFinished turns it back on in every
			// outcome.
			btn_save.setEnabled(false);
			ThreadPoolUtils.execute(new IRunnable<Response>() {
				@Override
				public void OnFinished(Response r) {
					if(r != null && r.getCode()){
						try{
							// Keeping the returned id means a later save on this screen edits the
							// same record.
							id = r.getId();
							if(null != undergoObj){
								undergoObj.setE_content(uitString);
								undergoObj.setE_company(companyString);
								undergoObj.setE_post(positionString);
							}else{
								undergoObj = new UndergoObj();
								undergoObj.setE_content(uitString);
								undergoObj.setE_company(companyString);
								undergoObj.setE_post(positionString);
							}
							
							finish();
						}catch (Exception e) {
							
						}
					}else if(null != r && !r.getCode()){
						Toast.makeText(WorkexperiActivity.this, r.getMessage(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(WorkexperiActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
					}
					btn_save.setEnabled(true);
				}
				
				@Override
				public Response dobackground() {
					Argument unida = new Argument("unid", "");
					if(null!=id)//编辑状态 把ID传过去
					unida.setValue(id);
					Argument companya = new Argument("e_company", "");
					if(null!=undergoObj)//编辑状态 把e_company传过去
						companya.setValue(companyString);
					Argument positiona = new Argument("e_post", "");
					if(null!=undergoObj)//编辑状态  传过去，职位
						positiona.setValue(positionString);
					
					Argument starttimea = new Argument("starttime", "");
					if(null!=undergoObj)//编辑状态 把starttime 传过去
						starttimea.setValue(undergoObj.getStarttime());
					Argument endtimea = new Argument("endtime", "");
					if(null!=undergoObj)//编辑状态 把endtime 传过去
						endtimea.setValue(undergoObj.getEndtime());
					String ret = app.getApi().call(new Argument("ApiType", "SetUndergo"),new Argument("e_content", uitString),new Argument("action", "set"),unida,companya,positiona,starttimea,endtimea,new Argument("sid", app.getSid()));
					Response r = null;
					try {
						r = JsonUtil.fromJson(ret, Response.class);
					} catch (Exception e) {}
					return r;
				}
			});
			break;
		case R.id.txt_years:
			// The time range is picked on a separate screen and read back from undergoObj in
			// initShowView.
			intent = new Intent(this,WorkTimesActivity.class);//去工作时间
			break;
		}
		if(null!=intent){
			// CLEAR_TOP with SINGLE_TOP reuses an instance already in the stack rather than
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
}
