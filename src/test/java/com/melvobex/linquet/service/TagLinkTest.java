/*
 * Tests what passes between the app and one StandInTag once TagLink.start has linked it. A button
 * press raises the AlarmPopup with ringtone and vibration, and tag events get replies that the app
 * writes and heard() checks as hex. Battery reads lead to the low battery dialog and notification,
 * and the alarm stays quiet during a call. CoreService.processTags is called directly where a test
 * needs the next battery read at once. Each test ends with TagLink.stop, so no service, alarm or
 * link reaches the next.
 */
package com.melvobex.linquet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.LinquetActivity;
import com.melvobex.linquet.R;
import com.melvobex.linquet.activity.AlarmPopup;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.tag.StandInTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TagLinkTest {
	/**
	 * Hex of every byte read from the tag so far in this test; JUnit makes a new instance for each
	 * test, so it starts empty each time.
	 */
	private final StringBuilder heard = new StringBuilder();

	@After
	public void stop() {
		TagLink.stop();
	}

	/** Whether the app has written these bytes (hex) to the tag. */
	private boolean heard(StandInTag tag, String hex) {
		// Appends rather than replaces, so bytes returned by an earlier call still match later,
		// and a pattern split between two reads is found.
		for (byte b : tag.heard())
			heard.append(String.format("%02x", b));
		return heard.indexOf(hex) >= 0;
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	private static int lowBatteryDialogs() {
		int count = 0;
		// String.valueOf turns a null message into "null", so a dialog without a message is
		// skipped rather than throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof android.app.AlertDialog
					&& String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()).startsWith("Low Battery!"))
				count++;
		return count;
	}

	@Test
	public void buttonIsAcknowledgedAndRaisesAlarmThatRingsAndVibratesUntilSilencedOrTapped() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:11");
		TagLink.start(tag);

		assertTrue(tag.press());
		AlarmPopup popup = TagLink.popup(3000);
		assertNotNull(popup);
		assertTrue(LinquetHost.waitFor(2000, () -> heard(tag, "01106576")));
		assertTrue(LinquetHost.waitFor(3000, () -> AlarmPopup.ringtone.isPlaying() && shadowOf(vibrator()).isVibrating()));
		// Kept before silencing, so the check after the click reads the same ringtone that was
		// playing.
		Ringtone ringtone = AlarmPopup.ringtone;
		AlarmPopup.dialog.findViewById(R.id.alarm_popup_silence).performClick();
		assertFalse(ringtone.isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertTrue(popup.isFinishing());

		assertTrue(tag.press());
		popup = TagLink.popup(3000);
		assertNotNull(popup);
		// Tapping the popup's root layout is the second way to end the alarm; afterwards no popup
		// may count as active.
		AlarmPopup.dialog.findViewById(R.id.alarm_popup_layout_root).performClick();
		assertFalse(AlarmPopup.isPopupActive());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void tagEventsAreAcknowledgedAndShutdownDropsTheLinkWithAlarm() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:12");
		tag.setBattery(90);
		// The phone gets a last known fix before the drop, so the app has a place to post for the
		// tag when the link goes.
		TagLink.placePhone();
		LinquetActivity list = TagLink.start(tag);
		Tag linked = CoreService.findTag(tag.mac());

		tag.send(102);
		tag.send(106);
		tag.send(104);
		// All three replies are awaited together; heard() keeps earlier bytes, so the order they
		// arrive in does not matter.
		assertTrue(LinquetHost.waitFor(2000, () -> heard(tag, "01106677") && heard(tag, "01106a7b") && heard(tag, "01106879")));
		assertTrue(linked.isAlerted());
		// A changed battery is read again on the next scan tick.
		CoreService.processTags(list);
		assertTrue(LinquetHost.waitFor(2000, () -> "90".equals(linked.getBattery()) && !linked.isAlerted()));

		tag.send(4);
		assertTrue(LinquetHost.waitFor(3000, () -> linked.getWorker() == null));
		assertNotNull(TagLink.popup(3000));
		assertEquals(R.drawable.tag_red, TagLink.status(list));
		assertTrue(LinquetHost.waitFor(3000, () -> "0".equals(TagLink.server.tag(TagLink.USER, tag.mac()).get("dir"))));
		assertTrue(LinquetHost.waitFor(3000, () -> TagLink.server.locations(TagLink.USER).toString().contains(tag.mac())));
	}

	@Test
	public void batteryReplySetsListLevelAndLowVoltageWarnsOncePerTag() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:13");
		tag.setBattery(20);
		tag.setVoltageCode(44);
		LinquetActivity list = TagLink.start(tag);
		Tag linked = CoreService.findTag(tag.mac());

		CoreService.processTags(list);
		assertTrue(LinquetHost.waitFor(2000, () -> "20".equals(linked.getBattery())));
		ListView view = (ListView) list.findViewById(R.id.device_list);
		assertEquals(View.VISIBLE, view.getAdapter().getView(0, null, view).findViewById(R.id.tag_battery).getVisibility());
		// Waits up to 8 s; the count covers every dialog shown in the test, so exactly one means
		// none was shown twice.
		assertTrue(LinquetHost.waitFor(8000, () -> lowBatteryDialogs() == 1));
		NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(2));

		// The battery changes and is read again: low again, but no second dialog for this tag.
		notifications.cancel(2);
		tag.send(104);
		assertTrue(LinquetHost.waitFor(1000, linked::isAlerted));
		CoreService.processTags(list);
		assertTrue(LinquetHost.waitFor(8000, () -> shadowOf(notifications).getNotification(2) != null));
		assertEquals(1, lowBatteryDialogs());
		// Clicking the positive button and idling the main looper must dismiss the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void lowBatteryEventMarksTagLowAndWarnsAtThreshold() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:14");
		tag.setVoltageCode(44);
		TagLink.start(tag);

		tag.send(103);
		assertTrue(LinquetHost.waitFor(2000, () -> heard(tag, "01106778")));
		assertEquals("4", CoreService.findTag(tag.mac()).getBattery());
		assertTrue(LinquetHost.waitFor(8000, () -> lowBatteryDialogs() == 1));
	}

	@Test
	public void callKeepsAlarmQuietAndPhoneBatteryLevelIsKept() throws Exception {
		StandInTag tag = StandInTag.install("00:11:22:33:44:15");
		TagLink.start(tag);
		TelephonyManager phone = (TelephonyManager) CoreService.instance.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(tag.press());
		assertNotNull(TagLink.popup(3000));
		assertTrue(LinquetHost.waitFor(3000, () -> shadowOf(vibrator()).isVibrating()));
		// Gives the alarm time to start its ringtone; while the call rings it must stay silent
		// even though vibration has begun.
		Thread.sleep(1500);
		assertFalse(AlarmPopup.ringtone.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(LinquetHost.waitFor(3000, () -> AlarmPopup.ringtone.isPlaying()));

		// Level 45 of scale 50 is 45 * 100 / 50 = 90 percent, which the service keeps as the
		// string "90".
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		assertTrue(LinquetHost.waitFor(1000, () -> "90".equals(CoreService.getPhoneBattery())));
	}
}
