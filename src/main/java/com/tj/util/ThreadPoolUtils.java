package com.tj.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background pool every screen's work runs on, and the handler that brings results back to
 * the main thread.
 */
public class ThreadPoolUtils {

	public static Handler handler = new Handler(Looper.getMainLooper());

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
