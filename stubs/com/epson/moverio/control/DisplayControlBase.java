/*
 * Stand-in for the headset's display control service (part of the device's system, not to be had
 * here). It keeps what is set through it and reports it back; setters answer success (0).
 */
package com.epson.moverio.control;

import android.content.Context;

public class DisplayControlBase {
	private int mMode;
	private int mBacklight;
	private boolean mMute;
	private int mDisplayDistance;

	public DisplayControlBase(Context context) {
	}

	public int getMode() {
		return mMode;
	}

	public int setMode(int mode, boolean adjustDistance) {
		mMode = mode;
		return 0;
	}

	public int getBacklight() {
		return mBacklight;
	}

	public int setBacklight(int backlight) {
		mBacklight = backlight;
		return 0;
	}

	public boolean getMute() {
		return mMute;
	}

	public int setMute(boolean mute) {
		mMute = mute;
		return 0;
	}

	public int setDisplayDistance(int distance) {
		mDisplayDistance = distance;
		return 0;
	}

	public int getDisplayDistance() {
		return mDisplayDistance;
	}
}
