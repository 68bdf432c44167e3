/*
 * Holds one recorded position fix for a device as a plain Serializable bean, with paired getters
 * and setters and no validation. The two identifiers are longs. Every measured value, the fix
 * time, the timezone and the MAC address are kept as text exactly as set, null included, so
 * parsing and units are left to the reader. toString prints every field for logging.
 */
package com.melvobex.linquet.model;

import java.io.Serializable;

public final class GpsLocation implements Serializable {

	/**
	 * Record key; it stays 0 until setId is called, since nothing else assigns it.
	 */
	private long id;
	/**
	 * Key of the owning device, 0 until set; kept apart from devicemacaddress, which names the
	 * device as text.
	 */
	private long deviceId;
	/**
	 * Coordinates are strings, so a value such as "-0.1278" round-trips unchanged but is never
	 * checked to be numeric or in range.
	 */
	private String gpsLongitude;
	private String gpsLatitude;
	private String gpsAltitude;
	private String gpsAccuracy;
	private String gpsBearing;
	private String gpsSpeed;
	private String gpsProvider;
	/**
	 * Fix time and timezone are separate strings; nothing here combines them into an instant.
	 */
	private String fixTime;
	private String timezone;
	private String devicemacaddress;

	public final long getId() {
		return id;
	}

	public final void setId(final long id) {
		this.id = id;
	}

	public final void setGpsLongitude(String gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public final long getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(final long deviceId) {
		this.deviceId = deviceId;
	}

	public final void setGpsLatitude(String gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public final String getGpsLongitude() {
		return gpsLongitude;
	}

	public final void setGpsAltitude(String gpsAltitude) {
		this.gpsAltitude = gpsAltitude;
	}

	public final String getGpsLatitude() {
		return gpsLatitude;
	}

	public final void setGpsAccuracy(String gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public final String getGpsAltitude() {
		return gpsAltitude;
	}

	public final void setGpsBearing(String gpsBearing) {
		this.gpsBearing = gpsBearing;
	}

	public final String getGpsAccuracy() {
		return gpsAccuracy;
	}

	public final void setGpsSpeed(String gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public final String getGpsBearing() {
		return gpsBearing;
	}

	public final void setGpsProvider(String gpsProvider) {
		this.gpsProvider = gpsProvider;
	}

	public final String getGpsSpeed() {
		return gpsSpeed;
	}

	public final void setFixTime(String fixTime) {
		this.fixTime = fixTime;
	}

	public final String getGpsProvider() {
		return gpsProvider;
	}

	public final void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public final String getFixTime() {
		return fixTime;
	}

	public final void setDevicemacaddress(String devicemacaddress) {
		this.devicemacaddress = devicemacaddress;
	}

	public final String getTimezone() {
		return timezone;
	}

	public final String getDevicemacaddress() {
		return devicemacaddress;
	}

	@Override
	public final String toString() {
		// Every field appears with an equals sign; a null string prints as "null".
		return "GpsLocation [id=" + id + ", deviceId=" + deviceId
				+ ", gpsLongitude=" + gpsLongitude + ", gpsLatitude="
				+ gpsLatitude + ", gpsAltitude=" + gpsAltitude
				+ ", gpsAccuracy=" + gpsAccuracy + ", gpsBearing=" + gpsBearing
				+ ", gpsSpeed=" + gpsSpeed + ", gpsProvider=" + gpsProvider
				+ ", fixTime=" + fixTime + ", timezone=" + timezone
				+ ", devicemacaddress=" + devicemacaddress + "]";
	}

}
