/*
 * Sets and reads the camera LED mode, and accepts only off (0) and normal (1). A set goes out as a
 * broadcast with the mode in the "camledMode" extra. A read comes from a secure setting instead,
 * so it shows a new mode only once that setting holds it.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class Bt3sCameraLedMode {
	public static String TAG = "Bt3sCameraLedMode";

	Context mContext;

	public static final int CAMERA_LED_OFF = 0;
	public static final int CAMERA_LED_NORMAL = 1;

	private static final String CONTROL_CAMERALED_MODE = "LightsService.CameraLEDMode";

	public Bt3sCameraLedMode(Context context) {
		mContext = context;
	}

	/**
	 * True means only that the broadcast was sent, because nothing confirms the mode took effect.
	 */
	public boolean setCameraLedMode(int camledMode) {
		Log.d(TAG,"setCameraLedMode: camledMode = " + camledMode);
		if (camledMode != CAMERA_LED_OFF && camledMode != CAMERA_LED_NORMAL ) {
			Log.d(TAG,"setCameraLedMode: Don't support Mode =" + camledMode);
			return false;
		}

		Intent intent = new Intent(CONTROL_CAMERALED_MODE);
		intent.putExtra("camledMode", camledMode);
		
		mContext.sendBroadcast(intent);

		return true;
	}

	
	public int getCameraLedMode() {
		Log.d(TAG,"getCameraLedMode");
		int ret_camledMode = Settings.Secure.getInt(mContext.getContentResolver(), "camera_led_enabled",CAMERA_LED_OFF);

	    // A missing setting reads as off, and any stored value other than 0 or 1, such as 2, gives
	    // -1.
	    if ( ret_camledMode != CAMERA_LED_OFF && ret_camledMode != CAMERA_LED_NORMAL) {
		   Log.d(TAG,"getCameraLedMode: Don't support Mode = "+ ret_camledMode);
		   return -1;
	    }
		return ret_camledMode;
	}

}
