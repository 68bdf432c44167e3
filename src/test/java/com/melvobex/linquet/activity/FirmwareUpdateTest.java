package com.melvobex.linquet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends TagSettingsScreen {
	@Test
	public void firmwareUpdateStreamsTheHexFileToTheTag() throws Exception {
		TagSettingsActivity settings = openSettings();
		standIn.setVersion(17);
		LinquetUser.connect(standIn);
		// The service's pass asks a connected tag its battery; the screen asks its version.
		CoreService.requestTagBattery(MAC);
		reopen();
		assertTrue(LinquetHost.waitFor(5000, () -> CoreService.findTag(MAC).getFirmwareVersion() == 17));
		assertEquals("100", CoreService.findTag(MAC).getBattery());
		settings = reopen();
		assertEquals("Version 1.7", settings.findPreference("linquetver").getTitle());
		assertEquals(settings.getString(R.string.message_1811), settings.findPreference("linquetver").getSummary());
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));

		click(settings, "linquetver");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\nPlease update Linquet to version 1.2", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String done = "\n" + settings.getString(R.string.message_1812);
		// The screen stays responsive while the update ends: no pass of its looper takes a second.
		long[] last = {System.currentTimeMillis()}, slowest = {0};
		assertTrue(LinquetHost.waitFor(10000, () -> {
			long now = System.currentTimeMillis();
			slowest[0] = Math.max(slowest[0], now - last[0]);
			last[0] = now;
			return done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}));
		assertTrue(slowest[0] < 1000);
		// The progress dialog ends at 100 once the whole file has been sent.
		assertEquals(100, settings.updateDialog.getProgress());
		assertEquals("Version 1.2", settings.findPreference("linquetver").getTitle());
	}

	@Test
	public void firmwareUpdateRefusedWhileTheTagIsNotConnectedOrItsVersionUnknown() throws Exception {
		TagSettingsActivity settings = openSettings();
		// The tag was stored but never connected, so the update is refused with message_1806.
		click(settings, "linquetver");
		assertEquals(settings.getString(R.string.message_1806), ShadowToast.getTextOfLatestToast());

		LinquetUser.connect(standIn);
		// The tag is now connected, but no pass has fetched its version yet, so the refusal is
		// message_1815.
		click(settings, "linquetver");
		assertEquals(settings.getString(R.string.message_1815), ShadowToast.getTextOfLatestToast());
	}
}
