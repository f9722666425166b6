/*
 * Writes each uncaught exception to a log file, then passes it to the default handler that was in
 * place before. getInstance always returns one shared handler. init stores the Context whose files
 * directory saveCrashInfo writes into, and installs the handler for the whole process. A crash
 * then flows from uncaughtException through saveCrashInfo to the earlier handler.
 */
package com.zennelio.news.tool;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕获. Writes each uncaught exception to files/crash/crash-yyyyMMdd-HHmmss.log, then hands it
 * on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * The lock makes threads that race on the first call get the same handler.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Keeping the earlier handler lets the system's own crash handling still run after the log
		// is written.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing is caught, so the earlier handler below still gets the crash.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// With no earlier handler, the crash is only logged and then passed on to nothing.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误信息到文件，返回该文件
	 */
	File saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		// Locale.US keeps the digits in the file name ASCII whatever the device locale.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		File file = new File(dir, "crash-" + time + ".log");
		// The file is opened in append mode, so two crashes within the same second go into one
		// file.
		PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
		try {
			writer.println("time=" + time);
			writer.println("thread=" + thread.getName());
			writer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
		return file;
	}
}
