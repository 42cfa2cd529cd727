package com.tj.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tj.R;

/**
 * Base activity shared by all screens of the app.
 */
public abstract class IActivity extends Activity {

	protected IApplication app;

	// * build stage
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class fetches the app object before anything else so subclasses can use it in
		// their own onCreate after calling super.
		super.onCreate(savedInstanceState);

		WindowManager manager = this.getWindowManager();

		app = (IApplication) this.getApplication();
		if (manager.getDefaultDisplay() != null) {
			// The default 320x480 in IApplication stays in place until an activity records the
			// real display size here.
			app.setWith(manager.getDefaultDisplay().getWidth());
			app.setHeight(manager.getDefaultDisplay().getHeight());
		}
		// This runs inside onCreate, so it only finds views that are already set. If no layout is
		// set yet, btn_back is null and no listener is bound.
		initControls();

		try {
			// Every created screen is registered in the application's shared list. Any failure is
			// ignored so creation still completes.
			app.getActivitiyManagers().add(this);
		} catch (Exception e) {
		}
	}

	// * complete stage
	@Override
	protected void onResume() {
		// Subclass data loading runs before super.onResume.
		loadData();
		// This can be used to submit the server asynchronous load and flush
		// data onResume UI
		super.onResume();
	}

	// hide the keyboard
	@SuppressWarnings("deprecation")
	public void hideSoftInput() {
		try {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when nothing has focus. The resulting exception is
			// swallowed, so the call then does nothing.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("infozxq", "parebt  onDestroy");
		hideSoftInput();
		// The content is swapped for the null_view layout so the previous view tree is detached
		// before the activity is destroyed.
		this.setContentView(R.layout.null_view);
		app.getActivitiyManagers().remove(this);
		super.onDestroy();
	}

	// Initializing the interface for default subclasses can also override the
	// method event binding
	protected void initControls() {
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
					finish();
				}
			});
		}
	}

	// hook for subclasses to load their data on resume
	protected void loadData() {

	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// memory cache hook for bitmaps; does nothing here
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	}

	// memory cache lookup hook for bitmaps; always returns null here
	public Bitmap getBitmapFromMemCache(String key) {
		// Without an override, every lookup misses.
		return null;
	}

}
