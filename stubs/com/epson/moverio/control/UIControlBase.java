/*
 * Stand-in for the headset's trackpad and ESpad control service (part of the device's system, not
 * to be had here). It keeps what is set through it and reports it back; setters answer true.
 */
package com.epson.moverio.control;

import android.content.Context;

public class UIControlBase {
	private int mTrackpadRotation;
	private boolean mTrackpadEnable;
	private int mTrackpadCoordinate;
	private int mESpadSensitivity;

	public UIControlBase(Context context) {
	}

	public boolean setTrackpadRotation(int angle) {
		mTrackpadRotation = angle;
		return true;
	}

	public int getTrackpadRotation() {
		return mTrackpadRotation;
	}

	public boolean setTrackpadEnable(boolean enabled) {
		mTrackpadEnable = enabled;
		return true;
	}

	public boolean isTrackpadEnable() {
		return mTrackpadEnable;
	}

	public boolean setTrackpadCoordinate(int coordinate) {
		mTrackpadCoordinate = coordinate;
		return true;
	}

	public int getTrackpadCoordinate() {
		return mTrackpadCoordinate;
	}

	public boolean setESpadSensitivity(int sensitivity) {
		mESpadSensitivity = sensitivity;
		return true;
	}

	public int getESpadSensitivity() {
		return mESpadSensitivity;
	}
}
