/*
 * Tests of the tag settings screen built on TagSettingsScreen: every setting a user changes is
 * checked in the local store and, where the app sends it, in the server's record of the tag.
 * Preferences are changed through their own rows and dialogs, and the broadcasts, popups and sync
 * passes that follow are driven by hand rather than by the app's timers. The alarm test follows
 * one set of settings through storing, the out-of-range broadcast, the alarm popup and two sync
 * passes.
 */
package com.melvobex.linquet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.service.Alarming;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LocationDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagSettingsTest extends TagSettingsScreen {
	@Test
	public void renameIsStoredAndSent() throws Exception {
		TagSettingsActivity settings = openSettings();
		click(settings, "tag_name");
		EditTextPreference name = (EditTextPreference) settings.findPreference("tag_name");
		// The name dialog opens filled with the name stored for the tag.
		assertEquals("Linquet", name.getEditText().getText().toString());
		name.getEditText().setText("Велозамок");
		((AlertDialog) name.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save runs on the main looper, so it is drained before the summary and the store are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Велозамок", name.getSummary());
		assertEquals("Велозамок", stored().getName());
		assertTrue(LinquetHost.waitFor(5000, () -> "Велозамок".equals(server.tag(EMAIL, MAC).get("name"))));
	}

	@Test
	public void iconPickedIsStoredAndSent() throws Exception {
		TagSettingsActivity settings = openSettings();
		click(settings, "tag_icon");
		ListView icons = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Ten icons are offered; item 3 has the label Bag and the backpack drawable.
		assertEquals(10, icons.getAdapter().getCount());
		android.view.View bag = icons.getAdapter().getView(3, null, icons);
		assertEquals("Bag", ((android.widget.TextView) bag.findViewById(R.id.check)).getText().toString());
		assertEquals(R.drawable.tag_backpack,
				shadowOf(((android.widget.ImageView) bag.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bag", stored().getIconName());
		// The stored type is the drawable's resource id, not the list position.
		assertEquals(R.drawable.tag_backpack, stored().getType());
		assertTrue(LinquetHost.waitFor(5000, () -> "Bag".equals(server.tag(EMAIL, MAC).get("icon"))));
		// After the icon pick, the name in the server's record is Bag as well.
		assertEquals("Bag", server.tag(EMAIL, MAC).get("name"));
	}

	@Test
	public void alarmModeGoesToTheConnectedTag() throws Exception {
		TagSettingsActivity settings = openSettings();
		pick(settings, "tag_mode", 2);
		// With the tag not connected, choosing a mode gives only this toast.
		assertEquals(settings.getString(R.string.message_1806), ShadowToast.getTextOfLatestToast());

		LinquetUser.connect(standIn);
		pick(settings, "tag_mode", 2);
		assertEquals("AlarmHigh", CoreService.findTag(MAC).getLastCommand());
		// List positions map to stored modes one higher: item 2 gives mode 3 and item 0 gives mode
		// 1, each sent to the tag as its own command.
		assertEquals("Long Alarm Mode", settings.findPreference("tag_mode").getSummary());
		assertEquals(3, stored().getAlarmMode());
		pick(settings, "tag_mode", 0);
		assertEquals("AlarmSilent", CoreService.findTag(MAC).getLastCommand());
		assertEquals(1, stored().getAlarmMode());
	}

	@Test
	public void screensOpenedForNoKnownTagCloseAtOnce() throws Exception {
		// Only a login: no tag is stored, so no address names a known tag.
		LinquetUser.login();
		// Neither with no address nor with one that matches no tag does the screen stay open; the
		// popup behaves the same way and is not left marked active.
		assertTrue(Robolectric.buildActivity(TagSettingsActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(TagSettingsActivity.class,
				new Intent().putExtra("tag_mac", MAC)).setup().get().isFinishing());
		AlarmPopup popup = Robolectric.buildActivity(AlarmPopup.class,
				new Intent().putExtra("mac_address", MAC)).create().get();
		assertTrue(popup.isFinishing());
		assertFalse(AlarmPopup.isPopupActive());
	}

	@Test
	public void reconnectConnectsTheTagAndCloses() throws Exception {
		TagSettingsActivity settings = openSettings();
		standIn.comeBack();
		click(settings, "reconnect");
		assertTrue(settings.isFinishing());
		// The screen closes at once, while the connection is made asynchronously and shows up
		// later as the tag's worker.
		assertTrue(LinquetHost.waitFor(5000, () -> CoreService.findTag(MAC).getWorker() != null));
	}

	@Test
	public void unlinqRemovesTheRowTheRecordAndTheServersTag() throws Exception {
		TagSettingsActivity settings = openSettings();
		click(settings, "tag_unlinq");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Removal waits for this confirmation dialog, and only its positive button goes on with
		// it.
		assertEquals(settings.getString(R.string.message_1814), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertEquals(0, ((ListView) main.findViewById(R.id.device_list)).getAdapter().getCount());
		assertEquals(0, LocationDataStore.getAllTags(settings).size());
		// The server deletes its record asynchronously, so the test waits for that after the local
		// checks.
		assertTrue(LinquetHost.waitFor(5000, () -> server.tag(EMAIL, MAC) == null));
	}

	/** The service's sync pass (DeviceStateThread), which its timer starts every 30 s; run here, not waited for. */
	static void sync() throws Exception {
		// The pass is private and static and takes the service both as itself and as a Context;
		// CoreService.instance has to be set, which openSettings takes care of.
		java.lang.reflect.Method pass = CoreService.class.getDeclaredMethod("startLocationCheck", CoreService.class, Context.class);
		pass.setAccessible(true);
		pass.invoke(null, CoreService.instance, CoreService.instance);
	}

	@Test
	public void alarmSettingsAreStoredUsedByThePopupAndSentOnSync() throws Exception {
		TagSettingsActivity settings = openSettings();
		click(settings, "tag_alarm");
		click(settings, "tag_vibrate");
		// Stream item 1 is stored as stream type 2, one higher than the position, in the same way
		// as the alarm modes.
		pick(settings, "tag_stream", 1);
		String ringtone = "content://media/internal/audio/media/7";
		click(settings, "tag_ringtone");
		// The ringtone row starts a picker; the picker's answer is delivered back as an OK result
		// carrying the chosen URI.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(ringtone)));
		Tag tag = stored();
		assertEquals(1, tag.getAlarm());
		assertEquals(1, tag.getVibrate());
		assertEquals(2, tag.getStreamType());
		assertEquals(ringtone, tag.getRingtone());

		// The tag goes out of range: with its alarm and vibration off, no popup.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Uri.parse(ringtone)), new ShadowMediaPlayer.MediaInfo());
		Intent alarm = new Intent(settings, Alarming.class).putExtra("mac_address", MAC);
		settings.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A second tap flips the stored alarm value from 1 back to 0; only after that does the
		// broadcast start the popup, and the sync later sends that 0.
		click(settings, "tag_alarm");
		settings.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ringtone, popup.getStringExtra("ringtone"));
		// Building the popup from the broadcast's intent runs its alarm setup, which the ring
		// stream's volume then shows.
		Robolectric.buildActivity(AlarmPopup.class, popup).setup();
		assertEquals(2, ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING));
		// Stopped before the next broadcast, so the next alarm begins from no ringtone playing.
		AlarmPopup.stopAlarm();
		// A tag without a ringtone of its own rings with the phone's default.
		CoreService.findTag(MAC).setRingtone(null);
		// Any source gets media info now, including the phone's default ringtone, whose URI isn't
		// registered.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		settings.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmPopup.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Put back so that the sync passes send the chosen ringtone rather than none.
		CoreService.findTag(MAC).setRingtone(ringtone);

		// The first pass sends the new tag's name and icon, the next its alarm settings.
		sync();
		// Only once the first pass has marked the details as sent does the second pass send the
		// alarm settings.
		assertTrue(LinquetHost.waitFor(5000, () -> CoreService.findTag(MAC).isDetailsSent()));
		sync();
		assertTrue(LinquetHost.waitFor(5000, () -> server.tag(EMAIL, MAC).get("alarmVolume") != null));
		Map<String, String> sent = server.tag(EMAIL, MAC);
		assertEquals("0", sent.get("alarm"));
		assertEquals("1", sent.get("vibration"));
		assertEquals("2", sent.get("alarmVolume"));
		assertEquals(ringtone, sent.get("alarmRingtone"));
	}
}
