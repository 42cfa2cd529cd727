/*
 * Shows a page of work-category labels, a city label and a search box, and turns each tap or Enter
 * press into a launch of ExamplesActivity, or CurrentLocActivity for the city label. onCreateView
 * inflates the layout and then InitView looks up every view and attaches the listeners, so the
 * view fields stay null until the view exists. Category labels share one onClick, which picks a
 * "type" extra by view id and then adds the label's text as "name" along with fixed launch flags.
 * A static instance is kept so callers can reuse one fragment through getInstance.
 */
package com.tj.activity.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tj.R;
import com.tj.activity.city.CurrentLocActivity;
import com.tj.framework.IFragment;

public class WorkCategoryFragment extends IFragment implements OnClickListener {
	Context mContext;
	private EditText txt_search;
	View rootView;
	private TextView  Search_city_img;
	private PullToRefreshScrollView scrollview;
	TextView txt_interior_design;
	/**
	 * Set lazily by getInstance and never cleared here, so once created it holds the same fragment
	 * for the life of the process.
	 */
	public static WorkCategoryFragment indexFragment = null;
	TextView txt_jid,txt_xg,txt_jms3d,txt_rz,txt_sg,txt_ys,txt_yl;
	TextView txt_zxdz,txt_sdg,txt_mg,txt_nsg,txt_yqg,txt_gcjg,txt_scjg,txt_dqxl;
	TextView txt_bzaz,txt_ggaz,txt_jjaz,txt_mdbaz,txt_blaz,txt_mcaz,txt_ltaz;
	TextView txt_dhg,txt_ccg,txt_stblg,txt_byg,txt_dkg,txt_bjg;
	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static WorkCategoryFragment getInstance() {
		if (indexFragment == null) {
			indexFragment = new WorkCategoryFragment();
		}

		return indexFragment;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a city picked in CurrentLocActivity shows up when the user
		// returns. Any exception thrown while reading the city or setting the text is swallowed,
		// and the label keeps its old text.
		try {
			Search_city_img.setText(app.getCity());
		} catch (Exception e) {
		}
		super.onResume();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.work_category_fragment, container,
				false);
		// The interior-design and search intents are built with this context, so it must be set
		// before InitView attaches those listeners.
		mContext = getActivity();

