/*
 * Stand-in for the older headset's "permission.seting" system service (part of the device's
 * firmware, not to be had here). It applies the raw backlight brightness by writing
 * Settings.System.SCREEN_BRIGHTNESS, as the device does. Register it as the device does at boot,
 * e.g. under Robolectric with ShadowServiceManager.addBinderService.
 */
package android.os;

import android.content.Context;
import android.provider.Settings;

public class PermissionSettingService extends IPermissionSettingService.Stub {
	private final Context mContext;

	public PermissionSettingService(Context context) {
		mContext = context;
	}

	@Override
	public void setBacklightBrightness(int brightness) {
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
}
