/*
 * Feeds a ListView with PersonDetail rows, each showing name, gender icon, age from birthday,
 * price, place, career, distance, three yes/no badges, a five-star score and a round head picture.
 * Rows reuse their inflated child views through a MyHold kept as the view tag. Head pictures come
 * from the application's bitmap memory cache or, when missing, from loadhead. loadhead reads a
 * disk thumbnail or downloads it on a three-thread pool, and sets it only if the row still carries
 * that picture's URL as tag. The flag set by setLoad gates both head loading and paged recycling,
 * and setDevice records the current count in size so the first row appended later by setnearDevice
 * shows txt_rim and lay_edtxt.
 */
package com.tj.activity.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.PersonDetail;
import com.tj.util.DataUtil;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.LocationUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.careerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExampleListAdapter extends BaseAdapter {
	Context mContext;
	private List<PersonDetail> listItems = new ArrayList<PersonDetail>();
	private List<PersonDetail> nearItems = new ArrayList<PersonDetail>();
	IApplication app;
	/**
	 * Divisor for the download size hint in loadhead; it stays 120 with the one-argument
	 * constructor, which also leaves app and threadPool null.
	 */
	int screenWidth = 120;
	RoundedAvatarDrawable defaultHead;
	private ExecutorService threadPool;
	/**
	 * Marks URLs with a load in flight, so repeated getView calls for one head start a single
	 * task; OnFinished resets the entry to false, so a failed load can be retried later.
	 */
	private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();
	/**
	 * Starts true; when false, loadhead returns at once and clear(int,int) does nothing.
	 */
	boolean flag=true;
	public ExampleListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so setDevice and setnearDevice change
	 * that list too.
	 */
	public ExampleListAdapter(Context mContext,List<PersonDetail> list,IApplication app) {
		this.mContext = mContext;
		this.app=app;
		this.listItems=list;
		threadPool = Executors.newFixedThreadPool(3);
		screenWidth = app.getWith();
		defaultHead = new RoundedAvatarDrawable(BitmapFactory.decodeResource(
				app.getApplicationContext().getResources(),
				R.drawable.toux));

	}
	/**
	 * Turning loading back on redraws the visible rows, which calls loadhead again for heads
	 * skipped while the flag was false.
	 */
	public void setLoad(boolean load)
	{
		flag=load;
		if(flag)
		{
			
			notifyDataSetChanged();
		}
	}
	
	// Recycles cached head images of the items outside the given range
	public void clear(int currpage,int pagesize)
	{
		if(flag)
		{
		try
		{
			// Keeps indices currpage-1 through currpage+pagesize (pagesize+2 items) and collects
			// the rest; e.g. currpage 5, pagesize 10 and 30 items collect 0–3 and 16–29. A
			// currpage beyond the list makes subList throw, which the outer catch swallows, so
			// nothing is recycled.
			final List<PersonDetail> temp=new ArrayList<PersonDetail>();
			if(currpage>1)
				temp.addAll(listItems.subList(0, currpage-1));
			if(currpage+pagesize+1<listItems.size())
				temp.addAll(listItems.subList(currpage+pagesize+1, listItems.size()));
			if(temp==null||temp.isEmpty())
				return;
		ThreadPoolUtils.execute(new IRunnable<PersonDetail>(temp) {
			@Override
			public void OnFinished(PersonDetail result) {
				// After recycling, a garbage collection and finalization are requested to reclaim
				// the freed bitmap memory.
				Log.d("info", "opusactivity clear ");
				System.gc();
				System.runFinalization();
			} 
			@Override
			public PersonDetail dobackground() {
				try {
					if (arg0 != null && !arg0.isEmpty()) {
						for (PersonDetail obj : arg0) {
							// Only bitmaps still in the memory cache and not yet recycled are
							// removed and recycled, and one fixed head URL is left alone. getView
							// checks isRecycled before drawing, so a row coming back into range
							// loads its head again.
							Bitmap btm = app.getBitmapCache()
									.getFromMemoryCache(obj.getHeadpic());
							if (btm != null && !btm.isRecycled()) 
								if(!obj.getHeadpic().equals("http://download.example//uploadimg/mb.jpg"))
								{
								app.getBitmapCache().remove(obj.getHeadpic());
								btm.recycle();
								}
						}
					}
				} catch (Exception ex) {
				}

				return null;
			}
		});}
catch(Exception ex)
{}}
	}

	void setDevice(List<PersonDetail> list) {
		// Replaces the contents in place, so the list passed to the constructor changes too. A
		// null list, or that same list, keeps the items but still resets size.
		if (list != null && list != listItems) {
			listItems.clear();
			listItems.addAll(list);
		}
		// size marks the row index just past the items set here, and getView shows txt_rim and
		// lay_edtxt only on that row; e.g. 8 items here, then 5 from setnearDevice, give 13 rows,
		// and row 8, the first appended one, shows them.
		size=listItems.size();
		notifyDataSetChanged();
		
	}

	/**
	 * Recycles every cached head of the current items, with no exempt URL and regardless of flag,
	 * then stops the load pool. threadPool is null afterwards, so loadhead must not run again
	 * unless setLoad(false) was called first.
	 */
	public void clear() {
		ThreadPoolUtils.execute(new IRunnable<PersonDetail>(listItems) {
			@Override
			public void OnFinished(PersonDetail result) {
				Log.d("info", "opusactivity clear ");
				System.gc();
				System.runFinalization();
			} 
			@Override
			public PersonDetail dobackground() {
				try {
					if (arg0 != null && !arg0.isEmpty()) {
						for (PersonDetail obj : arg0) {
							Bitmap btm = app.getBitmapCache()
									.getFromMemoryCache(obj.getHeadpic());
							if (btm != null && !btm.isRecycled()) {
								app.getBitmapCache().remove(obj.getHeadpic());
								btm.recycle();
							}
						}
					}
				} catch (Exception ex) {
				}

				return null;
			}
		});
		// shutdownNow interrupts running head loads and drops queued ones; the recycling task
		// above was handed to ThreadPoolUtils instead, so it is not cancelled.
		if (threadPool != null)
			threadPool.shutdownNow();
		threadPool = null;
	}

	/**
	 * Appends without touching size, so right after setDevice the first appended row's index
	 * equals size; a null list only triggers a redraw.
	 */
	void setnearDevice(List<PersonDetail> list) {
		if (list != null) {
			listItems.addAll(list);
		}
		notifyDataSetChanged();
	}
	int size=0;
	@Override
	public int getCount() {
		return (listItems==null)?0:listItems.size();
	}

	@Override
	public PersonDetail getItem(int arg0) {
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Inflates a row and looks up its views only when no recycled view is passed; the holder
		// stored as tag saves those lookups on reuse. Because views are reused, each branch below
		// sets both the shown and the hidden state, or a row would keep a previous person's
		// values.
		MyHold hold = null;
		if (arg1 == null) {
			hold = new MyHold();
			arg1 = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_example, null);

			hold.image_qiuzhi = (TextView) arg1
					.findViewById(R.id.image_qiuzhi);
			hold.image_shoutu = (TextView) arg1
					.findViewById(R.id.image_shoutu);
			hold.image_kongxian = (TextView) arg1
					.findViewById(R.id.image_kongxian);
			
			hold.work_img_photo = (ImageView) arg1
					.findViewById(R.id.work_img_photo);
			hold.image_sex = (TextView) arg1.findViewById(R.id.work_img_sex);
			hold.txt_name = (TextView) arg1.findViewById(R.id.work_txt_name);
			hold.txt_age = (TextView) arg1.findViewById(R.id.work_txt_age);
			hold.txt_price = (TextView) arg1.findViewById(R.id.work_txt_price);
			hold.txt_address = (TextView) arg1
					.findViewById(R.id.work_txt_address);
			hold.txt_vocation = (TextView) arg1
					.findViewById(R.id.work_txt_vocation);
			hold.txt_introduce = (TextView) arg1
					.findViewById(R.id.work_txt_introduce);

			hold.txt_juli = (TextView) arg1.findViewById(R.id.work_txt_juli);
			hold.txt_rim=(TextView)arg1.findViewById(R.id.txt_rim);
			hold.lay_edtxt=(LinearLayout)arg1.findViewById(R.id.lay_edtxt);
			
			hold.lin_start=(LinearLayout)arg1.findViewById(R.id.lin_start);
			hold.txt_start1 = (TextView) arg1
					.findViewById(R.id.txt_start1);
			hold.txt_start2 = (TextView) arg1
					.findViewById(R.id.txt_start2);
			hold.txt_start3 = (TextView) arg1
					.findViewById(R.id.txt_start3);
			hold.txt_start4 = (TextView) arg1
					.findViewById(R.id.txt_start4);
			hold.txt_start5 = (TextView) arg1
					.findViewById(R.id.txt_start5);

			arg1.setTag(hold);
		} else {
			hold = (MyHold) arg1.getTag();
		}
		String strsex = listItems.get(arg0).getGender();
		// Any gender other than exactly "boy", including null, takes the second icon and the pink
		// age color.
		if (strsex != null && strsex.equals("boy")) {
			hold.image_sex.setBackgroundResource(R.drawable.boy);
			hold.txt_age.setTextColor(Color.parseColor("#21b7ee"));// 设置颜色

		} else {
			hold.image_sex.setBackgroundResource(R.drawable.gr);
			hold.txt_age.setTextColor(Color.parseColor("#fd5189"));// 设置颜色

		}
		 
		if (arg0 == size) {
			hold.txt_rim.setVisibility(View.VISIBLE);
			hold.lay_edtxt.setVisibility(View.VISIBLE);
		} else {
			hold.txt_rim.setVisibility(View.GONE);
			hold.lay_edtxt.setVisibility(View.GONE);
		}
		hold.txt_name.setText(listItems.get(arg0).getUsername());// 姓名
		// Birth must be in yyyy-MM-dd form for DataUtil.getAgeByBirthday; a null or empty birth
		// hides the age view.
		if (listItems.get(arg0).getBirth() != null&&!listItems.get(arg0).getBirth().equals("")) {
			int age = DataUtil.getAgeByBirthday(listItems.get(arg0)
					.getBirth(), "yyyy-MM-dd");
			hold.txt_age.setText("" + age + "");
			hold.txt_age.setVisibility(View.VISIBLE);
		} else {
			hold.txt_age.setVisibility(View.GONE);
		}
		// A null or empty unit hides the price. The one fixed unit text checked below is shown
		// alone, and any other unit as charge, space, unit; e.g. charge 80 with unit h shows "80
		// h".
		if (listItems.get(arg0).getJ_ChargeUnit() != null&&!listItems.get(arg0).getJ_ChargeUnit().equals("")) {
			hold.txt_price.setVisibility(View.VISIBLE);
			if (listItems.get(arg0).getJ_ChargeUnit() != null
					&& listItems.get(arg0).getJ_ChargeUnit()
							.equals("面议")) {
				hold.txt_price.setText(""
						+ listItems.get(arg0)
								.getJ_ChargeUnit());
			} else {

				hold.txt_price.setText(listItems.get(arg0)
						.getJ_charge()
						+ " "
						+ listItems.get(arg0)
								.getJ_ChargeUnit());

			}
		} else {
			hold.txt_price.setVisibility(View.GONE);
		}
		// Plain string concatenation, so a null city or area shows as the text null.
		hold.txt_address.setText(listItems.get(arg0).getCity() + " "
				+ listItems.get(arg0).getArea());
		// The career value is turned into an Integer and mapped to its display name by
		// careerDataUtil.
		hold.txt_vocation
				.setText(careerDataUtil.getCareerById(Integer
						.valueOf(listItems.get(arg0).getCareer())));
		hold.txt_introduce.setText(listItems.get(arg0).getLightspot());

		// The distance is parsed as a double and formatted by LocationUtil; with no distance the
		// view is hidden.
		if (listItems.get(arg0).getDistance() != null) {
			hold.txt_juli.setText(LocationUtil
					.getDistanceText(Double
							.valueOf(listItems.get(arg0).getDistance())));
			hold.txt_juli.setVisibility(View.VISIBLE);
		} else {
			hold.txt_juli.setVisibility(View.GONE);
		}
		// Each badge shows only when its state is exactly "yes".
		if (listItems.get(arg0).getStatesK().equals("yes")) {
			hold.image_kongxian.setVisibility(View.VISIBLE);
		} else {
			hold.image_kongxian.setVisibility(View.GONE);
		}
		if (listItems.get(arg0).getStatesQ().equals("yes")) {
			hold.image_qiuzhi.setVisibility(View.VISIBLE);
		} else {
			hold.image_qiuzhi.setVisibility(View.GONE);
		}
		if (listItems.get(arg0).getStatesS().equals("yes")) {
			hold.image_shoutu.setVisibility(View.VISIBLE);
		} else {
			hold.image_shoutu.setVisibility(View.GONE);
		}
		
		// type 0 with no score view draws the stars only.
		setscore(listItems.get(arg0).getScore(), hold.txt_start1,
				hold.txt_start2, hold.txt_start3, hold.txt_start4,
				hold.txt_start5,null,0);

		if (listItems.get(arg0).getHeadpic() != null&& !listItems.get(arg0).getHeadpic().equals("")) {
			// The tag records which picture this row wants, and loadhead compares it when its task
			// ends, so a row reused for another person is not overwritten by a late load.
			hold.work_img_photo.setTag(listItems.get(arg0).getHeadpic());
			Bitmap btm = app.getBitmapCache().getFromMemoryCache(
					listItems.get(arg0).getHeadpic());
			// A recycled bitmap, such as one freed by clear(int,int), is not drawn; the row falls
			// back to the default head and reloads.
			if (btm != null && !btm.isRecycled()) {
				 RoundedAvatarDrawable temp=new RoundedAvatarDrawable(btm);
				 hold.work_img_photo.setImageDrawable(temp);
				 
			} else {
				hold.work_img_photo.setImageDrawable(defaultHead);
				loadhead(listItems.get(arg0).getHeadpic(), hold.work_img_photo);

				// This second call normally returns at once, since the first has already marked
				// the URL in isLoading.
				loadhead(listItems.get(arg0).getHeadpic(), hold.work_img_photo);
				
			}

		} else {
			hold.work_img_photo.setImageDrawable(defaultHead);
			
		}
		return arg1;
	}
	
	
	/**
	 * Holds the looked-up child views of one row so getView can reuse them; only the fields
	 * assigned in getView are filled.
	 */
	class MyHold {
		TextView image_qiuzhi;
		TextView image_shoutu;
		TextView image_kongxian;
		
		ImageView image_photo;
		TextView image_sex;
		TextView txt_name;
		TextView txt_age;
		TextView txt_price;
		TextView txt_address;
		TextView txt_vocation;
		TextView txt_introduce;
		TextView txt_juli;
		TextView txt_rim;
		public ImageView work_img_photo;
		LinearLayout lay_edtxt;
		LinearLayout lin_start;
		TextView txt_start1;
		TextView txt_start2;
		TextView txt_start3;
		TextView txt_start4;
		TextView txt_start5;
		public TextView txt_score;
	}

	
	
	/**
	 * Maps a 0–100 score to five stars in half-star steps: the number of half stars is the score
	 * divided by 10, rounded up. E.g. 35 gives two full stars, 45 two full and a half, and 100
	 * five full. Scores of 0 or below give empty stars, and above 100 no branch matches, so the
	 * stars keep their previous backgrounds. If any star view is null, the stars are skipped.
	 */
	public static void setscore(int score, TextView txt_start1,
			TextView txt_start2, TextView txt_start3, TextView txt_start4,
			TextView txt_start5,TextView txt_score,Integer type) {
		if(txt_start1!=null&&txt_start2!=null&&txt_start3!=null&&txt_start4!=null&&txt_start5!=null)
		{
		if (score <= 0) {
			txt_start1.setBackgroundResource(R.drawable.no);
			txt_start2.setBackgroundResource(R.drawable.no);
			txt_start3.setBackgroundResource(R.drawable.no);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 10) {
			txt_start1.setBackgroundResource(R.drawable.half);
			txt_start2.setBackgroundResource(R.drawable.no);
			txt_start3.setBackgroundResource(R.drawable.no);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 20) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.no);
			txt_start3.setBackgroundResource(R.drawable.no);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 30) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.half);
			txt_start3.setBackgroundResource(R.drawable.no);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 40) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.no);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 50) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.half);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 60) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.all);
			txt_start4.setBackgroundResource(R.drawable.no);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 70) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.all);
			txt_start4.setBackgroundResource(R.drawable.half);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 80) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.all);
			txt_start4.setBackgroundResource(R.drawable.all);
			txt_start5.setBackgroundResource(R.drawable.no);
		} else if (score <= 90) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.all);
			txt_start4.setBackgroundResource(R.drawable.all);
			txt_start5.setBackgroundResource(R.drawable.half);
		} else if (score <= 100) {
			txt_start1.setBackgroundResource(R.drawable.all);
			txt_start2.setBackgroundResource(R.drawable.all);
			txt_start3.setBackgroundResource(R.drawable.all);
			txt_start4.setBackgroundResource(R.drawable.all);
			txt_start5.setBackgroundResource(R.drawable.all);
		}
}
		// With type 1 and a score view, the score is shown scaled to tenths (87 gives about 8.7)
		// between two fixed text pieces; type 0 writes nothing.
		if(txt_score!=null&&type==0){
			
		}else if(txt_score!=null&&type==1)
		txt_score.setText("靠谱度"+HttpUtil.doubleToString(0.1d*score, 1)+"分");
		
	}
	
	
	
