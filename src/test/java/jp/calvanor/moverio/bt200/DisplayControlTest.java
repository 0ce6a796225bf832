/*
 * Tests this headset's DisplayControl with the "permission.seting" service registered before each
 * test; that service applies a raw brightness by writing Settings.System.SCREEN_BRIGHTNESS.
 * Backlight 22 must be refused, mute must read 0, and unmute must bring back the earlier level,
 * including the top level 21.
 */
package jp.calvanor.moverio.bt200;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.IPermissionSettingService;
import android.os.PermissionSettingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DisplayControlTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void registerService() {
		// The service must be registered before a DisplayControl is made, as the device does at
		// boot.
		ShadowServiceManager.addBinderService("permission.seting", IPermissionSettingService.class,
				new PermissionSettingService(application));
	}

	@Test
	public void backlightIsSetReadAndRestoredAfterMute() {
		DisplayControl display = new DisplayControl(application);
		assertEquals(0, display.setBacklight(10));
		assertEquals(10, display.getBacklight());
		// 22 is refused with -1, and the level stays at 10.
		assertEquals(-1, display.setBacklight(22));
		assertEquals(10, display.getBacklight());

		// While muted, the backlight reads 0; unmuting restores 10.
		assertEquals(0, display.setMute(true));
		assertEquals(0, display.getBacklight());
		assertEquals(0, display.setMute(false));
		assertEquals(10, display.getBacklight());

		// The top level's raw value, 266, is restored too.
		assertEquals(0, display.setBacklight(21));
		assertEquals(0, display.setMute(true));
		assertEquals(0, display.setMute(false));
		assertEquals(21, display.getBacklight());
	}

	@Test
	public void unknownModeIsRefused() {
		// Mode 5 is refused with -1.
		assertEquals(-1, new DisplayControl(application).setMode(5, true));
	}
}
