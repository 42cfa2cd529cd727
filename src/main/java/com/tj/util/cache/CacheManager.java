package com.tj.util.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class CacheManager<K> {

    LruCache<K, Bitmap> mMemoryCache;

    /**
     * size divides the heap limit. A 256 MiB limit with size 8 gives 262144 / 8 = 32768 KiB. A
     * size of 0 throws ArithmeticException.
     */
    public CacheManager(final int size) {

        // Max available memory in kilobytes
        final int maxMemory = ((int) Runtime.getRuntime().maxMemory()) / 1024;
        // Use 1/size of the available memory for this cache.
        final int mCacheSize = maxMemory / size;
        Log.d("info", "mCacheSize" + mCacheSize);

        mMemoryCache = new LruCache<K, Bitmap>(mCacheSize) {

            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(K key, Bitmap bitmap) {
                // The cache size is measured in kilobytes rather than number
                // of items.
            	return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
                // This runs on eviction, removal and replacement, and recycles the old bitmap.
                // Callers must not draw a bitmap after its entry leaves the cache.
                // A replaced entry's key now holds newValue, which stays.
                if (oldValue != null && !oldValue.isRecycled() && oldValue != newValue) {
                    if (newValue == null)
                        mMemoryCache.remove(key);
                    oldValue.recycle();
                }
                System.gc();
                System.runFinalization();
            }
        };
    }

    public void remove(K key) {
        mMemoryCache.remove(key);
    }

    public void addToMemoryCache(K key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap is ignored. Null bitmaps are never stored.
        if (getFromMemoryCache(key) == null)
            if (bitmap != null)
                mMemoryCache.put(key, bitmap);

    }

    public Bitmap getFromMemoryCache(K key) {
        return mMemoryCache.get(key);
    }

    public void clear() {
        if (mMemoryCache != null) {
            // Every entry passes through entryRemoved, so all cached bitmaps get recycled.
            mMemoryCache.evictAll();
        }
        System.gc();
    }

}
