/*
 * Keeps everything the service tracks for one Bluetooth tag: its MAC and name, alarm and ringtone
 * settings, battery readings, connection state, the flags recording what has been reported to the
 * server, and the TagConnectionThread that talks to it. The constructor fills every field with a
 * known default, and the service classes then flip the flags as events arrive.
 * TagController.connect reads worker, connected and busy before opening a socket, CommandReceiver
 * sets the sync flags from server replies, and LocationUpdateTask chooses which sync to run from
 * them. Fields are plain, with no locking, so threads sharing one Tag are not ordered against each
 * other.
 */
package com.melvobex.linquet.model;

import android.provider.Settings;

import com.melvobex.linquet.R;
import com.melvobex.linquet.service.TagConnectionThread;

import java.io.Serializable;

public final class Tag implements Serializable {

	private long id;
	private String mac;
	private String name;
	/**
	 * Holds a drawable resource id, R.drawable.tag_default by default, not a count or code.
	 */
	private int type;
	private String iconName;

	private String ringtone;
	private int streamType;
	private int alarm;
	private long lastUpdated;

	private boolean alarming;
	private String battery;
	private String lastCommand;
	private int retryTimes;

	private boolean connected;
	private boolean busy;
	private boolean reconnecting;
	private boolean addedToServer;
	private boolean detailsSent;
	private boolean needsUpdate;
	private boolean settingsPending;
	private boolean lost;

	/**
	 * Public and final: the constructor sets it once to 1, and it is read without a getter.
	 */
	public final int version;

	private int firmwareVersion;
	private int lowBatteryPopupCount;
	private long lastSeen;

	/**
	 * Null until setWorker runs. A null worker makes TagController's alarm and mode commands do
	 * nothing and lets connect try a new socket.
	 */
	private TagConnectionThread worker;
	private int vibrate;
	private int alarmMode;
	private boolean alerted;
	private boolean vibrating;
	private boolean locationSent;
	private boolean statusSent;
	private boolean connecting;
	private String pendingBattery;
	private String batteryVoltage;

	/**
	 * Defaults a new tag to the default icon resource, the system default ringtone URI as a
	 * string, streamType 1 and alarmMode 2, with lastUpdated set to the creation time in
	 * milliseconds. Battery fields start as the text "N/A" and lastCommand as "None", the same
	 * value connect restores.
	 */
	public Tag() {
		type = R.drawable.tag_default;
		iconName = "Default";

		ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
		streamType = 1;
		alarm = 0;
		vibrate = 0;
		alarmMode = 2;

		lastUpdated = System.currentTimeMillis();
		firmwareVersion = 0;
		alarming = false;
		connected = false;
		busy = false;
		reconnecting = false;
		addedToServer = false;
		detailsSent = false;
		needsUpdate = false;
		settingsPending = false;
		lost = false;
		version = 1;
		lowBatteryPopupCount = 0;
		lastSeen = 0;
		alerted = false;
		vibrating = false;
		locationSent = false;
		statusSent = false;
		connecting = false;

		pendingBattery = "N/A";
		battery = "N/A";
		batteryVoltage = "N/A";
		lastCommand = "None";
		retryTimes = 0;
	}

	public final int getLowBatteryPopupCount() {
		return lowBatteryPopupCount;
	}

	public final long getLastSeen() {
		return lastSeen;
	}

	public final boolean isLost() {
		return lost;
	}

	public final boolean isAlerted() {
		return alerted;
	}

	public final boolean isVibrating() {
		return vibrating;
	}

	public final boolean isLocationSent() {
		return locationSent;
	}

	public final boolean isStatusSent() {
		return statusSent;
	}

	public final boolean isConnecting() {
		return connecting;
	}

	public final String getPendingBattery() {
		return pendingBattery;
	}

	public final String getBatteryVoltage() {
		return batteryVoltage;
	}

	/**
	 * The three level setters write fixed numbers as text into the same field setBattery fills.
	 * LocationUpdateTask parses it with Integer.valueOf, so any value other than "N/A" must stay
	 * numeric; for example, setBatteryLow gives "4", which parses to 4.
	 */
	public final void setBatteryHigh() {
		battery = "51";
	}

	public final void setBatteryLow() {
		battery = "4";
	}

	public final void setBatteryMedium() {
		battery = "28";
	}

	/**
	 * Puts lowBatteryPopupCount and lastSeen back to their constructor values of 0.
	 */
	public final void resetSignal() {
		lowBatteryPopupCount = 0;
		lastSeen = 0;
	}

	public final long getId() {
		return id;
	}

	public final void setType(final int type) {
		this.type = type;
	}

	public final void setId(final long id) {
		this.id = id;
	}

