package com.tj.activity.history;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Records tab of IndexActivity. Two pages, the conversations (AllNewActivity) and the browsing
 * history (BrowshisyActivity), run as embedded activities, the way DetailnfoActivity shows its
 * tabs. The edit control puts the shown page into select mode, where it can select all and
 * delete.
 */
public class TakeNoteFragment extends Fragment {
	View rootView;
	public static TakeNoteFragment takeNoteFragment;
	private LocalActivityManager manager = null;
	private ViewPager mPager;
	private TextView txt_news, txt_history, txt_edit;
	private ImageView iv_topLine;
	private View lin_del;
	/** 当前选中的页卡 **/
	private int currIndex = 0;
	private int position_one;

	/**
	 * One shared instance, created on first call.
	 */
	public static TakeNoteFragment getInstance() {
		if (takeNoteFragment == null) {
			takeNoteFragment = new TakeNoteFragment();
		}
		return takeNoteFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not single mode: both pages are resumed and paused together with this fragment.
		manager = new LocalActivityManager(getActivity(), false);
		manager.dispatchCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_takenote, container, false);
		txt_news = (TextView) rootView.findViewById(R.id.txt_news);
		txt_history = (TextView) rootView.findViewById(R.id.txt_history);
		txt_edit = (TextView) rootView.findViewById(R.id.txt_edit);
		lin_del = rootView.findViewById(R.id.lin_del);
		mPager = (ViewPager) rootView.findViewById(R.id.vPager);
		txt_news.setOnClickListener(new MyOnClickListener(0));
		txt_history.setOnClickListener(new MyOnClickListener(1));
		txt_edit.setOnClickListener(editListener);
		rootView.findViewById(R.id.btn_allselect).setOnClickListener(editListener);
		rootView.findViewById(R.id.btn_delete).setOnClickListener(editListener);

		// Page "0" is the conversations and "1" the browsing history, in tab order.
		List<View> listViews = new ArrayList<View>();
		listViews.add(manager.startActivity("0", new Intent(getActivity(), AllNewActivity.class)).getDecorView());
		listViews.add(manager.startActivity("1", new Intent(getActivity(), BrowshisyActivity.class)).getDecorView());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The underline starts centred under the first tab, from the layout; each tab is half the
		// screen wide.
		iv_topLine = (ImageView) rootView.findViewById(R.id.iv_top_line);
		position_one = getResources().getDisplayMetrics().widthPixels / 2;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		manager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroy() {
		manager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroy();
	}

	/**
	 * Ends select mode on both pages and hides the delete bar.
	 */
	public void hideDel() {
		try {
			((AllNewActivity) manager.getActivity("0")).complete();
			((BrowshisyActivity) manager.getActivity("1")).complete();
			txt_edit.setText("编辑");
			lin_del.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 编辑/完成, 全选 and 删除 act on the page shown.
	 */
	private OnClickListener editListener = new OnClickListener() {
		public void onClick(View v) {
			AllNewActivity allNew = (AllNewActivity) manager.getActivity("0");
			BrowshisyActivity browshisy = (BrowshisyActivity) manager.getActivity("1");
			switch (v.getId()) {
			case R.id.txt_edit:
				if (lin_del.getVisibility() == View.VISIBLE) {
					hideDel();
				} else {
					if (currIndex == 0) {
						allNew.show();
					} else {
						browshisy.show();
					}
					txt_edit.setText("完成");
					lin_del.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_allselect:
				if (currIndex == 0) {
					allNew.allselete();
				} else {
					browshisy.allselete();
				}
				break;
			case R.id.btn_delete:
				if (currIndex == 0) {
					allNew.delete();
				} else {
					browshisy.delete();
				}
				break;
			}
		}
	};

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
	 * Slides the underline to the new tab and swaps the label colours. Select mode ends, because
	 * it belongs to the page left.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageSelected(int position) {
			Animation animation;
			if (position == 0) {
				animation = new TranslateAnimation(position_one, 0, 0, 0);
				txt_news.setTextColor(getResources().getColor(R.color.top_line_lv));
				txt_history.setTextColor(getResources().getColor(R.color.top_line_hui));
			} else {
				animation = new TranslateAnimation(0, position_one, 0, 0);
				txt_news.setTextColor(getResources().getColor(R.color.top_line_hui));
				txt_history.setTextColor(getResources().getColor(R.color.top_line_lv));
			}
			currIndex = position;
			hideDel();
			animation.setFillAfter(true);
			animation.setDuration(300);
			iv_topLine.startAnimation(animation);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	class MyPagerAdapter extends PagerAdapter {
		List<View> list;

		public MyPagerAdapter(List<View> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

	}
}
