/*
 * Shows the evaluations left for a user and lets a logged-in user post a new one through a dialog.
 * The screen is hosted inside a DetailnfoActivity, whose getdetail() supplies the profile being
 * viewed. When the "type" extra is "mine", the logged-in user, captured once at start, is the
 * target instead. Network work runs through ThreadPoolUtils.execute: dobackground runs the call,
 * then OnFinished handles the result. loaderUndergo loads the list on each resume and after each
 * successful post by updataEvaluation. The flag field keeps a second dialog from opening while one
 * is showing.
 */
package com.tj.activity.history;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObjList;
import com.tj.obj.EvaluateObj;
import com.tj.obj.EvaluateObjList;
import com.tj.obj.MemberObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.widget.ListViewForScrollView;

import java.util.List;

/**评论
 */
public class EvaluationActivity extends IActivity {

	private EvaluationAdapter adapter;
	/**
	 * This stays null until the first successful load, then is replaced by the response's list
	 * rather than copied into.
	 */
	private List<EvaluateObj> datas;

	private TextView txt_no;
	ListViewForScrollView evdetail_list;
	LinearLayout lin_write;
	ImageView img;
	TextView txt_write;
	TextView txt_ight;
	String type;
	/**
	 * This is set only in "mine" mode, and only when the login info includes a user.
	 */
	MemberObj user=null;
	LinearLayout lin;
	EditText edt_account;

	@Override
	protected void initControls() {
		setContentView(R.layout.detail_evaluation_fragment);
		type=getIntent().getStringExtra("type");
		if(type!=null&&type.equals("mine")){
			if(app!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null)
			user=app.getUserInfoObj().getUser();
		}

		initView();
		super.initControls();
	}

