package com.tj.activity.image;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;

/**
 * Re-syncs the attacher's zoom state after a new bitmap, once the attacher exists.
 */
public class MyPhotoView extends PhotoView{

	
	public MyPhotoView(Context context) {
		super(context);
		
	}

	public void setImage(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		if (mAttacher != null) {
            mAttacher.update();
        }
	}
	
}
