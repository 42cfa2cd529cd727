/*
 * Drives one screen that either registers a new account or resets a password by phone number,
 * chosen by the "type" extra of the starting intent. A code is requested by text message or by
 * voice call. A successful text request starts a 60-second countdown that locks the code button.
 * Each server call runs in dobackground on the thread pool, and its JSON reply is handled in
 * OnFinished. Once checkInput passes, register sends the phone, hashed password and code; a new
 * account is then logged in and saved to preferences, while a reset just closes the screen.
 */
package com.tj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.JavaUtil.ChannelUtil;
import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.RegisterObj;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

public class Register extends IActivity{

	private EditText edt_code;
	private EditText edt_password;
	private TextView btn_code;
	private TextView txt_name;
	private Button btn_register;
	/**
	 * Counts the seconds since the countdown started, from 0 to 60. checkTimeRunnable increments
	 * it and checkTimeHandler shows 60 minus it.
	 */
	private int sendTime=0;
    SharedPreferences preferences;
    TextView txt_calling;
    TextView txt_yuyin;
    private EditText edt_mobile;
    int type=0;//0注册、1修改密码
	@Override
	protected void initControls() {
		setContentView(R.layout.main_register);
		txt_calling=(TextView)this.findViewById(R.id.txt_calling);
		txt_yuyin=(TextView)this.findViewById(R.id.txt_yuyin);
		
	    edt_mobile =(EditText)this.findViewById(R.id.edt_mobile);
		edt_code =(EditText)this.findViewById(R.id.edt_code);
		edt_password =(EditText)this.findViewById(R.id.edt_password);
		btn_code=(TextView)this.findViewById(R.id.btn_code);
		txt_name=(TextView)this.findViewById(R.id.txt_name);
		preferences=  this.getSharedPreferences(this.getString(R.string.setting_app), Context.MODE_PRIVATE); 
		btn_register=(Button)this.findViewById(R.id.btn_register);
		String String_tempchanle=ChannelUtil.getChannel(getApplicationContext());	
		// tg keeps its initial empty value unless the channel is non-blank.
		if(String_tempchanle!=null&&!String_tempchanle.trim().equals("")){tg=String_tempchanle;}
		
		
		String pararegister= this.getIntent().getStringExtra("type");
		// An extra other than the two known values leaves type at 0 and keeps the layout's own
		// texts.
		if(pararegister!=null){
		if(pararegister.equals("register")){
			type=0;
			this.txt_name.setText("注册");
			this.btn_register.setText("点击注册");
		}else if(pararegister.equals("resetpasswd")){
			type=1;
			this.txt_name.setText("重置密码");
			this.btn_register.setText("确定");
		}}
		btn_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					register();
				
			}
		});
		this.txt_yuyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 sendVoiceCode();//语音接口
			}
		});
		super.initControls();
	}
	
	void sendCode()
	{
		// Only the length is checked here: the number must have exactly 11 characters.
		if(edt_mobile.getText().toString().equals("")||edt_mobile.getText().toString().length()!=11)
		{
			edt_mobile.setError(getString(R.string.err_mobile));
			return;
		}
		// Disabled until the reply arrives, so repeated taps can't send several requests.
		btn_code.setEnabled(false);
		ThreadPoolUtils.execute(new IRunnable<String>(){
			@Override
			public void OnFinished(String data) {
				if(data!=null)
				{
					Response result=JsonUtil.fromJson(data, Response.class);
					if(result!=null&&result.getCode())
					{
						// Resets the count and starts the countdown at once. The button stays
						// disabled until the handler sees 60.
						sendTime=0;
						checkTimeHandler.postDelayed(checkTimeRunnable, 0);// 开始纪录时间 ，每隔1秒检查一次，看过了多长时间  
						btn_code.setEnabled(false);
						return;
					}else if(result!=null)
					{
						edt_mobile.setError(result.getMessage());
						edt_mobile.requestFocus();
						Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				btn_code.setEnabled(true);
			}
			
			@Override
			public String dobackground() {
				Argument type_arg=new Argument("ApiType", "RequestCode");
				// Reset mode asks the server for the password-reset code instead of the
				// registration code.
				if(type==1)
				    type_arg.setValue("RequestPassWDCode");
				return app.getApi().call(type_arg, new Argument("tel", edt_mobile.getText().toString()));
			}
		});
		
	}
	void sendVoiceCode()
	{
		if(edt_mobile.getText().toString().equals("")||edt_mobile.getText().toString().length()!=11)
		{
			edt_mobile.setError(getString(R.string.err_mobile));
			return;
		}
		ThreadPoolUtils.execute(new IRunnable<String>(){
			@Override
			public void OnFinished(String data) {
				if(data!=null)
				{
					Response result=JsonUtil.fromJson(data, Response.class);
					if(result!=null&&result.getCode())
					{
						//语音拨打中
						txt_calling.setText("电话拨打中...");
					}else
					{
						txt_calling.setText("收不到短信? 使用");
						if(result!=null)
							Toast.makeText(getApplicationContext(), ""+result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					txt_calling.setText("收不到短信? 使用");
				}
			}
			
			@Override
			public String dobackground() {
				Argument type_arg=new Argument("ApiType", "RequestCode");
				if(type==1)
				    type_arg.setValue("RequestPassWDCode");
				// Same request as sendCode plus tp=2 for a call. No countdown runs for it, and the
				// code button is not disabled.
				return app.getApi().call(type_arg, new Argument("tel", edt_mobile.getText().toString()),new Argument("tp", "2"));//通话
			}
		});
		
	}
	@SuppressLint("HandlerLeak")
	private Handler checkTimeHandler = new Handler()   
	   {  
	       @Override  
	       public void handleMessage(Message msg)   
	       {   
	    	    // msg.what carries the elapsed seconds, so a count of 1 shows 59, and 60 shows 0
	    	    // before the text below replaces it.
	    	    btn_code.setText("已发送("+String.valueOf(60-msg.what)+")");
	    	    btn_code.setTextColor(Color.parseColor("#FFFFFF"));
				if (msg.what == 60)   
				{  
					sendTime=0;
					btn_code.setText("重新发送");
					btn_code.setEnabled(true);
					btn_code.setTextColor(Color.parseColor("#FFFFFF"));
				}  
	           
	           super.handleMessage(msg);   
	       }   
	   };  
	   private Runnable checkTimeRunnable = new Runnable()   
	   {   
	       @Override  
	       public void run()   
	       {   
	           // Ticks once per second. Below 60 it reports the count and reschedules itself; at
	           // 60 it reports once more and stops, so the handler re-enables the button.
	           sendTime++;
	           if(sendTime>=60)
			   {
	        	   checkTimeHandler.sendEmptyMessage(sendTime);
			   }
	           else
	           {
	        	   checkTimeHandler.sendEmptyMessage(sendTime);
	        	   checkTimeHandler.postDelayed(this, 1000); // 1秒刷新一次显示界面  
	           }
	       }   
	   };
	   String tg="";
	@Override
	protected void onDestroy() {
		// Drops a pending tick so the countdown does not touch views after the screen is gone.
		checkTimeHandler.removeCallbacks(checkTimeRunnable);
		super.onDestroy();
	}
	void register()
	{
		if(checkInput())
		{
			// Stays disabled on success because the screen closes. Every failure path falls
			// through to re-enable it.
			btn_register.setEnabled(false);
			// The number is read once here, so the request and the saved preference use the same
			// value even if the field changes meanwhile.
			final String tel=edt_mobile.getText().toString();
			ThreadPoolUtils.execute(new IRunnable<String>()
			{
				@Override
				public void OnFinished(String data) {
					
					if(data!=null)
					{
						RegisterObj result=JsonUtil.fromJson(data, RegisterObj.class);
						if(result==null)
						{
							Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
						}
						else if(result.getCode())
						{
							if(type==0){
							// Marks the session logged in and commits signout=1, the phone and the
							// session id to preferences, so they outlast the screen.
							app.setSid(result.getSid());
							app.setLogin(true);
							SharedPreferences.Editor saveeditor = Register.this.preferences.edit();
							saveeditor.putInt("signout", 1);
							saveeditor.putString("tel", tel); 
							saveeditor.putString("sid", result.getSid());
							saveeditor.commit();
							
							// Any exception from refreshing the index screen is swallowed, so
							// registration still completes.
							try{
							IndexActivity.indexActivity.setCurrentMember();//设置当前用户的数据
							}catch(Exception e)
							{
									
							}
							
							try{
								// 启动 MainIMService
							Intent ServiceIntent = new Intent(
									"com.tj.service.im.MainIMService");
							// The explicit package lets the action-based service intent start,
							// since newer Android versions reject implicit service intents.
							ServiceIntent.setPackage(getPackageName());
							startService(ServiceIntent);
							}catch(Exception e)
							{
									
							}
							// After 200 ms the index screen is brought up with CLEAR_TOP and
							// SINGLE_TOP, so an existing instance is reused and the screens above
							// it are closed. This screen then finishes.
							ThreadPoolUtils.handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									Intent intent = new Intent(Register.this,IndexActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
										Register.this.startActivity(intent);
										Register.this.finish();
								}}, 200);
							return;
							}else if(type==1){
								Toast.makeText(getApplicationContext(), "修改成功，请重新登录！", Toast.LENGTH_SHORT).show();
								Register.this.finish();
							}
							return;
						}
						else
						{
							 edt_mobile.setError(result.getMessage());
							 edt_mobile.requestFocus();
							 Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
							 Log.d("info", data);
						}
					}else
					{
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
					}
					btn_register.setEnabled(true);
				}
				
				@Override
				public String dobackground() {
					Argument type_arg=new Argument("ApiType", "Register");
					Argument tg_arg=new Argument("tg", tg);

					if(type==1){
					type_arg.setValue("SetPassWD");
					// For a reset, the tg argument has its name and value cleared, while ApiType
					// becomes SetPassWD.
					tg_arg.setName(null);
					tg_arg.setValue(null);
					}
					// The password is sent as the lowercase text of its MD5 hash, together with
					// the current session id.
					return app.getApi().call(type_arg, new Argument("tel", tel), tg_arg,new Argument("passwd", HttpUtil.getMD5(edt_password.getText().toString()).toString().toLowerCase()),new Argument("code", edt_code.getText().toString()),new Argument("sid", app.getSid()));
				}
			});
		}
	}
	
	Boolean checkInput()
	{
		// Clears old errors first. The checks then run in field order and stop at the first
		// failure, which gets the error and the focus.
		edt_code.setError(null);
		edt_mobile.setError(null);
		edt_password.setError(null);

		if (TextUtils.isEmpty(edt_mobile.getText().toString())||edt_mobile.getText().toString().length()!=11)
		{
			edt_mobile.setError(getString(R.string.err_mobile));
			edt_mobile.requestFocus();
			return false;
		}
		
		if(TextUtils.isEmpty(edt_password.getText().toString()))
		{
			edt_password.setError(getString(R.string.err_empty_password));
			edt_password.requestFocus();
			return false;
		}else if(edt_password.getText().toString().length()<6)
		{
			edt_password.setError(getString(R.string.err_short_password));
			edt_password.requestFocus();
			return false;
		}
		if(TextUtils.isEmpty(edt_code.getText().toString()))
		{
			edt_code.setError(getString(R.string.err_empty_code2));
			edt_code.requestFocus();
			return false;
		}else if(edt_code.getText().length()<5)
		{
			edt_code.setError(getString(R.string.err_code));
			edt_code.requestFocus();
			return false;
		}
		return true;
	}
}
