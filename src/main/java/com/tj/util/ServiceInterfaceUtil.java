package com.tj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.location.BDLocation;
import com.tj.activity.MainActivity;
import com.tj.util.interfaces.FinishListener;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The device's services the screens use: location, camera, crop, phone and share.
 */
public class ServiceInterfaceUtil {

	/**
	 * One fix from Android's location providers with its city from the geocoder; the listener
	 * gets it, or null, on the main thread.
	 */
	public static void getLocation(final Context context, final FinishListener<BDLocation> listener) {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				final BDLocation result = locate(context);
				ThreadPoolUtils.handler.post(new Runnable() {

					@Override
					public void run() {
						listener.finish(result);
					}
				});
			}
		});
	}

	private static BDLocation locate(Context context) {
		try {
			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best == null) {
				return null;
			}
			BDLocation result = new BDLocation();
			result.setLatitude(best.getLatitude());
			result.setLongitude(best.getLongitude());
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
					best.getLatitude(), best.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				result.setCity(addresses.get(0).getLocality());
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the camera to take a picture into a new file under the app's img folder.
	 */
	public static Uri openCamera(Activity activity, int requestCode) {
		File dir = new File(MainActivity.saveDirPath + "/img");
		dir.mkdirs();
		Uri uri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * Opens the device's crop screen on the picture; it answers the square picture in "data".
	 */
	public static void CropImage(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void DeleteFile(File file) {
		file.delete();
	}

	public static void openPhone(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * The system's share chooser for the text and, when its file exists, the picture.
	 */
	public static void share(Context context, String title, String text, String url, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
