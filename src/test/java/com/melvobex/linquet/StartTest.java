/*
 * Checks the launcher's routing: with no stored username SplashActivity leads to the login screen,
 * and once LinquetPreferences holds a username it leads to the tag list and CoreService gets
 * created.
 */
package com.melvobex.linquet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvobex.linquet.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsLoginScreenThenTagListOnceLoggedIn() {
		assertTrue(LinquetHost.launch() instanceof LoginActivity);

		RuntimeEnvironment.getApplication().getSharedPreferences("LinquetPreferences", Context.MODE_PRIVATE)
				.edit().putString("username", "ann@example.com").commit();
		assertTrue(LinquetHost.launch() instanceof LinquetActivity);
		// The instance is set by LinquetHost.follow, which creates the service the launch asked
		// for.
		assertNotNull(CoreService.instance);
	}
}
