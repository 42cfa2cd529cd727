/*
 * List adapter for a SwipeListView with two modes set by type. Mode 0 shows PersonDetail rows with
 * name, career and highlight. Mode 1 shows ChatMessage rows with nickname, time, message and a
 * per-conversation unread badge. Both modes share a list of selected row positions, used while
 * delete mode shows checkboxes, and every data setter clears it. Avatars come from the app's
 * memory bitmap cache. On a miss a placeholder is shown and loadhead fetches the image off the UI
 * thread, from a local file or by download. The result is applied only if the ImageView's tag
 * still equals the URL. Each row's delete button asks the list to close and dismiss that row.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.ChatMessage;
import com.tj.obj.PersonDetail;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSwipeListViewAdapter extends BaseAdapter {

	/**
	 * Rows for mode 0; listmsg holds the rows for mode 1.
	 */
	private List<PersonDetail> datas = new ArrayList<PersonDetail>();
	/**
	 * 0 reads datas, 1 reads listmsg; any other value makes the list empty.
	 */
	int type = 0;
	List<ChatMessage> listmsg = new ArrayList<ChatMessage>();
	/**
	 * Row positions, not items; allselete fills it with 0 to getCount() - 1.
	 */
	List<Integer> selectlist = new ArrayList<Integer>();
	/**
	 * True while delete mode shows the row checkboxes.
	 */
	boolean flag = false;
	/**
	 * Per-URL flag, so each URL has at most one load in flight; it is reset to false when a load
	 * ends, whether or not it succeeded.
	 */
	private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();

	private Context context;

	private SwipeListView mSwipeListView;

	private LayoutInflater inflater;

	IApplication app;

	public NewsSwipeListViewAdapter(Context context, SwipeListView mSwipeListView,
			IApplication app,List<ChatMessage> datas,int type ) {
		this.context = context;
		this.mSwipeListView = mSwipeListView;
		if(datas!=null){
			listmsg.addAll(datas);
		}
		this.app =app;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}
	/**
	 * Person-list constructor; type keeps its default of 0.
	 */
	public NewsSwipeListViewAdapter(Context context, SwipeListView mSwipeListView,
			List<PersonDetail> datas,IApplication app) {
		this.context = context;
		this.mSwipeListView = mSwipeListView;
		if(datas!=null){
			this.datas.addAll(datas);
		}
		this.app =app;
		inflater = LayoutInflater.from(context);
		
	}
	public void setShowdel(boolean flags){
		this.flag = flags;
		// Leaving delete mode discards the selection.
		if(!flags){
			selectlist.clear();
		}
		this.notifyDataSetChanged();
	}
	public void allselete(){
		selectlist.clear();
		for(int i=0;i<getCount();i++)
		selectlist.add(i);
		this.notifyDataSetChanged();
	}
	/**
	 * Toggles position i: removes it if present, adds it otherwise. Example: [2, 5] with i = 5
	 * gives [2]; with i = 3 it gives [2, 3, 5] minus nothing, that is [2, 5, 3]. Positions at or
	 * past getCount() are ignored, but the view still refreshes.
	 */
	public void addselect(int i){
		if(selectlist!=null &&i<getCount()){
			boolean tempflag = true;
			for(Integer obj:selectlist){
				if(obj.equals(i)){
					tempflag = false;
					// obj is an Integer, so this is remove(Object) and drops the value, not the
					// element at that index; the break leaves the loop before the iterator runs
					// over the changed list.
					selectlist.remove(obj);
					Log.d("info", "addsele fase"+tempflag+obj);
					break;
				}
			}
			if(tempflag){
				selectlist.add(i);
				Log.d("info", "addsele true"+tempflag+i);
			}
		}
		this.notifyDataSetChanged();
	}
	public List<Integer> getselet(){
		// Returns the adapter's own list, so a caller's changes alter which checkboxes show as
		// ticked.
		return selectlist;
	}
	public void setDevice(List<PersonDetail> data) {
		// Null data keeps the old rows but still clears the selection.
		if (data != null) {
			datas.clear();
			datas.addAll(data);
		}
		selectlist.clear();
		this.notifyDataSetChanged();

	}

	public void setMsgDevice(List<ChatMessage> data) {
		if (data != null) {
			listmsg.clear();
			listmsg.addAll(data);
		}
		selectlist.clear();
		this.notifyDataSetChanged();
		showUnread();
	}

	/**
	 * The records tab's badge: the member's unread count over all conversations, capped like a
	 * row's; hidden at 0 or with nobody logged in.
	 */
	private void showUnread() {
		// Any failure in the lookup leaves the count at 0, which hides the badge.
		int i = 0;
		try {
			if (app.isLogin()) {
				i = app.getDbManager().getUnReadChatMsgByMmber(app.getUserInfoObj().getUser().getUid());
			}
		} catch (Exception e) {
		}
		IndexActivity.txt_in_num.setText(i < 100 ? i + "" : "99+");
		IndexActivity.txt_in_num.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
	}
	@Override
	public int getCount() {
		// Exceptions are swallowed and reported as an empty list.
		try{
		if(type==0){
			return datas.size();
		}else if(type ==1){
			return listmsg.size();
		}}catch (Exception e) {
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
	 	try{
		if(type==0){
			return datas.get(position);
		}else if(type ==1){
			return listmsg.get(position);
		}}catch (Exception e) {
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_news, null);
			holder = new ViewHolder();

			holder.frame = (FrameLayout) convertView.findViewById(R.id.frame);
			holder.img_tx = (ImageView) convertView.findViewById(R.id.img_tx);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textview);
			holder.txtCareer = (TextView) convertView
					.findViewById(R.id.txtCareer);
			holder.txTime = (TextView) convertView.findViewById(R.id.txTime);
			holder.textNew = (TextView) convertView.findViewById(R.id.textNew);
			holder.deletBtn = (Button) convertView.findViewById(R.id.delete);
			holder.lay_Career = convertView.findViewById(R.id.lay_Career);

			holder.check_del = (CheckBox) convertView
					.findViewById(R.id.check_del);
			holder.txt_in_num = (TextView)convertView.findViewById(R.id.txt_in_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 0) {

			PersonDetail td = datas.get(position);
			holder.textView.setText(td.getUsername());
			holder.lay_Career.setVisibility(View.VISIBLE);
			// getCareer() must parse as an integer; Integer.valueOf throws otherwise, and nothing
			// in this method catches it.
			holder.txtCareer.setText(careerDataUtil.getCareerById(Integer
					.valueOf(td.getCareer())));
			holder.txTime.setVisibility(View.GONE);
			holder.textNew.setText(td.getLightspot());
			if (td.getHeadpic() != null && !td.getHeadpic().equals("")) {
				Bitmap map = app.getBitmapCache().getFromMemoryCache(
						td.getHeadpic());
				// The tag is set to the URL before any load starts, so loadhead's callback can
				// tell whether this row still shows the same URL.
				holder.img_tx.setTag(td.getHeadpic());
				// A recycled bitmap is treated as a cache miss.
				if (map != null && !map.isRecycled()) {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(map);
					holder.img_tx.setImageDrawable(temp);
				} else {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(BitmapFactory
							.decodeResource(app
									.getApplicationContext()
									.getResources(), R.drawable.toux));
					holder.img_tx.setImageDrawable(temp);
					loadhead(td.getHeadpic(),holder.img_tx);
				}
			} else {
				// Without a picture a recycled row shows the layout's placeholder, and no late load
				// for its previous URL lands here.
				holder.img_tx.setTag(null);
				holder.img_tx.setImageResource(R.drawable.toux);
			}

		} else if (type == 1) {

			ChatMessage td = listmsg.get(position);
			holder.textView.setText(td.getNickName());
			holder.lay_Career.setVisibility(View.GONE);
			try {
				holder.txTime.setVisibility(View.VISIBLE);
				// The date string holds epoch milliseconds; a parse failure skips only the time
				// text, so a recycled row keeps its old text.
				Long time = Long.valueOf(td.getDate());
				holder.txTime.setText(HttpUtil.formatDate(new Date(time),"yyyy-MM-dd HH:mm"));
			} catch (Exception e) {
			}
			holder.textNew.setText(td.getMsgs());
			if (td.getHeadpic() != null && !td.getHeadpic().equals("")) {
				Bitmap map = app.getBitmapCache().getFromMemoryCache(
						td.getHeadpic());
				holder.img_tx.setTag(td.getHeadpic());
				if (map != null && !map.isRecycled()) {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(map);
					holder.img_tx.setImageDrawable(temp);
				} else {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(BitmapFactory
							.decodeResource(app
									.getApplicationContext()
									.getResources(), R.drawable.toux));
					holder.img_tx.setImageDrawable(temp);
					loadhead(td.getHeadpic(),holder.img_tx);
				}
			} else {
				// Without a picture a recycled row shows the layout's placeholder, and no late load
				// for its previous URL lands here.
				holder.img_tx.setTag(null);
				holder.img_tx.setImageResource(R.drawable.toux);
			}
			try {
				// Per-conversation unread count, e.g. 7 shows "7" and 120 shows "99+"; a lookup
				// failure hides the badge.
				int i = app.getDbManager()
						.getUnReadChatMsgByUserName(td.getUserIndex(), td.getFriendIndex());
				if (i > 0) {
					if (i < 100) {
						holder.txt_in_num.setText(i + "");
					} else {
						holder.txt_in_num.setText("99+");
					}
					holder.txt_in_num.setVisibility(View.VISIBLE);
				} else {
					holder.txt_in_num.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				holder.txt_in_num.setVisibility(View.GONE);
			}
		}


		if (flag) {
			holder.check_del.setVisibility(View.VISIBLE);

			// tempflag stays true when this position is not selected.
			boolean tempflag = true;
			for (Integer obj : selectlist) {
				if (obj.equals(position)) {
					tempflag = false;
					break;
				}
			}
			// 复用的行可能还带着旧位置的监听器，先移除再设置选中状态
			holder.check_del.setOnCheckedChangeListener(null);
			if (tempflag) {
				holder.check_del.setChecked(false);
			} else {
				holder.check_del.setChecked(true);
			}

			holder.check_del
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// Keeps selectlist in step without a refresh: ticking adds the bound
							// position once, unticking removes its first equal value.
							if (arg1 == true) {
								boolean tempflag = true;
								for (Integer obj : selectlist) {
									if (obj.equals(position)) {
										tempflag = false;
										break;
									}
								}
								if (tempflag) {
									selectlist.add(position);
								}

							} else {

								for (Integer obj : selectlist) {
									if (obj.equals(position)) {
										selectlist.remove(obj);
										break;
									}
								}

							}

						}
					});
		} else {
			holder.check_del.setVisibility(View.GONE);
		}

		// The delete button is a sixth of the screen width, e.g. 180 px on a 1080 px wide screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels / 6,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		holder.deletBtn.setLayoutParams(params);
		// Reset to visible because a click hides it, and this view may be a recycled one.
		holder.deletBtn.setVisibility(View.VISIBLE);
		holder.deletBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position was captured when the row was bound, so the list closes and dismisses
				// that row.
				v.setVisibility(View.GONE);
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);

			}
		});
		return convertView;
	}



	void loadhead(final String url, final ImageView img) {
		// A URL already loading is skipped; the row keeps its placeholder until a later bind,
		// after the flag is reset.
		if (isLoading.get(url) == null || !isLoading.get(url)) {
			isLoading.put(url, true);
			ThreadPoolUtils.execute(new IRunnable<Bitmap>() {

				@Override
				public void OnFinished(Bitmap arg) {
					// A null result leaves the placeholder, but the flag is still cleared so a
					// later bind can retry.
					if (arg != null) {
						// A row recycled for another URL, or one with no picture (tag null), is
						// left untouched.
						if (img.getTag() != null
								&& img.getTag().toString().equals(url)) {
							RoundedAvatarDrawable temp = new RoundedAvatarDrawable(arg);
							img.setImageDrawable(temp);
						}
					}
					isLoading.put(url, false);
				}

				@Override
				public Bitmap dobackground() {

					// The cache is checked again because another load may have filled it since
					// getView looked.
					Bitmap bm = app.getBitmapCache().getFromMemoryCache(url);
					if (bm == null) {
						// 先读取本地保存的头像，没有再从网络下载
						try {
							// The local file is saveDirPath/head/ plus HttpUtil.getMD5(url),
							// decoded as a 150x150 thumbnail; any exception counts as no file.
							bm = ImageUtil.getImageThumbnail(
									MainActivity.saveDirPath + "/head/"
											+ HttpUtil.getMD5(url), 150, 150);
						} catch (Exception e) {
						}
						if (bm != null) {
							app.getBitmapCache().addToMemoryCache(url, bm);
						} else {

							try {
								// The file is read again from the same path after the download, so
								// downloadImage must write there. With getWith() at 2, the second
								// argument is 75.
								new HttpUtil().downloadImage(url, Math.round(150
										/ app.getWith()));
								bm = ImageUtil.getImageThumbnail(
										MainActivity.saveDirPath + "/head/"
												+ HttpUtil.getMD5(url), 150,
										150);

								// 将图片存储到缓存中。
								if (app.getBitmapCache() != null && bm != null) {
									app.getBitmapCache().addToMemoryCache(url,
											bm);
									return bm;
								}
							} catch (Exception e) {
							}catch(OutOfMemoryError e){
								e.getMessage();
							}
							return null;
						}

					}
					return bm;
				}
			});
		}

	}

	/**
	 * Views of one inflated row, kept in the row's tag by getView.
	 */
	class ViewHolder {
		FrameLayout frame;
		TextView textView;
		TextView txtCareer;
		TextView txTime;
		TextView textNew;
		public View lay_Career;
		TextView txt_in_num;
		Button deletBtn;
		ImageView img_tx;
		CheckBox check_del;
	}
}
