/*
 * Sets and reads the controller LED mode, and accepts off (0), normal (1) and low (2). A set goes
 * out as a broadcast with the mode in the "ledMode" extra. A read comes from a secure setting, so
 * the two use different paths and a read shows a new mode only once that setting holds it.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class Bt3sControllerLedMode {
	public static String TAG = "Bt3sControllerLedMode";

	Context mContext;

	public static final int LED_MODE_OFF = 0;
	public static final int LED_MODE_NORMAL = 1;
	public static final int LED_MODE_LOW = 2;

	private static final String CONTROL_LED_MODE = "LightsService.ControlLedMode";

	public Bt3sControllerLedMode(Context context) {
		mContext = context;
	}

	/**
	 * Any other value, such as 3, returns false and nothing is broadcast. True means only that the
	 * broadcast was sent.
	 */
	public boolean setControllerLedMode(int ledMode) {
		Log.d(TAG,"setControllerLedMode: ledMode= " + ledMode);
		if ((ledMode != LED_MODE_OFF) && (ledMode != LED_MODE_NORMAL) && (ledMode != LED_MODE_LOW)) {
			Log.d(TAG,"setControllerLedMode: Don't support Mode=" + ledMode);
			return false;
		}

		Intent intent = new Intent(CONTROL_LED_MODE);
		intent.putExtra("ledMode", ledMode);
		
		mContext.sendBroadcast(intent);

		return true;
	}

	
	public int getControllerLedMode() {
		Log.d(TAG,"getControllerLedMode");
		int ret_ledMode = Settings.Secure.getInt(mContext.getContentResolver(), "enable_control_led_mode_enabled",LED_MODE_OFF);

	    // A missing setting reads as off (0), and a stored value outside 0 to 2 gives -1.
	    if (ret_ledMode != LED_MODE_OFF && ret_ledMode != LED_MODE_NORMAL && ret_ledMode !=LED_MODE_LOW) {
		   Log.d(TAG,"getControllerLedMode: Don't support Mode=" + ret_ledMode);
		   return -1;
	    }
		return ret_ledMode;
	}

}
