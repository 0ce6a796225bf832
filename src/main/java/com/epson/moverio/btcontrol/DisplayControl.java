/*
 * Forwards the 2D/3D display mode, backlight, mute and display distance to DisplayControlBase.
 * Mode and backlight are range-checked before the call, so out-of-range values never reach the
 * base object. Most setters reduce the base result to 0 for success or -1 for failure. After a
 * successful mode or backlight change, the calling thread sleeps 50 ms before returning, so those
 * two setters block their caller.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.control.DisplayControlBase;

public class DisplayControl {
    private final static String TAG = "DisplayControl";
    private static final int DISPLAY_CONTROL_ERROR = -1;
    private static final int DISPLAY_CONTROL_SUCCESS = 0;
    public static final int DISPLAY_MODE_2D = 0;
    public static final int DISPLAY_MODE_3D = 1;
    private static final int WAIT_TIME_MSEC = 50;
    private static final int MIN_BACKLIGHT = 0;
    private static final int MAX_BACKLIGHT = 20;
    private DisplayControlBase mDisplayControlBase;


    public DisplayControl(Context context) {
        mDisplayControlBase = new DisplayControlBase(context);
    }

    public int getMode() {
        if (mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return DISPLAY_MODE_2D;
        }

        // Any value other than 3D reads as 2D, including an error code from the base.
        if (mDisplayControlBase.getMode() == DISPLAY_MODE_3D ) {
            return DISPLAY_MODE_3D;
        } else {
            return DISPLAY_MODE_2D;
        }
    }

    /**
     * Only 0 (2D) and 1 (3D) are passed on, so mode 2 returns -1 without calling the base.
     * adjustDistance is forwarded unchanged.
     */
    public int setMode(int mode, boolean adjustDistance) {
        int status;

        if (mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return DISPLAY_CONTROL_ERROR;
        }

        if(mode == DISPLAY_MODE_3D) {
            status = mDisplayControlBase.setMode(DISPLAY_MODE_3D, adjustDistance);
        } else if(mode == DISPLAY_MODE_2D){
            status = mDisplayControlBase.setMode(DISPLAY_MODE_2D, adjustDistance);
        } else {
            Log.e(TAG, "Invalid displayMode");
            return DISPLAY_CONTROL_ERROR;
        }
        if (status == DISPLAY_CONTROL_SUCCESS) {
            // If the pause is interrupted, the exception is printed and success is still returned.
            try {
                Thread.sleep(WAIT_TIME_MSEC);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return DISPLAY_CONTROL_SUCCESS;
        } else {
            return DISPLAY_CONTROL_ERROR;
        }
    }

    public int getBacklight() {
        if(mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return MIN_BACKLIGHT;
        }
        int bl_value;
        bl_value = mDisplayControlBase.getBacklight();
        // Bounds are inclusive from 0 to 20. A base value such as 25 or -1 comes back as 0, the
        // same as a real minimum.
        if (MIN_BACKLIGHT <= bl_value && MAX_BACKLIGHT >= bl_value) {
            return bl_value;
        } else {
            Log.e(TAG, "backlight value is outlier");
            return MIN_BACKLIGHT;
        }
    }

    public int setBacklight(int backlight) {
        int status;

        if (mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return DISPLAY_CONTROL_ERROR;
        }
        // A request of 21 or -1 returns -1 without calling the base.
        if (MIN_BACKLIGHT <= backlight && MAX_BACKLIGHT >= backlight) {
            status = mDisplayControlBase.setBacklight(backlight);
        } else {
            Log.e(TAG, "Invalid backlight");
            return DISPLAY_CONTROL_ERROR;
        }

        if (status == DISPLAY_CONTROL_SUCCESS) {
            try {
                Thread.sleep(WAIT_TIME_MSEC);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return DISPLAY_CONTROL_SUCCESS;
        } else {
            return DISPLAY_CONTROL_ERROR;
        }
    }


    public boolean getMute() {
        if (mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return false;
        }
        return mDisplayControlBase.getMute();
    }

    public int setMute(boolean mute) {
        if (mDisplayControlBase == null) {
            Log.e(TAG, "Null DisplayControl");
            return DISPLAY_CONTROL_ERROR;
        }
        // Unlike the other setters, this returns the base result as it is, not mapped to 0 or -1.
        return mDisplayControlBase.setMute(mute);
    }

	public int setDisplayDistance(int distance)
	{
		if(mDisplayControlBase == null){
			Log.e(TAG, "Null DisplayControl");
			return DISPLAY_CONTROL_ERROR;
		}

		// Any nonzero result from the base becomes -1.
		if(mDisplayControlBase.setDisplayDistance(distance)==DISPLAY_CONTROL_SUCCESS){
			return DISPLAY_CONTROL_SUCCESS;
		}
		return DISPLAY_CONTROL_ERROR;
	}
	
	public int getDisplayDistance()
	{
		if(mDisplayControlBase == null){
			Log.e(TAG, "Null DisplayControl");
			return DISPLAY_CONTROL_ERROR;
		}

		// Returns the base value with no range check.
		return mDisplayControlBase.getDisplayDistance();
	}
}
