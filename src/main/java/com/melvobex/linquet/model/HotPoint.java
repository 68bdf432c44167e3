/*
 * Describes a named place with its coordinates, radius, icon, notification text and address as a
 * Serializable bean. Position and radius are kept as strings, while status, attribute and the
 * distance to the current location are numbers. Callers fill it through setters and read it back
 * through getters. Only setPointAttribute filters its input, and distanceToCurrent is stored
 * rather than computed, so it holds whatever a caller last set.
 */
package com.melvobex.linquet.model;

import java.io.Serializable;

public final class HotPoint implements Serializable {

	private long id;
	private String pointName;
	private String pointLongitude;
	private String pointLatitude;
	private String pointAltitude;
	private String pointAccuracy;

	/**
	 * Radius is text like the coordinates; nothing here parses it or ties it to pointAccuracy.
	 */
	private String pointRadius;
	private String pointIconName;
	private String pointNotification;
	private String pointAddress;

	/**
	 * Both ints start at 0; pointStatus accepts any value, while pointAttribute accepts only
	 * values up to 4.
	 */
	private int pointStatus;
	private int pointAttribute;
	/**
	 * Result of a distance computed elsewhere; it stays 0.0 until setDistanceToCurrent runs.
	 */
	private double distanceToCurrent;

	public final long getId() {
		return id;
	}

	public final void setDistanceToCurrent(double distanceToCurrent) {
		this.distanceToCurrent = distanceToCurrent;
	}

	public final void setPointStatus(int pointStatus) {
		this.pointStatus = pointStatus;
	}

	public final void setId(final long id) {
		this.id = id;
	}

	public final void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public final String getPointName() {
		return pointName;
	}

	public final void setPointAttribute(int pointAttribute) {
		// Values above 4 are dropped and the old value stays. For example, setPointAttribute(3)
		// stores 3, and a later setPointAttribute(7) leaves 3 in place. There is no lower bound,
		// so -1 is stored.
		if (pointAttribute <= 4) {
			this.pointAttribute = pointAttribute;
		}
	}

	public final void setPointLongitude(String pointLongitude) {
		this.pointLongitude = pointLongitude;
	}

	public final double getDistanceToCurrent() {
		return distanceToCurrent;
	}

	public final void setPointLatitude(String pointLatitude) {
		this.pointLatitude = pointLatitude;
	}

	public final String getPointLongitude() {
		return pointLongitude;
	}

	public final void setPointAltitude(String pointAltitude) {
		this.pointAltitude = pointAltitude;
	}

	public final String getPointLatitude() {
		return pointLatitude;
	}

	public final void setPointAccuracy(String pointAccuracy) {
		this.pointAccuracy = pointAccuracy;
	}

	public final String getPointAltitude() {
		return pointAltitude;
	}

	public final void setPointRadius(String pointRadius) {
		this.pointRadius = pointRadius;
	}

	public final String getPointAccuracy() {
		return pointAccuracy;
	}

	public final void setPointIconName(String pointIconName) {
		this.pointIconName = pointIconName;
	}

	public final String getPointRadius() {
		return pointRadius;
	}

	public final void setPointNotification(String pointNotification) {
		this.pointNotification = pointNotification;
	}

	public final String getPointIconName() {
		return pointIconName;
	}

	public final void setPointAddress(String pointAddress) {
		this.pointAddress = pointAddress;
	}

	public final String getPointNotification() {
		return pointNotification;
	}

	public final int getPointStatus() {
		return pointStatus;
	}

	public final String getPointAddress() {
		return pointAddress;
	}

	public final int getPointAttribute() {
		return pointAttribute;
	}

	@Override
	public final String toString() {
		// Includes distanceToCurrent, status and attribute along with the text fields; nulls print
		// as "null".
		return "HotPoint [id=" + id + ", pointName=" + pointName
				+ ", PointLongitude" + pointLongitude + ", pointLatitude"
				+ pointLatitude + ", pointAltitude" + pointAltitude
				+ ", pointAccuracy" + pointAccuracy + ", pointRadius"
				+ pointRadius + ", pointIconName" + pointIconName
				+ ", pointNotification" + pointNotification + ", pointStatus"
				+ pointStatus + ", distancetoCurrent" + distanceToCurrent
				+ ", pointAddress" + pointAddress + ", pointAttribute"
				+ pointAttribute + "]";
	}

}