		// Must follow the inflate above, because every findViewById in InitView goes through
		// rootView.
		InitView();
		return rootView;
	}

	private void InitView() {
		// Pull-to-refresh is used only for the bounce effect, so all labels are blanked
		scrollview=(PullToRefreshScrollView) rootView.findViewById(R.id.sc);
		// No refresh listener is attached here, so pulling from either end only stretches the list
		// and never triggers a load.
		scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		scrollview.setPullLabel("");
		// The (false, true) proxy targets only the bottom loading layout. The no-argument proxy
		// calls below cover both ends, so the bottom labels are blanked twice.
		scrollview.getLoadingLayoutProxy(false, true).setPullLabel("");
		scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("");
		scrollview.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		scrollview.getLoadingLayoutProxy().setRefreshingLabel("");
		scrollview.getLoadingLayoutProxy().setLastUpdatedLabel("");
		scrollview.getLoadingLayoutProxy().setPullLabel("");
		scrollview.getLoadingLayoutProxy().setReleaseLabel("");
		scrollview.getLoadingLayoutProxy().setLoadingDrawable(null);
		
		txt_interior_design = (TextView) rootView.findViewById(R.id.txt_interior_design);
		txt_interior_design.setOnClickListener(this);
		Search_city_img= (TextView)this.rootView.findViewById(R.id.Search_city_img);
		Search_city_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(),
						CurrentLocActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing CurrentLocActivity on top is reused
				// rather than stacked again. NEW_TASK is set along with them.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("type", "location");
				startActivity(i);				
			}
		});
		txt_jid= (TextView) rootView.findViewById(R.id.txt_jid);
		txt_jid.setOnClickListener(this);
		txt_xg= (TextView) rootView.findViewById(R.id.txt_xg);
		txt_xg.setOnClickListener(this);
		txt_jms3d= (TextView) rootView.findViewById(R.id.txt_jms3d);
		txt_jms3d.setOnClickListener(this);
		txt_rz= (TextView) rootView.findViewById(R.id.txt_rz);
		txt_rz.setOnClickListener(this);
		txt_sg= (TextView) rootView.findViewById(R.id.txt_sg);
		txt_sg.setOnClickListener(this);
		txt_ys= (TextView) rootView.findViewById(R.id.txt_ys);
		txt_ys.setOnClickListener(this);
		txt_yl= (TextView) rootView.findViewById(R.id.txt_yl);
		txt_yl.setOnClickListener(this);
		txt_zxdz= (TextView) rootView.findViewById(R.id.txt_zxdz);
		txt_zxdz.setOnClickListener(this);
		txt_sdg= (TextView) rootView.findViewById(R.id.txt_sdg);
		txt_sdg.setOnClickListener(this);
		txt_mg= (TextView) rootView.findViewById(R.id.txt_mg);
		txt_mg.setOnClickListener(this);
		txt_nsg= (TextView) rootView.findViewById(R.id.txt_nsg);
		txt_nsg.setOnClickListener(this);
		txt_yqg= (TextView) rootView.findViewById(R.id.txt_yqg);
		txt_yqg.setOnClickListener(this);
		txt_gcjg= (TextView) rootView.findViewById(R.id.txt_gcjg);
		txt_gcjg.setOnClickListener(this);
		txt_scjg= (TextView) rootView.findViewById(R.id.txt_scjg);
		txt_scjg.setOnClickListener(this);
		txt_dqxl= (TextView) rootView.findViewById(R.id.txt_dqxl);
		txt_dqxl.setOnClickListener(this);
		txt_bzaz= (TextView) rootView.findViewById(R.id.txt_bzaz);
		txt_bzaz.setOnClickListener(this);
		txt_ggaz= (TextView) rootView.findViewById(R.id.txt_ggaz);
		txt_ggaz.setOnClickListener(this);
		txt_jjaz= (TextView) rootView.findViewById(R.id.txt_jjaz);
		txt_jjaz.setOnClickListener(this);
		txt_mdbaz= (TextView) rootView.findViewById(R.id.txt_mdbaz);
		txt_mdbaz.setOnClickListener(this);
		txt_blaz= (TextView) rootView.findViewById(R.id.txt_blaz);
		txt_blaz.setOnClickListener(this);
		txt_mcaz= (TextView) rootView.findViewById(R.id.txt_mcaz);
		txt_mcaz.setOnClickListener(this);
		txt_ltaz= (TextView) rootView.findViewById(R.id.txt_ltaz);
		txt_ltaz.setOnClickListener(this);
		txt_dhg= (TextView) rootView.findViewById(R.id.txt_dhg);
		txt_dhg.setOnClickListener(this);
		txt_ccg= (TextView) rootView.findViewById(R.id.txt_ccg);
		txt_ccg.setOnClickListener(this);
		txt_stblg= (TextView) rootView.findViewById(R.id.txt_stblg);
		txt_stblg.setOnClickListener(this);
		txt_byg= (TextView) rootView.findViewById(R.id.txt_byg);
		txt_byg.setOnClickListener(this);
		txt_dkg= (TextView) rootView.findViewById(R.id.txt_dkg);
		txt_dkg.setOnClickListener(this);
		txt_bjg= (TextView) rootView.findViewById(R.id.txt_bjg);
		txt_bjg.setOnClickListener(this);
		
		txt_search = (EditText) rootView.findViewById(R.id.txt_search);
		// onKey fires for both key-down and key-up. On one Enter press the first event launches
		// the search and clears the field, so the second event reads "" and does nothing.
		txt_search.setOnKeyListener(new OnKeyListener() {

					@SuppressLint("DefaultLocale")
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// The query is lowercased before it is sent, so "Tile" is sent as "tile".
						String mString = txt_search.getText().toString()
								.toLowerCase();
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							// Blank input does not launch anything, but the key is still passed on
							// because the listener returns false.
							if (mString != null && !mString.equals("")) {
								Intent mIntent = new Intent(mContext,
										ExamplesActivity.class);
								mIntent.putExtra("type", "search");
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.putExtra("key", mString);
								startActivity(mIntent);
								// Clearing the field here is what stops the key-up event of the
								// same press from starting a second search.
								txt_search.setText("");
							}
						}
						// Returning false leaves the key for the EditText's own handling.
						return false;
					}
				});
	
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		
		// Maps the tapped view's id to a "type" extra. Ids that are not listed leave intent null.
		switch (arg0.getId()) {
		// Uses mContext where the other cases use getActivity(). Both refer to the same activity
		// once the view has been created.
		case R.id.txt_interior_design:
			intent = new Intent(mContext, ExamplesActivity.class);
			intent.putExtra("type", "tdesign");
			break;
		case R.id.txt_jid:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "tjid");
			break;
		case R.id.txt_xg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "txg");
			break;
		case R.id.txt_jms3d:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "tjms");
			break;
		case R.id.txt_rz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "trzsj");
			break;
		case R.id.txt_sg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "tsg");
			break;
		case R.id.txt_ys:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "tys");
			break;
		case R.id.txt_yl:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			intent.putExtra("type", "tyl");
			break;
		// From this case on, no "type" extra is added, so ExamplesActivity receives only the
		// "name" and the flags set below.
		case R.id.txt_zxdz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_sdg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_mg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_nsg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_yqg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_gcjg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_scjg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_dqxl:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_bzaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_ggaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_jjaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_mdbaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_blaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_mcaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_ltaz:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_dhg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_ccg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_stblg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_byg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_dkg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		case R.id.txt_bjg:
			intent = new Intent(getActivity(), ExamplesActivity.class);
			break;
		default:
			break;
		}
		// The label's visible text becomes the "name" extra. For example, tapping a label that
		// reads "Tiling" sends name "Tiling". Any view that is not a TextView sends "".
		String strTitle="";
		if(arg0 instanceof TextView){
			strTitle=((TextView)arg0).getText().toString();
		}
		// Only ids matched in the switch reach this point with an intent. Every matched case gets
		// the same launch flags as the other screens here.
		if(intent!=null){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("name", strTitle);
			startActivity(intent);
		}
		
	}
}
