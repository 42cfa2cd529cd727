package com.tj;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media scanner, which Robolectric lacks. Android asks it for a URI of the file an
 * app of this target SDK hands the camera; a device answers a media store URI standing for that
 * file, this one the file's own URI. A test plays the camera by writing through it.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