	@Override
	protected void onResume() {
		loaderUndergo();
		try{
			// The write controls are hidden when the profile shown is the logged-in user's own.
			// Any exception, such as a parent that is not a DetailnfoActivity or a missing user,
			// is swallowed and the controls stay visible.
			if(((DetailnfoActivity) getParent()).getdetail()!=null&&(app.getUserInfoObj()!=null)&&((DetailnfoActivity) getParent()).getdetail().getUid().equals(app.getUserInfoObj().getUser().getUid())){
				txt_write.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
		}catch(Exception e){
		}
		super.onResume();
	}

	private void initView() {
		txt_no = (TextView) findViewById(R.id.txt_no);
		lin_write=(LinearLayout) findViewById(R.id.lin_write);
		img=(ImageView) findViewById(R.id.img);
		evdetail_list = (ListViewForScrollView) findViewById(R.id.evdetail_list);
		evdetail_list.setEmptyView(txt_no);
		txt_write=(TextView) findViewById(R.id.txt_write);
		txt_ight=(TextView) findViewById(R.id.txt_ight);
		lin=(LinearLayout) findViewById(R.id.lin);
		edt_account=(EditText) findViewById(R.id.edt_account);
		// This handler and the one on txt_write are the same. With no dialog showing, flag is true
		// and the dialog opens; otherwise the write area is reset to its "写评论" state.
		lin_write.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				if(app.isLogin()&&app.getUserInfoObj()!=null){
					if (flag) {
						showEditDilag();
					} else {
						txt_write.setText("写评论");
						lin.setVisibility(View.GONE);
						edt_account.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
					}

				}else{
					Toast.makeText(getApplicationContext(), "用户尚未登录", Toast.LENGTH_SHORT).show();
				}

			}
		});
		txt_write.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				if(app.isLogin()&&app.getUserInfoObj()!=null){
					if (flag) {
						showEditDilag();
					} else {
						txt_write.setText("写评论");
						lin.setVisibility(View.GONE);
						edt_account.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);

					}

				}else{
					Toast.makeText(getApplicationContext(), "用户尚未登录", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// In "mine" mode this is true whenever the captured user is still the one logged in, so
		// users cannot write evaluations of themselves.
		if(app.isLogin()&&user!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null&&app.getUserInfoObj().getUser().getUid().equals(user.getUid())){
			txt_write.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
		}
		adapter = new EvaluationAdapter(this, datas,app);
		evdetail_list.setAdapter(adapter);
		evdetail_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long index) {

					}
				});
		ThreadPoolUtils.handler.postDelayed(new Runnable() {
			public void run() {

			}
		}, 20);
	}

	/**
	 * The button is disabled until OnFinished re-enables it, which blocks double submissions. On
	 * success the list reloads and the dialog closes. A null response shows "网络连接失败"; otherwise
	 * the server's message is shown.
	 */
	void updataEvaluation(final String text, final Dialog dialog, final Button btn_go) {
		if (btn_go != null) {
			btn_go.setEnabled(false);
		}
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response response) {

				if (response != null && response.getCode()) {
					loaderUndergo();
					dialog.dismiss();

				} else {
					if (response != null) {
						Toast.makeText(getApplicationContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				if (btn_go != null) {
					btn_go.setEnabled(true);
				}
			}

			@Override
			public Response dobackground() {
				Response response = null;
				String result;
				try {
					// The target's username, uid and cid all come from the parent's detail. Any
					// exception here, such as a null detail, leaves response null and ends as the
					// network-failure toast.
					result = app.getApi().call(
							new Argument("ApiType", "AddEvaluate"),
							new Argument("name", ((DetailnfoActivity) getParent()).getdetail().getUsername()),
							new Argument("evaluate",text),
							new Argument("tid", ((DetailnfoActivity) getParent())
									.getdetail().getUid()),
							new Argument("sid", app.getSid()),
							new Argument("cid", ((DetailnfoActivity) getParent())
									.getdetail().getCid())
					);
					response = JsonUtil
							.fromJson(result, CaseObjList.class);


				} catch (Exception e) {
				}
				return response;
			}

		});

	}
	/**
	 * True while no evaluation dialog is showing: showEditDilag sets it false, and the dialog's
	 * dismiss listener sets it back.
	 */
	boolean flag = true;

	void showEditDilag() {
		flag = false;
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View layout = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.evalu_dialog, null);
		final Button btn_go = (Button) layout.findViewById(R.id.btn_go);
		final EditText ed_ecalu=(EditText) layout.findViewById(R.id.ed_ecalu);
		// A tap on the dialog layout's background closes the dialog.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				flag = true;

			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored, but the text is sent untrimmed.
				if (!ed_ecalu.getText().toString().trim().equals("")) {
					updataEvaluation(ed_ecalu.getText().toString(), dialog, btn_go);
				}

			}
		});
		dialog.addContentView(layout,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The dialog is stretched to the full display width; for example, a 1080 px screen gives a
		// 1080 px wide dialog.
		p.width = d.getWidth(); // 宽度为屏幕宽度
		dialog.getWindow().setAttributes(p);
		// The soft keyboard is toggled 200 ms after the dialog is shown.
		ThreadPoolUtils.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);

	}


	/**
	 * A successful load replaces datas and sets the header to the count; for example, three
	 * entries give "用户评价(3)". A failed call or a parse failure leaves response null and hides the
	 * header, though it keeps its space.
	 */
	protected void loaderUndergo() {
		ThreadPoolUtils.execute(new IRunnable<EvaluateObjList>() {

			@Override
			public void OnFinished(EvaluateObjList response) {


				if (response != null && response.getCode()) {
					datas = response.getEvaluatelist();
					adapter.setDevice(datas);
					txt_ight.setVisibility(View.VISIBLE);
					if (datas.isEmpty()) {
						txt_ight.setText("用户评价(" + datas.size() + ")");
					} else if (datas.size() > 0) {
						txt_ight.setVisibility(View.VISIBLE);
						txt_ight.setText("用户评价(" + datas.size() + ")");
					}
				}else{
					txt_ight.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public EvaluateObjList dobackground() {
				EvaluateObjList response = null;

				Argument ac=new Argument();
				Argument ar=new Argument();
				ac.setName("action");
				ar.setName("uid");
				// The action is "evaluatee" in both modes, and only the uid source differs. If the
				// parent has no detail, or nobody is logged in for "mine", uid is sent without a value.
				if(type!=null&&type.equals("mine")){
					ac.setValue("evaluatee");
					if(user!=null)
						ar.setValue(user.getUid());
				}else{
					ac.setValue("evaluatee");
					if(((DetailnfoActivity)getParent()).getdetail()!=null){
						ar.setValue(((DetailnfoActivity)getParent()).getdetail().getUid());
					}
				}

				String result = app.getApi().call(
						new Argument("ApiType", "GetEvaluateList"),
						ac,ar
				);
				try {

					// A parse failure is swallowed and null is returned, which OnFinished treats
					// as failure.
					response = JsonUtil.fromJson(result, EvaluateObjList.class);
				} catch (Exception e) {
					e.getMessage();
				}
				return response;
			}

		});

	}
}
