/*
 * Binds a list of CaseObj records to list rows that show explain text, browse and thumbup counts,
 * picture count, a date and a top picture. getView reuses rows through a holder kept in the view
 * tag, fills in the text, and then shows the top picture from the application's bitmap cache or
 * passes it to loadPic. loadPic runs on a three-thread pool and tries three sources in turn: the
 * memory cache, then a thumbnail file named by the url's MD5, then a download followed by decoding
 * that file. clear recycles the cached pictures of the current items and shuts the pool down.
 */
package com.tj.activity.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpusAdapter extends BaseAdapter {


	boolean isme = false;
	/**
	 * Maps each url to true while a load for it is queued or running. OnFinished resets it to
	 * false, so a later getView can try that url again.
	 */
	private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();
	private ExecutorService threadPool;
	/**
	 * This is the adapter's own list. The constructor and setDevice copy items into it, so later
	 * changes to the caller's list do not show here.
	 */
	private List<CaseObj> listItems = new ArrayList<CaseObj>();
	Context mContext;
	IApplication app;

	public OpusAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public OpusAdapter(Context mContext, List<CaseObj> listItems, IApplication app) {
		// Only this constructor creates the pool, so at most three pictures are fetched at once.
		threadPool = Executors.newFixedThreadPool(3);
		this.mContext = mContext;
		if (listItems != null)
			this.listItems.addAll(listItems);
		this.app = app;
	}

	void setMode(boolean me) {
		isme = me;
	}

	/**
	 * Replaces all items and redraws the list. A null argument leaves the list empty.
	 */
	public void setDevice(List<CaseObj> listItems) {

		this.listItems.clear();
		if (listItems != null)
			this.listItems.addAll(listItems);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return listItems == null ? 0 : listItems.size();
	}

	public void clear() {
		// listItems reaches the task as arg0. For each item whose top picture is cached and not
		// yet recycled, the entry is removed from the cache before the bitmap is recycled. Any
		// exception silently ends the pass.
		ThreadPoolUtils.execute(new IRunnable<CaseObj>(listItems) {

			@Override
			public void OnFinished(CaseObj result) {
				System.gc();
				System.runFinalization();
			}

			@Override
			public CaseObj dobackground() {

				Bitmap bitmap;
				try {
					if (arg0 == null || arg0.isEmpty())
						return null;
					for (CaseObj item : arg0) {

						bitmap = app.getBitmapCache().getFromMemoryCache(item.getCasepicdata().getToppic());
						if (bitmap != null && !bitmap.isRecycled()) {
							app.getBitmapCache().remove(item.getCasepicdata().getToppic());
							bitmap.recycle();
						}

					}
				} catch (Exception ex) {}
				return null;
			}
		});
		// shutdownNow interrupts running picture loads and drops the queued ones.
		if (threadPool != null)
			threadPool.shutdownNow();
		threadPool = null;

	}

	@Override
	public Object getItem(int arg0) {

		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int positon, View convertView, ViewGroup arg2) {
		MyHold hold;
		if (convertView == null) {

			hold = new MyHold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.opus_item, null);
			hold.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			hold.txt_liulan = (TextView) convertView.findViewById(R.id.txt_liulan);
			hold.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
			hold.txt_tu = (TextView) convertView.findViewById(R.id.txt_tu);
			hold.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			hold.img_opus = (ImageView) convertView.findViewById(R.id.img_opus);
			convertView.setTag(hold);

		} else {
			hold = (MyHold) convertView.getTag();
		}

		hold.img_opus.setBackgroundResource(R.drawable.tt);
		// A recycled row drops the earlier case's picture; the placeholder shows until this one loads.
		hold.img_opus.setImageDrawable(null);

		hold.txt_liulan.setText("浏览(" + listItems.get(positon).getBrowse() + ")");
		hold.txt_zan.setText("赞(" + listItems.get(positon).getThumbup() + ")");
		hold.txt_time.setText(listItems.get(positon).getC_time());
		// C_time is read as Unix seconds and multiplied by 1000 for Date. The raw text set just
		// above stays only if it is no number or formatting returns null.
		Long time = null;
		try {
			time = Long.valueOf(listItems.get(positon).getC_time());
		} catch (NumberFormatException e) {
		}
		// Clearing first stops a reused row from keeping an earlier count when this item has no
		// picture list.
		hold.txt_tu.setText("");
		if (listItems.get(positon).getCasepicdata() != null) {
			if (listItems.get(positon).getCasepicdata().getCasepiclist() != null) {
				hold.txt_tu.setText("图(" + listItems.get(positon).getCasepicdata().getCasepiclist().size() + ")");
			}
		}
		if (time != null) {
			// For example, a C_time of 1500000000 becomes 1500000000000 milliseconds, which is
			// then formatted as year-month-day.
			String temtime = HttpUtil.formatDate((new java.util.Date(time * 1000)), "yyyy-MM-dd");
			if (temtime != null)
				hold.txt_time.setText(temtime);
		}

		// The tag records which url this row now wants. OnFinished compares against it so that a
		// late bitmap is not put into a row that has since been reused.
		hold.img_opus.setTag(listItems.get(positon).getCasepicdata() != null ? listItems.get(positon).getCasepicdata().getToppic() : null);
		hold.txt_content.setText(listItems.get(positon).getC_explain());
		if (listItems.get(positon).getCasepicdata() != null && listItems.get(positon).getCasepicdata().getToppic() != null) {
			final Bitmap bim = app.getBitmapCache().getFromMemoryCache(listItems.get(positon).getCasepicdata().getToppic());
			// An unrecycled cached bitmap is shown at once. A miss or a recycled bitmap starts
			// loadPic instead.
			if (bim != null && !bim.isRecycled() && hold.img_opus.getTag() != null && hold.img_opus.getTag().toString().equals(listItems.get(positon).getCasepicdata().getToppic())) {
				hold.img_opus.setImageBitmap(bim);

			} else {

				loadPic(listItems.get(positon).getCasepicdata().getToppic(), hold.img_opus);
			}
		}

		return convertView;
	}

	/**
	 * 下载小图
	 */
	void loadPic(final String url, final ImageView imag) {
		// The null check comes first, so unboxing the Boolean cannot fail. A url whose load is
		// already in flight is skipped.
		if (isLoading.get(url) == null || isLoading.get(url) != true) {
			isLoading.put(url, true);
			threadPool.execute(new IRunnable<Bitmap>() {

				@Override
				public void OnFinished(Bitmap result) {

					// The bitmap is set only if the ImageView is still tagged with this url.
					if (result != null && imag.getTag() != null && imag.getTag().toString().equals(url))
						imag.setImageBitmap(result);
					else if (result != null)
						// A row bound to this url meanwhile started no load; a redraw takes it from the cache.
						notifyDataSetChanged();
					isLoading.put(url, false);
				}

				@Override
				public Bitmap dobackground() {

					Bitmap bitmap = null;

					if (app.getBitmapCache() != null)
						bitmap = app.getBitmapCache().getFromMemoryCache(url);

					if (bitmap == null) {
						try {

							// The thumbnail is sized to 0.6 of the app's width and height. For
							// example, 1080 by 1920 gives 648 by 1152.
							bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" + HttpUtil.getMD5(url), (int) (app.getWith() * 0.6), (int) (app.getHeight() * 0.6));
						} catch (Exception ex) {}

						if (bitmap != null) {
							if (app.getBitmapCache() != null)
								app.getBitmapCache().addToMemoryCache(url, bitmap);
						} else {

							try {
								// The download is expected to write the file that is decoded next.
								// Any exception leaves the result null, so nothing is shown, and
								// the next getView may retry.
								new HttpUtil().downloadImage(url, 0);
								bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/" + HttpUtil.getMD5(url), (int) (app.getWith() * 0.6), (int) (app.getHeight() * 0.6));
								if (app.getBitmapCache() != null && bitmap != null)
									app.getBitmapCache().addToMemoryCache(url, bitmap);
							} catch (Exception ex) {
								bitmap = null;
							}
						}

					}
					return bitmap;
				}
			});
		}
	}

	/**
	 * Holds the row's view lookups so that findViewById runs only when a row is first inflated.
	 */
	class MyHold {

		ImageView img_opus;
		TextView txt_content, txt_liulan, txt_zan, txt_tu, txt_time;

	}

}
