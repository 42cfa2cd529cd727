/*
 * Feedback screen where the user types text and attaches up to 9 images, taken with the camera or
 * picked from the album, shown in a grid that ends with an add cell. Picked file paths live in
 * selectBitmap; GridAdapter draws them from the app bitmap cache or decodes thumbnails on a miss,
 * and a tap opens a preview or the source popup. Save posts the typed text with AddFeedback, then
 * clears the list and finishes on success. The static Bimp.max is stepped up by the adapter's
 * loading thread and reset to 0 in onDestroy.
 */
package com.tj.activity.Setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tj.R;
import com.tj.activity.image.PhotoActivity;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.Argument;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.image.Bimp;
import com.tj.util.image.FileUtils;
import com.tj.util.image.ImageGridActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublishedActivity extends IActivity {
	private GridView noScrollgridview;
	private GridAdapter adapter;
	Button txt_save;
	private PopupWindow pop = null;
	private LinearLayout pop_layout;
	
	/**
	 * File paths, not bitmaps, of the attached images, at most 9; the grid, the preview screen and
	 * onActivityResult all work on this list.
	 */
	public List<String> selectBitmap = new ArrayList<String>();
	private EditText edt_context;
	/**
	 * Request code for the camera; the album picker uses 2.
	 */
	private static final int TAKE_PICTURE = 1;
	@Override
	protected void initControls() {
		setContentView(R.layout.activity_selectimg);
		Init();
		super.initControls();
	}
	
	public void Init() {
		txt_save = (Button) findViewById(R.id.txt_save);
		edt_context = (EditText) findViewById(R.id.edt_context);
		
		txt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		// The photo-source popup is built once here and only shown and dismissed later.
		pop = new PopupWindow(PublishedActivity.this);
		View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		pop_layout = (LinearLayout) view.findViewById(R.id.pop_layout);
		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with outside touch, a tap outside the
		// popup closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		View txt_take_picture = view.findViewById(R.id.txt_take_picture);
		View txt_Album_selection = view.findViewById(R.id.txt_Album_selection);
		Button btn_qx = (Button) view.findViewById(R.id.btn_qx);
		// Every way out of the popup also clears the slide-in animation that was started on
		// pop_layout before showing it.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});
		txt_take_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});
		txt_Album_selection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishedActivity.this, ImageGridActivity.class);
				// The picker's result comes back in onActivityResult under request code 2.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});
		btn_qx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		Log.d("info",adapter.getCount()+"  size");
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("info",position+"  size"+selectBitmap.size());
				// The cell just past the last image is the add cell; with 3 images, cells 0 to 2
				// open the preview and cell 3 opens the popup.
				if (position == selectBitmap.size()) {
					pop_layout.startAnimation(AnimationUtils.loadAnimation(PublishedActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(PublishedActivity.this, PhotoActivity.class);
					// The list itself is assigned, not a copy, so the preview screen works on the
					// same paths.
					PhotoActivity.selectBitmap=selectBitmap;
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	
	void upload(){
		// Disabled until the reply arrives; OnFinished turns it back on in every outcome.
		txt_save.setEnabled(false);
		final String feedback = edt_context.getText().toString();
		ThreadPoolUtils.execute(new IRunnable<Response>() {
			@Override
			public void OnFinished(Response r) {
				if(r != null && r.getCode()){
					if(selectBitmap != null){
						selectBitmap.clear();
					}
					finish();
				}else if(r != null){
					Toast.makeText(PublishedActivity.this.getApplicationContext(), r.getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PublishedActivity.this.getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				txt_save.setEnabled(true);
			}
			
			@Override
			public Response dobackground() {
				String ret = app.getApi().call(new Argument("ApiType", "AddFeedback"),	new Argument("sid", app.getSid()),new Argument("texts", feedback));
				return JsonUtil.fromJson(ret, Response.class);
			}
		});
	}
	
	public String getString(String s){
		String ns=null;
		if(s==null){
			ns="";
		}else{
			int length=s.length()-1;
			for(int i=length;i>0;i--){
				s.charAt(i);
			}
		}
		return ns;
	}
	@Override
	protected void onDestroy() {
		// Resets the shared counter so the next loading run starts from zero.
		Bimp.max = 0;
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Refreshes the grid after coming back from the picker, camera or preview screens.
		adapter.update();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
				// One extra cell for the add button, capped at 9 cells; 8 images give 9 cells, and
				// 9 images give 9 cells with no add cell.
				return (selectBitmap.size() == 9) ? 9:selectBitmap.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell gets the add-picture icon.
			if (position == selectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			}else { 
				// Thumbnails are cached by path, so only a cache miss decodes the file, bounded to
				// 480 by 800, and stores the result.
				Bitmap bm=app.getBitmapCache().getFromMemoryCache(selectBitmap.get(position));
				if(bm!=null){
					holder.image.setImageBitmap(bm);
				}else{
					bm = ImageUtil.getImageThumbnail(selectBitmap.get(position),480,800);
					if(bm!=null){
						holder.image.setImageBitmap(bm);
						app.getBitmapCache().addToMemoryCache(selectBitmap.get(position), bm);
					}
				}
			}

			return convertView;
		}
		
		/**
		 * Created on the UI thread when the adapter is built, so the refresh in handleMessage runs
		 * there even when the message comes from the loading thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Steps Bimp.max up to the list size, posting a refresh per step and one more on reaching
		 * it. With max 0 and 2 paths, max becomes 1 and then 2, and three messages are sent.
		 */
		public	void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == selectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						}else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}


		 public class ViewHolder {
			 public ImageView image;
		 }
	 }
    //拍照
    public void photo() {
    	// Without an output location the camera returns a small bitmap in the "data" extra, which
    	// the TAKE_PICTURE case saves to a file.
    	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
        startActivityForResult(openCameraIntent, TAKE_PICTURE);    
    }     
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
    	switch (requestCode) {
			case TAKE_PICTURE:
				// Ignored once 9 images are attached, or when the camera was cancelled.
				if (selectBitmap.size() < 9 && resultCode == RESULT_OK) {
					// The current time in milliseconds names the saved file.
					String fileName = String.valueOf(System.currentTimeMillis());    
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					String pathString = FileUtils.saveBitmap(bm, fileName);
					selectBitmap.add(pathString);
		    		adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if(data != null){
					try {
						data.getData();
						// The picker returns its choices as a JSON array of paths in the
						// "filepath" extra, parsed here into a List<String>.
						String pathString = data.getStringExtra("filepath");
						
						Type type=new TypeToken<List<String>>(){}.getType();
						List<String> pathList=JsonUtil.fromJson(pathString,type);
						Iterator<String> item = pathList.iterator();
						while (item.hasNext()) {
							String temp = item.next();
							// Paths beyond the 9-image limit are dropped; with 7 attached and 4
							// picked, only the first 2 are added.
							if(selectBitmap.size()<9){
								selectBitmap.add(temp);
							}
						}
			    		adapter.notifyDataSetChanged();
					} catch (Exception e) {
						// Any exception while reading or parsing the picker result ends in this
						// one toast.
						Toast.makeText(getApplicationContext(), "读取文件失败！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
}
