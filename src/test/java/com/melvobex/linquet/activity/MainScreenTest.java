package com.melvobex.linquet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvobex.linquet.LinquetHost;
import com.melvobex.linquet.R;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LocationDataStore;
import com.melvobex.linquet.service.TagConnectionThread;
import com.melvobex.linquet.tag.StandInTag;
import com.melvobex.linquet.util.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String EMAIL = LinquetUser.EMAIL, MAC = LinquetUser.MAC;

	/** The row the list shows at the position, laid out as on screen. */
	static View row(Activity main, int position) {
		ListView list = main.findViewById(R.id.device_list);
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	/** The drawable resource a view of the row shows as its background. */
	static int drawn(Activity main, int id) {
		return shadowOf(row(main, 0).findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tagListShowsTheTagsAndFollowsTheService() throws Exception {
		LinquetUser.login();
		LinquetHost.launch();
		assertEquals("Welcome to Linquet!\n\nTap Add to pair your first Linquet.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		StandInTag standIn = LinquetUser.storedTag("Keys of the blue car");
		Activity main = LinquetHost.launch();
		assertEquals("Keys of the bl ...", ((TextView) row(main, 0).findViewById(R.id.tag_name)).getText().toString());
		assertEquals(R.drawable.tag_default_disabled, drawn(main, R.id.tag_icon));
		assertEquals(R.drawable.tag_red, drawn(main, R.id.tag_status));
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.tag_battery).getVisibility());

		Tag tag = CoreService.findTag(MAC);
		tag.setBattery("29");
		CoreService.registerTag(main, tag);
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.tag_battery).getVisibility());

		LinquetUser.connect(standIn);
		assertTrue(LinquetHost.waitFor(5000, () -> drawn(main, R.id.tag_status) == R.drawable.tag_green));
		assertEquals(R.drawable.tag_default, drawn(main, R.id.tag_icon));
	}

	@Test
	public void addTagThroughTheIntroductionAndTheDeviceList() throws Exception {
		LinquetServer server = LinquetUser.login();
		Activity main = LinquetHost.launch();
		StandInTag.install(MAC);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

		bluetooth.disable();
		main.findViewById(R.id.add).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enable your bluetooth.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		bluetooth.enable();
		main.findViewById(R.id.add).performClick();
		Intent request = shadowOf(main).peekNextStartedActivity();
		Activity intro = LinquetHost.follow(main);
		assertTrue(intro instanceof IntroductionLinkTag);
		intro.findViewById(R.id.cboxDisplay).performClick();
		intro.findViewById(R.id.btIntroductionDone).performClick();
		shadowOf(main).receiveResult(request, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());

		request = shadowOf(main).peekNextStartedActivity();
		Activity devices = LinquetHost.follow(main);
		BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(found).setName("LINQUET 2");
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = devices.findViewById(R.id.devices);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Linquet", ((DeviceItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals("LINQUET 2", ((DeviceItem) list.getAdapter().getItem(1)).getTitle());
		shadowOf(list).performItemClick(0);
		shadowOf(main).receiveResult(request, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

		assertEquals("Linquet", ((TextView) row(main, 0).findViewById(R.id.tag_name)).getText().toString());
		assertEquals(MAC, ((Tag) LocationDataStore.getAllTags(main).get(0)).getMac());
		assertTrue(LinquetHost.waitFor(5000, () -> server.tag(EMAIL, MAC) != null));
		assertTrue(LinquetHost.waitFor(5000, () -> drawn(main, R.id.tag_status) == R.drawable.tag_green));

		// "Don't show again" was ticked: the next add goes straight to the device list.
		main.findViewById(R.id.add).performClick();
		assertEquals(DeviceListActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
	}

	/** A phone's Bluetooth, which is still turning on when enable() returns. */
	@Implements(BluetoothAdapter.class)
	public static class SlowBluetooth extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}
	}

	@Test
	@Config(shadows = SlowBluetooth.class)
	public void scanAskedWhileBluetoothIsOffOpensOnceItIsOn() throws Exception {
		LinquetUser.login();
		Activity main = LinquetHost.launch();
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.disable();
		main.findViewById(R.id.add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).peekNextStartedActivity());

		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DeviceListActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowClickOpensThatTagsSettings() throws Exception {
		LinquetUser.login();
		LinquetUser.storedTag("Bag");
		Activity main = LinquetHost.launch();
		((ListView) main.findViewById(R.id.device_list)).performItemClick(row(main, 0), 0, 0);
		TagSettingsActivity settings = (TagSettingsActivity) LinquetHost.follow(main);
		assertEquals(MAC, settings.getIntent().getStringExtra("tag_mac"));
		assertEquals("Bag", settings.findPreference("tag_name").getSummary());
	}

	@Test
	public void locateFromTheRowStartsAndStopsTheTagsAlarm() throws Exception {
		LinquetServer server = LinquetUser.login();
		StandInTag standIn = LinquetUser.storedTag("Linquet");
		Activity main = LinquetHost.launch();
		LinquetUser.connect(standIn);
		assertTrue(LinquetHost.waitFor(5000, () -> drawn(main, R.id.tag_locate) == R.drawable.tag_locate_sel));

		row(main, 0).findViewById(R.id.tag_locate).performClick();
		assertTrue(LinquetHost.waitFor(5000, () -> "3".equals(server.tag(EMAIL, MAC).get("dir"))));
		assertTrue(CoreService.findTag(MAC).isAlarming());
		assertEquals(R.drawable.tag_stop_locating_sel, drawn(main, R.id.tag_locate));
		// An earlier command used up its retries without a reply: the stop is still sent.
		Field retries = TagConnectionThread.class.getDeclaredField("retryCount");
		retries.setAccessible(true);
		retries.setInt(CoreService.findTag(MAC).getWorker(), 6);

		row(main, 0).findViewById(R.id.tag_locate).performClick();
		assertTrue(LinquetHost.waitFor(5000, () -> "4".equals(server.tag(EMAIL, MAC).get("dir"))));
		assertEquals(R.drawable.tag_locate_sel, drawn(main, R.id.tag_locate));
		// The tag hears the stop frame 01 10 00 11.
		assertTrue(LinquetHost.waitFor(2000,
				() -> new String(standIn.heard(), StandardCharsets.ISO_8859_1).contains("\u0001\u0010\u0000\u0011")));
	}

	@Test
	public void orderAndShareOpenTheirIntents() throws Exception {
		LinquetUser.login();
		Activity main = LinquetHost.launch();
		main.findViewById(R.id.order).performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, order.getAction());
		assertEquals("https://tracker.example/order?Auth_Token=" + LinquetUser.prefs().getString("accessToken", null),
				order.getDataString());

		shadowOf(main).clickMenuItem(1);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Linquet > Home https://home.example/", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
