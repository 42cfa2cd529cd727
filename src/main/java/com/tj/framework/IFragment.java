/*
 * Base fragment that holds the shared IApplication and offers toast and dialog helpers built on
 * the host activity.
 */
package com.tj.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public abstract class IFragment extends Fragment {

	protected IApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be attached; app stays null until this runs.
		app = (IApplication) this.getActivity().getApplication();
	}

	/**
	 * Same as showToast but with the long duration.
	 */
	protected void showErr(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	protected void showToast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single-button dialog; the listener runs when the OK button is pressed.
	 */
	protected void alert(String message, DialogInterface.OnClickListener okOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示！");
		builder.setMessage(message);
		builder.setPositiveButton("确定", okOnClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Two-button dialog with separate listeners for OK and cancel.
	 */
	protected void confirm(String message,
			DialogInterface.OnClickListener okOnClickListener,
			DialogInterface.OnClickListener cancelOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认！");
		builder.setMessage(message);
		builder.setPositiveButton("确定", okOnClickListener);
		builder.setNegativeButton("取消", cancelOnClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
