/*
 * Stand-in for the headset's audio control service (part of the device's system, not to be had
 * here). It keeps the preset set through it and reports it back.
 */
package com.epson.moverio.control;

import android.content.Context;

public class AudioControlBase {
	private int mALCPreset;

	public AudioControlBase(Context context) {
	}

	public boolean setALCPreset(int mode) {
		mALCPreset = mode;
		return true;
	}

	public int getALCPreset() {
		return mALCPreset;
	}
}
