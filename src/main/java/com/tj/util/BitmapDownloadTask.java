/*
 * Downloads one image URL in the background through HttpUtil and, back on the main thread, puts it
 * into an ImageView held only weakly. The bitmap is set only if the view still exists and
 * ImageUtil still reports this task as the view's current task, so a view reused for another URL
 * keeps the newer image. downloadOk and downloadFail are empty hooks called on success or on a
 * null result.
 */
package com.tj.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private String url = "";

	public BitmapDownloadTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public void downloadOk(String url, Bitmap img) {

	}

	public void downloadFail(String url) {

	}

	public ImageView getImageView() {
		if (imageViewReference != null) {
			return imageViewReference.get();
		} else {
			return null;
		}
	}

	// Download image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is used; it is kept for the callbacks in onPostExecute.
		url = params[0];
		HttpUtil PhotoUtil = new HttpUtil();
		return PhotoUtil.downloadImage(url);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			downloadOk(url, bitmap);
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					BitmapDownloadTask bitmapDownloadTask = ImageUtil.getBitmapDownloadTask(imageView);
					// Change bitmap only if this process is still associated with it
					if (this == bitmapDownloadTask && imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} else {
			downloadFail(url);
		}
	}
}
