/*
 * Forwards trackpad rotation, trackpad enable state, the trackpad coordinate setting and ESpad
 * sensitivity to UIControlBase, with one getter and one setter per setting. No value is checked
 * here: any int reaches the base, which alone decides whether a setter returns true. Getters
 * return the base value as it is.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.control.UIControlBase;

public class UIControl {
    private final static String TAG = "UIControl";
    private static final int SUCCESS_CODE = 0;
    private static final int NULL_CONTEXT = -1;
    private static final int NULL_CONTROL = -2;

    /**
     * Neither these nor the angle and sensitivity constants below are referenced in this class;
     * they are for callers.
     */
    public static final int TRACKPAD_RELATIVE_MODE = 0;
    public static final int TRACKPAD_ABSOLUTE_MODE = 1;
    public static final int TRACKPAD_ANGLE_0 = 0;
    public static final int TRACKPAD_ANGLE_90 = 90;
    public static final int TRACKPAD_ANGLE_180 = 180;
    public static final int TRACKPAD_ANGLE_270 = 270;

    public static final int ESPAD_SENSITIVITY_LOW    = 0;
    public static final int ESPAD_SENSITIVITY_MIDDLE = 1;
    public static final int ESPAD_SENSITIVITY_HIGH_1 = 2;
    public static final int ESPAD_SENSITIVITY_HIGH_2 = 3;

    private static final int INVALID_MODE = -3;

    private UIControlBase mUIControlBase;


    public UIControl(Context context) {
        mUIControlBase = new UIControlBase(context);
    }

    /**
     * Takes an angle in degrees such as 90. A value like 45 is still forwarded, and only the base
     * can reject it.
     */
    public boolean setTrackpadRotation(int angle) {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return false;
        }

        return mUIControlBase.setTrackpadRotation(angle);
    }

    /**
     * Returns -2 when there is no base object.
     */
    public int getTrackpadRotation() {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return NULL_CONTROL;
        }

        return mUIControlBase.getTrackpadRotation();
    }

    public boolean setTrackpadEnable(boolean enabled) {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return false;
        }

        return mUIControlBase.setTrackpadEnable(enabled);
    }

    public boolean isTrackpadEnable() {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return false;
        }

        return mUIControlBase.isTrackpadEnable();
    }

    public boolean setTrackpadCoordinate(int coordinate) {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return false;
        }

        return mUIControlBase.setTrackpadCoordinate(coordinate);
    }

    public int getTrackpadCoordinate() {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return NULL_CONTROL;
        }
        return mUIControlBase.getTrackpadCoordinate();
    }

    /**
     * Sensitivity levels run from 0 to 3, from low to the second high level, and none is checked
     * before forwarding.
     */
    public boolean setESpadSensitivity(int sensitivity) {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return false;
        }

        return mUIControlBase.setESpadSensitivity(sensitivity);
    }

    /**
     * Apart from -2 when there is no base, the base value passes through unchanged, so callers
     * should compare it against the sensitivity constants.
     */
    public int getESpadSensitivity() {
        if (mUIControlBase == null) {
            Log.e(TAG, "Null UIControlBase");
            return NULL_CONTROL;
        }

        return mUIControlBase.getESpadSensitivity();
    }
}
