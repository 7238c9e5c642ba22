/*
 * Logs crashes through a process-wide singleton: getInstance gives the one object. init sets the
 * app's crash folder and puts this handler in front of the default handler that was installed
 * before. On an uncaught exception the trace is appended to a timestamped file, and then the
 * previous handler runs. setCrashDir and setFileNameMark only affect crashes after they are
 * called, and a folder set before init is kept.
 */
package com.mylib.util.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: writes an uncaught exception's stack trace to crash_MARK_TIME.log in the crash folder,
 * then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	/**
	 * The handler that was the default before init. It receives every exception after it is
	 * logged, so the usual crash handling still happens.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String crashDir;
	private String fileNameMark = "";

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this as the default handler; the crash folder starts as the app's files/crash.
	 */
	public void init(Context context) {
		// The folder is filled in only when none was set, so a setCrashDir call made before init
		// wins.
		if (crashDir == null) {
			crashDir = context.getFilesDir() + File.separator + "crash";
		}
		// Guards against a second init installing this handler over itself. Without the guard,
		// defaultHandler would point back here and each crash would recurse.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setCrashDir(String dir) {
		crashDir = dir;
	}

	public String getCrashDir() {
		return crashDir;
	}

	/** Put in each crash file's name. */
	public void setFileNameMark(String mark) {
		fileNameMark = mark;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace is written first, because the previous handler may end the process.
		saveCrashFile(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes the stack trace into the crash folder; returns the file, or null when it can't be
	 * written.
	 */
	private File saveCrashFile(Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		File dir = new File(crashDir);
		dir.mkdirs();
		// With mark "app" at 14:05:09 the name is crash_app_<yyyyMMdd>_140509.log. The empty
		// default mark leaves two underscores side by side.
		File file = new File(dir, "crash_" + fileNameMark + "_" + time + ".log");
		PrintWriter writer = null;
		try {
			// The file opens in append mode, so two crashes in the same second share one file.
			writer = new PrintWriter(new FileWriter(file, true));
			ex.printStackTrace(writer);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
