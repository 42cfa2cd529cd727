/*
 * Shows one case, read from the static obj field, as a pull-to-refresh list of its pictures. Row 0
 * also carries the case's header block: counts, date and description. initControls inflates the
 * layout, scales a placeholder to the screen width, wires the thumb-up button and fills the
 * adapter from obj. It also posts a GetCase call when no one is logged in or the viewer is not the
 * case's owner. Rows take bitmaps from the app-wide cache or queue loadPic on a three-thread pool,
 * and the scroll listener pauses loading while the list moves; onDestroy clears obj, stops the
 * pool and recycles the cached bitmaps of the listed pictures.
 */
package com.tj.activity.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.activity.image.OnePhotoActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.obj.CasePicObj;
import com.tj.util.Argument;
import com.tj.util.BaseTools;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 案例详细
 * 
 */
public class ParticularActivity extends IActivity implements View.OnClickListener {

	PullToRefreshListView partic_list;
	/**
	 * Nothing here assigns a non-null value, so it must be set before the activity starts.
	 * initControls, getView and both network calls read it, and onDestroy clears it.
	 */
	public static CaseObj obj = null;

	ImgGrid adapterGrid;
	String type;

	Bitmap placeholder;
	/**
	 * Uniform scale that stretches the placeholder to the screen width, built once in initControls
	 * and reused by every row still waiting for its picture.
	 */
	Matrix placeholderMatrix;
	private ExecutorService threadPool;
	/**
	 * Per-URL flag, true from when loadPic queues a task until that task's OnFinished runs.
	 * Repeated getView calls for a visible row therefore queue only one load per URL.
	 */
	private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();

	private TextView txt_save;

	/**
	 * Picture URLs in adapter order, handed to OnePhotoActivity so a click can open the same index
	 * there.
	 */
	List<String> selectBitmap = new ArrayList<String>();

	@Override
	protected void initControls() {
		setContentView(R.layout.particular_main);
		type = getIntent().getStringExtra("type");

		// Three threads cap concurrent picture loads, kept apart from the ThreadPoolUtils executor
		// that runs the API calls.
		threadPool = Executors.newFixedThreadPool(3);

		this.getWindowManager();
		placeholder = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tt);

		if (placeholder != null) {
			// For example, a 1080-pixel-wide screen and a 540-pixel placeholder give 2.0. Applying
			// it to both axes keeps the aspect ratio.
			float scaleWidth = ((float) app.getWith()) / placeholder.getWidth();
			placeholderMatrix = new Matrix();
			placeholderMatrix.postScale(scaleWidth, scaleWidth);
		}

		// initView must run before initDate and addbrower, because updatethumbUP and the GetCase
		// callback both reach views and the adapter created in these two steps.
		initView();

		initDate();
		
		// Skipped entirely when obj is null. When a user is logged in, it is also skipped if the
		// case's uid matches theirs.
		if(obj!=null){
			if(app.getUserInfoObj()!=null){
				if(!obj.getUid().equals(app.getUserInfoObj().getUser().getUid())){
					addbrower();
				}
			}else{
				addbrower();
			}
		}
		
