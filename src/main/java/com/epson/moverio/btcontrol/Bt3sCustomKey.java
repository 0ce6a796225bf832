/*
 * Remaps and enables controller keys by sending broadcasts, and reads the results back from two
 * secure settings. A change translates the Android keycode through mPhyKeyMap, and a remap also
 * translates the target through mKeyCode; both forms go into the broadcast's extras. Reads parse
 * "bt3s_customkey_bindings" and "bt3s_customkey_enabled", which hold entries split on ";" and then
 * on "="; nothing here writes them. setKeyAssign checks isKeyEnable first, so a key must be
 * enabled before it can be remapped.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;

public class Bt3sCustomKey {

	private static String TAG = "Bt3sCustomKey";
	public static final int DPAD_UP = KeyEvent.KEYCODE_DPAD_UP; // 19
	public static final int DPAD_DOWN = KeyEvent.KEYCODE_DPAD_DOWN; // 20
	public static final int DPAD_LEFT = KeyEvent.KEYCODE_DPAD_LEFT; // 21
	public static final int DPAD_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT; // 22
	public static final int DPAD_CENTER = KeyEvent.KEYCODE_DPAD_CENTER; // 23
	public static final int VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP; // 24
	public static final int VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN; // 25
	public static final int POWER = KeyEvent.KEYCODE_POWER; // 26
	public static final int FUNCTION = KeyEvent.KEYCODE_FUNCTION; // 119
	public static final int BACK = KeyEvent.KEYCODE_BACK; // 4
	public static final int HOME = KeyEvent.KEYCODE_HOME; // 3
	public static final int APP_SWITCH = KeyEvent.KEYCODE_APP_SWITCH; // 187

	private static final String BT3S_CUSTOM_KEY_ASSIGN = "Bt3s.CustomkeyAssign";
	private static final String BT3S_CUSTOM_KEY_RESET = "Bt3s.CustomkeyReset";
	private static final String BT3S_CUSTOM_KEY_ENABLE = "Bt3s.CustomkeyEnable";

	/**
	 * Covers twelve keys, and each string is sent unchanged as the "LinuxPhyKey" extra.
	 */
	private static HashMap<Integer, String> mPhyKeyMap = new HashMap<Integer, String>();
	static {
		mPhyKeyMap.put(DPAD_UP, "103");
		mPhyKeyMap.put(DPAD_DOWN, "108");
		mPhyKeyMap.put(DPAD_LEFT, "105");
		mPhyKeyMap.put(DPAD_RIGHT, "106");
		mPhyKeyMap.put(DPAD_CENTER, "353");
		mPhyKeyMap.put(VOLUME_UP, "115");
		mPhyKeyMap.put(VOLUME_DOWN, "114");
		mPhyKeyMap.put(FUNCTION, "464");
		mPhyKeyMap.put(BACK, "158");
		mPhyKeyMap.put(HOME, "172");
		mPhyKeyMap.put(APP_SWITCH, "580");
		mPhyKeyMap.put(POWER, "116");

	}

	/**
	 * Lists the targets a key may be remapped to, and a keyCode missing here makes setKeyAssign
	 * fail. The name string is sent as the "LinuxKeyCode" extra next to the raw keycode.
	 */
	private static HashMap<Integer, String> mKeyCode = new HashMap<Integer, String>();
	static {
		mKeyCode.put(DPAD_UP, "DPAD_UP");
		mKeyCode.put(DPAD_DOWN, "DPAD_DOWN");
		mKeyCode.put(DPAD_LEFT, "DPAD_LEFT");
		mKeyCode.put(DPAD_RIGHT, "DPAD_RIGHT");
		mKeyCode.put(DPAD_CENTER, "DPAD_CENTER");
		mKeyCode.put(VOLUME_UP, "VOLUME_UP");
		mKeyCode.put(VOLUME_DOWN, "VOLUME_DOWN");
		mKeyCode.put(FUNCTION, "FUNCTION");
		mKeyCode.put(KeyEvent.KEYCODE_F1, "F1");
		mKeyCode.put(KeyEvent.KEYCODE_F2, "F2");
		mKeyCode.put(KeyEvent.KEYCODE_F3, "F3");
		mKeyCode.put(KeyEvent.KEYCODE_F4, "F4");

	}

	private Context mContext;

	public Bt3sCustomKey(Context context) {
		mContext = context;
	}

	/*
	 * set one key assignment, keyCode is the android keycode you want to assign
	 * to phyKey of controller
	 */
	public boolean setKeyAssign(int phyKey, int keyCode) {

		// Only these eight keys can be remapped, and BACK, HOME, APP_SWITCH and POWER from
		// mPhyKeyMap are rejected here.
		switch (phyKey) {
		case DPAD_UP:
		case DPAD_DOWN:
		case DPAD_LEFT:
		case DPAD_RIGHT:
		case DPAD_CENTER:
		case VOLUME_UP:
		case VOLUME_DOWN:
		case FUNCTION:
			break;
		default:
			Log.e(TAG, "setKeyAssign(): Invalid PhyKey: " + phyKey);
			return false;
		}
		if (mKeyCode.get(keyCode) == null) {
			Log.e(TAG, "setKeyAssign(): Invalid KeyCode: " + keyCode);
			return false;
		}
		// This reads the enable setting, so a key whose entry is missing or not "true" cannot be
		// remapped.
		boolean keyEnable = isKeyEnable(phyKey);
		Log.d(TAG, "setKeyAssign(): PhyKey=" + phyKey + " KeyCode="
				+ keyCode);
		if (keyEnable == false) {
			Log.e(TAG,
					"setKeyAssign(): "
							+ KeyEvent.keyCodeToString(phyKey)
							+ "key has been disabled");
			return false;
		}

		try {
			Intent intent = new Intent(BT3S_CUSTOM_KEY_ASSIGN);

			intent.putExtra("LinuxPhyKey", mPhyKeyMap.get(phyKey));
			intent.putExtra("LinuxKeyCode", mKeyCode.get(keyCode));
			intent.putExtra("AndroidPhyKey", phyKey);
			intent.putExtra("AndroidKeyCode", keyCode);
			// Success means only that the broadcast was sent. getKeyAssign reads the bindings
			// setting, not this broadcast, so the new binding shows there only once that setting
			// holds it.
			mContext.sendBroadcast(intent);

		} catch (Exception e) {
			Log.e(TAG, "Fail to setKeyAssign(): " + e.toString());
			return false;
		}
		return true;
	}

	/* get the android keycode assigned to phyKey of controller */
	public int getKeyAssign(int phyKey) {
		String bindings;
		// 0 is returned for an unsupported key, an unset setting, or when no entry matches.
		int keyCode = 0;

		switch (phyKey) {
		case DPAD_UP:
		case DPAD_DOWN:
		case DPAD_LEFT:
		case DPAD_RIGHT:
		case DPAD_CENTER:
		case VOLUME_UP:
		case VOLUME_DOWN:
		case FUNCTION:
			break;
		default:
			Log.e(TAG, "getKeyAssign(): Invalid PhyKey: " + phyKey);
			return 0;
		}

		bindings = Settings.Secure.getString(mContext.getContentResolver(),
				"bt3s_customkey_bindings");
		if (bindings == null) {
			return 0;
		}
		String[] entries = bindings.split(";");

		for (int i = 0; i < entries.length; i++) {
			// Entries are matched by substring of the keycode name, such as "KEYCODE_DPAD_UP", and
			// the first match wins. For "KEYCODE_DPAD_UP=20;KEYCODE_VOLUME_UP=24" and DPAD_UP, the
			// result is 20.
			if (entries[i]
					.contains(KeyEvent.keyCodeToString(phyKey))) {
				String[] keyAndValue = entries[i].split("=");
				// An entry with no "=" throws ArrayIndexOutOfBoundsException, and a non-numeric
				// value throws NumberFormatException; neither is caught here.
				keyCode = Integer.parseInt(keyAndValue[1]);
				break;
			}
		}

		return keyCode;
	}

	/* query whether phyKey has been enabled */
	public boolean isKeyEnable(int phyKey) {
		String status;
		boolean ret = false;

		// Accepts all twelve keys of mPhyKeyMap, including BACK, HOME, APP_SWITCH and POWER, which
		// setKeyAssign refuses.
		if (mPhyKeyMap.get(phyKey) == null) {
			Log.e(TAG, "isKeyEnable(): Invalid PhyKey: " + phyKey);
			return false;
		}

		// Same layout as "bt3s_customkey_bindings". An unset setting, no matching entry, or any
		// value other than "true" (any case), gives false.
		status = Settings.Secure.getString(mContext.getContentResolver(),
				"bt3s_customkey_enabled");
		if (status == null) {
			return false;
		}
		String[] entries = status.split(";");

		for (int i = 0; i < entries.length; i++) {
			if (entries[i]
					.contains(KeyEvent.keyCodeToString(phyKey))) {
				String[] keyAndValue = entries[i].split("=");
				// "KEYCODE_FUNCTION=TRUE" gives true, while "yes" or "1" give false.
				ret = Boolean.parseBoolean(keyAndValue[1]);
				break;
			}
		}
		return ret;

	}

	/* set whether phyKey can be used */
	public boolean setKeyEnable(int phyKey, boolean newStatus) {

		if (mPhyKeyMap.get(phyKey) == null) {
			Log.e(TAG, "setKeyEnable(): Invalid PhyKey: " + phyKey);
			return false;
		}

		// A broadcast goes out only when the stored state differs. When the state already matches,
		// true is returned and nothing is sent.
		if (isKeyEnable(phyKey) != newStatus) {

			try {

				Intent intent = new Intent(BT3S_CUSTOM_KEY_ENABLE);

				intent.putExtra("LinuxPhyKey", mPhyKeyMap.get(phyKey));
				intent.putExtra("AndroidPhyKey", phyKey);
				intent.putExtra("NewStatus", newStatus);
				mContext.sendBroadcast(intent);
			} catch (Exception e) {
				Log.e(TAG, "Fail to setKeyEnable(): " + e.toString());
				return false;
			}

		} else {
			Log.d(TAG,
					"setKeyEnable():" + KeyEvent.keyCodeToString(phyKey)
							+ "is now " + newStatus);
		}

		return true;
	}

	/* reset all keys of controller to its default assignment */
	public void resetToDefault() {

		// The broadcast carries no extras, and a failure is only logged, so the caller gets no
		// sign of it.
		try {
			Intent intent = new Intent(BT3S_CUSTOM_KEY_RESET);
			mContext.sendBroadcast(intent);

		} catch (Exception e) {
			Log.e(TAG, "Fail to resetToDefault(): " + e.toString());
		}
	}
}
