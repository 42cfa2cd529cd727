/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the thread that downloads pictures and calls back with the bitmaps, in
 * the order of the URIs (null for one it can't fetch or that is larger than maxBytes).
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a extends Thread {

	public interface a_2 {
		void a(Bitmap... bitmaps);
	}

	private final int maxBytes;
	private final a_2 callback;
	private final Uri[] uris;

	public a(int maxBytes, a_2 callback, Uri... uris) {
		this.maxBytes = maxBytes;
		this.callback = callback;
		this.uris = uris;
	}

	@Override
	public void run() {
		Bitmap[] bitmaps = new Bitmap[uris.length];
		for (int i = 0; i < uris.length; i++) {
			bitmaps[i] = fetch(uris[i]);
		}
		callback.a(bitmaps);
	}

	private Bitmap fetch(Uri uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (out.size() > maxBytes) {
					in.close();
					return null;
				}
			}
			in.close();
			return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		} catch (Exception e) {
			return null;
		}
	}
}
