/*
 * Drives the app's core service under Robolectric. Each test installs a StandInTag for one mac,
 * logs a user in through TagLink, and then either starts the app or runs a scan timer tick by
 * hand. It then polls with LinquetHost.waitFor until CoreService's static state (instance,
 * findTag) shows the expected link, battery, version or lost flag. The @After hook tears that
 * static state down, so no test sees a service or tags left by the one before.
 */
package com.melvobex.linquet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.SplashActivity;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.tag.StandInTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	@After
	public void stop() {
		// CoreService keeps its instance and tags in static fields that outlive a test; without
		// this call the next test would start with this test's service and links still in place.
		TagLink.stop();
	}

	@Test
	public void appStartsServiceWhichLoadsTagsListensAndPostsNotification() throws Exception {
		Context app = TagLink.login();
		Tag stored = new Tag();
		stored.setMac("00:11:22:33:44:01");
		stored.setName("Keys");
		// The tag goes into the store before the app launches, so the link asserted below shows
		// the service read stored tags when it started rather than being handed one.
		LocationDataStore.insertTag(app, stored);
		StandInTag.install("00:11:22:33:44:01");

		LinquetHost.launch();

		// CoreService.instance is set once the launch has started the service; shadowOf reads the
		// last notification it passed when going to the foreground.
		Notification notification = shadowOf(CoreService.instance).getLastForegroundNotification();
		assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The scan timer's first tick connects the stored tag.
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected("00:11:22:33:44:01")));
	}

	@Test
	public void connectedTagTurnsGreenIsReportedAndHasBatteryAndVersionRead() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:02");
		tag.setVersion(12);
		LinquetActivity list = TagLink.start(tag);

		assertEquals(R.drawable.tag_green, TagLink.status(list));
		assertTrue(LinquetHost.waitFor(3000, () -> "1".equals(TagLink.server.tag(TagLink.USER, tag.mac()).get("dir"))));
		// The scan timer asks for the battery on its next tick, and for the version on the tick
		// after, both run here at once.
		Tag linked = CoreService.findTag(tag.mac());
		// Runs ScanTimerTask by hand instead of waiting for the timer, so the battery and version
		// requests happen on two known ticks; linked is the object the waits read, so its fields
		// are checked as they change in place.
		ScanTimerTask tick = new ScanTimerTask(CoreService.instance);
		tick.run();
		assertTrue(LinquetHost.waitFor(3000, () -> !"N/A".equals(linked.getBattery())));
		tick.run();
		assertTrue(LinquetHost.waitFor(3000, () -> linked.getFirmwareVersion() == 12));
	}

	@Test
	public void tagTriedWhileBluetoothIsOffConnectsOnceItIsBackOn() throws Exception {
		Context app = TagLink.login();
		StandInTag tag = StandInTag.install("00:11:22:33:44:03");
		CoreService.addNewTag(app, tag.mac(), "Keys");
		BluetoothAdapter.getDefaultAdapter().disable();
		// With the adapter disabled the fetch cannot connect and the tag is marked lost; the
		// second fetch after enabling shows a lost tag is tried again rather than given up.
		CoreService.fetchTagData(app, tag.mac());
		assertTrue(LinquetHost.waitFor(5000, () -> CoreService.findTag(tag.mac()).isLost()));

		BluetoothAdapter.getDefaultAdapter().enable();
		CoreService.fetchTagData(app, tag.mac());
		assertTrue(LinquetHost.waitFor(5000, () -> TagLink.connected(tag.mac())));
	}
}