/**
 * Does nothing while flag is false or while the same URL is already loading. Sources are tried in
 * order: the memory cache, then a 150×150 thumbnail from the file under saveDirPath/head named by
 * the URL's MD5, then a download followed by reading that same file again. Any exception or
 * OutOfMemoryError yields null, leaving the default head in place.
 */
void loadhead(final String str_headpic, final ImageView img) {
		
		 if(!flag)
			 return;
		if (isLoading.get(str_headpic) != null&&isLoading.get(str_headpic)) {
			return;
		}
		
		// Set before submitting, so a second request for this URL in the same pass is skipped.
		isLoading.put(str_headpic, true);
		
		
		threadPool.execute(new IRunnable<Bitmap>() {
			@Override
			public void OnFinished(Bitmap btm) {
				// The bitmap is applied only if the view's tag still equals this URL; the loading
				// mark is cleared in every case, so a later getView can retry.
				if (btm != null && img.getTag() != null
						&& img.getTag().toString().equals(str_headpic)) {
					 RoundedAvatarDrawable temp=new RoundedAvatarDrawable(btm);
					 img.setImageDrawable(temp);
				}
				isLoading.put(str_headpic, false);
			} 
			@Override
			public Bitmap dobackground() {
				Bitmap btm = app.getBitmapCache().getFromMemoryCache(str_headpic);
				if (btm == null) {
					try {

						btm = ImageUtil.getImageThumbnail(MainActivity.saveDirPath
								+ "/head/" + HttpUtil.getMD5(str_headpic), 150,
								150);
					} catch (Exception ex) {
					}

					// A thumbnail read from disk goes into the memory cache so later rows skip the
					// file.
					if (btm != null)
						app.getBitmapCache().addToMemoryCache(str_headpic, btm);
					else {
						try {
							// 150/screenWidth is integer division done before Math.round, so a
							// width of 120 gives 1 and a width of 1080 gives 0.
							new HttpUtil().downloadImage(
									str_headpic,
									Math.round(150
											/ screenWidth));
							btm = ImageUtil.getImageThumbnail(
									MainActivity.saveDirPath + "/head/"
											+ HttpUtil.getMD5(str_headpic), 150,
									150);
							// Returning here skips the reset below; every other path through this
							// branch, including a failed download, ends with btm null.
							if (app.getBitmapCache() != null && btm!=null) {
								app.getBitmapCache().addToMemoryCache(
										str_headpic, btm);
								return btm;
							}

						} catch (Exception ex) {

						}
						catch (OutOfMemoryError ex) {
							ex.getMessage();
						}
						btm=null;

					}
				}
				return btm;
			}
		});
	}

}
