package com.tj.activity.image;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.image.Bimp;

import java.util.List;

/**
 * 预览已选的图片, swiping between them, starting at the int extra "ID". 删除 removes the shown
 * picture from selectBitmap itself, so the calling screen's grid loses it too.
 */
public class PhotoActivity extends IActivity {
	/**
	 * The calling screen's own list of paths (or URLs of pictures already uploaded), set before
	 * each start.
	 */
	public static List<String> selectBitmap;

	private ViewPager pager;
	private PhotoAdapter adapter;

	@Override
	protected void initControls() {
		setContentView(R.layout.photo_main);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectBitmap.isEmpty()) {
					return;
				}
				selectBitmap.remove(pager.getCurrentItem());
				// The caller's grid counts up to the list size and would never stop above it.
				Bimp.max -= 1;
				if (selectBitmap.isEmpty()) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
		super.initControls();
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return selectBitmap.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Rebuilds every page after a removal.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(PhotoActivity.this);
			loadPic(selectBitmap.get(position), img);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Decodes the picture for this page alone: a bitmap from the app's cache could be recycled
		 * while shown here.
		 */
		void loadPic(final String path, final ImageView img) {
			ThreadPoolUtils.execute(new IRunnable<Bitmap>() {
				@Override
				public void OnFinished(Bitmap result) {
					if (result != null) {
						img.setImageBitmap(result);
					}
				}

				@Override
				public Bitmap dobackground() {
					// An uploaded picture was saved under saveDirPath/head/<MD5 of url> when the
					// calling screen showed it.
					String file = path.indexOf("http") == 0 ? MainActivity.saveDirPath
							+ "/head/" + HttpUtil.getMD5(path) : path;
					return ImageUtil.getImageThumbnail(file, app.getWith(),
							app.getHeight());
				}
			});
		}
	}
}
