package com.melvobex.linquet;

import android.app.Activity;
import android.widget.EditText;

import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;
import com.melvobex.linquet.tag.StandInTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: mvn -q test -Dtest=LinquetStart. With -Dlinquet.user=E-MAIL that user is
 * registered on the replacement server and logged in through the login screen first; with
 * -Dlinquet.tag=MAC that user also has a stand-in tag, which the list shows connected.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinquetStart {
	@Test
	public void start() throws Exception {
		LinquetHost.server();
		// An array, so the lambdas can read the current screen after it is replaced.
		final Activity[] screen = { LinquetHost.launch() };
		String user = System.getProperty("linquet.user");
		if (user != null && screen[0] instanceof LoginActivity) {
			new LinquetApiClient(screen[0]).register(user, user, "", null);
			((EditText) screen[0].findViewById(R.id.login_email)).setText(user);
			((EditText) screen[0].findViewById(R.id.login_password)).setText(CoreService.getTemporaryPassword());
			screen[0].findViewById(R.id.login_button).performClick();
			// The result is ignored; if no screen starts within 10 s, follow below fails.
			LinquetHost.waitFor(10000, () -> org.robolectric.Shadows.shadowOf(screen[0]).peekNextStartedActivity() != null);
			String mac = System.getProperty("linquet.tag");
			if (mac != null) {
				StandInTag.install(mac);
				// The tag is stored before following, so the list screen created next already has
				// it.
				CoreService.addNewTag(screen[0], mac, "Linquet");
			}
			screen[0] = LinquetHost.follow(screen[0]);
			// The result is ignored: the screenshot is taken even if the tag never connects within
			// 15 s.
			if (mac != null)
				LinquetHost.waitFor(15000, () -> CoreService.findTag(mac).getWorker() != null
						&& CoreService.findTag(mac).getWorker().running);
		}
		File png = LinquetHost.screenshot(screen[0], new File("target/screen.png"));
		System.out.println("Showing " + screen[0].getClass().getSimpleName() + ": " + png.getAbsolutePath());
	}
}
