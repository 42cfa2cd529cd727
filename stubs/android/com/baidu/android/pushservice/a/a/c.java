/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the disk cache of pictures, one PNG file a key under dir; a picture
 * read from disk also goes into the memory cache.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class c {

	private final File dir;
	private final h memory;

	public c(String dir, int version, int maxBytes, h memory) {
		this.dir = new File(dir);
		this.memory = memory;
	}

	public Bitmap a(String key) {
		File file = new File(dir, key);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			memory.a(key, bitmap);
		}
		return bitmap;
	}

	public void a(String key, Bitmap bitmap) {
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}
}