		super.initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			BaseTools.clearmemory();
		} catch (Exception e) {

		}
	}

	/**
	 * Posts GetCase with the case id and session id. A parse failure leaves the response null, so
	 * OnFinished does nothing. On success only the list is redrawn: the body is not read, so the
	 * shown counts still come from obj.
	 */
	void addbrower(){
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public Response dobackground() {
				String result = app.getApi().call(
						new Argument("ApiType", "GetCase"), new Argument("pid", obj.getId()),
						new Argument("sid", app.getSid()));
				Response re = null;
				try {
					re = JsonUtil.fromJson(result, Response.class);
				} catch (Exception e) {
					e.getMessage();
				}
				return re;
			}

			public void OnFinished(Response rep) {
				if (rep != null) {
					if (rep.getCode()) {
						if(obj!=null){
							try{
							adapterGrid.notifyDataSetChanged();
							}catch(Exception e){
								
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Needs a non-empty sid, otherwise it shows a login toast and returns. The button is disabled
	 * before the call and re-enabled in OnFinished only when the server reports success.
	 */
	void updatethumbUP(){
		if(app.getSid()==null||app.getSid().equals("")){
			Toast.makeText(this, "使用该功能需要登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		txt_save.setEnabled(false);
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public Response dobackground() {
				String result = null;
				Response re = null;
				try {
					result = app.getApi().call(
							new Argument("ApiType", "AddCaseThumbup"), new Argument("pid", obj.getId()),
							new Argument("sid", app.getSid()));
					Log.d("info", " "+result);
					re = JsonUtil.fromJson(result, Response.class);
				} catch (Exception e) {
					e.getMessage();
				}
				return re;
			}

			public void OnFinished(Response rep) {
				if (rep != null) {
					if (rep.getCode()) {
						int thumbups = 0;
						try {
							// Bumps the count locally instead of refetching, for example "5"
							// becomes 6 and is stored back as "6". A non-numeric value throws,
							// leaves the count unchanged and is swallowed, but the button below is
							// still restyled and re-enabled.
							thumbups = Integer.valueOf(obj
									.getThumbup());

							thumbups = thumbups + 1;

							obj.setThumbup(thumbups + "");
							adapterGrid.notifyDataSetChanged();

						} catch (Exception e) {

						}
						txt_save.setBackgroundResource(R.drawable.zan_g);
						txt_save.setEnabled(true);
					}
				}
			}
		});
	}
	
	private void initView() {
		txt_save = ((TextView) findViewById(R.id.txt_save));

		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatethumbUP();
			}
		});
		
		// Hides the thumb-up button on the viewer's own case. With no logged-in user the lookup
		// throws, the exception is swallowed and the button stays visible.
		if (obj != null) {
			try {
				if(obj.getUid().equals(app.getUserInfoObj().getUser().getUid())){
					txt_save.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		obj = null;
		if (threadPool != null) {
			// shutdownNow discards queued loadPic tasks and interrupts running ones, so none can
			// deliver into views that are about to be released.
			threadPool.shutdownNow();
			threadPool = null;
		}

		if (placeholder != null && !placeholder.isRecycled()) {
			placeholder.recycle();
		}
		placeholder = null;

		if (adapterGrid != null && adapterGrid.getdatas() != null
				&& !adapterGrid.getdatas().isEmpty()) {
			// The adapter's list is passed into the task before adapterGrid is nulled below. The
			// task removes each listed picture's bitmap from the shared cache and recycles it off
			// the UI thread.
			ThreadPoolUtils.execute(new IRunnable<CasePicObj>(adapterGrid
					.getdatas()) {
				public CasePicObj dobackground() {
					try {
						for (CasePicObj obj : arg0) {
							Bitmap tempBitmap = app.getBitmapCache()
									.getFromMemoryCache(obj.getUrl());
							if (tempBitmap != null && !tempBitmap.isRecycled()
									&& obj.getUrl() != null) {
								app.getBitmapCache().remove(obj.getUrl());
								tempBitmap.recycle();
							}
						}
					} catch (Exception e) {

					}
					return null;
				}

				public void OnFinished(CasePicObj param) {
					System.gc();
					System.runFinalization();
				}
			});
		}

		partic_list = null;
		obj = null;

		txt_save = null;
		selectBitmap = null;

		placeholderMatrix = null;
		adapterGrid = null;

		// Swapping in an empty layout detaches the list and its ImageViews, so they stop referring
		// to bitmaps that are being recycled.
		setContentView(R.layout.null_view);

		System.gc();
		System.runFinalization();
		super.onDestroy();
	}

	private void initDate() {
		partic_list = (PullToRefreshListView) findViewById(R.id.partic_list);

		// Both ends can be pulled, and every label and drawable of the header and footer is
		// blanked, so a pull shows no text.
		partic_list.setMode(PullToRefreshBase.Mode.BOTH);
		partic_list.setPullLabel("");
		partic_list.getLoadingLayoutProxy(false, true).setPullLabel("");
		partic_list.getLoadingLayoutProxy(false, true).setReleaseLabel("");
		partic_list.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);

		partic_list.getLoadingLayoutProxy().setRefreshingLabel("");
		partic_list.getLoadingLayoutProxy().setLastUpdatedLabel("");
		partic_list.getLoadingLayoutProxy().setPullLabel("");
		partic_list.getLoadingLayoutProxy().setReleaseLabel("");
		partic_list.getLoadingLayoutProxy().setLoadingDrawable(null);
		adapterGrid = new ImgGrid();
		partic_list.setAdapter(adapterGrid);

		// The adapter and selectBitmap are filled from the same list, so row i and URL index i
		// match.
		if (obj != null && obj.getCasepicdata() != null
				&& obj.getCasepicdata().getCasepiclist() != null) {
			adapterGrid.setdevice(obj.getCasepicdata().getCasepiclist());
			selectBitmap.clear();
			for (CasePicObj temp : obj.getCasepicdata().getCasepiclist()) {
				selectBitmap.add(temp.getUrl());
			}
		}

		partic_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Returning to idle re-enables loading and redraws, so rows skipped during the
				// scroll now queue their loads. Touch scrolling and flinging make loadPic refuse
				// new work.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapterGrid.setLoad(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapterGrid.setLoad(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapterGrid.setLoad(false);
					break;
				default:
					break;
				}
			}
		});

		partic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ParticularActivity.this,
						OnePhotoActivity.class);
				OnePhotoActivity.selectBitmap = selectBitmap;
				// Subtracts one from the click position, so position 1 opens index 0 of
				// selectBitmap.
				OnePhotoActivity.startIndex = position - 1;
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	/**
	 * Adapter over its own copy of the picture list. flag gates both new loads and clear.
	 */
	class ImgGrid extends BaseAdapter {
		private List<CasePicObj> list = new ArrayList<CasePicObj>();
		boolean flag = true;

		@Override
		public int getCount() {
			return list.size();
		}

		public void setLoad(boolean flag) {
			this.flag = flag;
			if (flag) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Recycles cached bitmaps outside a window around the visible rows. With start 5 and size
		 * 3, start becomes 4: indexes 4 through 8 are kept and 0 to 3 plus 9 to the end are
		 * recycled. If start + size + 2 passes the list size, subList throws and the catch skips
		 * all recycling.
		 */
		public void clear(int start, int size) {
			if (flag) {// flag决定是否可以清空
				try {
					List<CasePicObj> temp = new ArrayList<CasePicObj>();
					if (start > 0) {
						start = start - 1;
					}
					temp.addAll(list.subList(0, start));
					temp.addAll(list.subList(start + size + 2, list.size()));

					if (temp != null && !temp.isEmpty()) {
						ThreadPoolUtils.execute(new IRunnable<CasePicObj>(temp) {
							@Override
							public CasePicObj dobackground() {
								try {
									if (arg0 != null && !arg0.isEmpty()) {
										for (CasePicObj obj : arg0) {
											Bitmap tempBitmap = app
													.getBitmapCache()
													.getFromMemoryCache(
															obj.getUrl());
											if (tempBitmap != null
													&& !tempBitmap
															.isRecycled()) {
												app.getBitmapCache().remove(
														obj.getUrl());
												tempBitmap.recycle();
											}
										}
									}
								} catch (Exception e) {

								}
								return null;
							}

							public void OnFinished(CasePicObj p) {
								Log.d("info", "opusactivity clear ");
								System.gc();
								System.runFinalization();
							}
						});
					}
				} catch (Exception e) {

				}
			}
		}

		/**
		 * Copies the entries, so later changes to the caller's list do not reach the adapter; null
		 * just empties it.
		 */
		public void setdevice(List<CasePicObj> list) {
			this.list.clear();
			if (list != null) {
				this.list.addAll(list);
			}
			notifyDataSetChanged();
		}

		public List<CasePicObj> getdatas() {
			return this.list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Img hold = null;
			// View-holder pattern: child views are looked up once per inflated row and kept in its
			// tag for reuse.
			if (convertView == null) {
				hold = new Img();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_published_img, null);
				hold.img = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				hold.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				hold.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				hold.txt_liulan = (TextView) convertView
						.findViewById(R.id.txt_liulan);
				hold.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				hold.txt_tu=(TextView)convertView.findViewById(R.id.txt_tu);

				hold.linpu = (LinearLayout) convertView
						.findViewById(R.id.linpu);
				convertView.setTag(hold);
			} else {
				hold = (Img) convertView.getTag();
			}

			// Only the first row shows the linpu block. Other rows hide it explicitly, because
			// recycled views may come from row 0.
			if (position == 0) {

				if (obj != null) {
					hold.txt_liulan.setText("浏览(" + obj.getBrowse() + ")");
					hold.txt_zan.setText("赞(" + obj.getThumbup() + ")");

					hold.txt_time.setText(obj.getC_time());
					Long timeLong=null;
					try{
						// A c_time that is not a number leaves timeLong null, so the raw text set
						// just above is kept.
						timeLong=Long.valueOf(obj.getC_time());
					}catch(NumberFormatException e){
					}
					
					if(obj.getCasepicdata()!=null && obj.getCasepicdata().getCasepiclist()!=null){
						hold.txt_tu.setText("图("+obj.getCasepicdata().getCasepiclist().size()+")");
					}
					
					if(timeLong!=null){
						// c_time is in seconds since the epoch, so it is scaled to milliseconds.
						// The raw value set above stays visible if it is no number or formatting
						// returns null.
						String temp=HttpUtil.formatDate(new Date(timeLong*1000L), "yyyy-MM-dd");
					if (temp != null) {
						hold.txt_time.setText(temp);
					}
					}
					
					if (obj.getC_explain() != null
							&& !obj.getC_explain().trim().equals("")) {
						hold.txt_content.setText(obj.getC_explain());
						hold.txt_content.setVisibility(View.VISIBLE);
					} else {
						hold.txt_content.setVisibility(View.GONE);
					}
				}
				hold.linpu.setVisibility(View.VISIBLE);
			} else {
				hold.linpu.setVisibility(View.GONE);
			}
			// Cache hit path: a live cached bitmap is drawn directly, scaled to the screen width
			// like the placeholder.
			Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(
					list.get(position).getUrl());

			hold.img.setTag(list.get(position).getUrl());
			if (bitmap == null || bitmap.isRecycled()
					|| hold.img.getTag() == null
					|| !hold.img.getTag().toString()
							.equals(list.get(position).getUrl())) {

				// The placeholder stands in until loadPic delivers. placeholderMatrix scales it to the
				// screen width.
				if (placeholder != null) {
					hold.img.setImageBitmap(placeholder);
				}
				if (placeholderMatrix != null) {
					hold.img.setImageMatrix(placeholderMatrix);
				}
				// p_width is parsed from the picture's string field and passed with the screen
				// width for the download step.
				loadPic(list.get(position).getUrl(), Integer.valueOf(list.get(position)
						.getP_width()), app.getWith(), hold.img);
			} else {
				float scaleWidth = ((float) app.getWith()) / bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				hold.img.setImageBitmap(bitmap);
				hold.img.setImageMatrix(matrix);
			}
			return convertView;
		}

		class Img {
			ImageView img;
			public ImageView item_no_imge;

			TextView txt_time;
			TextView txt_liulan;
			TextView txt_zan;
			LinearLayout linpu;
			TextView txt_content;
			TextView txt_tu;
		}

		/**
		 * Does nothing while scrolling (flag false) or while a load for the same URL is pending.
		 * The bitmap is found in the memory cache, in a local file or by download, in that order.
		 */
		void loadPic(final String url, final int pWidth, final int screenWidth,
				final ImageView img) {

			if (flag
					&& (isLoading.get(url) == null || !isLoading.get(url)
							.booleanValue())) {
				isLoading.put(url, true);
				threadPool.execute(new IRunnable<Bitmap>() {
					@Override
					public Bitmap dobackground() {
						Bitmap bitmap = null;
						if (app.getBitmapCache() != null) {
							bitmap = app.getBitmapCache().getFromMemoryCache(
									url);
						}
						if (bitmap == null) {
							if (bitmap == null) {
								try {
									// The local file is saveDirPath/head/ plus the URL's MD5,
									// decoded as a thumbnail bounded to 60% of the screen size.
									// Success is cached and returned at once.
									bitmap = ImageUtil.getImageThumbnail(
											MainActivity.saveDirPath + "/head/"
													+ HttpUtil.getMD5(url),
											(int) (app.getWith() * 0.6),
											(int) (app.getHeight() * 0.6));
									if (bitmap != null) {
										if (app.getBitmapCache() != null) {
											app.getBitmapCache()
													.addToMemoryCache(url,
															bitmap);
										}
										return bitmap;
									}
								} catch (Exception e) {
								} catch (OutOfMemoryError e) {
								}
							}

							if (bitmap == null) {
								try {
									// pWidth / screenWidth is integer division, so Math.round gets
									// a whole number: 2160 / 1080 gives 2, 1000 / 1080 gives 0.
									// The same file path is decoded again after the download.
									new HttpUtil().downloadImage(
											url,
											Math.round(pWidth
													/ screenWidth));
									bitmap = ImageUtil.getImageThumbnail(
											MainActivity.saveDirPath + "/head/"
													+ HttpUtil.getMD5(url),
											(int) (app.getWith() * 0.6),
											(int) (app.getHeight() * 0.6));
									if (app.getBitmapCache() != null
											&& bitmap != null) {
										app.getBitmapCache().addToMemoryCache(
												url, bitmap);
									}
								} catch (Exception e) {
								} catch (OutOfMemoryError e) {
									e.getMessage();
								}
							}
						}
						return bitmap;
					}

					// The tag check drops the result if the ImageView has since been recycled for
					// another URL. isLoading is reset even on failure, so a later getView can
					// retry.
					public void OnFinished(Bitmap bitmap) {
						if (bitmap != null
								&& !bitmap.isRecycled()
								&& img.getTag() != null
								&& img.getTag().toString().equals(url)) {
							float scaleWidth = ((float) app.getWith())
									/ bitmap.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleWidth);
							img.setImageBitmap(bitmap);
							img.setImageMatrix(matrix);
						}
						isLoading.put(url, false);
					}
				});
			}
		}
	}

	/**
	 * Required by the View.OnClickListener the class implements; the thumb-up button uses its own
	 * listener set in initView.
	 */
	@Override
	public void onClick(View v) {
	}
}
