package jp.calvanor.moverio.bt200;

import android.content.Context;
import android.media.AudioManager;
import android.os.IPermissionSettingService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Controls backlight, display mute and 2D/3D dimension mode; the context must supply
 * AUDIO_SERVICE.
 */
public class DisplayControl {

    private String		TAG = getClass().getName();

    public static final int DISPLAY_MODE_2D = 0;
    public static final int DISPLAY_MODE_3D = 1;

	private Context 	mContext = null;
	private AudioManager mAudioManager = null;
	private int			mBrightness = -1;
	private boolean		mMuted = false;

	public DisplayControl( Context context ){
        mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );
	}

    /**
     * Sets the backlight level.<br>
     * @param brightness: backlight level (0 to 21)
     * @return	int		successful: 0, failed: negative value
     */
    public int setBacklight(int brightness) {
        IPermissionSettingService service;
        // Maps level 0..21 onto raw 30..266 with integer division, e.g. 10 gives 450/4 + 30 = 142,
        // and 21 gives 266.
        int rawBrightness = brightness*45/4 + 30;
        int ret = -1;
        if ((0 <= brightness) && (21 >= brightness)) {
            try {
                service = IPermissionSettingService.Stub.asInterface(
                        ServiceManager.getService("permission.seting"));

                // A missing service or a RemoteException leaves ret at -1.
                if (service != null) {
                    service.setBacklightBrightness(rawBrightness);
                    ret = 0;
                }
            } catch (RemoteException e) {
            }
        }else {
            Log.e(TAG, "argument error.");
        }
        return ret;
    }

    /**
     * Gets the backlight level.<br>
     * @param none<br>
     * @return 0 to 21, -1 if the setting cannot be read
     */
    public int getBacklight() {
        int rawBrightness = -1;
        int brightness = -1;
        try {
            rawBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Inverse of the setBacklight mapping, rounded, so raw 142 reads back as 10 and raw
            // 266 as 21.
            brightness = ((rawBrightness - 30)*4 + 22)/45;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Specify AutoDimension On/Off.<br>
     * @param int mode :  DISPLAY_MODE_2D or DISPLAY_MODE_3D
     * @param boolean autoDimension : true =on / false =off
     * @return	int		successful: 0, failed: -1
     */
    public int setMode(int mode, boolean autoDimension) {
        int ret = -1;

        // Any other mode changes nothing and returns -1.
        if (mode == DISPLAY_MODE_2D)
        {
            ret = 0;
            if (autoDimension)
                mAudioManager.setDimensionMode(DISPLAY_MODE_2D, 3);
            else
                mAudioManager.setDimensionMode(DISPLAY_MODE_2D, 2);
        }
        else if (DISPLAY_MODE_3D == mode)
        {
            ret = 0;
            if (autoDimension)
                mAudioManager.setDimensionMode(DISPLAY_MODE_3D, 3);
            else
                mAudioManager.setDimensionMode(DISPLAY_MODE_3D, 2);
        }
        else {
            Log.e(TAG, "argument error.");
        }

        return (ret);
    }

    /**
     * Enables/Disables display.<br>
     * @param boolean mute : true=no display
     * @return int sucess=0, fail=minus
     */
    public int setMute(boolean mute) {
        IPermissionSettingService service;
        int ret = -1;

        if (mute) {
            try {
                // A second mute keeps the brightness saved by the first.
                if (!mMuted)
                    mBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                mMuted = true;
                ret = 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Runs even when the brightness read failed, leaving ret at -1; level 0 writes raw 30.
            // A failure to dim gives -1 too.
            if (setBacklight(0) != 0)
                ret = -1;
        }
        else {
            mMuted = false;
            // restore the raw brightness saved when muting (30 to 266, as setBacklight writes)
            if ((0 <= mBrightness) && (266 >= mBrightness)) {
                try {
                    service = IPermissionSettingService.Stub.asInterface(
                            ServiceManager.getService("permission.seting"));

                    if (service != null) {
                        service.setBacklightBrightness(mBrightness);
                        ret = 0;
                    }
                } catch (RemoteException e) {
                }
            }
        }

        return ret;
    }
}
