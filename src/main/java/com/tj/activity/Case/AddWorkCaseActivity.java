/*
 * Screen for creating or editing a work case made of a name, a description and up to nine
 * pictures. The intent extra "type" picks the mode: "set" shows the case held in the static
 * mcCaseObj read-only and offers deletion, "first" offers a skip to IndexActivity, and any other
 * value leaves the fields editable. selectBitmap holds local paths or server URLs and is shared by
 * the grid adapter, the picture pickers and the upload code. Saving a new case first creates it
 * through the API and then uploads every picture against the returned id. The shared counter size
 * tracks callbacks still pending, and the screen finishes once it drops to zero.
 */
package com.tj.activity.Case;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tj.R;
import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;
import com.tj.activity.image.PhotoActivity;
import com.tj.api.BaseApi;
import com.tj.dialog.ExitPopwindow;
import com.tj.dialog.ProgrePopwindow;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.obj.CaseObj;
import com.tj.obj.CasePicObj;
import com.tj.obj.UPPicObj;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Response;
import com.tj.util.ServiceInterfaceUtil;
import com.tj.util.ThreadPoolUtils;
import com.tj.util.image.Bimp;
import com.tj.util.image.ImageGridActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddWorkCaseActivity extends IActivity {

	private GridView noScrollgridview;
	private PopupWindow pop;
	private LinearLayout pop_layout;
	/**
	 * One entry per chosen picture, either a local file path or a server URL containing "http";
	 * onActivityResult caps it at nine entries.
	 */
	public List<String> selectBitmap = new ArrayList<String>();
	/**
	 * Target file of the last camera request, set by photo() and appended to selectBitmap when the
	 * capture returns.
	 */
	String imagpath = null;

	private ProgrePopwindow progrePopwindow;

	private ExecutorService threadPool;
	Button txt_save;
	String type;
	EditText ed_upName, ed_Consome;
	private final static int TAKE_PICTURE = 1;
	private GridAdapter adapter;
	/**
	 * Case to edit, assigned elsewhere before this screen opens with type "set"; onDestroy clears
	 * it.
	 */
	public static CaseObj mcCaseObj = null;
	/**
	 * Per-URL flag so loadPic starts at most one decode for a picture at a time; it is null after
	 * onDestroy.
	 */
	private Map<String, Boolean> isLoading = new HashMap<String, Boolean>();
	private TextView txt_delete, txt_profilet;
	View view;
	/**
	 * Runs picture uploads, three at a time; threadPool separately decodes thumbnails for the grid
	 * on five threads.
	 */
	private ExecutorService uploadthreadPool;
	/**
	 * Becomes true after any picture upload succeeds; if it is still false once every upload has
	 * finished, the case is deleted again.
	 */
	private boolean uploadok = false;
	private ExitPopwindow exitPopwindow;

	@Override
	protected void initControls() {
		setContentView(R.layout.main_addworkcase);
		// The mode read here decides which branch below runs and how update() saves.
		type = getIntent().getStringExtra("type");

		threadPool = Executors.newFixedThreadPool(5);
		uploadthreadPool = Executors.newFixedThreadPool(3);
		txt_save = (Button) this.findViewById(R.id.txt_save);

		ed_upName = (EditText) this.findViewById(R.id.ed_upName);
		txt_profilet = (TextView) this.findViewById(R.id.txt_profilet);
		ed_Consome = (EditText) this.findViewById(R.id.ed_Consome);
		txt_delete = (TextView) this.findViewById(R.id.txt_delete);

		selectBitmap.clear();
		if (type != null && type.equals("set")) {
			ed_upName.setEnabled(false);
			ed_Consome.setEnabled(false);
			this.txt_save.setVisibility(View.GONE);
			txt_profilet.setText("修改案列");

			if (mcCaseObj != null) {
				ed_upName.setText(mcCaseObj.getC_name());
				ed_Consome.setText(mcCaseObj.getC_explain());

				selectBitmap.clear();
				// A case without picture data throws here; the catch leaves the selection empty
				// instead of failing the screen.
				try {

					for (CasePicObj obj : mcCaseObj.getCasepicdata()
							.getCasepiclist()) {
						selectBitmap.add(obj.getUrl());
					}
				} catch (Exception e) {
				}
				txt_delete.setVisibility(View.VISIBLE);
				txt_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Deletion needs a confirmation: only the right-hand button calls
						// DeleteCase, and the left one only closes the dialog.
						exitPopwindow = new ExitPopwindow(
								AddWorkCaseActivity.this, null, null);
						exitPopwindow.setrighbottonMsg("确定",
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										DeleteCase(mcCaseObj);
										exitPopwindow.dismiss();
									}
								});
						exitPopwindow.setLeftbottonMsg("取消",
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {

										exitPopwindow.dismiss();
									}
								});
						exitPopwindow.setmsg("确定删除该案列？");
						exitPopwindow.showAtLocation(arg0, Gravity.CENTER, 0, 0);

					}
				});
			}

		} else {
			// 第一次注册 显示跳过
			if (type != null && type.equals("first")) {
				txt_delete.setText("跳过");
				txt_delete.setVisibility(View.VISIBLE);
				txt_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the index screen as the top of a task, without saving anything.
						if (type != null && type.equals("first")) {

							Intent intent = new Intent(AddWorkCaseActivity.this,
									IndexActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							AddWorkCaseActivity.this.startActivity(intent);
						}

					}
				});

			}

			ed_upName.setEnabled(true);
			ed_Consome.setEnabled(true);
		}

		// In edit mode this evicts and recycles any cached bitmaps for the case's picture URLs, so
		// the grid decodes them again through loadPic; in the other modes the list is empty at
		// this point.
		try {
			for (String obj : selectBitmap) {
				Bitmap tempBitmap = app.getBitmapCache().getFromMemoryCache(
						obj);
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					app.getBitmapCache().remove(obj);
					tempBitmap.recycle();
				}
			}

		} catch (Exception e) {
		}
		System.gc();
		System.runFinalization();
		Init();

		super.initControls();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Only in "new" mode, recycles and evicts the cached bitmaps of the chosen pictures on a
	 * background thread, then asks for a garbage collection.
	 */
	void clear() {
		if (selectBitmap != null && type != null && type.equals("new")) {
			ThreadPoolUtils.execute(new IRunnable<String>(selectBitmap) {

				@Override
				public void OnFinished(String arg) {
					System.gc();
					System.runFinalization();
				}

				@Override
				public String dobackground() {
					try {
						if (arg0 != null && !arg0.isEmpty()) {
							for (String obj : arg0) {
								Bitmap tempBitmap = app.getBitmapCache()
										.getFromMemoryCache(obj);
								if (tempBitmap != null
										&& !tempBitmap.isRecycled()) {

									app.getBitmapCache().remove(obj);
									tempBitmap.recycle();
								}
							}
						}
					} catch (Exception e) {

					}
					return null;
				}
			});
		}
		System.gc();
		System.runFinalization();
	}

	/**
	 * Wires the save button, builds the camera/gallery popup and attaches the picture grid with
	 * its adapter.
	 */
	public void Init() {
		// 提交
		txt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				update();
			}

		});

		pop = new PopupWindow(this);

		view = this.getLayoutInflater().inflate(R.layout.alert_dialog, null);

		pop_layout = (LinearLayout) view.findViewById(R.id.pop_layout);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// Alpha 0xb0 gives a mostly opaque black backdrop behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		pop.setBackgroundDrawable(dw);
		// On ACTION_UP, a touch on or beyond the edges of pop_layout closes the popup; for
		// example, with pop_layout spanning top 800 to bottom 1200, a release at y = 500 satisfies
		// ay <= top. Returning true consumes every touch.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int top = view.findViewById(R.id.pop_layout).getTop();
					int bottom = view.findViewById(R.id.pop_layout)
							.getBottom();
					int left = view.findViewById(R.id.pop_layout).getLeft();
					int right = view.findViewById(R.id.pop_layout).getRight();
					int ay = (int) event.getY();
					int ax = (int) event.getX();

					if (ax >= right || ax <= left || ay >= bottom || ay <= top) {
						pop.dismiss();
					}
				}
				return true;
			}
		});

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

		View txt_take_picture = view
				.findViewById(R.id.txt_take_picture);

		View txt_Album_selection = view
				.findViewById(R.id.txt_Album_selection);
		Button btn_qx = (Button) view.findViewById(R.id.btn_qx);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});

		txt_take_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});

		txt_Album_selection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddWorkCaseActivity.this,
						ImageGridActivity.class);
				// Request code 2 comes back to onActivityResult carrying the picked paths as a
				// JSON list in the "filepath" extra.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});

		btn_qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				pop_layout.clearAnimation();
			}
		});

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the counting thread in loading(), whose messages make the grid redraw.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				hideSoftInput();
				// The position equal to the list size is the trailing add tile. With three
				// pictures, positions 0 to 2 open the viewer and position 3 opens the source
				// popup; at nine pictures getCount drops the add tile.
				if (position == selectBitmap.size()) {

					pop_layout.startAnimation(AnimationUtils.loadAnimation(
							AddWorkCaseActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(noScrollgridview, Gravity.BOTTOM, 0, 0);
				}// end if
				else {
					Intent intent = new Intent(AddWorkCaseActivity.this,
							PhotoActivity.class);
					// The viewer receives this same list instance, not a copy.
					PhotoActivity.selectBitmap = selectBitmap;
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Resetting Bimp.max lets the next loading() count up from zero.
		Bimp.max = 0;
		mcCaseObj = null;
		// clear() reads selectBitmap and acts only in "new" mode; it runs on a background thread.
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					clear();
				} catch (Exception e) {
				}
			}
		});
		if (threadPool != null) {
			// Interrupts thumbnail decodes still queued or running.
			threadPool.shutdownNow();
			threadPool = null;

		}
		noScrollgridview = null;
		adapter = null;
		pop = null;
		pop_layout = null;
		txt_save = null;
		ed_upName = null;
		ed_Consome = null;
		txt_delete = null;

		txt_profilet = null;
		mcCaseObj = null;
		progrePopwindow = null;
		view = null;
		imagpath = null;
		exitPopwindow = null;
		isLoading = null;
		setContentView(R.layout.null_view);

		super.onDestroy();
	}

	/**
	 * Linear search: true when the server picture's URL is still in selectBitmap, meaning it must
	 * be kept.
	 */
	boolean check(CasePicObj caseobj) {
		boolean b = false;
		for (String obj : selectBitmap) {
			if (obj.equals(caseobj.getUrl())) {
				b = true;
				break;
			}
		}
		return b;
	}

	void showprogresspo(int size) {
		progrePopwindow = new ProgrePopwindow(this, size);
		progrePopwindow.showAtLocation(this.txt_save, Gravity.CENTER, 0, 0);
	}

	/**
	 * Number of upload or deletion callbacks still expected. Each callback decrements it, and the
	 * callbacks finish the screen when it reaches zero or below.
	 */
	int size;

	void update() {

		final String name = ed_upName.getText().toString();
		final String context = ed_Consome.getText().toString();

		// A case needs at least one picture; nothing is sent without one.
		if (selectBitmap == null || selectBitmap.isEmpty()) {
			Toast.makeText(getApplicationContext(), "你还没有添加效果图哦 ",
					Toast.LENGTH_SHORT).show();
			return;
		}
		txt_save.setEnabled(false);
		if (type != null && type.equals("set") && mcCaseObj != null) {
			size = 0;
			// 修改案列
			for (String obj : selectBitmap) {
				if (obj.indexOf("http") < 0) {
					size++;
					UPPicObj(obj, mcCaseObj.getId(), size + ".jpg", 0);
				}
			}
			if (size > 0) {
				showprogresspo(size);
			} else {

				txt_save.setEnabled(true);
			}
			// Server pictures the user removed are deleted. These calls are not counted into size,
			// so each DeletePicObj callback pushes it further down.
			for (CasePicObj obj : mcCaseObj.getCasepicdata().getCasepiclist()) {
				if (check(obj) == false) {

					DeletePicObj(obj);
				}
			}
			return;
		}

		// New-case path: AddCaseA creates the case, and its returned id becomes the pid of every
		// picture upload.
		txt_save.setEnabled(false);
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {

				if (arg != null && arg.getCode() == true) {
					// 成功上传
					try {
						int i = 0;
						// size is set to the full picture count before any upload starts, so the
						// counter cannot reach zero early; pictures are named 0.jpg, 1.jpg and so
						// on.
						size = selectBitmap.size();
						showprogresspo(size);
						for (String obj : selectBitmap) {
							UPPicObj(obj, arg.getId(), (i++) + ".jpg", 0);
						}

					} catch (Exception e) {
					}

					Toast.makeText(getApplicationContext(),
							"上传案列中....", Toast.LENGTH_SHORT).show();

				} else if (arg != null) {
					Toast.makeText(getApplicationContext(), "" + arg.getMessage(),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败",
							Toast.LENGTH_SHORT).show();
				}
				// No upload started after a failure, so save may be tapped again.
				if ((arg == null || arg.getCode() == false) && txt_save != null) {
					txt_save.setEnabled(true);
				}
			}

			@Override
			public Response dobackground() {
				String jsonResult;
				Argument[] params = new Argument[] {
						new Argument("ApiType", "AddCaseA"),
						new Argument("c_name", name),
						new Argument("c_explain", context),
						new Argument("sid", app.getSid()), };
				jsonResult = app.getApi().call(params);
				try {
					return JsonUtil.fromJson(jsonResult, Response.class);
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	/**
	 * Uploads one picture on uploadthreadPool. i counts earlier attempts: a failed attempt retries
	 * while i < 3, so a picture gets at most four tries.
	 */
	public void UPPicObj(final String path, final String id, final String name,
			final int i) {
		// 上传图片
		uploadthreadPool.execute(new IRunnable<UPPicObj>() {

			@Override
			public void OnFinished(UPPicObj arg) {
				if (arg != null && arg.getCode() == true) {
					// 成功上传
					uploadok = true;

				} else {

				
					if (i < 3) {
						UPPicObj(path, id, name, i + 1);
                            // The retry returns before size is touched, so each picture decrements
                            // size once, after its success or its last failure.
                            return;
					}

				}
				size--;
				if (progrePopwindow != null) {
					// Advances the progress popup by one finished picture.
					progrePopwindow.setcurrent(1);
				}
				// Once every picture has finished: in "first" mode the index screen opens, the
				// progress popup closes and the screen finishes.
				if (size <= 0) {
					if (type != null && type.equals("first")) {

						Intent intent = new Intent(AddWorkCaseActivity.this,
								IndexActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AddWorkCaseActivity.this.startActivity(intent);
					}

					if (progrePopwindow != null) {
						progrePopwindow.dismiss();
					}
					// The pictures are recycled in onDestroy, once the grid no longer draws them.
                      if(txt_save!=null){
                    	  txt_save.setEnabled(true); 
                      }
					
					finish();

					// If not one picture succeeded, the case with this id is removed through
					// DeleteCase and a failure toast is shown.
					if (uploadok == false) {
						CaseObj tempCaseObj = new CaseObj();
						tempCaseObj.setId(id);
						DeleteCase(tempCaseObj);
						toast("上传案列失败");
					}

				}
			}

			@Override
			public UPPicObj dobackground() {
				String jsonResult;
				// The thumbnail is scaled to 60% of the app's width and height; for a 1080×1920
				// screen that is 648×1152.
				Bitmap bmp = ImageUtil.getImageThumbnail(path,
						(int) (app.getWith() * 0.6),
						(int) (app.getHeight() * 0.6));
				Log.d("info", "upload " + path + "name  " + name);
				if (bmp != null) {

					// Sent as multipart field "userfile" with the case id as pid and type "case".
					jsonResult = HttpUtil
							.uploadImage(
									bmp,
									"userfile",
									name,
									BaseApi.BASE_URL,
									app.getApi()
											.ArgumentToMap(
													new Argument("ApiType",
															"UpPic"),
													new Argument("pid", id),
													new Argument("type", "case"),
													new Argument("sid", app
															.getSid())));

					if (jsonResult != null) {
						UPPicObj temp = JsonUtil.fromJson(jsonResult,
								UPPicObj.class);

						// Caching the uploaded bitmap under the returned URL lets the grid show it
						// later without a download.
						if (temp != null && temp.getCode() == true) {
							app.getBitmapCache().addToMemoryCache(
									temp.getPurl(), bmp);
						}

						return temp;
					}

				}
				// A failed decode or no response gives null, which OnFinished treats as a failure
				// and retries.
				return null;
			}
		});

	}

	/**
	 * Deletes one server picture through DelCasePic using its oid and pid.
	 */
	public void DeletePicObj(final CasePicObj obj) {

		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {
				size--;
				if (arg != null && arg.getCode() == true) {
					// Finishes only on success, once the shared counter has reached zero or below.
					if (size <= 0) {
						finish();
					}
				}

				// A negative counter means all work is done with no finish, so saving is allowed
				// again.
				if (size < 0) {
					if (txt_save != null) {
						txt_save.setEnabled(true);
					}

				}
			}

			@Override
			public Response dobackground() {
				String jsonResult;
				Argument[] params = new Argument[] {
						new Argument("ApiType", "DelCasePic"),
						new Argument("oid", obj.getOid()),
						new Argument("pid", obj.getPid()),
						new Argument("type", "case"),
						new Argument("sid", app.getSid()), };
				jsonResult = app.getApi().call(params);
				try {
					return JsonUtil.fromJson(jsonResult, Response.class);
				} catch (Exception e) {
					return null;
				}
			}
		});

	}

	/**
	 * Both buttons stay disabled while DelCase is pending. Success finishes the screen, a failure
	 * shows the network toast, and either way the buttons are re-enabled.
	 */
	public void DeleteCase(final CaseObj obj) {

		txt_delete.setEnabled(false);
		txt_save.setEnabled(false);
		ThreadPoolUtils.execute(new IRunnable<Response>() {

			@Override
			public void OnFinished(Response arg) {
				if (arg != null && arg.getCode() == true) {
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败",
							Toast.LENGTH_SHORT).show();
				}
				if (txt_delete != null) {
					txt_delete.setEnabled(true);
				}
				if (txt_save != null) {
					txt_save.setEnabled(true);
				}
			}

			@Override
			public Response dobackground() {
				String jsonResult;
				Argument[] params = new Argument[] {
						new Argument("ApiType", "DelCase"),
						new Argument("pid", obj.getId()),
						new Argument("sid", app.getSid()), };
				jsonResult = app.getApi().call(params);
				try {
					return JsonUtil.fromJson(jsonResult, Response.class);
				} catch (Exception e) {
					return null;
				}
			}
		});

	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;

		Context context;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		public void update() {
			loading();
		}

		/**
		 * One tile per picture plus the add tile: 4 pictures give 5 tiles, but 9 pictures give
		 * exactly 9 tiles.
		 */
		public int getCount() {
			if (selectBitmap.size() == 9) {
				return 9;
			}
			return (selectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		
		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Message 1 redraws the grid; loading() sends these messages.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				// Tags start as the position but are replaced by the picture path below, and
				// loadPic's callback compares that path to skip recycled views.
				holder.image.setTag(position);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageView temp = holder.image;

			temp.setVisibility(View.VISIBLE);
			// Positions past the list show the add icon.
			if (position >= selectBitmap.size()) {
				temp.setImageResource(R.drawable.icon_addpic_unfocused);
				if (position == 9) {
					temp.setVisibility(View.GONE);
				}
			} else if (position < selectBitmap.size()) {
				Bitmap bitmap = null;
				if (app.getBitmapCache() != null) {
					bitmap = app.getBitmapCache().getFromMemoryCache(
							selectBitmap.get(position));
				}

				// The tag is set before loading, so a view reused for another picture by the time
				// the decode ends is not given a stale image.
				temp.setTag(selectBitmap.get(position));
				if (bitmap == null || bitmap.isRecycled()
						|| temp.getTag() == null
						|| !temp.getTag().toString().equals(selectBitmap
								.get(position))) {
					loadPic(selectBitmap.get(position), temp);
				} else {
					temp.setImageBitmap(bitmap);

				}

			}

			return convertView;
		}

		/**
		 * Decodes a picture on threadPool and places it in imag only if the view still carries the
		 * same URL tag.
		 */
		void loadPic(final String url, final ImageView imag) {

			if (isLoading.get(url) != null && isLoading.get(url) == true) {
				return;
			}
			isLoading.put(url, true);

			threadPool.execute(new IRunnable<Bitmap>() {

				@Override
				public void OnFinished(Bitmap arg) {

					if (arg != null && imag.getTag() != null
							&& imag.getTag().toString().equals(url)) {
						imag.setImageBitmap(arg);
						try {

							// When the last picture in the list finishes, the whole grid is
							// redrawn.
							if (imag.getTag().toString()
									.equals(selectBitmap
											.get(selectBitmap.size() - 1))) {
								notifyDataSetChanged();
							}
						} catch (Exception e) {

						}

					}
					// isLoading is null once onDestroy has run.
					if (isLoading != null) {
						isLoading.put(url, false);
					}
				}

				@Override
				public Bitmap dobackground() {

					Bitmap bitmap = null;
					if (app.getBitmapCache() != null) {
						bitmap = app.getBitmapCache().getFromMemoryCache(url);
					}

					if (bitmap == null) {

						if (url.indexOf("http") == 0) {
							bitmap = ImageUtil
									.getImageThumbnail(
											MainActivity.saveDirPath
													+ "/head/"
													+ HttpUtil.getMD5(url),
											(int) (app.getWith() * 0.6),
											(int) (app.getHeight() * 0.6));
							if (bitmap != null) {
								if (app.getBitmapCache() != null) {
									app.getBitmapCache().addToMemoryCache(url,
											bitmap);
								}

							} else {
								// 下载 再添加

								try {
									new HttpUtil().downloadImage(url, 0);

									bitmap = ImageUtil
											.getImageThumbnail(
													MainActivity.saveDirPath
															+ "/head/"
															+ HttpUtil
																	.getMD5(url),
													(int) (app.getWith() * 0.6),
													(int) (app.getHeight() * 0.6));
									if (app.getBitmapCache() != null
											&& bitmap != null) {
										app.getBitmapCache().addToMemoryCache(
												url, bitmap);
									}
								} catch (Exception e) {
									bitmap = null;
								}
							}

						} else {
							try {
								bitmap = ImageUtil.getImageThumbnail(url,
										(int) (app.getWith() * 0.6),
										(int) (app.getHeight() * 0.6));
								if (bitmap != null) {
									if (app.getBitmapCache() != null) {
										app.getBitmapCache().addToMemoryCache(
												url, bitmap);
									}

								}
							} catch (Exception e) {
								bitmap = null;
							}

						}
					}

					return bitmap;
				}
			});

		}

		/**
		 * Background loop that raises Bimp.max by one per pass until it equals the picture count.
		 * It sends a redraw message on every step and one more when the two match.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == selectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid when the user comes back from the viewer, the gallery or the camera.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Opens the camera with request TAKE_PICTURE and keeps the returned file path; if opening
	 * throws, imagpath keeps its earlier value.
	 */
	public void photo() {
		try {

			imagpath = ServiceInterfaceUtil.openCamera(this, TAKE_PICTURE).getPath();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			// A cancelled capture or a full grid adds nothing.
			if (selectBitmap.size() < 9 && resultCode == RESULT_OK) {
				Log.d("info", "take pic width" + imagpath);
				selectBitmap.add(imagpath);
				// The grid redraw is posted to ThreadPoolUtils.handler, not called here directly.
				ThreadPoolUtils.handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			break;
		// Gallery results are added until the list holds nine; for example, with 7 chosen and 4
		// returned, only the first 2 are added. A missing or unparsable list ends in the "failed
		// to read file" toast.
		case 2:
			if (data != null) {
				try {
					
					data.getData();
					String pathString = data.getStringExtra("filepath");
					Type type = new TypeToken<List<String>>() {
					}.getType();
					List<String> pathList = JsonUtil.fromJson(pathString, type);

					for (String obj : pathList) {
						if (selectBitmap.size() < 9) {

							selectBitmap.add(obj);

						}
					}
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "读取文件失败！",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}

	}

}