	public final void setWorker(TagConnectionThread worker) {
		this.worker = worker;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	public final void setAlarming(boolean alarming) {
		this.alarming = alarming;
	}

	public final String getMac() {
		return mac;
	}

	public final void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public final void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setConnected(boolean connected) {
		this.connected = connected;
	}

	public final String getName() {
		return name;
	}

	public final void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public final void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public final void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	public final void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	public final int getType() {
		return type;
	}

	/**
	 * connect adds one to this on each IOException; nothing here resets it.
	 */
	public final void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public final void setIconName(String iconname) {
		this.iconName = iconname;
	}

	/**
	 * CommandReceiver sets this true on addNewTagAction. While it is false, LocationUpdateTask
	 * runs syncAdd unless needsUpdate takes priority.
	 */
	public final void setAddedToServer(boolean addedToServer) {
		this.addedToServer = addedToServer;
	}

	public final TagConnectionThread getWorker() {
		return worker;
	}

	public final void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	public final void setBattery(String battery) {
		this.battery = battery;
	}

	/**
	 * Set true on updateTagAction. While it is false and the two earlier checks pass, syncDetails
	 * runs.
	 */
	public final void setDetailsSent(boolean detailsSent) {
		this.detailsSent = detailsSent;
	}

	public final String getRingtone() {
		return ringtone;
	}

	public final void setAlarmMode(int alarmMode) {
		this.alarmMode = alarmMode;
	}

	/**
	 * TagController.isUpgrading compares this with "upgrade"; while it holds that value,
	 * startAlarm and stopAlarm return early.
	 */
	public final void setLastCommand(String lastCommand) {
		this.lastCommand = lastCommand;
	}

	/**
	 * While true, LocationUpdateTask resends the settings on each pass, until CommandReceiver
	 * clears the flag on changedSettingAction.
	 */
	public final void setSettingsPending(boolean settingsPending) {
		this.settingsPending = settingsPending;
	}

	public final int getStreamType() {
		return streamType;
	}

	public final void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public final void setPendingBattery(String pendingBattery) {
		this.pendingBattery = pendingBattery;
	}

	/**
	 * connect clears lost after a successful socket connect.
	 */
	public final void setLost(boolean lost) {
		this.lost = lost;
	}

	public final void setLowBatteryPopupCount(int lowBatteryPopupCount) {
		this.lowBatteryPopupCount = lowBatteryPopupCount;
	}

	public final void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public final void setAlerted(boolean alerted) {
		this.alerted = alerted;
	}

	public final boolean isAlarming() {
		return alarming;
	}

	public final String getIconName() {
		return iconName;
	}

	/**
	 * Both timer tasks call startTagUpgrade for a vibrating tag, and LocationUpdateTask reports
	 * status "1" for it even with no worker.
	 */
	public final void setVibrating(boolean vibrating) {
		this.vibrating = vibrating;
	}

	public final int getAlarm() {
		return alarm;
	}

	public final void setLocationSent(boolean locationSent) {
		this.locationSent = locationSent;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final void setStatusSent(boolean statusSent) {
		this.statusSent = statusSent;
	}

	public final String getBattery() {
		return battery;
	}

	public final void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	public final String getLastCommand() {
		return lastCommand;
	}

	public final int getRetryTimes() {
		return retryTimes;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Only setOverLimit clears busy. Once it is marked, TagController.connect skips the tag and only
	 * clears connected.
	 */
	public final void markBusy() {
		this.busy = true;
	}

	/**
	 * Marks a tag past the licensed count as busy, so it is not used; false clears the mark.
	 */
	public final void setOverLimit(boolean overLimit) {
		this.busy = overLimit;
	}

	public final boolean isReconnecting() {
		return reconnecting;
	}

	public final int getVibrate() {
		return vibrate;
	}

	public final int getAlarmMode() {
		return alarmMode;
	}

	public final boolean isAddedToServer() {
		return addedToServer;
	}

	public final boolean isDetailsSent() {
		return detailsSent;
	}

	/**
	 * No method here clears needsUpdate. While it is set, LocationUpdateTask syncs the tag with
	 * syncDelete ahead of every other check.
	 */
	public final void markNeedsUpdate() {
		this.needsUpdate = true;
	}

	public final boolean isNeedsUpdate() {
		return needsUpdate;
	}

	public final int getFirmwareVersion() {
		return firmwareVersion;
	}

	public final boolean isSettingsPending() {
		return settingsPending;
	}

	@Override
	public final String toString() {
		// Leaves out id and the state flags; the worker prints through its own toString, or as
		// "null".
		return "Tag [mac=" + mac + ", name=" + name + ", type=" + type
				+ ", iconName=" + iconName + ", ringtone=" + ringtone
				+ ", streamType=" + streamType + ", alarm=" + alarm
				+ ", lastUpdated=" + lastUpdated + ", alarming=" + alarming
				+ ", battery=" + battery + ", lastCommand=" + lastCommand
				+ ", retryTimes=" + retryTimes + ", worker=" + worker + "]";
	}
}
