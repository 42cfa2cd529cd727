/*
 * Lets the user pick an area within a city and saves the pair to the server. The city starts as
 * the literal below or as app.getCity(), and getCountry looks up that city's area list in
 * MainActivity.cites to fill the grid through ChosCityAdapter. Tapping the "more" text opens
 * CurrentLocActivity with request code 2, and onActivityResult takes the returned city, refills
 * the grid and picks a default area. Tapping a grid cell sets the area and calls uploadCity, which
 * sends a SetUser call with the city, area, location and sid; on a successful Response it stores
 * both values on the user object and finishes.
 */
package com.tj.activity.city;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CityObj;
import com.tj.util.Argument;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseCity extends IActivity {

	SharedPreferences preferences = null;
	/**
	 * This is the shown city and the one sent to SetUser. initControls replaces it with
	 * app.getCity() when that is non-null, and onActivityResult replaces it with the city chosen
	 * in CurrentLocActivity.
	 */
	public String city = "广州";
	/**
	 * This is the area sent with the city. A grid tap sets it, or onActivityResult gives it a
	 * default, so it stays empty until one of those runs.
	 */
	public String area = "";
	List<CityObj> cityList;
	ArrayList<CityObj> mListItems;
	ArrayList<Integer> mListSectionPos;

	@Override
	protected void initControls() {
		setContentView(R.layout.choosecity_main);
		setupViews();
		if (app.getCity() != null) {
			city = app.getCity();
			txt_city.setText(city);
		}
		// searchCity matches against mListItems, which is empty as created here.
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<CityObj>();
		// Exceptions from the lookup or the adapter are swallowed and leave the grid empty. A null
		// area list also clears the grid, because setdevice skips a null source.
		try {
			List<CityObj> listAll = getCountry(city);
			mGriAdapter.setdevice(listAll);
		} catch (Exception ex) {
		}

		super.initControls();
	}

	/**
	 * Scans MainActivity.cites in order and returns the area list of the first entry whose name
	 * equals caty. It returns null when caty or cites is null or when no name matches, so callers
	 * must handle null.
	 */
	public List<CityObj> getCountry(String caty) {
		List<CityObj> category = null;
		if (caty != null && MainActivity.cites != null) {
			for (CityObj cityObj : MainActivity.cites) {
				if (cityObj != null) {
					if (cityObj.getName().equals(caty)) {
						category = cityObj.getCountry();
						break;
					}
				}
			}
		}
		return category;
	}

	TextView txt_morecity;
	TextView txt_city;
	GridView grivCity;
	private ChosCityAdapter mGriAdapter;

	private void setupViews() {

		// 点击选择更多城市
		txt_morecity = (TextView) findViewById(R.id.txt_morecity);
		txt_morecity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseCity.this,
						com.tj.activity.city.CurrentLocActivity.class);
				intent.putExtra("hide", "true");
				// Request code 2 is the only code onActivityResult handles. The "hide" extra makes
				// CurrentLocActivity use its shorter hot-city list.
				startActivityForResult(intent, 2);
			}
		});
		txt_city = (TextView) findViewById(R.id.txt_city);
		grivCity = (GridView) findViewById(R.id.griv_city);
		mGriAdapter = new ChosCityAdapter(this);
		grivCity.setAdapter(mGriAdapter);
		grivCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					GridView gv = (GridView) parent;
					ChosCityAdapter adapter = (ChosCityAdapter) gv.getAdapter();
					// The item comes from the adapter the grid holds, which is mGriAdapter, so
					// position indexes the list last passed to setdevice.
					CityObj item = (CityObj) adapter.getItem(position);
					area = item.getName();
					// Only the area changes here; city keeps whatever value is shown, and the
					// upload sends both.
					uploadCity();
				} catch (Exception ex) {

				}

			}
		});
		txt_city.setText(city);

	}

	/**
	 * ThreadPoolUtils runs dobackground and passes its Response to OnFinished. The activity
	 * finishes only when that Response parsed and getCode() is true. Otherwise a network-failure
	 * toast shows and the user can tap again.
	 */
	void uploadCity() {
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public void OnFinished(Response pe) {
				if (pe != null && pe.getCode()) {
					try {
						// The user object is updated only after the server accepts, and is then
						// handed back to app.setUserInfoObj. An exception anywhere in this block
						// skips finish().
						app.getUserInfoObj().getUser().setCity(city);
						app.getUserInfoObj().getUser().setArea(area);
						app.setUserInfoObj(app.getUserInfoObj());
						finish();
					} catch (Exception ex) {

					}
				} else {
					Toast.makeText(ChooseCity.this, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public Response dobackground() {
				// When no location is known, longitude and latitude are passed with their name and value unset.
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
				String content = app.getApi().call(
						new Argument("ApiType", "SetUser"),
						new Argument("city", city),
						new Argument("area", area), latitude, longitude,
						new Argument("sid", app.getSid()));
				Response pe = null;
				// Null or unparseable content leaves pe null, which OnFinished treats as a
				// failure.
				try {
					pe = JsonUtil.fromJson(content, Response.class);
				} catch (Exception ex) {
				}
				return pe;
			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// resultCode is not checked, so any result for request 2 that carries a non-empty city
		// extra is applied.
		switch (arg0) {
		case 2:
			if (arg2 != null) {
				try {
					String name = arg2.getStringExtra("city");
					if (name != null && !name.equals("")) {
						city = name;
						List<CityObj> listgv = getCountry(city);
						mGriAdapter.setdevice(listgv);
						// A newly chosen city defaults to its first area, or none if it has no
						// areas.
						area = listgv != null && !listgv.isEmpty() ? listgv.get(0).getName() : "";
						txt_city.setText(city);
					}
				} catch (Exception ex) {

				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Matches searchCity as a case-insensitive substring of each item's name or pinyin, then sorts
	 * the matches with comparator. For example, "Ab" matches a pinyin of "cabd" because both sides
	 * are lowercased. It returns null rather than an empty list when searchCity or mListItems is
	 * null.
	 */
	@SuppressLint("DefaultLocale")
	List<CityObj> searchCity(String searchCity) {
		if (searchCity != null && mListItems != null) {
			List<CityObj> tempList = new ArrayList<CityObj>();
			for (CityObj cityObj : mListItems) {
				if ((cityObj.getName() != null && cityObj.getName()
						.toLowerCase()
						.contains(searchCity.toLowerCase()))
						|| (cityObj.getPinyin() != null && cityObj.getPinyin()
								.toLowerCase()
								.contains(searchCity.toLowerCase()))) {
					tempList.add(cityObj);
				}
			}
			Collections.sort(tempList, comparator);
			return tempList;

		}
		return null;
	}

	/**
	 * Orders cities by String.compareTo on their pinyin, so the order is case-sensitive and
	 * follows UTF-16 code units.
	 */
	Comparator<CityObj> comparator = new Comparator<CityObj>() {

		@Override
		public int compare(CityObj lhs, CityObj rhs) {
			String lp = lhs.getPinyin();
			String rp = rhs.getPinyin();
			int i = lp.compareTo(rp);
			if (i == 0) {
				i = lp.compareTo(rp);
			}
			return i;
		}
	};

	/**
	 * Sums the measured height of each row, with each row built fresh and measured at unspecified
	 * size (0, 0). It then adds one divider between each pair of rows: 3 rows of 40 px with a 2 px
	 * divider give 120 + 2*2 = 124. The height is written into the ListView's own LayoutParams,
	 * which are returned; the caller must apply them with setLayoutParams. Returns null when no
	 * adapter is set.
	 */
	public ViewGroup.LayoutParams setListViewHeightBasedOnChildren(
			ListView listView) {
		// 获取listview的adapter
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return null;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// 获取listview的每一个item
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
		}

		// 获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 设置高度
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		return params;
	}

}
