/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK pieces in
 * src/main/java/com/baidu: the memory cache of pictures, keeping the most recently used ones.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {

	private final Map<String, Bitmap> map;

	public h(final int maxCount) {
		map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				return size() > maxCount;
			}
		};
	}

	public synchronized Bitmap a(String key) {
		return map.get(key);
	}

	public synchronized void a(String key, Bitmap bitmap) {
		map.put(key, bitmap);
	}
}
