/*
 * Builds the home screen: a city label that opens city selection, a search box that opens
 * ExamplesActivity on Enter, and two career grids. The top grid is filled from
 * careerDataUtil.getCareer(0, 8) and the bottom one from getCareer(8). A tap on either grid is
 * ignored while the rebound scroll view reports movement; otherwise intent turns the career code
 * into a type extra for ExamplesActivity. onResume refreshes the city label from the app.
 */
package com.tj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.city.CurrentLocActivity;
import com.tj.activity.work.ExamplesActivity;
import com.tj.framework.IFragment;
import com.tj.obj.CareerObj;
import com.tj.util.careerDataUtil;
import com.tj.util.widget.NoScrollGridView;
import com.tj.util.widget.ReboundScrollView;

import java.util.List;

public class NewIndexFragement extends IFragment {
	View rootView;
	Context mContext;
	List<CareerObj> listtop;
	List<CareerObj> listbottom;
	private TextView Search_city_img;
	private EditText txt_search;
	private ReboundScrollView contenView;
	NoScrollGridView grid_btmview;
	NoScrollGridView noScrollGridView;
	NewIndexTopAdapter newIndexAdapter;
	NewIndexBottomAdapter newIndexBottomAdapter;
	/**
	 * getInstance keeps this as one shared instance and returns it on every later call.
	 */
	public static NewIndexFragement newIndexFragement;

	public static NewIndexFragement getInstance() {
		if (newIndexFragement == null) {
			newIndexFragement = new NewIndexFragement();
		}
		return newIndexFragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.newindex_main, container, false);
		mContext = getActivity();
		listtop = careerDataUtil.getCareer(0, 8);
		listbottom = careerDataUtil.getCareer(8);
		InitView();

		return rootView;
	}

	@Override
	public void onResume() {
		try {
			// Refreshes the label each time the fragment comes back, for example after
			// CurrentLocActivity. Any exception here is ignored.
			Search_city_img.setText(app.getCity());
		} catch (Exception e) {

		}
		super.onResume();
	}

	private void InitView() {
		Search_city_img = (TextView) rootView
				.findViewById(R.id.Search_city_img);
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_ad_bom_white);
		// setCompoundDrawables draws with the bounds as given, so fixed 27x27 bounds are set
		// first.
		drawable.setBounds(0, 0, 27, 27);
		Search_city_img.setCompoundDrawables(null, null, drawable, null);
		Search_city_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CurrentLocActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("type", "location");
				startActivity(intent);
			}
		});
		txt_search = (EditText) rootView.findViewById(R.id.txt_search);
		txt_search.setOnKeyListener(new View.OnKeyListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The text is lowercased on every key event, but only Enter with non-empty text
				// starts a search. Enter can arrive as both a down and an up event; the box is
				// cleared after the first, so the second finds it empty and does nothing.
				// Returning false lets the key reach the EditText.
				String mString = txt_search.getText().toString().toLowerCase();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (mString != null && !mString.equals("")) {
						Intent intent = new Intent(mContext,
								ExamplesActivity.class);
						intent.putExtra("type", "search");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("key", mString);
						startActivity(intent);
						txt_search.setText("");
					}
				}
				return false;
			}
		});
		contenView = (ReboundScrollView) rootView.findViewById(R.id.sc);

		noScrollGridView = (NoScrollGridView) rootView
				.findViewById(R.id.grid_view);
		newIndexAdapter = new NewIndexTopAdapter(getActivity(), listtop);
		noScrollGridView.setAdapter(newIndexAdapter);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CareerObj obj = newIndexAdapter.getItem(arg2);
				// hasmove keeps the end of a scroll from also counting as a tap.
				if (obj != null && !contenView.hasmove()) {
					intent(obj);
				}

			}
		});

		grid_btmview = (NoScrollGridView) rootView
				.findViewById(R.id.grid_btmview);
		newIndexBottomAdapter = new NewIndexBottomAdapter(getActivity(),
				listbottom);
		grid_btmview.setAdapter(newIndexBottomAdapter);
		grid_btmview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CareerObj obj = newIndexBottomAdapter.getItem(arg2);
				if (obj != null && !contenView.hasmove()) {
					intent(obj);
				}

			}
		});
	}

	void intent(CareerObj obj) {
		Intent intent = new Intent(mContext, ExamplesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Career codes 1000 to 1007 each map to a type extra. Any other code sends no type, only
		// the name.
		if (obj.getCareer().equals("1000")) {
			intent.putExtra("type", "tdesign");
		} else if (obj.getCareer().equals("1001")) {
			intent.putExtra("type", "txg");
		} else if (obj.getCareer().equals("1002")) {
			intent.putExtra("type", "tsg");
		} else if (obj.getCareer().equals("1004")) {
			intent.putExtra("type", "tys");
		} else if (obj.getCareer().equals("1003")) {
			intent.putExtra("type", "tjms");
		} else if (obj.getCareer().equals("1005")) {
			intent.putExtra("type", "tjid");
		} else if (obj.getCareer().equals("1007")) {
			intent.putExtra("type", "tyl");
		} else if (obj.getCareer().equals("1006")) {
			intent.putExtra("type", "trzsj");
		}
		intent.putExtra("name", obj.getC_name());
		startActivity(intent);
	}
}
