/*
 * A BitmapDrawable that also carries a weak reference to a BitmapDownloadTask, so the image shown
 * in a view can lead back to the task loading it without keeping that task alive.
 */
package com.tj.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDownloadDrawable extends BitmapDrawable {
	private final WeakReference<BitmapDownloadTask> bitmapDownloadTaskReference;

	public AsyncDownloadDrawable(Resources res, Bitmap bitmap,
			BitmapDownloadTask bitmapDownloadTask) {
		super(res, bitmap);
		bitmapDownloadTaskReference = new WeakReference<BitmapDownloadTask>(
				bitmapDownloadTask);
	}

	public BitmapDownloadTask getBitmapDownloadTask() {
		// Returns null once the task has been garbage collected.
		return bitmapDownloadTaskReference.get();
	}
	 
}
