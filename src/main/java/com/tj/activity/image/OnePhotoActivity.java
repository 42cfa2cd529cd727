/*
 * Full-screen, swipeable pager of photos with one page per URL in the static list selectBitmap,
 * opened at startIndex. Callers fill both statics before launching. onCreate copies the list into
 * an ImageAdapter, and onDestroy resets both statics, so each launch needs fresh values. Each page
 * shows the bitmap from the app memory cache when present; otherwise loadPic finds it on disk or
 * over the network and sets it on the view. Tapping the pager or a photo closes the activity.
 */
package com.tj.activity.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 点击一张照片的详情,并可以滑动切换照片
 *
 */
public class OnePhotoActivity extends IActivity {
	public static List<String> selectBitmap = new ArrayList<String>();
	
	public static int startIndex = 0;
	
	private MyViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		pager = (MyViewPager)findViewById(R.id.my_pager);
		// The adapter copies the list, so later changes to selectBitmap do not reach this pager,
		// and a null list gives zero pages.
		pager.setAdapter(new ImageAdapter(selectBitmap));				
		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("info", " pager  setOnClickListener ");
				finish();
			}

		});
		
		// With 3 URLs and startIndex 3, the jump is skipped and the pager stays on the first
		// photo.
		if (selectBitmap!=null&&startIndex<selectBitmap.size()) {
			pager.setCurrentItem(startIndex);
		}

	}
	
	@Override
	protected void onDestroy() {
		selectBitmap = null;
		startIndex = 0;
		super.onDestroy();
	}
	
        public class ImageAdapter extends PagerAdapter {
            private List<String> list = new ArrayList<String>();
            
            public ImageAdapter(List<String> list){
            	if (list!=null) {
            		this.list.addAll(list);
				}
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                MyPhotoView imageView = null;
                String url = list.get(position);
                if(url!=null){
                	 System.out.println("context:"+container.getContext());
                     imageView = new MyPhotoView(container.getContext());
                     // On a cache miss the view starts empty until loadPic sets its bitmap.
                     Bitmap bmBitmap = app.getBitmapCache().getFromMemoryCache(url);
                	if (bmBitmap!=null) {
                		imageView.setImage(bmBitmap);
					}else{
						loadPic(url, imageView);
					}
                }
                
                if (imageView != null) {
    				imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {						
    					@Override
    					public void onPhotoTap(View view, float x, float y) {
    						finish();
    					}
    				});
    			}
                
                container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return list!=null?list.size():0;
            }
            
            void loadPic(final String url,final ImageView imag){
				ThreadPoolUtils.execute(new IRunnable<Bitmap>() {
					
					@Override
					public void OnFinished(Bitmap result) {
						// Shows the photo only after a successful load. A null result changes nothing.
						if (result!=null){
							imag.setImageBitmap(result);
						}
					}
					
					@Override
					public Bitmap dobackground() {
						// The memory cache is checked again, since another page's load may have
						// filled it after instantiateItem looked.
						Bitmap bmBitmap = app.getBitmapCache().getFromMemoryCache(url);
						if (bmBitmap==null) {
							try {
								// The saved copy is a file in the head folder named by the MD5 of
								// the URL, decoded within 480 by 800; a read error just leaves the
								// bitmap null.
								bmBitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath+"/head/"+HttpUtil.getMD5(url), 480, 800);
							} catch (Exception e) {
							}
							if (bmBitmap!=null){
								app.getBitmapCache().addToMemoryCache(url, bmBitmap);
							}else{
								try {
								   // The network is the last resort. A downloaded bitmap is cached
								   // in memory and saved under the same MD5 name, so the disk step
								   // finds it next time.
								   bmBitmap = new HttpUtil().downloadImage(url);
									if (bmBitmap!=null) {
										app.getBitmapCache().addToMemoryCache(url, bmBitmap);
										ImageUtil.saveBitmap(bmBitmap, HttpUtil.getMD5(url),MainActivity.saveDirPath+"/head/");
										return bmBitmap;
									}
								} catch (Exception e) {
								}
								// This is reached when the download threw or returned nothing, so
								// the result is null.
								bmBitmap = null;
							}
						}
						return bmBitmap;
					}
				});
			}
        }
	

	
	
}
