/*
 * Test harness shared by the screen tests. It keeps one LinquetServer per JVM in a static field
 * and writes its URL into the app's LinquetPreferences. It drives activities by taking the Intent
 * each one started last and building that class with Robolectric, then drains queued service
 * intents so CoreService is created once. Because network work finishes asynchronously, waitFor
 * idles the main looper between polls until a condition holds or time runs out.
 */
package com.melvobex.linquet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric as its host does: the launcher activity first, then each activity
 * and service that the app starts, against the replacement server on 127.0.0.1.
 */
public final class LinquetHost {
	static LinquetServer server;

	/** Starts the replacement server once and points the app's server_url setting at it. */
	public static LinquetServer server() throws Exception {
		// The server starts once and is reused. Its URL is written on every call because the
		// preferences do not carry over from one test to the next.
		if (server == null)
			server = LinquetServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE)
				.edit().putString("server_url", server.url()).commit();
		return server;
	}

	/** Registers the user on the replacement server and logs in through the app's client. */
	public static LinquetServer signIn(String email) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LinquetServer server = server();
		LinquetApiClient client = new LinquetApiClient(app);
		client.register(email, "Ann", "", null);
		// Any login result other than "0" aborts the setup.
		if (!"0".equals(client.login(email, server.password(email))))
			throw new AssertionError("login refused");
		// Storing the username is what makes the launcher open the tag list instead of the login
		// screen, as StartTest shows.
		app.getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE).edit().putString("username", email).commit();
		return server;
	}

	/** Launches SplashActivity and follows it to the screen it opens. */
	public static Activity launch() {
		return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** Creates the activity that the given one started last, and the services started on the way. */
	public static Activity follow(Activity from) {
		// This consumes the intent; if the activity started nothing, next is null and the line
		// below throws NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity;
		try {
			// The started Intent is passed on so its extras, such as tag_mac, reach the new
			// activity.
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		startServices();
		return activity;
	}

	/** Creates CoreService when the app asked for it, as the host does. */
	public static void startServices() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every queued service intent. Only the first creates CoreService while no instance
		// exists; later intents are discarded.
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			if (CoreService.instance == null)
				Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// With millis 5000 and 50 ms sleeps, the condition is checked about 100 times, fewer when
		// idle passes are slow.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Draws the activity's window to a PNG. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, which a window that has not been laid out
		// reports, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ and any other missing folders before the PNG is written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
