/*
 * Shows a profile detail screen either for the signed-in user (type "mine") or for another member
 * named by a uid extra, with three tab pages hosted as embedded activities inside a ViewPager.
 * onCreate builds the share/report popup, the tab pager and the call and message handlers.
 * onResume calls init, which picks the data source: the app's own user, an already loaded
 * MemberDetail, or a background fetch that stores loginObj and then runs onResume again.
 * initViewinfoMine and initViewinfoOther fill the same header views from user or objDetail, and
 * loadhead loads the avatar off the calling thread. The click handlers read the shared type, uid,
 * user, objDetail and loginObj fields, so what they do depends on which of these init has set.
 */
package com.tj.activity.history;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.JavaUtil.ChannelUtil;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.activity.Setting.ReportActivity;
import com.tj.activity.chat.ChatActivity;
import com.tj.activity.work.ExampleListAdapter;
import com.tj.dialog.EvaluPopupWindow;
import com.tj.dialog.PhonePopwindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.obj.MemberDetail;
import com.tj.obj.MemberObj;
import com.tj.obj.PersonDetail;
import com.tj.util.Argument;
import com.tj.util.DataUtil;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ServiceInterfaceUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailnfoActivity extends IActivity {
	/**
	 * Decor views of the three embedded tab activities, in tab order 0, 1, 2; MyPagerAdapter hands
	 * them out by position.
	 */
	private ArrayList<View> listViews;
	private ImageView image_experience,image_addr,iv_topLine;
	TextView image_shoutu,image_qiuzhi,image_kongxian,txt_liulan,txt_start1,txt_start2,txt_start3,txt_start4,txt_start5,txt_reliable;
	private TextView txt_zuoping,txt_yueli,txt_pingjia,txt_company,txt_experience,txt_sex,txt_name,txt_career;
	TextView txt_addr;
	private ViewPager mPager;
	/** 当前选中的页卡 **/
	private int currIndex = 0;
	/**
	 * position_one and position_two are the underline's x positions for the second and third tab,
	 * one and two thirds of the screen width, set by InitWidth; topLineWidth is the underline's
	 * layout width.
	 */
	private int position_one,position_two,position_three,topLineWidth;
	/** 页卡选项卡滑动动画的起始偏移量 **/
	private int offset = 0;
	LinearLayout lin_liulan,txt_fenx,txt_jubao;
	TextView txt_cancel;
	ImageView img_tou;
	/**
	 * Hosts the three tab activities under the ids "0", "1" and "2"; onResume and onDestroy look
	 * them up by these ids to pass lifecycle calls on.
	 */
	private LocalActivityManager manager = null;
	private Resources resources;
	RelativeLayout rel_phone;
	private RelativeLayout rel_Message;
	EvaluPopupWindow menuWindow;
	private  View lay_contact;
	/**
	 * "mine" makes the signed-in user the data source; any other value, null included, shows
	 * another member from objDetail.
	 */
	String type;
	Context mContext;
	/**
	 * Share/report dropdown, toggled by imgBtn_jb.
	 */
	PopupWindow pop;
	 private ImageButton imgBtn_jb;
	 /**
	  * Result of the ShowCareer lookup for uid; once it is set, init takes objDetail from its
	  * career data instead of fetching again.
	  */
	 MemberDetail loginObj;
	 /**
	  * Set only by init in "mine" mode when the app holds user info; the contact and copy handlers
	  * fall back to doing nothing while it is null.
	  */
	 MemberObj user = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_detailinfo);
		resources = getResources();
		mContext=this;
		// The manager is created and given the saved state before InitView starts the tab
		// activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// type is read here because InitView passes it to every tab activity; uid decides in init
		// whether a fetch is needed.
		type=getIntent().getStringExtra("type");
		uid=getIntent().getStringExtra("uid");
		// The popup has its own layout, so its buttons are looked up on popView rather than on the
		// activity's content.
		View popView = LayoutInflater.from(this).inflate(R.layout.a5, null);
		txt_fenx=(LinearLayout) popView.findViewById(R.id.lin_fenx);
		txt_jubao=(LinearLayout) popView.findViewById(R.id.lin_jubao);
		txt_cancel=(TextView) popView. findViewById(R.id.txt_cancel);
		txt_fenx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.shareicon);
				 String tempchanle="";
				 // The channel appended to the shared link after "#" is the signed-in user's tg
				 // value when there is one, otherwise the channel from ChannelUtil.
				 if(app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null&&app.getUserInfoObj().getUser().getTg()!=null){
				    	tempchanle=app.getUserInfoObj().getUser().getTg();
				    }else{
				    	tempchanle=ChannelUtil.getChannel(getApplicationContext());
				    }
				String careerLine="";
				String intro="";
			    String iconPath="";
				// The career line and intro are filled only when loginObj exists, so in "mine"
				// mode or before the fetch returns the share carries just the title and link.
				if (loginObj != null) {
					if (loginObj.getCareerarray()!=null&&loginObj.getCareerarray().getCareerlist()!=null&&!loginObj.getCareerarray().getCareerlist().isEmpty()) {
						try {
							// Only the first career in the list is used; its id is parsed as an
							// int and mapped to a name, and a failed parse leaves careerLine
							// empty.
							careerLine= "推荐职业："+careerDataUtil.getCareerById(Integer.valueOf(loginObj.getCareerarray().getCareerlist().get(0).getCareer()))+"\n";
						} catch (Exception e) {
						}
					}
					if (objDetail!=null) {
						intro=objDetail.getUsername()+":"+objDetail.getLightspot();
						// The icon path is the cached head image file, named by the MD5 of the
						// headpic URL, the same name loadhead reads and writes.
						iconPath=MainActivity.saveDirPath +"/head/" +HttpUtil.getMD5(objDetail.getHeadpic());
					}
					}
			     
				ServiceInterfaceUtil.share(getApplicationContext(), "名师名匠 "+careerLine, intro+"http://app.company.example/reg.html#"+tempchanle,"http://app.company.example/reg.html#"+tempchanle,iconPath);
				Log.d("info","http://app.company.example/reg.html#"+tempchanle);
				pop.dismiss();
			}
		});
		txt_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		txt_jubao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DetailnfoActivity.this,ReportActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TOP
						|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// With objDetail null the call throws, the exception is swallowed, and the report
				// screen opens without a uid extra.
				try {
					intent.putExtra("uid", objDetail.getUid());
					
				} catch (Exception e) {
				}
				pop.dismiss();
				startActivity(intent);
			}
		});
		 // Focusable, outside-touchable and given a background drawable, so taps outside it or the
		 // back key dismiss it.
		 pop = new PopupWindow(popView,
		 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		 imgBtn_jb=(ImageButton) findViewById(R.id.imgBtn_jb);
		 pop.setBackgroundDrawable(new BitmapDrawable());
		 pop.setOutsideTouchable(true);
		 pop.setFocusable(true);
		// InitView starts the tab activities, so it needs manager and type from the lines above;
		// InitWidth only measures the underline.
		InitView();// 选项卡控件初始化
		InitWidth();
		
		// lay_contact is only made visible by init, in the branch without a uid.
		lay_contact=findViewById(R.id.lay_contact);
		rel_phone = (RelativeLayout) findViewById(R.id.rel_phone);
		// 拨号
		rel_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// In "mine" mode the contact fields are copied from user into a PersonDetail, so
				// PhonePopwindow gets the same type in both modes. user is assigned only in init()
				// when the app holds user info; without it the fields stay empty.
				if (type!=null&&type.equals("mine")) {
					PersonDetail tempDetail=new PersonDetail();
					if (user!=null) {
					tempDetail.setPhonestate(user.getPhonestate());
					tempDetail.setQq(user.getQq());
					tempDetail.setWechat(user.getWechat());
					tempDetail.setPhone(user.getPhone());
					}
					phonePopwindow = new PhonePopwindow(DetailnfoActivity.this,
							itemsOnClick,tempDetail);
				}else{
				// 实例化触摸菜单对象
					  phonePopwindow = new PhonePopwindow(DetailnfoActivity.this,
						itemsOnClick,objDetail);
				}
				// 显示窗口
				phonePopwindow
						.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		// Opens chat with the shown member, but refuses when the profile is the signed-in user's
		// own.
		rel_Message=(RelativeLayout) findViewById(R.id.rel_Message);
		rel_Message.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
				Intent intent = new Intent(DetailnfoActivity.this,ChatActivity.class);
				try {
					// Compares the signed-in uid with the shown profile's uid; any exception in
					// this chain is swallowed and only the type check below remains.
					if (app!=null&&objDetail!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null&&app.getUserInfoObj().getUser().getUid().equals(objDetail.getUid())) {
						Toast.makeText(getApplicationContext(), "不能和自己留言！", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
				}
				// Both refusals show the same toast; in "mine" mode ChatActivity is never started.
				if (type!=null&&type.equals("mine")) {
					Toast.makeText(getApplicationContext(), "不能和自己留言！", Toast.LENGTH_SHORT).show();
				}
				else{
					// ChatActivity gets friendId, name and pic; if objDetail is null it is still
					// started, with none of these extras.
					if (objDetail!=null) {
						intent.putExtra("friendId", objDetail.getUid());
						intent.putExtra("name", objDetail.getUsername());
						intent.putExtra("pic", objDetail.getHeadpic());
					}
					startActivity(intent);
				}
			}
		});
		imgBtn_jb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A second tap closes the popup; the negative y offset lifts it by the button's
				// height so it starts level with the button's top instead of below it.
				if (pop.isShowing()){
					pop.dismiss();}else
				pop.showAsDropDown(v,  Gravity.CENTER,-1*imgBtn_jb.getHeight());
			}
		});
	}

	/**
	 * Returns objDetail, which stays null until init fills it from loginObj or when no data has
	 * arrived.
	 */
	PersonDetail getdetail() {
		return objDetail;
	}
	/**
	 * Runs on every onResume and chooses the data source. Example: with a uid and no loginObj it
	 * calls loadUserData; when that succeeds, loginObj is set and onResume runs again, so this
	 * time objDetail is taken from loginObj's career data and initViewinfoOther fills the header.
	 */
	void init(){
		if (type!=null&&type.equals("mine")) {
			if (app!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null) {
				user=app.getUserInfoObj().getUser();
				initViewinfoMine();
			}
			// The report button is hidden on one's own profile in "mine" mode.
			imgBtn_jb.setVisibility(View.GONE);
			
		}else {
			if (uid!=null) {
				imgBtn_jb.setVisibility(View.VISIBLE);
				// If loginObj is set but has no career data, nothing is shown and no new fetch
				// starts.
				if (loginObj!=null) {
					if (loginObj.getCareerdata()!=null) {
						objDetail=loginObj.getCareerdata();
						initViewinfoOther();
					}
				}else {
					loadUserData();
				}
			}else {
				imgBtn_jb.setVisibility(View.VISIBLE);
				lay_contact.setVisibility(View.VISIBLE);
				initViewinfoOther();
				
			}
		}
		// Hides the report button when the shown profile is the signed-in user's; with objDetail
		// null the call throws and the catch keeps the visibility set above.
		try {
			if (app!=null&&app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null&&app.getUserInfoObj().getUser().getUid().equals(objDetail.getUid())) {
				imgBtn_jb.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
	
		
	}
	/**
	 * dobackground makes the API call and parses the reply; OnFinished gets the parsed object, or
	 * null, and either stores it or shows a toast.
	 */
	void loadUserData() {
		ThreadPoolUtils.execute(new IRunnable<MemberDetail>() {

			@Override
			public void OnFinished(MemberDetail data) {
				if (data != null) {
					if (data.getCode()) {
						// loginObj is stored before onResume so that init takes the loaded branch;
						// without it each resume would start another request.
						loginObj=data;
						onResume();
					} else {
						Toast.makeText(DetailnfoActivity.this, data.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DetailnfoActivity.this, "获取用户信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public MemberDetail dobackground() {

				// Requests the ShowCareer data with action getuid for this uid; the raw reply is
				// logged.
				String re = app.getApi().call(
						new Argument("ApiType", "ShowCareer"), new Argument(
								"action", "getuid"), new Argument("uid", uid));
				Log.d("info", "uid " + re);
				MemberDetail tempobj = null;
				// A reply that fails to parse leaves null, which OnFinished reports with the
				// failure toast.
				try {
					tempobj = JsonUtil.fromJson(re, MemberDetail.class);

				} catch (Exception e) {
				}

				return tempobj;
			}

		});
	}
	/**
	 * The first page's activity is destroyed explicitly here, then the manager destroys all three
	 * pages. Swapping in null_view before super.onDestroy detaches this screen's views.
	 */
	@Override
	protected void onDestroy() {
		// objDetail is cleared first, so no handler or tab page reads profile data while the
		// screen is torn down.
		objDetail=null;
		try {
			 // Tab 0 gets an explicit onDestroy; a missing activity or a failed cast is ignored
			 // and teardown goes on.
			 OpusActivity activity0= (OpusActivity) manager.getActivity("0");
			 activity0.onDestroy();
		} catch (Exception e) {
		}
		// Destroys every embedded activity, passing whether this activity is finishing.
		manager.dispatchDestroy(isFinishing());
		
		// Swapping in null_view before super.onDestroy detaches this screen's views; the gc calls
		// that follow are only requests.
		this.setContentView(R.layout.null_view);
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	private void initViewinfoMine() {
		if (user!=null) {
			
		// Fills the five star views and the reliable label from the user's score.
		ExampleListAdapter.setscore(user.getScore(), txt_start1, txt_start2, txt_start3, txt_start4, txt_start5, txt_reliable,1);
		txt_liulan.setText("浏览(" + user.getBrowse()+")");
		// Falls back to the phone number from index 7 on. Example: "12345678901" shows "8901"; a
		// number shorter than seven characters throws, and the name keeps its layout text.
		if (user.getUsername()!=null&&!user.getUsername().equals("")) {
			txt_name.setText(user.getUsername());	
		}else {
			try {
				txt_name.setText(user.getTel().substring(7));
			} catch (Exception e) {
			}
		}
		
		// "girl" picks one icon and colour, and any other value, null included, picks the other;
		// setBounds is needed because setCompoundDrawables draws with the drawable's own bounds,
		// here a square of index_sex pixels.
		if ("girl".equals(user.getGender())) {
			try {
				Drawable drawable=getResources().getDrawable(R.drawable.gr);
		        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), 
		        		getResources().getDimensionPixelSize(R.dimen.index_sex));
			    txt_sex.setCompoundDrawables(null, null, drawable, null);
				txt_sex.setTextColor(Color.parseColor("#fd5189"));
			} catch (Exception e) {
			}
			
		}else {
			try {
				Drawable drawable=getResources().getDrawable(R.drawable.boy);
		        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), 
		        		getResources().getDimensionPixelSize(R.dimen.index_sex));
		        txt_sex.setCompoundDrawables(null, null, drawable, null);
		        txt_sex.setTextColor(Color.parseColor("#21b7ee"));
			} catch (Exception e) {
			}
			
		}
		// The sex label's text is replaced by the age worked out from a yyyy-MM-dd birth date;
		// without a birth date it keeps its layout text.
		if (user.getBirth()!=null&&!user.getBirth().equals("")) {
		  int age=DataUtil.getAgeByBirthday(user.getBirth(), "yyyy-MM-dd");
		  txt_sex.setText(""+age);
		}
		
		
		// Area is appended directly after city with no separator, e.g. city "A" and area "B" show
		// "AB"; with no city the address view is hidden even if there is an area.
		if (user.getCity()!=null&&!user.getCity().equals("")) {
			txt_addr.setText(user.getCity());
			if (user.getArea()!=null&&!user.getArea().equals("")) {
				txt_addr.setText(user.getCity()+user.getArea());
			}
		
		}else {
			txt_addr.setVisibility(View.GONE);
		}
		
			// The company name is trimmed before the empty check, so a name of only spaces hides
			// the view.
			if (user.getCompanyName()!=null&&!user.getCompanyName().trim().equals("")) {
				txt_company.setText(user.getCompanyName());
			}else {
				txt_company.setVisibility(View.GONE);
			}
			
		// An empty headpic skips loadhead, so img_tou keeps whatever the layout set.
		if (user.getHeadpic()!=null&&!user.getHeadpic().equals("")) {
		loadhead(user.getHeadpic());
		}
		// Joins every known career name with two trailing spaces, e.g. two mapped ids give "X  Y
		// ", and keeps the last non-empty experience in the list.
		if (user.getCareerdata()!=null) {
			String career="";
			String experience="";
			for (CareerObj careerObj : user.getCareerdata()) {
				if (careerObj.getCareer()!=null) {
					int careerId=Integer.valueOf(careerObj.getCareer());
					if (careerDataUtil.getCareerById(careerId)!=null) {
						career=career+careerDataUtil.getCareerById(careerId)+"  ";
					}
				}
				if (careerObj.getExperience()!=null&&!careerObj.getExperience().equals("")) {
					experience=careerObj.getExperience();
				}
			}
			if (!experience.trim().equals("")) {
				txt_experience.setVisibility(View.VISIBLE);
				txt_experience.setText(experience);
			}else {
				txt_experience.setVisibility(View.GONE);
			}
			if (!career.equals("")) {
				txt_career.setText(career);
			}else {
				txt_career.setVisibility(View.GONE);
			}
			
		}else {
			txt_experience.setVisibility(View.GONE);
			txt_career.setVisibility(View.GONE);
			image_addr.setVisibility(View.GONE);
			image_experience.setVisibility(View.GONE);
		}
		
		// The separator icons follow the visible fields: all three give both icons, experience
		// with address or company gives only image_experience, company with address gives only
		// image_addr, and anything else gives none. txt_addr and txt_company are only ever set
		// GONE, so once hidden they stay hidden on later passes.
		if (txt_company.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE&&txt_experience.getVisibility()==View.VISIBLE) {
			image_addr.setVisibility(View.VISIBLE);
			image_experience.setVisibility(View.VISIBLE);
		}else if (txt_experience.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE||txt_company.getVisibility()==View.VISIBLE&&txt_experience.getVisibility()==View.VISIBLE) {
			image_experience.setVisibility(View.VISIBLE);
			image_addr.setVisibility(View.GONE);
		}else if (txt_company.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE) {
			image_addr.setVisibility(View.VISIBLE);
			image_experience.setVisibility(View.GONE);
		}else {
			image_addr.setVisibility(View.GONE);
			image_experience.setVisibility(View.GONE);
		}
		// The three status badges change only when the stage is "discoverable"; otherwise they
		// keep their current visibility. StatesK, StatesS and StatesQ each drive one badge on an
		// exact "yes".
		if (user.getUserStage()!=null&&user.getUserStage().equals("discoverable")) {
			if (user.getStatesK()!=null&&user.getStatesK().equals("yes")) {
				image_kongxian.setVisibility(View.VISIBLE);
			}else {
				image_kongxian.setVisibility(View.GONE);
			}
			if (user.getStatesS()!=null&&user.getStatesS().equals("yes")) {
				image_shoutu.setVisibility(View.VISIBLE);
			}else {
				image_shoutu.setVisibility(View.GONE);
			}
			if (user.getStatesQ()!=null&&user.getStatesQ().equals("yes")) {
				image_qiuzhi.setVisibility(View.VISIBLE);
			}else {
				image_qiuzhi.setVisibility(View.GONE);
			}
		
		}
	
		}
	}
	/**
	 * Fills the same header views as initViewinfoMine from objDetail; only the source of the
	 * experience and career text differs.
	 */
	private void initViewinfoOther(){
		if (objDetail!=null) {
			
		ExampleListAdapter.setscore(objDetail.getScore(), txt_start1, txt_start2, txt_start3, txt_start4, txt_start5, txt_reliable,1);
		txt_liulan.setText("浏览(" + objDetail.getBrowse()+")");
		if (objDetail.getUsername()!=null&&!objDetail.getUsername().equals("")) {
			txt_name.setText(objDetail.getUsername());	
		}else {
			try {
				txt_name.setText(objDetail.getTel().substring(7));
			} catch (Exception e) {
			}
		}
		
		if ("girl".equals(objDetail.getGender())) {
			try {
				Drawable drawable=getResources().getDrawable(R.drawable.gr);
		        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), 
		        		getResources().getDimensionPixelSize(R.dimen.index_sex));
		        txt_sex.setCompoundDrawables(null, null, drawable, null);
				txt_sex.setTextColor(Color.parseColor("#fd5189"));
			} catch (Exception e) {
			}
			
		}else {
			try {
				Drawable drawable=getResources().getDrawable(R.drawable.boy);
		        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.index_sex), 
		        		getResources().getDimensionPixelSize(R.dimen.index_sex));
		        txt_sex.setCompoundDrawables(null, null, drawable, null);
		        txt_sex.setTextColor(Color.parseColor("#21b7ee"));
			} catch (Exception e) {
			}
			
		}
		if (objDetail.getBirth()!=null&&!objDetail.getBirth().equals("")) {
			  int age=DataUtil.getAgeByBirthday(objDetail.getBirth(), "yyyy-MM-dd");
			  txt_sex.setText(""+age);
			}
		if (objDetail.getCity()!=null&&!objDetail.getCity().equals("")) {
			txt_addr.setText(objDetail.getCity());
			if (objDetail.getArea()!=null&&!objDetail.getArea().equals("")) {
				txt_addr.setText(objDetail.getCity()+objDetail.getArea());
			}
		
		}else {
			txt_addr.setVisibility(View.GONE);
		}
		
			if (objDetail.getCompanyName()!=null&&!objDetail.getCompanyName().trim().equals("")) {
				txt_company.setText(objDetail.getCompanyName());
			}else {
				txt_company.setVisibility(View.GONE);
			}
		
		if (objDetail.getHeadpic()!=null&&!objDetail.getHeadpic().equals("")) {
		loadhead(objDetail.getHeadpic());
		}
		
		
		// Experience comes from objDetail's single field, trimmed before the empty check.
		if (objDetail.getExperience()!=null&&!objDetail.getExperience().trim().equals("")) {
			txt_experience.setVisibility(View.VISIBLE);
			txt_experience.setText(objDetail.getExperience());
		}else {
			txt_experience.setVisibility(View.GONE);
		}
		// Without a uid the single career id on objDetail is shown; with a uid all careers in
		// loginObj's list are joined as in "mine" mode. If objDetail has no career id, txt_career
		// keeps its current text.
		if (uid==null) {
			if (objDetail.getCareer()!=null) {
				String career="";
				int careerId=Integer.valueOf(objDetail.getCareer());
				if (careerDataUtil.getCareerById(careerId)!=null) {
					career=careerDataUtil.getCareerById(careerId);
				}
				if (!career.equals("")) {
					txt_career.setText(career);
				}else {
					txt_career.setVisibility(View.GONE);
				}
			}
		}else {
			if (loginObj!=null&&loginObj.getCareerarray()!=null&&loginObj.getCareerarray().getCareerlist()!=null) {
				String career="";
				for (CareerObj careerObj : loginObj.getCareerarray().getCareerlist()) {
					if (careerObj.getCareer()!=null) {
						int careerId=Integer.valueOf(careerObj.getCareer());
						if (careerDataUtil.getCareerById(careerId)!=null) {
							career=career+careerDataUtil.getCareerById(careerId)+"  ";
						}
					}
				}
				if (!career.equals("")) {
					txt_career.setText(career);
				}else {
					txt_career.setVisibility(View.GONE);
				}
				
			}
		}
		
		
		if (txt_company.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE&&txt_experience.getVisibility()==View.VISIBLE) {
			image_addr.setVisibility(View.VISIBLE);
			image_experience.setVisibility(View.VISIBLE);
		}else if (txt_experience.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE||txt_company.getVisibility()==View.VISIBLE&&txt_experience.getVisibility()==View.VISIBLE) {
			image_experience.setVisibility(View.VISIBLE);
			image_addr.setVisibility(View.GONE);
		}else if (txt_company.getVisibility()==View.VISIBLE&&txt_addr.getVisibility()==View.VISIBLE) {
			image_addr.setVisibility(View.VISIBLE);
			image_experience.setVisibility(View.GONE);
		}else {
			image_addr.setVisibility(View.GONE);
			image_experience.setVisibility(View.GONE);
		}
		if (objDetail.getUserStage()!=null&&objDetail.getUserStage().equals("discoverable")) {
			if (objDetail.getStatesK()!=null&&objDetail.getStatesK().equals("yes")) {
				image_kongxian.setVisibility(View.VISIBLE);
			}else {
				image_kongxian.setVisibility(View.GONE);
			}
			if (objDetail.getStatesS()!=null&&objDetail.getStatesS().equals("yes")) {
				image_shoutu.setVisibility(View.VISIBLE);
			}else {
				image_shoutu.setVisibility(View.GONE);
			}
			if (objDetail.getStatesQ()!=null&&objDetail.getStatesQ().equals("yes")) {
				image_qiuzhi.setVisibility(View.VISIBLE);
			}else {
				image_qiuzhi.setVisibility(View.GONE);
			}
		
		}
		}

	}
	/**
	 * Looks for the avatar in the memory cache first, then in the disk file named by the MD5 of
	 * the URL under saveDirPath/head as a 150x150 thumbnail, then downloads it and reads that file
	 * again. Each hit is put into the memory cache, and a null result shows the default toux
	 * image.
	 */
	void loadhead(final String url) {
		ThreadPoolUtils.execute(new IRunnable<Bitmap>() {

			@Override
			public void OnFinished(Bitmap data) {
				if (data != null) {
					img_tou.setImageDrawable(new RoundedAvatarDrawable(data));
				}else {
					img_tou.setImageResource(R.drawable.toux);
				}
				
						
			}
			@Override
			public Bitmap dobackground() {
				Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(url);
				if (bitmap == null) {
					try {
						bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath +"/head/" +HttpUtil.getMD5(url),150,150);
					} catch (Exception e) {
					}
					if (bitmap != null) {
						app.getBitmapCache().addToMemoryCache(url, bitmap);
					} else {
						try {
							// The download size argument is 150 divided by app.getWith(), rounded;
							// the thumbnail is then read again from the same MD5-named file.
							new HttpUtil().downloadImage(url, Math.round(150 / app.getWith()));
							bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" +HttpUtil.getMD5(url),
									150,150);
							if (app.getBitmapCache() != null && bitmap != null) {
								app.getBitmapCache().addToMemoryCache(url, bitmap);
								// Returns as soon as a downloaded bitmap has been cached.
								return bitmap;
							}
						} catch (Exception e) {
						} catch (OutOfMemoryError error) {
							error.getMessage();
						}
						// Every path that didn't return above ends in null, so OnFinished shows
						// the default avatar.
						bitmap = null;
					}
				}
				return bitmap;

			}

		});
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("info", "onResume");
	init();
			//刷新Activity
		try {
			 OpusActivity activity0= (OpusActivity) manager.getActivity("0");
			 activity0.onResume();
			 ExperienceActivity activity1= (ExperienceActivity) manager.getActivity("1");
			 activity1.onResume();
			 EvaluationActivity activity2= (EvaluationActivity) manager.getActivity("2");
			 activity2.onResume();
		} catch (Exception e) {
		}
	
		
	}
	  /**
	   * Finds the header views, wires the tab titles to page indices and starts the three tab
	   * activities as pager pages.
	   */
	  private void InitView() {
	    	
		  lin_liulan=(LinearLayout) findViewById(R.id.lin_liulan);
		  txt_liulan=(TextView) findViewById(R.id.txt_liulan);
		  txt_start1=(TextView) findViewById(R.id.txt_start1);
		  txt_start2=(TextView) findViewById(R.id.txt_start2);
		  txt_start3=(TextView) findViewById(R.id.txt_start3);
		  txt_start4=(TextView) findViewById(R.id.txt_start4);
		  txt_start5=(TextView) findViewById(R.id.txt_start5);
		  txt_reliable=(TextView) findViewById(R.id.txt_reliable);
		
		  img_tou=(ImageView) findViewById(R.id.img_tou);
		  txt_sex=(TextView) findViewById(R.id.txt_sex);
		  txt_name=(TextView) findViewById(R.id.txt_name);
		  txt_career=(TextView) findViewById(R.id.txt_career);
		  image_addr=(ImageView) findViewById(R.id.image_addr);
		  txt_addr=(TextView) findViewById(R.id.txt_addr);
		  image_experience=(ImageView) findViewById(R.id.image_experience);
		  txt_company=(TextView) findViewById(R.id.txt_company);
		  txt_experience=(TextView) findViewById(R.id.txt_experience);
		  
		  image_qiuzhi=(TextView) findViewById(R.id.image_qiuzhi);
		  image_shoutu=(TextView) findViewById(R.id.image_shoutu);
		  image_kongxian=(TextView) findViewById(R.id.image_kongxian);
	    	ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
	    	
	        txt_zuoping = (TextView) findViewById(R.id.txt_zuopin);
	        txt_yueli = (TextView) findViewById(R.id.txt_yueli);
	        txt_pingjia = (TextView) findViewById(R.id.txt_pingjia);
	
	    
	        mPager = (ViewPager) findViewById(R.id.vPager);
	
	        txt_zuoping.setOnClickListener(new MyOnClickListener(0));
	        txt_yueli.setOnClickListener(new MyOnClickListener(1));
	        txt_pingjia.setOnClickListener(new MyOnClickListener(2));
	       
	        listViews = new ArrayList<View>();
	  
	        // Each tab activity gets the same type extra, and the decor view of its window becomes
	        // one pager page.
	        listViews.add(manager.startActivity("0",new Intent(this, OpusActivity.class).putExtra("type", type)).getDecorView());
	        listViews.add(manager.startActivity("1",new Intent(this, ExperienceActivity.class).putExtra("type", type)).getDecorView());
	        listViews.add(manager.startActivity("2",new Intent(this, EvaluationActivity.class).putExtra("type", type)).getDecorView());
	        MyPagerAdapter adapter1 = new MyPagerAdapter(listViews);
	        mPager.setAdapter(adapter1);
	        mPager.setCurrentItem(0);
	        // With three pages and a limit of three, every page stays attached, so in normal use
	        // destroyItem is not called for them.
	        mPager.setOffscreenPageLimit(3);
	        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	    }

	    void refresheight(int position) {
	    	
	    }
	    /**
	     * Tab title click handler; selecting the page also triggers onPageSelected, which moves
	     * the underline.
	     */
	    public class MyOnClickListener implements OnClickListener {
	        
	        private int index = 0;
	
	        public MyOnClickListener(int i) {
	        	index = i;
	        }

	        public void onClick(View v) {
	            mPager.setCurrentItem(index);
	        }
	    };
	
	    /**
	     * 该类内的一个监听器，对滑动控件的各种事件进行监听
	     * 
	     */
	    public class MyOnPageChangeListener implements OnPageChangeListener {
	
	        /**
	         * Slides the underline from the previous tab's x to the selected tab's x and swaps
	         * title colours: the tab being left gets top_line_hui and the selected one
	         * top_line_lv. Leaving tab 0 starts from offset, while arriving at tab 0 ends at 0.
	         */
	        public void onPageSelected(int position) {
	         
	            Animation animation = null;
	            switch (position) {
	            case 0:
	            	if (currIndex == 1) {
	                    animation = new TranslateAnimation(position_one, 0, 0, 0);
	                    txt_yueli.setTextColor(resources.getColor(R.color.top_line_hui));
					}else if (currIndex == 2) {
	                    animation = new TranslateAnimation(position_two, 0, 0, 0);
	                    txt_pingjia.setTextColor(resources.getColor(R.color.top_line_hui));
					}
	                
	                txt_zuoping.setTextColor(resources.getColor(R.color.top_line_lv));
	                 mPager.requestLayout();
	                break;
	            case 1:
	            	 if (currIndex == 0) {
		                    // Example for a 1080 px screen and a 200 px underline: offset 80 and
		                    // position_one 360, so moving from tab 0 to tab 1 animates x from 80
		                    // to 360.
		                    animation = new TranslateAnimation(offset, position_one, 0, 0);
		                    txt_zuoping.setTextColor(resources.getColor(R.color.top_line_hui));
						}else if (currIndex == 2) {
		                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
		                    txt_pingjia.setTextColor(resources.getColor(R.color.top_line_hui));
						}
	                txt_yueli.setTextColor(resources.getColor(R.color.top_line_lv));
	                mPager.requestLayout();
	                break;
	            case 2:
	            	 if (currIndex == 0) {
		                    animation = new TranslateAnimation(offset, position_two, 0, 0);
		                    txt_zuoping.setTextColor(resources.getColor(R.color.top_line_hui));
						}else if (currIndex == 1) {
		                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
		                    txt_yueli.setTextColor(resources.getColor(R.color.top_line_hui));
						}
	                
	                txt_pingjia.setTextColor(resources.getColor(R.color.top_line_lv));
	                mPager.requestLayout();
	                break;
	
	            }
	            // currIndex has to be updated after the switch, because the cases read it as the
	            // tab being left.
	            currIndex = position;
	            // setFillAfter keeps the underline at its end position after the 300 ms slide,
	            // which is where the next animation's start value assumes it is.
	            animation.setFillAfter(true);
	          
	            animation.setDuration(300);
	            iv_topLine.startAnimation(animation);
	        }
	
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	        }
	
	        public void onPageScrollStateChanged(int arg0) {
	
	        }
	    }
	    /**
	     * Serves the fixed page views; instantiateItem returns the view itself as the page key, so
	     * isViewFromObject can compare by identity.
	     */
	    class MyPagerAdapter extends PagerAdapter{
			List<View> list;
		    public MyPagerAdapter(List<View> list){
		    	this.list=list;
		    }
		    
		    public int getCount() {
		        return list.size();
		    }

		    @Override
		    public boolean isViewFromObject(View arg0, Object arg1) {
		        return arg0==arg1;
		    }
		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		        // The view is only detached and stays in list, so the same instance is added again
		        // when the page comes back.
		        container.removeView(list.get(position));
		    }

		    @Override
		    public Object instantiateItem(ViewGroup container, int position) {
		    	container.addView(list.get(position));
			    return list.get(position);  
		    }

		}
	    /**
	     * Exposes the mode string read from the intent; null when the extra was absent.
	     */
	    String getType() {
	    	return type;
	    }
	    /**
	     * Must run after the content view is set, since it reads iv_top_line's layout width; the
	     * display width comes from the window manager's default display.
	     */
	    private void InitWidth() {
	        iv_topLine = (ImageView) findViewById(R.id.iv_top_line);
	        topLineWidth=iv_topLine.getLayoutParams().width;
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int screenW = dm.widthPixels;
	        // Centers the underline inside the first third: (screenW / 3 − topLineWidth) / 2, e.g.
	        // (1080 / 3 − 200) / 2 = 80.
	        offset = (int)((screenW / 3.0-topLineWidth) / 2);       
	        Log.i("MainActivity", "offset=" + offset);
	        // Each tab is a third of the screen wide, so tab 1 starts at screenW / 3 and tab 2 at
	        // twice that.
	        position_one=(int) (screenW / 3.0);
	        position_two=position_one*2;
	        position_three=position_one*3;
	    }
	   
	     
	    
	    /**
	     * From the "uid" extra; null means no fetch and the screen relies on objDetail as already
	     * held.
	     */
	    String uid=null;		
	    
	    /**
	     * The member profile shown in other mode; set by init from loginObj's career data and
	     * cleared in onDestroy.
	     */
	    public PersonDetail objDetail =null;
	    PhonePopwindow phonePopwindow;
		/**
		 * Handles the PhonePopwindow items: in "mine" mode each action uses user, otherwise
		 * objDetail, and a null source makes it do nothing. The lin_ and txt_ ids of each pair do
		 * the same thing.
		 */
		private OnClickListener itemsOnClick = new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				switch (v.getId()) {
				// Opens the dialer with the phone number of the selected source.
				case R.id.txt_callphone:
					if (type!=null&&type.equals("mine")) {
						if (user!=null) {
							ServiceInterfaceUtil.openPhone(DetailnfoActivity.this,
									user.getPhone());	
						}		
					}else {
						if (objDetail!=null) {
							ServiceInterfaceUtil.openPhone(DetailnfoActivity.this,
									objDetail.getPhone());
						}	
					}
					
					break;
				case R.id.lin_wcopy:
					if (type!=null&&type.equals("mine")) {
						if (user!=null) {
							 // Copies the WeChat id to the clipboard and confirms with a toast.
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(user.getWechat());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}		
					}else {
						if (objDetail!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(objDetail.getWechat());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}	
					}
					
					break;
				case R.id.txt_wcopy:
					if (type!=null&&type.equals("mine")) {
						if (user!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(user.getWechat());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}		
					}else {
						if (objDetail!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(objDetail.getWechat());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}	
					}
					
					break;
				// Copies the QQ number the same way as the WeChat case.
				case R.id.lin_qcopy:
					if (type!=null&&type.equals("mine")) {
						if (user!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(user.getQq());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}		
					}else {
						if (objDetail!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(objDetail.getQq());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}	
					}
					break;
				case R.id.txt_qcopy:
					if (type!=null&&type.equals("mine")) {
						if (user!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(user.getQq());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}		
					}else {
						if (objDetail!=null) {
							 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 clip.setText(objDetail.getQq());
							 Toast.makeText(getApplication(), "已经成功复制到剪贴板", Toast.LENGTH_SHORT)
				              .show();	
						}	
					}
					break;
				}
				// The popup is dismissed after every click, including ids that match no case.
				phonePopwindow.dismiss();
			}
		};
}
