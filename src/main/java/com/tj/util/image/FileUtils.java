package com.tj.util.image;

import android.graphics.Bitmap;

import com.tj.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * Saves the bitmap as saveDirPath/img/<fileName>.jpg; answers the file's path, or null when it
	 * can't be written.
	 */
	public static String saveBitmap(Bitmap bm, String fileName) {
		try {
			File file = new File(MainActivity.saveDirPath + "/img", fileName + ".jpg");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
