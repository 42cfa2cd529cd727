/*
 * Shows a paged, pull-to-refresh list of people for one career, search key, city, area, skill and
 * sort order. The list is then topped up with a second, distance-sorted "nearby" list once the
 * main list runs out. initControls reads the intent extras into the filter fields and may build an
 * entry for the signed-in user, then calls getdata. The pull handlers and the three drop-down
 * filter popups change the shared filter and page fields and call getdata or getNearData again.
 * Those methods run the API call on ThreadPoolUtils and hand the parsed rows to
 * ExampleListAdapter. A tapped row is recorded in the app's browse history before
 * DetailnfoActivity opens.
 */
package com.tj.activity.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.R;
import com.tj.activity.city.CurrentLocActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.dialog.GoodatspacePopwindow;
import com.tj.dialog.MainTitlePopwindow;
import com.tj.dialog.SynordPopwindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CareerObj;
import com.tj.obj.PersonDetail;
import com.tj.obj.persionList;
import com.tj.util.Argument;
import com.tj.util.BaseTools;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens for clicks on the three filter labels itself. The popups' own item clicks
 * go to the listener fields further down.
 */
public class ExamplesActivity extends IActivity implements OnClickListener,
		PopupWindow.OnDismissListener {
	TextView txt_Goodatspace,txt_synordering,txt_city;
	MainTitlePopwindow cityPopupWindow;
	GoodatspacePopwindow goodatspacePopwindow;
	SynordPopwindow synordPopwindow;
	Drawable drawable;
	TextView work_txt_type,txt_no;
	ImageView img_lin;
	LinearLayout linspace;
	private View linexp;
	private PullToRefreshListView lst_results;
	private ExampleListAdapter exampleAdapter;
	/**
	 * Rows of the main list, with the user's own entry first when mimeDetail is set. getdata may
	 * replace this with a new list, and the popup dismiss handlers clear it in place, so the
	 * adapter is re-pointed with setDevice after each change.
	 */
	private List<PersonDetail> listItems = new ArrayList<PersonDetail>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context mContext;
	/**
	 * Null means no city filter; the value 全国 is treated the same way when the request is built.
	 */
	String citystring =null;
	String areaString=null;
	String careerString =null;
	String skilledString =null;
	String nametextString =null;
	/**
	 * Default sort value sent with main-list requests until the sort popup returns another one.
	 */
	String sortString ="靠谱度";
	/**
	 * Page numbers are kept as decimal strings and stepped with Integer.valueOf, e.g. "1" becomes
	 * "2" on a pull-up and back to "1" after a failed load.
	 */
	String pageString="1";
	String nearPageString="1";
	/**
	 * hasmore says whether the main list may have another page; nearhasmore does the same for the
	 * nearby list, which is only paged after hasmore turns false.
	 */
	boolean hasmore=true;
	boolean nearhasmore=true;
	/**
	 * Entry for the signed-in user under the current career, or null; when set it is pinned as the
	 * first row of every fresh load.
	 */
	PersonDetail mimeDetail;
	@Override
	protected void initControls() {
		setContentView(R.layout.work_example);
		preferences = getSharedPreferences(getString(R.string.setting_app),
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		mContext = this;
		InitView();
		// With no "type" extra the space selector row is hidden; "search" keeps it but hides
		// linexp and uses the "key" extra as the name search text; any other type shows it.
		if (getIntent().getStringExtra("type") == null) {
			img_lin.setVisibility(View.GONE);
			linspace.setVisibility(View.GONE);
		} else {
			if (getIntent().getStringExtra("type") != null
					&& getIntent().getStringExtra("type").equals("search")) {
				nametextString=getIntent().getStringExtra("key");
				work_txt_type.setText("搜索");
				linexp.setVisibility(View.GONE);
			} else {
				img_lin.setVisibility(View.VISIBLE);
				linspace.setVisibility(View.VISIBLE);
			}
		}
		// A "name" extra sets the title and is mapped to the career value sent to the server;
		// without it careerString stays null and no career filter is sent.
		String nameString=getIntent().getStringExtra("name");
		if (getIntent().getStringExtra("name") != null) {
			work_txt_type.setText(nameString);
			careerString=careerDataUtil.getCareerByName(nameString);
		}
		
		// The city filter starts from the app's current city, if any.
		if (app.getCity()!=null) {
			citystring=app.getCity();
		}
				
				
		// The user's own entry is only built when the user is marked "discoverable" and one of
		// their career entries equals careerString. If several match, the last one wins, since
		// each match overwrites mimeDetail.
		if (app.getUserInfoObj()!=null&&app.getUserInfoObj().getUser()!=null&&app.getUserInfoObj().getUser().getCareerdata()!=null&&app.getUserInfoObj().getUser().getUserStage()!=null&&app.getUserInfoObj().getUser().getUserStage().equals("discoverable")) {
			for (CareerObj obj :app.getUserInfoObj().getUser().getCareerdata()) {
				if (obj.getCareer()!=null&&careerString!=null&&obj.getCareer().equals(careerString)) {
					// Profile fields come from the user object and the charge fields from the
					// matching career entry; distance is fixed at "0" because the entry is the
					// user's own.
					mimeDetail=new PersonDetail();
					mimeDetail.setBirth(app.getUserInfoObj().getUser().getBirth());
					mimeDetail.setArea(app.getUserInfoObj().getUser().getArea());
					mimeDetail.setCity(app.getUserInfoObj().getUser().getCity());
					mimeDetail.setC_name(nameString);
					mimeDetail.setCareer(careerString);
					mimeDetail.setCharge(obj.getJ_charge());
					mimeDetail.setChargeUnit(obj.getJ_ChargeUnit());
					mimeDetail.setUsername(app.getUserInfoObj().getUser().getUsername());
					mimeDetail.setPiccount(app.getUserInfoObj().getUser().getPiccount());
					mimeDetail.setBrowse(app.getUserInfoObj().getUser().getBrowse());
					mimeDetail.setScore(app.getUserInfoObj().getUser().getScore());
					mimeDetail.setHeadpic(app.getUserInfoObj().getUser().getHeadpic());
					mimeDetail.setDistance("0");
					mimeDetail.setLightspot(app.getUserInfoObj().getUser().getLightspot());
					mimeDetail.setStatesK(app.getUserInfoObj().getUser().getStatesK());
					mimeDetail.setStatesQ(app.getUserInfoObj().getUser().getStatesQ());
					mimeDetail.setStatesS(app.getUserInfoObj().getUser().getStatesS());
					mimeDetail.setUid(app.getUserInfoObj().getUser().getUid());
				}
			}
		}
		
		
		// The first page is requested before the base class finishes its own setup.
		getdata(false);
		super.initControls();
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// Any failure from the memory clearing is ignored so that resuming always goes on.
			BaseTools.clearmemory();
		} catch (Exception e) {
		}

	}


	@Override
	protected void onDestroy() {
		try {
			// The adapter is cleared and the content swapped for an empty layout before the base
			// class tears down; errors from clearing are ignored.
			exampleAdapter.clear();
		} catch (Exception e) {
		}
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	/**
	 * Moves the tapped person to the front of the shared history list, dropping any earlier entry
	 * with the same uid. The list is then saved as JSON under "history". Nothing happens when
	 * either the history list or obj is null.
	 */
	void addhistory(PersonDetail obj){
		try {
			// 浏览历史
			if (app.getHistoryDetails() != null && obj != null) {
				// The loop stops right after removing the match, so the collection is not iterated
				// again after it changes.
				for (PersonDetail temp : app.getHistoryDetails()) {
					if (temp.getUid().equals(obj.getUid())) {
						//不存在重复数据
						app.getHistoryDetails().remove(temp);
						break;
					}
				}
				// Index 0 keeps the history newest-first, e.g. history [B, A] plus A gives [A, B].
				app.getHistoryDetails().add(0, obj);
				editor.putString("history", JsonUtil.toJson(app.getHistoryDetails()));
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
	
	
	private void InitView() {
		txt_no=(TextView)findViewById(R.id.txt_no);
		img_lin = (ImageView) findViewById(R.id.img_lin);
		linexp = findViewById(R.id.linexp);
		linspace = (LinearLayout) findViewById(R.id.linspace);
		txt_city = (TextView) findViewById(R.id.txt_city);
		 // All three filter labels start with the same grey colour and 15x15 arrow drawable;
		 // onClick swaps in the green variant while a popup is open.
		 drawable = getResources().getDrawable(R.drawable.xialajiantuo);
		drawable.setBounds(0, 0, 15, 15);
		txt_city.setCompoundDrawables(null, null, drawable, null);
		txt_city.setTextColor(Color.parseColor("#666666"));

		txt_Goodatspace = (TextView) findViewById(R.id.txt_Goodatspace);
		drawable = getResources().getDrawable(R.drawable.xialajiantuo);
		drawable.setBounds(0, 0, 15, 15);
		txt_Goodatspace.setCompoundDrawables(null, null, drawable, null);
		txt_Goodatspace.setTextColor(Color.parseColor("#666666"));

		txt_synordering = (TextView) findViewById(R.id.txt_synordering);
		drawable = getResources().getDrawable(R.drawable.xialajiantuo);
		drawable.setBounds(0, 0, 15, 15);
		txt_synordering.setCompoundDrawables(null, null, drawable, null);
		txt_synordering.setTextColor(Color.parseColor("#666666"));

		
		txt_city.setOnClickListener(this);
		txt_Goodatspace.setOnClickListener(this);
		txt_synordering.setOnClickListener(this);
		work_txt_type = (TextView) findViewById(R.id.work_txt_type);
		lst_results = (PullToRefreshListView) findViewById(R.id.list_example);
		
		
		txt_no.setText("数据加载中...");
		// The empty view shows a loading text until a reply with no rows switches it to the
		// no-data text.
		lst_results.setEmptyView(txt_no);
		// BOTH enables pull-down (reload page 1) and pull-up (next page) on the same list.
		lst_results.setMode(Mode.BOTH);
		lst_results.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		lst_results.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以显示更多...");
		lst_results.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.progress_my));
		exampleAdapter = new ExampleListAdapter(mContext, listItems,app);
		lst_results.setAdapter(exampleAdapter);
		lst_results.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The adapter's load flag is true only while the list is idle and false during
				// touch scrolling and flinging.
				switch (scrollState) {
				// 空闲状态
				case OnScrollListener.SCROLL_STATE_IDLE:
					exampleAdapter.setLoad(true);
					break;
				// 触摸后滚动
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					exampleAdapter.setLoad(false);
					break;
				// 由于惯性滚动
				case OnScrollListener.SCROLL_STATE_FLING:
					exampleAdapter.setLoad(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// The visible range is passed to the adapter on every scroll; any exception
					// from it is swallowed.
					exampleAdapter.clear(firstVisibleItem, visibleItemCount);
				} catch (Exception e) {
				}
			}
		});
		lst_results.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					// 浏览历史
					addhistory(exampleAdapter.getItem(position-1));
					intent.setClass(mContext, DetailnfoActivity.class);
					intent.putExtra("uid", exampleAdapter.getItem(position-1).getUid());
					// These flags start the detail screen in a new task, clearing any activities
					// above an existing instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		lst_results
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								ExamplesActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down always restarts the main list at page 1; getdata(false) also
						// resets the nearby page.
						pageString="1";
						getdata(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up pages the main list first, then the nearby list, and only when
						// both are exhausted shows the no-more-data toast.
						if (hasmore) {
							pageString = String.valueOf(Integer.valueOf(pageString)+1);
							getdata(true);
						}else {
							if (nearhasmore) {
								nearPageString = String.valueOf(Integer.valueOf(nearPageString)+1);
								getNearData(true);
							}else {
								// The 500 ms delay before closing the refresh indicator matches
								// the delay used after a successful load.
								ThreadPoolUtils.handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										lst_results.onRefreshComplete();
										
										Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
									}
								}, 500);
							}
						}
						
					}
				});
		
	}
	
	/**
	 * Loads one page of the main list. With more false the rows replace the list; with more true
	 * they are appended. The reply decides hasmore and may chain straight into the nearby list.
	 */
	void getdata(final boolean more) {
		// A fresh load starts the nearby list over at its first page.
		if (!more) {
			nearPageString = "1";
		}
		ThreadPoolUtils.execute(new IRunnable<persionList>() {
			@Override
			public void OnFinished(persionList response) {
				// A null response covers both a failed call and JSON that could not be parsed,
				// since dobackground returns null in both cases.
				if (response != null && response.getCode()) {
					if (response.getSdata()!=null) {
						boolean hasself=true;
						// A fresh load builds a new list and re-adds the user's own entry at the
						// top. If the server also returned that uid, the duplicate is removed from
						// the page and hasself becomes false.
						if (!more) {
							listItems=new ArrayList<PersonDetail>();
							if (mimeDetail!=null) {
								listItems.add(mimeDetail);
								for (PersonDetail obj : response.getSdata()) {
									if (obj.getUid().equals(mimeDetail.getUid())) {
										response.getSdata().remove(obj);
										hasself=false;
										break;
									}
								}
							}
							
							listItems.addAll(response.getSdata());
						}else {
							// When appending, the own entry is already at the top, so only the
							// duplicate from this page is removed.
							if (listItems != null) {
								if (mimeDetail!=null) {
									for (PersonDetail obj : response.getSdata()) {
										if (obj.getUid().equals(mimeDetail.getUid())) {
											response.getSdata().remove(obj);
											hasself=false;
											break;
										}
									}
								}
								listItems.addAll(response.getSdata());
							}else {
								listItems=new ArrayList<PersonDetail>();
								if (mimeDetail!=null) {
									listItems.add(mimeDetail);
									for (PersonDetail obj : response.getSdata()) {
										if (obj.getUid().equals(mimeDetail.getUid())) {
											response.getSdata().remove(obj);
											break;
										}
									}
								}
								listItems.addAll(response.getSdata());
							}
						}
						
						// hasself stays true only when the user's own entry was not found in this
						// page. A short page means the main list is done, so loading moves on to
						// the nearby list at nearPageString (its first page after a fresh load).
						if (hasself) {
							if (response.getSdata().size() < 20) {
								hasmore = false;
								nearhasmore=true;
								getNearData(true);//从附近人获取数据
							} else {
								hasmore = true;
							}
						}else {
							// Here the page had one entry removed, so 19 counts as a full page.
							// For example, 20 rows including the user's own leave 19, hasmore
							// stays true, and the nearby list is not started.
							if (response.getSdata().size() < 19) {
								hasmore = false;
								nearhasmore=true;
								getNearData(true);//从附近人获取数据
							} else {
								hasmore = true;
							}
						}
						
					}
					// The adapter is re-pointed even when sdata was null, because listItems may
					// have been replaced above.
					exampleAdapter.setDevice(listItems);
					
					ThreadPoolUtils.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							lst_results.onRefreshComplete();
						}
					}, 500);
				} else {
					// A failed load also closes the refresh indicator, and a failed next page is
					// asked for again on the next pull.
					lst_results.onRefreshComplete();
					if (more) {
						// Stepping back one page makes the next pull-up request the same page
						// again, e.g. a failed "3" returns pageString to "2".
						pageString = String.valueOf(Integer.valueOf(pageString)-1);
					}
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				// Once an exchange leaves the adapter with no rows, the loading text turns into
				// the no-data text.
				if (exampleAdapter != null &&exampleAdapter.getCount() == 0) {
					txt_no.setText("暂无数据");
					lst_results.setEmptyView(txt_no);
				}
			}

			@Override
			public persionList dobackground() {
				// Each optional parameter is a fresh Argument that gets a name and value only when
				// its source is set, so every call passes the same eleven arguments in the same
				// order.
				Argument city = new Argument();
				if (citystring != null&&!citystring.equals("全国")) {
					city.setName("city");
					city.setValue(citystring);
				}
				Argument area = new Argument();
				// Area is only sent together with a real city; with no city or 全国 it is left out
				// even if areaString is set.
				if (areaString != null&&citystring!=null&&!citystring.equals("全国")) {
					area.setName("area");
					area.setValue(areaString);
				}
				Argument career = new Argument();
				if (careerString != null) {
					career.setName("career");
					career.setValue(careerString);
				}
				Argument skilled = new Argument();
				if (skilledString != null) {
					skilled.setName("skilled");
					skilled.setValue(skilledString);
				}
				Argument nametext = new Argument();
				if (nametextString != null) {
					nametext.setName("nametext");
					nametext.setValue(nametextString);
				}
				Argument sort = new Argument();
				if (sortString != null) {
					sort.setName("sort");
					sort.setValue(sortString);
				}
				Argument page = new Argument();
				if (pageString != null) {
					page.setName("page");
					page.setValue(pageString);
				}
				//用户凭证
				Argument sid = new Argument();
				if (app.getSid() != null&&!app.getSid().equals("")) {
					sid.setName("sid");
					sid.setValue(app.getSid());
				}
				//用户位置
				Argument longitude = new Argument();
				if (app.getLocation() != null) {
					longitude.setName("longitude");
					longitude.setValue(app.getLocation().getLongitude());
				}
				
				Argument latitude = new Argument();
				if (app.getLocation() != null) {
					latitude.setName("latitude");
					latitude.setValue(app.getLocation().getLatitude());
				}
				// The API call and the JSON parsing run inside dobackground; a parse exception is
				// swallowed and null is returned, which OnFinished shows as a network failure.
				String result = app.getApi().call(new Argument("ApiType", "MainList"),city,area,career,skilled,nametext,sort,page,sid,longitude,latitude);
				persionList response = null;
				try {
					response = JsonUtil.fromJson(result, persionList.class);

				} catch (Exception e) {
				}
				return response;
			}
		});

	
	}
	
	
	
	
	
	/**
	 * Returns false when a row with the same uid is already in listItems, true otherwise or when
	 * listItems is null. This is a linear scan of the whole list per call.
	 */
	boolean checkdata(PersonDetail obj){
		boolean ispass=true;
		if (listItems!=null) {
			for (PersonDetail temp :listItems) {
				if (temp.getUid().equals(obj.getUid())) {
					ispass=false;
					break;
				}
			}
		}
		return ispass;
	}
	
	
	
	/**
	 * Loads one page of the nearby list from the same API type as the main list. It drops the city
	 * and area filters and always sorts by the distance value sent in dobackground.
	 */
	void getNearData(final boolean more) {
		ThreadPoolUtils.execute(new IRunnable<persionList>() {
			@Override
			public void OnFinished(persionList response) {
				if (response != null && response.getCode()) {
					if (response.getSdata()!=null) {
						
						// Fewer than 20 rows means the nearby list is exhausted, so the next
						// pull-up ends with the no-more-data toast.
						if (response.getSdata().size() < 20) {
							nearhasmore = false;
						} else {
							nearhasmore = true;
						}
						
						// Rows already shown in the main list are filtered out by uid before being
						// handed to the adapter's separate nearby list.
						List<PersonDetail> tempList=new ArrayList<PersonDetail>();
						for (PersonDetail temp :response.getSdata()) {
							if (checkdata(temp)) {
								tempList.add(temp);
							}
						}
						exampleAdapter.setnearDevice(tempList);
					}
					ThreadPoolUtils.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							lst_results.onRefreshComplete();
						}
					}, 500);
				} else {
					// A failed nearby load also closes the refresh indicator, and its page is
					// asked for again on the next pull.
					lst_results.onRefreshComplete();
					nearPageString = String.valueOf(Integer.valueOf(nearPageString)-1);
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				if (exampleAdapter != null &&exampleAdapter.getCount() == 0) {
					txt_no.setText("暂无数据");
					lst_results.setEmptyView(txt_no);
				}
			}

			@Override
			public persionList dobackground() {
				
				// Career, skill and search text are filtered the same way as in the main list, so
				// nearby rows still match the chosen career.
				Argument career = new Argument();
				if (careerString != null) {
					career.setName("career");
					career.setValue(careerString);
				}
				Argument skilled = new Argument();
				if (skilledString != null) {
					skilled.setName("skilled");
					skilled.setValue(skilledString);
				}
				Argument nametext = new Argument();
				if (nametextString != null) {
					nametext.setName("nametext");
					nametext.setValue(nametextString);
				}
				// The sort is fixed here and does not follow sortString.
				Argument sort = new Argument();
					sort.setName("sort");
					sort.setValue("离我最近");
				Argument page = new Argument();
				if (nearPageString != null) {
					page.setName("page");
					page.setValue(nearPageString);
				}
				//用户凭证
				Argument sid = new Argument();
				if (app.getSid() != null&&!app.getSid().equals("")) {
					sid.setName("sid");
					sid.setValue(app.getSid());
				}
				//用户位置
				Argument longitude = new Argument();
				if (app.getLocation() != null) {
					longitude.setName("longitude");
					longitude.setValue(app.getLocation().getLongitude());
				}
				
				Argument latitude = new Argument();
				if (app.getLocation() != null) {
					latitude.setName("latitude");
					latitude.setValue(app.getLocation().getLatitude());
				}
				// Nine arguments are passed here, without city and area, and the page comes from
				// nearPageString.
				String result = app.getApi().call(new Argument("ApiType", "MainList"),career,skilled,nametext,sort,page,sid,longitude,latitude);
				persionList response = null;
				try {
					response = JsonUtil.fromJson(result, persionList.class);

				} catch (Exception e) {
				}
				return response;
			}
		});

	
	}
	
	
	/**
	 * Any item click in the skill popup only dismisses it; the chosen skill is read in the dismiss
	 * listener set up in onClick.
	 */
	private OnClickListener SpaceitemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			goodatspacePopwindow.dismiss();
		}
	};
	
	/**
	 * Any item click in the sort popup only dismisses it; the sort value is read in its dismiss
	 * listener.
	 */
	private OnClickListener synorditemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			synordPopwindow.dismiss();
		}
	};

	@Override
	public void onClick(View view) {
		// Each filter label turns green with the alternate arrow while its popup is open. Its
		// dismiss listener restores the grey look, reads the choice, resets to page 1, empties the
		// list and reloads.
		switch (view.getId()) {
		case R.id.txt_city:
			drawable = getResources().getDrawable(R.drawable.xialajiantuol);
			drawable.setBounds(0, 0, 15, 15);
			txt_city.setCompoundDrawables(null, null, drawable, null);
			txt_city.setTextColor(Color.parseColor("#30bf0d"));
			// The city popup is rebuilt on every click with the current city, unlike the skill and
			// sort popups, which are created once and reused.
			cityPopupWindow = new MainTitlePopwindow(this, CityitemsOnClick,citystring);
			cityPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							drawable = getResources().getDrawable(
									R.drawable.xialajiantuo);
							drawable.setBounds(0, 0, 15, 15);
							txt_city.setCompoundDrawables(null, null, drawable,
									null);
							txt_city.setTextColor(Color.parseColor("#666666"));
							// City and area are both taken from the popup on every dismiss, so
							// dismissing without a choice still triggers a reload.
							citystring = cityPopupWindow.getcity();
							areaString = cityPopupWindow.getArea();
							pageString="1";
							if (listItems!=null) {
								listItems.clear();
							}
							exampleAdapter.setDevice(listItems);
							getdata(false);
						}
					});
			cityPopupWindow.showAsDropDown(view, 100, 0);

			break;
		case R.id.txt_Goodatspace:
			drawable = getResources().getDrawable(R.drawable.xialajiantuol);
			drawable.setBounds(0, 0, 15, 15);
			txt_Goodatspace.setCompoundDrawables(null, null, drawable, null);
			txt_Goodatspace.setTextColor(Color.parseColor("#30bf0d"));
			// The skill popup and its dismiss listener are only created on the first click.
			if (goodatspacePopwindow==null) {
				goodatspacePopwindow = new GoodatspacePopwindow(this, SpaceitemsOnClick);
				goodatspacePopwindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								drawable = getResources().getDrawable(
										R.drawable.xialajiantuo);
								drawable.setBounds(0, 0, 15, 15);
								txt_Goodatspace.setCompoundDrawables(null, null,
										drawable, null);
								txt_Goodatspace.setTextColor(Color
										.parseColor("#666666"));
								
								// The popup's current skill replaces skilledString, which may make
								// it null and so drop the skill filter.
								skilledString = goodatspacePopwindow.getskill();
								pageString="1";
								if (listItems!=null) {
									listItems.clear();
								}
								exampleAdapter.setDevice(listItems);
								getdata(false);
							}
						});
			}
			goodatspacePopwindow.showAsDropDown(view, 100, 0);
			break;
		case R.id.txt_synordering:
			drawable = getResources().getDrawable(R.drawable.xialajiantuol);
			drawable.setBounds(0, 0, 15, 15);
			txt_synordering.setCompoundDrawables(null, null, drawable, null);
			txt_synordering.setTextColor(Color.parseColor("#30bf0d"));
			if (synordPopwindow==null) {
				synordPopwindow = new SynordPopwindow(this, synorditemsOnClick);
				synordPopwindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								drawable = getResources().getDrawable(
										R.drawable.xialajiantuo);
								drawable.setBounds(0, 0, 15, 15);
								txt_synordering.setCompoundDrawables(null, null,
										drawable, null);
								txt_synordering.setTextColor(Color
										.parseColor("#666666"));
								
								// The sort popup's value replaces sortString for later main-list
								// requests.
								sortString = synordPopwindow.getsort();
								pageString="1";
								if (listItems!=null) {
									listItems.clear();
								}
								exampleAdapter.setDevice(listItems);
								getdata(false);
							}
						});
			}
			synordPopwindow.showAsDropDown(view, 100, 0);

			break;

		}
	}

	/**
	 * Handles clicks inside the city popup. Every click dismisses it, which in turn reloads
	 * through the dismiss listener set in onClick.
	 */
	private OnClickListener CityitemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// The more-cities item opens the city picker with request code 2, which
			// onActivityResult reads.
			case R.id.txt_morecity:
				Intent intent = new Intent(mContext,
						CurrentLocActivity.class);
				startActivityForResult(intent, 2);
				break;
			}
			// Dismissal happens after the picker is started, so the reload with the popup's values
			// runs before the picker returns.
			cityPopupWindow.dismiss();
		}
	};

	@Override
	public void onDismiss() {

	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2 from the city picker is handled; any other code is ignored.
		switch (requestCode) {// 判断sub返回的数据
		case 2:
			if (data != null) {
				try {
					String city = data.getStringExtra("city");
					// A null or empty city leaves the filter unchanged; otherwise the main list is
					// reloaded as a fresh load with the new city.
					if (city != null&&!city.equals("")) {
						citystring = city;
						getdata(false);
					}
				
				} catch (Exception e) {
				}

			}
			break;
		}
	}
}
