/*
 * Opens a Bluetooth RFCOMM link to a tag and relays alarm commands through its
 * TagConnectionThread. connect gets a socket on channel 1 by calling the device's
 * createRfcommSocket method through reflection, then blocks in socket.connect. On success it
 * starts the worker, resets retry and tag status in CoreService, reports status "1" and downloads
 * the tag list. The alarm and mode helpers do nothing for a tag without a worker.
 */
package com.melvobex.linquet.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.melvobex.linquet.activity.TagSettingsActivity;
import com.melvobex.linquet.model.Tag;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers. context is cached by the last successful connect, and startAlarm and stopAlarm reuse it.
 */
public final class TagController {
	private static Context context;

	public static void connect(final Context context, Tag tag) {
		// A tag that has a worker, is marked connected or is marked busy is not reconnected.
		if (tag.getWorker() == null && !tag.isConnected() && !tag.isBusy()) {
			BluetoothSocket socket = null;
			try {

				// Discovery is cancelled first because an ongoing discovery slows Bluetooth
				// connections.
				if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				}

				// Reflection reaches createRfcommSocket(int), which BluetoothDevice does not
				// expose publicly; a NoSuchMethodException here is swallowed and nothing changes.
				Method method = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(tag.getMac()).getClass()
						.getMethod("createRfcommSocket", new Class[] { int.class });
				socket = (BluetoothSocket) method.invoke(BluetoothAdapter
						.getDefaultAdapter().getRemoteDevice(tag.getMac()),
						Integer.valueOf(1));

				if (socket != null) {

					// Blocks until the link is up or throws IOException, which is handled below.
					socket.connect();

					TagConnectionThread worker = new TagConnectionThread(
							context, tag, socket);
					worker.start();
					tag.setConnected(false);
					tag.setLost(false);
					tag.setLastCommand("None");

					TagController.context = context;

					CoreService.retryCount = 0;
					CoreService.resetTagStatus(tag.getMac());
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}

					LinquetApiClient api = new LinquetApiClient(
							TagController.context);

					// Status "1" is sent on connect. startAlarm sends "3", stopAlarm sends "4", and
					// shutdown in CommandReceiver sends "0".
					api.updateTag(tag, "1");
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}
					api.downloadTags();
				}

				tag.setConnected(false);
			} catch (SecurityException e) {

			} catch (NoSuchMethodException e) {

			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {
				// Only InvocationTargetException, from the reflective call, flags the tag; the
				// other exceptions, apart from IOException, leave no trace.
				CoreService.setTagFlag(tag.getMac());
			} catch (NullPointerException e) {

			} catch (IOException e) {
				// The failed socket is closed, so each retry does not leave one open.
				try {
					socket.close();
				} catch (Exception closeError) {
				}
				tag.setConnected(false);
				// Each failed connect raises both the shared retry count and the tag's own.
				CoreService.retryCount = ((CoreService.retryCount + 1));
				tag.setRetryTimes(tag.getRetryTimes() + 1);

			}
		} else {
			tag.setConnected(false);
		}
	}

	public static void startAlarm(Tag tag) {
		if (isUpgrading(tag)) {
			return;
		}
		if (tag.getWorker() != null) {
			tag.getWorker().sendAlarmOn();

			LinquetApiClient api = new LinquetApiClient(context);

			api.updateTag(tag, "3");
		}
	}

	public static void stopAlarm(Tag tag) {
		if (isUpgrading(tag)) {
			return;
		}
		if (tag.getWorker() != null) {
			tag.getWorker().sendAlarmOff();

			LinquetApiClient api = new LinquetApiClient(context);

			api.updateTag(tag, "4");
		}
	}

	public static void setSilentMode(Tag tag) {
		if (tag.getWorker() != null) {
			tag.getWorker().sendAlarmSilent();
		}
	}

	public static void setLongAlarmMode(Tag tag) {
		if (tag.getWorker() != null) {
			tag.getWorker().sendAlarmHigh();
		}
	}

	public static void setShortAlarmMode(Tag tag) {
		if (tag.getWorker() != null) {
			tag.getWorker().sendAlarmBeep();
		}
	}

	public static boolean isUpgrading(Tag tag) {
		// Exact match; a null lastCommand counts as not upgrading.
		return "upgrade".equals(tag.getLastCommand());
	}

	public static void reportUpgradeFailed(Tag tag) {
		if (isUpgrading(tag)) {
			// Code 9 goes to TagSettingsActivity only while the tag is upgrading.
			TagSettingsActivity.notifyHandler(9, null);
		}
	}

}
