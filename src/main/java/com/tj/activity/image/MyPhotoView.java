/*
 * Zoomable PhotoView subclass whose setImage simply forwards a bitmap to setImageBitmap.
 */
package com.tj.activity.image;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;

public class MyPhotoView extends PhotoView{

	
	public MyPhotoView(Context context) {
		super(context);
		
	}

	public void setImage(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
	}
	
}
