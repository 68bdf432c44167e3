package com.melvobex.linquet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.R;
import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.model.HotPoint;
import com.melvobex.linquet.tag.StandInTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutOfRangeTest {
	@After
	public void stop() {
		// Runs after every test, even a failed one, so that nothing linked through TagLink is
		// still running when the next test starts.
		TagLink.stop();
	}

	@Test
	public void tagStillGoneRaisesAlarmAndSavesPlaceThenStopsWhenBack() throws Exception {
		// The phone gets a place first, so that there is a place to save when the tag is lost.
		TagLink.placePhone();
		StandInTag tag = StandInTag.install("00:11:22:33:44:21");
		LinquetActivity list = TagLink.start(tag);

		tag.goOutOfRange();
		assertTrue(LinquetHost.waitFor(2000, () -> CoreService.findTag(tag.mac()).getWorker() == null));
		// Losing the tag also changes its server record, whose dir field becomes "0".
		assertTrue(LinquetHost.waitFor(2000, () -> "0".equals(TagLink.server.tag(TagLink.USER, tag.mac()).get("dir"))));
		// The reconnect tries fail for about 9 s, then the alarm rises.
		AlarmPopup popup = TagLink.popup(15000);
		assertNotNull(popup);
		assertTrue(CoreService.findTag(tag.mac()).getRetryTimes() > 0);
		assertEquals(R.drawable.tag_red, TagLink.status(list));
		assertTrue(LinquetHost.waitFor(3000, () -> AlarmPopup.ringtone.isPlaying()));
		boolean saved = false;
		// A hot point whose address is the tag's shows that the place where the tag was lost was
		// stored.
		for (Object point : LocationDataStore.getAllHotPoints(list))
			saved |= tag.mac().equals(((HotPoint) point).getPointAddress());
		assertTrue(saved);
		assertTrue(TagLink.server.locations(TagLink.USER).toString().contains(tag.mac()));

		tag.comeBack();
		// Coming back reconnects the tag and then, in the checks that follow, closes the popup and
		// turns the status green.
		assertTrue(LinquetHost.waitFor(10000, () -> TagLink.connected(tag.mac())));
		assertFalse(AlarmPopup.isPopupActive());
		assertTrue(popup.isFinishing());
		assertEquals(R.drawable.tag_green, TagLink.status(list));
	}

	@Test
	public void lostTagDroppingDoesNotHoldTheMainThread() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:22");
		TagLink.start(tag);
		// A connect tried while Bluetooth was off marked the tag lost.
		CoreService.setTagFlag(tag.mac());
		// Timed from just before the drop: the worker is cleared in under 2 s, which the main
		// thread could not do if it were waiting on the link.
		long start = System.currentTimeMillis();
		tag.goOutOfRange();
		assertTrue(LinquetHost.waitFor(2000, () -> CoreService.findTag(tag.mac()).getWorker() == null));
		assertTrue(System.currentTimeMillis() - start < 2000);
		// A lost tag gets one more connect try a second later: it fails before the next test starts.
		assertTrue(LinquetHost.waitFor(3000, () -> CoreService.findTag(tag.mac()).getRetryTimes() > 0));
	}
}
