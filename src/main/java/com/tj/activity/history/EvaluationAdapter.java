/*
 * A list adapter that shows evaluation rows, each with a name, a date, the text and an avatar.
 * Avatars come from the application's memory bitmap cache. On a miss, the row shows a placeholder
 * and a background load looks in the memory cache, then in a thumbnail file under saveDirPath
 * "/head/" named by the MD5 of the URL, and then downloads the image. A successful load redraws
 * the whole list so that getView finds the bitmap in the cache. Tapping an avatar opens
 * DetailnfoActivity for that row's uid.
 */
package com.tj.activity.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.EvaluateObj;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	Context mContext;
	List<EvaluateObj> list = new ArrayList<EvaluateObj>();
	IApplication app;

	/**
	 * A non-null list is kept by reference, not copied, so setDevice later clears and refills the
	 * caller's own list; a null list leaves the adapter on its own empty list.
	 */
	public EvaluationAdapter(Context mContext, List<EvaluateObj> list,
			IApplication app) {
		this.mContext = mContext;
		if (list != null) {
			this.list = list;
		}
		this.app = app;
	}

	/**
	 * A null list is ignored and the rows stay as they were; any other list replaces the contents
	 * and redraws.
	 */
	public void setDevice(List<EvaluateObj> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EvaluateObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EvaluateObj td = getItem(position);
		MyHold hold;
		// Only newly inflated rows look up their views; recycled rows take them from the tag set
		// below.
		if (convertView == null) {
			hold = new MyHold();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.evaliation_item, null);
			hold.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			hold.txt_Name = (TextView) convertView.findViewById(R.id.txt_Name);
			hold.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			hold.txt_content = (TextView) convertView
					.findViewById(R.id.txt_content);
			convertView.setTag(hold);
		} else {
			hold = (MyHold) convertView.getTag();
		}
		hold.txt_Name.setText(td.getName().toString());
		// The date is in seconds and is multiplied by 1000 for Date, so 1000 becomes 1,000,000 ms
		// before it is formatted as year-month-day.
		Long timeLong = Long.valueOf(td.getDate());
		if (timeLong != null) {
			String temp = HttpUtil.formatDate(
					new Date(timeLong.longValue() * 1000), "yyyy-MM-dd");
			if (temp != null) {
				hold.txt_time.setText(temp);
				hold.txt_time.setVisibility(View.VISIBLE);
			} else {
				// A row recycled from one with a date must hide the field again, or the old date
				// would stay visible.
				hold.txt_time.setVisibility(View.GONE);
			}
		} else {
			hold.txt_time.setVisibility(View.GONE);
		}

		hold.txt_content.setText(td.getEvaluate().toString());
		// With a null or empty headpic, the row shows the layout's default avatar, also in a
		// recycled row that showed another one.
		if (td.getHeadpic() != null && !td.getHeadpic().equals("")) {
			Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(
					td.getHeadpic());
			if (bitmap != null) {
				hold.img_head.setImageDrawable(new RoundedAvatarDrawable(bitmap));
			} else {
				// While the real avatar is loading, the placeholder replaces whatever a recycled
				// row last showed.
				hold.img_head.setImageDrawable(new RoundedAvatarDrawable(
						BitmapFactory.decodeResource(app
								.getApplicationContext().getResources(),
								R.drawable.toux)));
				// A load starts each time this row is drawn while the URL is still missing from
				// the memory cache.
				loadhead(td.getHeadpic());
			}

		} else {
			hold.img_head.setImageResource(R.drawable.toux);
		}
		hold.img_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, DetailnfoActivity.class);
				intent.putExtra("uid", td.getUid());
				// The flag is set because mContext is an arbitrary Context and need not be an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class MyHold {
		ImageView img_head;
		TextView txt_Name;
		TextView txt_time;
		TextView txt_content;
	}

	void loadhead(final String url) {
		ThreadPoolUtils.execute(new IRunnable<Bitmap>() {

			@Override
			public void OnFinished(Bitmap result) {
				if (result != null) {
					// Nothing is drawn directly here; the redraw has getView read the now-cached
					// bitmap, so a null result just leaves the placeholder.
					notifyDataSetChanged();
				}
			}

			@Override
			public Bitmap dobackground() {
				// The cache is checked again because another load for the same URL may have filled
				// it meanwhile.
				Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(url);
				if (bitmap == null) {
					try {
						// A failed or absent file read is swallowed, so it falls through to the
						// download.
						bitmap = ImageUtil.getImageThumbnail(
								MainActivity.saveDirPath + "/head/"
										+ HttpUtil.getMD5(url), 120, 100);
					} catch (Exception e) {
					}
					if (bitmap != null) {
						app.getBitmapCache().addToMemoryCache(url, bitmap);
						return bitmap;
					} else {
						try {
							bitmap = new HttpUtil().downloadImage(url);
							if (bitmap != null) {
								app.getBitmapCache().addToMemoryCache(url, bitmap);
								// The download is cached in memory and written to disk under the
								// MD5 name, so later loads find it in one of those two places.
								ImageUtil.saveBitmap(bitmap, HttpUtil.getMD5(url),
										MainActivity.saveDirPath + "/head/");
								return bitmap;
							}
						} catch (Exception e) {
						}
					}
				} else {
					return bitmap;
				}
				return null;
			}
		});
	}

}
