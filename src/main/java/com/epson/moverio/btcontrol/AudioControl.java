package com.epson.moverio.btcontrol;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.control.AudioControlBase;

/**
 * Thin wrapper over AudioControlBase. Each call checks the base object first, so a missing one
 * gives false or NULL_CONTROL (-2) rather than an exception.
 */
public class AudioControl {
	private final static String TAG = "AudioControl";
	private static final int SUCCESS_CODE = 0;
	private static final int NULL_CONTEXT = -1;
	private static final int NULL_CONTROL = -2;

	public static final int PRESET_0 = 0;
	public static final int PRESET_1 = 1;
	public static final int PRESET_2 = 2;
	public static final int PRESET_3 = 3;

	private static final int INVALID_MODE = -3;

	private AudioControlBase mAudioControlBase;

	public AudioControl(Context context) {
		mAudioControlBase = new AudioControlBase(context);
	}

	/**
	 * mode is forwarded without a range check here; the PRESET_ constants name the values 0 to 3.
	 */
	public boolean setALCPreset(int mode) {
		if (mAudioControlBase == null) {
			Log.e(TAG, "Null AudioControlBase");
			return false;
		}

		return mAudioControlBase.setALCPreset(mode);
	}

	public int getALCPreset() {
		if (mAudioControlBase == null) {
			Log.e(TAG, "Null AudioControlBase");
			return NULL_CONTROL;
		}

		return mAudioControlBase.getALCPreset();
	}

}
