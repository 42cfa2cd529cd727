/*
 * Installs itself as the default uncaught-exception handler. Each uncaught exception has the time,
 * thread name and stack trace appended to crash.log, and is then passed to the handler installed
 * before.
 */
package com.tj.framework;

import android.content.Context;

import com.tj.activity.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception's trace to tj/file/crash.log, then hands it on to the handler that
 * was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context, IApplication app) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init twice would otherwise store this handler as its own predecessor and loop
		// forever.
		if (current != this) {
			previous = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Falls back to the app's private files directory when MainActivity.saveDirPath is not
			// set.
			String dir = MainActivity.saveDirPath != null ? MainActivity.saveDirPath
					: context.getFilesDir().getAbsolutePath() + "/tj";
			File log = new File(dir + "/file/crash.log");
			log.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(log, true));
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
		}
		// Logging failures are ignored above, so the earlier handler still runs and the process
		// ends as it would have.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
