/*
 * Handles crashes by installing itself as the default uncaught exception handler for every thread.
 * init must run first: it sets the context and replaces the handler, keeping the previous one in
 * previousHandler. On a crash, saveCrashInfo gathers the app version, the Build fields and the
 * stack trace. The handler then waits three seconds and kills the app's own process.
 */
package com.melvobex.linquet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance; // instance of the singleton
	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler; // previous handler
	private SimpleDateFormat dateFormat;
	private Properties properties;

	private CrashHandler() {
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.properties = new Properties();
	}

	/**
	 * Created lazily on the first call. Later calls return the same instance.
	 */
	public static CrashHandler getInstance() {
		if (instance != null)
			return instance;
		instance = new CrashHandler();
		return instance;
	}

	/**
	 * The current default handler is captured before this one replaces it. Doing it the other way
	 * round would store this handler itself.
	 */
	public final void init(Context context) {
		// set Global Context
		this.context = context;
		// store the current exception handler
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Set the CrashHandler for the default exception handler
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Returns true whether or not ex is null. A null ex skips all collection.
	 */
	private boolean saveCrashInfo(Throwable ex) {
		if (ex != null) {
			// get app version
			String version = getVersionName();
			// get phone attributes
			String info = collectDeviceInfo();

			// printStackTrace is routed through a PrintWriter into a StringWriter, so the full
			// trace, including causes, ends up in one String.
			StringWriter stringWriter = new StringWriter();
			PrintWriter pw = new PrintWriter(stringWriter);
			ex.printStackTrace(pw);
			pw.close();
			String error = stringWriter.toString();

			AppPrefs.getUsername(context);

			Date date = new Date(System.currentTimeMillis());
			dateFormat.format(date);

			try {
				String versionLine = "Version:" + version;
				String infoLine = "MobileInfo:" + info;
				String errorLine = "Errorinfo:" + error;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Context ctx = context;
			return true;
		}
		return true;
	}

	/**
	 * Build's fields are static, so get(null) reads them, and each becomes one "name=value" line.
	 * An exception, for example a field whose value is null, ends the loop; the lines already
	 * appended are kept.
	 */
	private static String collectDeviceInfo() {
		StringBuffer info = new StringBuffer();
		try {
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = field.get(null).toString();
				info.append(name + "=" + value);
				info.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e("CrashHandler", "Error : ", e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * If the lookup throws, including when init never set context, the method falls back to
	 * "unknow".
	 */
	private String getVersionName() {
		String versionName = "unknow";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
