/*
 * Screen where a user fills in their listing profile: chosen careers, charge, years of work,
 * region, a highlight text and a list of past jobs. Each row opens its own editor activity through
 * onClick. onResume redraws the fields from the user object cached in app and reloads the job list
 * from the server, so edits made on other screens show on return. The job list lives in the static
 * allUndergoObj: the adapter copies from it, row clicks hand entries to WorkexperiActivity, and
 * onDestroy clears it. The confirm button checks that every field is filled, may mark the user
 * discoverable on the server, and then moves on to AddWorkCaseActivity.
 */
package com.tj.activity.EnterInfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.activity.Career.ChooseWorkActivity;
import com.tj.activity.Case.AddWorkCaseActivity;
import com.tj.activity.city.ChooseCity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.AllUndergoObj;
import com.tj.obj.CareerObj;
import com.tj.obj.MemberObj;
import com.tj.obj.UndergoObj;
import com.tj.obj.UserInfoObj;
import com.tj.util.Argument;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;
import com.tj.util.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class EnterInfoActivity extends IActivity implements
		android.view.View.OnClickListener {
	RelativeLayout rel_enter_work;// 添加职业
	LinearLayout lin_toll;// 设置收费方式
	TextView txt_toll;// 收费方式
	TextView txt_ight;// 设置亮点
	TextView txt_yesrsofworking;// 工作年限
	TextView txt_region;// 所在地区
	LinearLayout lin_yesrsofworking;// 设置工作年限
	LinearLayout lin_region;// 所在地区
	LinearLayout lin_mybright;// 点击值进入我的亮点
	LinearLayout lin_edbtight;// 编辑亮点
	LinearLayout lin_add_workexperience;// 添加工作经历
	ImageView img_line;
	ListViewForScrollView enter_list;
	Button btn_ok;
	private TextView text_enter_work;
	/**
	 * Static, so it outlives this activity between screens; loaderUndergo replaces it only on a
	 * successful reply, and onDestroy resets it to null.
	 */
	public static AllUndergoObj allUndergoObj = null;// 工作经历
	/**
	 * Overwritten in initControls by app.getCity().
	 */
	public String city = "广州市";
	EnterInfoListAdapter enterInfoListAdapter;
	/**
	 * Set to 1 when started with the extra type equal to enter; initViewInfo then never hides
	 * btn_ok.
	 */
	int type = 0;//是否来自入驻

	@Override
	protected void initControls() {
		// initView runs first because the type check below writes to btn_ok, which initView looks
		// up.
		setContentView(R.layout.main_enterinfo);
		initView();
		initDate();
		city = app.getCity();
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("enter")) {
			type = 1;
			btn_ok.setText("下一步");
			btn_ok.setVisibility(View.VISIBLE);
		}
		super.initControls();
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared job list here keeps the next opening of this screen from starting
		// with the previous list before loaderUndergo returns.
		allUndergoObj = null;
		super.onDestroy();
	}

	private void initDate() {
		img_line = (ImageView) findViewById(R.id.img_line);
		enter_list = (ListViewForScrollView) findViewById(R.id.enter_list);
		text_enter_work = (TextView) findViewById(R.id.text_enter_work);
		// Built from whatever allUndergoObj holds now; when it is null the list starts empty until
		// setDevice fills it.
		enterInfoListAdapter = new EnterInfoListAdapter(EnterInfoActivity.this,
				allUndergoObj);
		enter_list.setAdapter(enterInfoListAdapter);
		enter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EnterInfoActivity.this,
						WorkexperiActivity.class);
				// The row position indexes allUndergoObj's list in the order the adapter copied
				// it; if that list is null or too short the exception is swallowed and
				// WorkexperiActivity opens with its static fields unchanged.
				try {
					WorkexperiActivity.undergoObj = allUndergoObj
							.getUndergolist().get(position);
					WorkexperiActivity.id = allUndergoObj.getUndergolist()
							.get(position).getId();
				} catch (Exception e) {
				}
				// CLEAR_TOP with SINGLE_TOP means that if a WorkexperiActivity is already in the
				// task, the activities above it are closed and that instance receives the intent
				// instead of a new one being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				  		Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		if (enter_list == null) {
			img_line.setVisibility(View.VISIBLE);
		} else {
			img_line.setVisibility(View.GONE);
		}
		refreshListHeight();
	}

	/**
	 * Sets the list's height to the total that ImageUtil.getListAllItemHeight reports for its
	 * rows, so the list is sized to its content; setDevice calls this again after each data
	 * change.
	 */
	void refreshListHeight() {
		ViewGroup.LayoutParams params = enter_list.getLayoutParams();
		int listPx = ImageUtil.getListAllItemHeight(enter_list);
		params.height = listPx;
		enter_list.setLayoutParams(params);
	}

	private void initView() {
		rel_enter_work = (RelativeLayout) findViewById(R.id.rel_enter_work);
		txt_toll = (TextView) findViewById(R.id.txt_toll);
		lin_toll = (LinearLayout) findViewById(R.id.lin_toll);
		txt_ight = (TextView) findViewById(R.id.txt_ight);
		txt_yesrsofworking = (TextView) findViewById(R.id.txt_yesrsofworking);
		txt_region = (TextView) findViewById(R.id.txt_region);
		lin_yesrsofworking = (LinearLayout) findViewById(R.id.lin_yesrsofworking);
		lin_region = (LinearLayout) findViewById(R.id.lin_region);
		lin_mybright = (LinearLayout) findViewById(R.id.lin_mybright);
		lin_edbtight = (LinearLayout) findViewById(R.id.lin_edbtight);
		lin_add_workexperience = (LinearLayout) findViewById(R.id.lin_add_workexperience);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rel_enter_work.setOnClickListener(this);
		lin_toll.setOnClickListener(this);
		lin_yesrsofworking.setOnClickListener(this);
		lin_region.setOnClickListener(this);
		lin_mybright.setOnClickListener(this);
		lin_edbtight.setOnClickListener(this);
		lin_add_workexperience.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	// 获取工作经历
	protected void loaderUndergo() {
		// The API call and JSON parsing are in dobackground; OnFinished updates the adapter and
		// the shared field only when a parsed reply reports success, so a failed call leaves the
		// previous list on screen.
		ThreadPoolUtils.execute(new IRunnable<AllUndergoObj>() {
			@Override
			public void OnFinished(AllUndergoObj data) {
				if (data != null && data.getCode()) {
					enterInfoListAdapter.setDevice(data);
					allUndergoObj = data;
				}
			}

			@Override
			public AllUndergoObj dobackground() {
				String msg = app.getApi().call(
						new Argument("ApiType", "GetUndergo"),
						new Argument("action", "self"),
						new Argument("sid", app.getSid()));
				AllUndergoObj all = null;
				try {
					all = JsonUtil.fromJson(msg, AllUndergoObj.class);
				} catch (Exception ex) {
					ex.getMessage();
				}
				return all;
			}
		});
	}

	/**
	 * Fetches user info for the given sid and, only if the reply succeeds and its state is online,
	 * stores it in app and redraws the fields.
	 */
	void loadUserData(final String sid) {
		ThreadPoolUtils.execute(new IRunnable<UserInfoObj>() {

			@Override
			public void OnFinished(UserInfoObj data) {
				if (data != null && data.getCode()
						&& data.getState().equals("online")) {
					app.setUserInfoObj(data);
					initViewInfo();
				}
			}

			@Override
			public UserInfoObj dobackground() {
				String msg = app.getApi().call(
						new Argument("ApiType", "UserInfo"),
						new Argument("sid", sid));
				UserInfoObj lr = null;
				try {
					lr = JsonUtil.fromJson(msg, UserInfoObj.class);
				} catch (Exception ex) {
				}
				return lr;
			}
		});
	}

	/**
	 * Fills the fields from the member cached in app, then pushes allUndergoObj into the adapter;
	 * it runs on every resume, so values that editor screens store in the cache, such as
	 * MybrightActivity's saved highlight, appear here on return.
	 */
	void initViewInfo() {
		if (app.getUserInfoObj() != null
				&& app.getUserInfoObj().getUser() != null) {
			MemberObj memberObj = app.getUserInfoObj().getUser();
			// 亮点
			if (memberObj.getLightspot() != null
					&& !memberObj.getLightspot().equals("")) {
				txt_ight.setText(memberObj.getLightspot());
			}
			// btn_ok is hidden only for an already discoverable user who did not arrive with type
			// enter; any other stage shows it.
			if ("discoverable".equals(memberObj.getUserStage())) {
				if (type == 0) {
					btn_ok.setVisibility(View.GONE);
				}
			} else {
				btn_ok.setVisibility(View.VISIBLE);
			}
			// 所在地区，小区
			if (memberObj.getCity() != null) {
				txt_region.setText(memberObj.getCity());
				// When an area is set, the text becomes the city, a space, then the area;
				// otherwise it is the city alone.
				if (memberObj.getArea() != null) {
					txt_region.setText(memberObj.getCity() + " "
							+ memberObj.getArea());
				}
			}
			if (memberObj.getCareerdata() != null) {
				// 职业
				String cateName = "";
				// 工作年限
				String experience = "";
				// 收费方式
				String j_charge = "";
				String j_ChargeUnit = "";
				// Career names are joined in list order, each followed by a space, while
				// experience, charge and unit each keep the last non-blank value, e.g. experiences
				// 3 then blank give 3; Integer.valueOf throws NumberFormatException on a
				// non-numeric career id.
				for (CareerObj obj : memberObj.getCareerdata()) {
					cateName += careerDataUtil.getCareerById(Integer
							.valueOf(obj.getCareer()))
							+ " ";
					if (obj.getExperience() != null
							&& !obj.getExperience().trim().equals("")) {
						experience = obj.getExperience();
					}
					if (obj.getJ_charge() != null
							&& !obj.getJ_charge().trim().equals("")) {
						j_charge = obj.getJ_charge();
					}
					if (obj.getJ_ChargeUnit() != null
							&& !obj.getJ_ChargeUnit().trim().equals("")) {
						j_ChargeUnit = obj.getJ_ChargeUnit();
					}

				}
				// A unit of 面议 is shown alone without the amount, a blank unit empties the text,
				// and any other unit follows the amount, e.g. charge 200 and unit /h give 200/h.
				if (j_ChargeUnit.equals("面议")
						|| j_ChargeUnit.trim().equals("")) {
					if (j_ChargeUnit.equals("面议")) {
						txt_toll.setText("" + j_ChargeUnit);
					} else {
						txt_toll.setText("");
					}
				} else {
					txt_toll.setText(j_charge + j_ChargeUnit);
				}
				// If no career name was built, only the hint is set and the shown text itself is
				// left as it was.
				if (!cateName.trim().equals("")) {
					text_enter_work.setText(cateName);
				} else {
					text_enter_work.setHint("选择三个职业");
				}
				if (!experience.equals("")) {
					txt_yesrsofworking.setText(experience);
				} else {
					txt_yesrsofworking.setText("");
				}
			}
		}
		// Re-feeds the adapter from the shared list so the rows match allUndergoObj; setDevice
		// also resizes the list.
		if (allUndergoObj != null
				&& allUndergoObj.getUndergolist() != null) {
			if (enterInfoListAdapter != null) {
				try {
					enterInfoListAdapter.setDevice(allUndergoObj);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViewInfo();
		try {
			// Reloads jobs from the server on every resume; the result arrives after initViewInfo
			// has already drawn the cached list.
			loaderUndergo();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each row case only picks the target; the shared tail below starts it, and a case that
		// leaves intent null starts nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rel_enter_work:
			intent = new Intent(EnterInfoActivity.this,
					ChooseWorkActivity.class);
			break;
		case R.id.lin_toll:
			intent = new Intent(EnterInfoActivity.this, TollActivity.class);
			break;
		case R.id.lin_yesrsofworking:
			intent = new Intent(EnterInfoActivity.this, WorkYeaActivity.class);
			break;
		case R.id.lin_region:
			intent = new Intent(EnterInfoActivity.this, ChooseCity.class);
			break;
		case R.id.lin_mybright:
			intent = new Intent(EnterInfoActivity.this, MybrightActivity.class);
			break;
		case R.id.lin_edbtight:
			intent = new Intent(EnterInfoActivity.this, MybrightActivity.class);
			break;
		case R.id.lin_add_workexperience:
			intent = new Intent(EnterInfoActivity.this,
					WorkexperiActivity.class);
			break;
		// The checks run in screen order and stop at the first empty field: break leaves the
		// switch with intent still null, so only the toast appears.
		case R.id.btn_ok:
			// The career check passes unless the trimmed text is exactly 选择职业; the later checks
			// require non-blank text.
			if (text_enter_work.getText().toString() != null && !text_enter_work.getText().toString().trim().equals("选择职业")) {

			} else {
				Toast.makeText(
						getApplicationContext(), "你还没有选择职业", Toast.LENGTH_SHORT).show();
				break;
			}
			if (txt_toll.getText().toString() != null && !txt_toll.getText().toString().trim().equals("")) {

			} else {
				Toast.makeText(
						getApplicationContext(), "你还没有设置收费方式", Toast.LENGTH_SHORT).show();
				break;
			}
			if (txt_yesrsofworking.getText().toString() != null && !txt_yesrsofworking.getText().toString().trim().equals("")) {

			} else {
				Toast.makeText(
						getApplicationContext(), "你还没有选择工作年限", Toast.LENGTH_SHORT).show();
				break;
			}
			if (txt_region.getText().toString() != null && !txt_region.getText().toString().trim().equals("")) {
				
			} else {
				Toast.makeText(
						getApplicationContext(), "你还没有选择所在地区", Toast.LENGTH_SHORT).show();
				break;
			}
			if (txt_ight.getText().toString() != null
					&& !txt_ight.getText().toString().trim().equals("")) {

			} else {
				Toast.makeText(getApplicationContext(), "你还没有展示你的亮点",
						Toast.LENGTH_SHORT).show();
				break;
			}
			intent = new Intent(EnterInfoActivity.this,
					AddWorkCaseActivity.class);
			intent.putExtra("type", "first");
			// A user not yet discoverable is first set to discoverable on the server; navigation
			// then happens in OnFinished, and the return skips the shared start below, so a failed
			// call leaves this screen open with a toast. An already discoverable user falls
			// through to the shared start with the intent built above.
			if (!"discoverable".equals(app.getUserInfoObj().getUser()
					.getUserStage())) {
				ThreadPoolUtils.execute(new IRunnable<Response>() {

					@Override
					public void OnFinished(Response data) {
						if (data != null && data.getCode()) {
							try {
								// The cached user is updated and stored back in app, so later
								// initViewInfo calls treat the user as discoverable and hide
								// btn_ok when type is 0.
								app.getUserInfoObj().getUser()
										.setUserStage("discoverable");
								app.setUserInfoObj(app.getUserInfoObj());
								Intent intent = new Intent(
										EnterInfoActivity.this,
										AddWorkCaseActivity.class);
								intent.putExtra("type", "first");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								  		Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(EnterInfoActivity.this, "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public Response dobackground() {
						String msg = app.getApi().call(
								new Argument("ApiType", "SetUser"),
								new Argument("userStage", "discoverable"),
								new Argument("sid", app.getSid()));
						Response lr = null;
						try {
							lr = JsonUtil.fromJson(msg, Response.class);
						} catch (Exception ex) {
						}
						return lr;
					}
				});
				return;
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			  		Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Holds its own copy of the job rows in listItems; changes to allUndergoObj reach the list
	 * only through the constructor or setDevice.
	 */
	class EnterInfoListAdapter extends BaseAdapter {
		private Context mContext;

		private List<UndergoObj> listItems = new ArrayList<UndergoObj>();

		public EnterInfoListAdapter(Context context) {
			mContext = context;
		}

		public EnterInfoListAdapter(Context context, AllUndergoObj allugObj) {
			mContext = context;
			if (allugObj != null
					&& allugObj.getUndergolist() != null) {
				listItems.clear();
				listItems.addAll(allugObj.getUndergolist());

			}

		}

		/**
		 * Replaces the rows only when the given object has a list, but resizes the list height in
		 * every case.
		 */
		public void setDevice(AllUndergoObj allugObj) {
			if (allugObj != null
					&& allugObj.getUndergolist() != null) {
				listItems.clear();
				listItems.addAll(allugObj.getUndergolist());
				this.notifyDataSetChanged();
			}
			refreshListHeight();
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * convertView is reused along with the ViewHolder in its tag, which avoids inflating and
		 * looking up views again for recycled rows.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_enterinfo_list, null);

				holder = new ViewHolder();

				holder.txt_worker = (TextView) convertView
						.findViewById(R.id.txt_worker);

				holder.txt_arrow = (TextView) convertView
						.findViewById(R.id.txt_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_worker.setText(listItems.get(position).getE_company());
			try {
				// Dashes become dots and each date is cut to its first 7 characters, e.g.
				// 2015-03-01 to 2016-07-20 shows 2015.03~2016.07; an end date shorter than 7
				// characters is shown whole.
				if (listItems.get(position).getStarttime().length() >= 7) {
					if (listItems.get(position).getEndtime().replace("-", ".").length() >= 7) {
						holder.txt_arrow.setText(listItems.get(position).getStarttime()
								.replace("-", ".").substring(0, 7)
								+ "~"
								+ listItems.get(position).getEndtime().replace("-", ".").substring(0, 7));
					} else {
						holder.txt_arrow.setText(listItems.get(position).getStarttime()
								.replace("-", ".").substring(0, 7)
								+ "~"
								+ listItems.get(position).getEndtime().replace("-", "."));
					}
					
				}
			} catch (Exception e) {
				// On any exception, both dates are shown without truncation. A missing date, such as
				// the end of a current job, is shown empty.
				holder.txt_arrow.setText((listItems.get(position).getStarttime() == null ? "" : listItems.get(position).getStarttime()
						.replace("-", "."))
						+ "~"
						+ (listItems.get(position).getEndtime() == null ? "" : listItems.get(position).getEndtime().replace("-", ".")));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's two text views in the row view's tag.
	 */
	public class ViewHolder {
		TextView txt_worker;
		TextView txt_arrow;
	}
}
