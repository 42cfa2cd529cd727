/*
 * Static helpers for picture files and list heights. getImageThumbnail decodes a file subsampled
 * by powers of two. saveBitmap and copyFile write files and swallow failures.
 * getBitmapDownloadTask finds a task carried by an ImageView's drawable. The two height methods
 * measure every list row, or one grid cell, to give the full height of all items.
 */
package com.tj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Picture files and the heights of lists that sit inside scroll views.
 */
public class ImageUtil {

	/**
	 * Decodes the picture file subsampled to about the given bounds; null when it can't be read.
	 */
	public static Bitmap getImageThumbnail(String path, int maxWidth, int maxHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the picture's size into options, without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while a further halving still leaves both sides at or above the
		// bounds. For example, 4000x3000 into 500x500 stops at 4, decoding about 1000x750. A bound
		// of 0 or less keeps sample 1.
		while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void saveBitmap(Bitmap bitmap, String fileName, String dirPath) {
		try {
			new File(dirPath).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dirPath, fileName));
			// Always writes PNG at full quality, whatever extension fileName has.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the file; answers the copy's path, or null when it fails.
	 */
	public static String copyFile(String from, String to) {
		try {
			// A target with no parent directory makes getParentFile null, which lands in the catch
			// and answers null.
			new File(to).getParentFile().mkdirs();
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return to;
		} catch (Exception e) {
			return null;
		}
	}

	public static BitmapDownloadTask getBitmapDownloadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only a drawable of this type carries a task; any other drawable, or a null view,
			// gives null.
			if (drawable instanceof AsyncDownloadDrawable) {
				return ((AsyncDownloadDrawable) drawable).getBitmapDownloadTask();
			}
		}
		return null;
	}

	public static int getListAllItemHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row anew, with no recycled view, and measures it unconstrained.
			height += measure(adapter.getView(i, null, listView));
		}
		// Adds one divider between each pair of rows: three 50 px rows with 2 px dividers give
		// 154.
		return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
	}

	public static int getGridAllItemHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		// Treats a column count below 1 as one column.
		int columns = Math.max(1, gridView.getNumColumns());
		int rows = (adapter.getCount() + columns - 1) / columns;
		// Rows are rounded up, so 7 items in 3 columns give 3 rows. Every row is taken to be as
		// tall as the first item.
		return rows * measure(adapter.getView(0, null, gridView))
				+ gridView.getVerticalSpacing() * (rows - 1);
	}

	private static int measure(View item) {
		// UNSPECIFIED lets the view take whatever height it wants.
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}
}
