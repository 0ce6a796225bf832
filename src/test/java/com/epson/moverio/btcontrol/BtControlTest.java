/*
 * Robolectric tests of the headset control classes, each writing a setting through a control
 * object and reading it back. The LED and custom key tests also check the intents that a
 * successful set sends, and feed the getters by writing Settings.Secure values directly.
 * Broadcasts pile up in the shadow application for the whole test, so each count assertion depends
 * on every earlier step in that test. Refused values must report failure, send nothing and leave
 * the previous value readable.
 */
package com.epson.moverio.btcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner supplies an Application whose sent broadcasts are recorded and whose settings
 * provider lives in memory, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class BtControlTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Every intent the application has sent during this test, oldest first; the count checks below
	 * rely on a refused set adding none.
	 */
	private List<Intent> broadcasts() {
		return shadowOf(application).getBroadcastIntents();
	}

	/**
	 * Throws if nothing has been sent yet, so call it only after a set that is expected to
	 * broadcast.
	 */
	private Intent lastBroadcast() {
		return broadcasts().get(broadcasts().size() - 1);
	}

	/**
	 * Writes the secure setting a getter is expected to read, so the test can control what it sees
	 * without a prior set.
	 */
	private void putSecure(String name, String value) {
		Settings.Secure.putString(application.getContentResolver(), name, value);
	}

	/**
	 * Builds one "name=value" entry with the same keyCodeToString call used to name keys, so it
	 * matches on any host.
	 */
	private static String entry(int key, String value) {
		return KeyEvent.keyCodeToString(key) + "=" + value;
	}

	@Test
	public void audioPresetIsSetAndRead() {
		// setALCPreset reports success with true, and the getter returns the preset just set.
		AudioControl audio = new AudioControl(application);
		assertTrue(audio.setALCPreset(AudioControl.PRESET_2));
		assertEquals(AudioControl.PRESET_2, audio.getALCPreset());
	}

	@Test
	public void displayModeBacklightMuteAndDistance() {
		// setMode answers 0 on success; mode -1 is refused with -1 and leaves the 3D mode in
		// place.
		DisplayControl display = new DisplayControl(application);
		assertEquals(0, display.setMode(DisplayControl.DISPLAY_MODE_3D, true));
		assertEquals(DisplayControl.DISPLAY_MODE_3D, display.getMode());
		assertEquals(-1, display.setMode(-1, true));
		assertEquals(DisplayControl.DISPLAY_MODE_3D, display.getMode());

		// On this control, 20 is the highest accepted backlight: 21 and -1 are refused, and the
		// value read back is still 20.
		assertEquals(0, display.setBacklight(20));
		assertEquals(-1, display.setBacklight(21));
		assertEquals(-1, display.setBacklight(-1));
		assertEquals(20, display.getBacklight());

		// Mute and display distance use the same 0-on-success convention; distance 7 reads back as
		// 7.
		assertEquals(0, display.setMute(true));
		assertTrue(display.getMute());
		assertEquals(0, display.setDisplayDistance(7));
		assertEquals(7, display.getDisplayDistance());
	}

	@Test
	public void trackpadAndESpadSettings() {
		// Each trackpad and pad setter reports success with true, and every value reads back
		// unchanged.
		UIControl ui = new UIControl(application);
		assertTrue(ui.setTrackpadRotation(UIControl.TRACKPAD_ANGLE_270));
		assertTrue(ui.setTrackpadEnable(true));
		assertTrue(ui.setTrackpadCoordinate(UIControl.TRACKPAD_ABSOLUTE_MODE));
		assertTrue(ui.setESpadSensitivity(UIControl.ESPAD_SENSITIVITY_HIGH_2));
		assertEquals(UIControl.TRACKPAD_ANGLE_270, ui.getTrackpadRotation());
		assertTrue(ui.isTrackpadEnable());
		assertEquals(UIControl.TRACKPAD_ABSOLUTE_MODE, ui.getTrackpadCoordinate());
		assertEquals(UIControl.ESPAD_SENSITIVITY_HIGH_2, ui.getESpadSensitivity());
	}

	@Test
	public void cameraLedModeIsBroadcastAndReadBack() {
		// Setting CAMERA_LED_NORMAL sends one "LightsService.CameraLEDMode" intent whose
		// camledMode extra is 1.
		Bt3sCameraLedMode led = new Bt3sCameraLedMode(application);
		assertTrue(led.setCameraLedMode(Bt3sCameraLedMode.CAMERA_LED_NORMAL));
		assertEquals("LightsService.CameraLEDMode", lastBroadcast().getAction());
		assertEquals(1, lastBroadcast().getIntExtra("camledMode", -1));
		// Mode 2 is refused and sends nothing, so the single intent above is still the only one.
		assertFalse(led.setCameraLedMode(2));
		assertEquals(1, broadcasts().size());

		// The getter reads camera_led_enabled rather than the last broadcast: an unset value gives
		// 0, "1" gives 1, and the unknown "2" gives -1.
		assertEquals(0, led.getCameraLedMode());
		putSecure("camera_led_enabled", "1");
		assertEquals(1, led.getCameraLedMode());
		putSecure("camera_led_enabled", "2");
		assertEquals(-1, led.getCameraLedMode());
	}

	@Test
	public void controllerLedModeIsBroadcastAndReadBack() {
		// LED_MODE_LOW is sent as ledMode 2 in a "LightsService.ControlLedMode" intent; mode 3 is
		// refused and sends nothing.
		Bt3sControllerLedMode led = new Bt3sControllerLedMode(application);
		assertTrue(led.setControllerLedMode(Bt3sControllerLedMode.LED_MODE_LOW));
		assertEquals("LightsService.ControlLedMode", lastBroadcast().getAction());
		assertEquals(2, lastBroadcast().getIntExtra("ledMode", -1));
		assertFalse(led.setControllerLedMode(3));
		assertEquals(1, broadcasts().size());

		// Read from enable_control_led_mode_enabled: unset gives 0, "2" gives 2, and the
		// out-of-range "3" gives -1.
		assertEquals(0, led.getControllerLedMode());
		putSecure("enable_control_led_mode_enabled", "2");
		assertEquals(2, led.getControllerLedMode());
		putSecure("enable_control_led_mode_enabled", "3");
		assertEquals(-1, led.getControllerLedMode());
	}

	@Test
	public void customKeysAreAssignedEnabledAndReset() {
		Bt3sCustomKey keys = new Bt3sCustomKey(application);
		// Neither setting written yet: no key is enabled or assigned.
		assertFalse(keys.isKeyEnable(Bt3sCustomKey.DPAD_UP));
		assertEquals(0, keys.getKeyAssign(Bt3sCustomKey.DPAD_UP));
		// Assigning a key that is not enabled fails.
		assertFalse(keys.setKeyAssign(Bt3sCustomKey.DPAD_UP, KeyEvent.KEYCODE_F1));

		// Entries are "<key name>=<value>", the name being KeyEvent.keyCodeToString's: KEYCODE_DPAD_UP on
		// the device, the bare number where the host has no names.
		putSecure("bt3s_customkey_enabled", entry(Bt3sCustomKey.DPAD_UP, "true") + ";"
				+ entry(Bt3sCustomKey.DPAD_DOWN, "false") + ";" + entry(Bt3sCustomKey.BACK, "true"));
		// DPAD_UP is bound to 131, which is KeyEvent.KEYCODE_F1's value; BACK is enabled but has
		// no binding entry.
		putSecure("bt3s_customkey_bindings", entry(Bt3sCustomKey.DPAD_DOWN, "20") + ";" + entry(Bt3sCustomKey.DPAD_UP, "131"));

		// Once DPAD_UP is enabled, assigning F1 succeeds and broadcasts "Bt3s.CustomkeyAssign",
		// carrying "103" as the physical key and "F1" as the key name.
		assertTrue(keys.setKeyAssign(Bt3sCustomKey.DPAD_UP, KeyEvent.KEYCODE_F1));
		assertEquals("Bt3s.CustomkeyAssign", lastBroadcast().getAction());
		assertEquals("103", lastBroadcast().getStringExtra("LinuxPhyKey"));
		assertEquals("F1", lastBroadcast().getStringExtra("LinuxKeyCode"));
		// DPAD_DOWN is set to "false", BACK has no binding, and KEYCODE_A is refused even for the
		// enabled DPAD_UP; none of them broadcasts, so the count stays 1.
		assertFalse(keys.setKeyAssign(Bt3sCustomKey.DPAD_DOWN, KeyEvent.KEYCODE_F1));
		assertFalse(keys.setKeyAssign(Bt3sCustomKey.BACK, KeyEvent.KEYCODE_F1));
		assertFalse(keys.setKeyAssign(Bt3sCustomKey.DPAD_UP, KeyEvent.KEYCODE_A));
		assertEquals(1, broadcasts().size());

		// The binding is read back as the key code from the bindings setting; enabled flags come
		// from the enabled setting.
		assertEquals(131, keys.getKeyAssign(Bt3sCustomKey.DPAD_UP));
		assertTrue(keys.isKeyEnable(Bt3sCustomKey.BACK));
		assertFalse(keys.isKeyEnable(Bt3sCustomKey.DPAD_DOWN));

		// Enabling a key that is already enabled still returns true but sends no intent.
		assertTrue(keys.setKeyEnable(Bt3sCustomKey.DPAD_UP, true));
		assertEquals(1, broadcasts().size());
		// Turning DPAD_DOWN from false to true does broadcast, with the new status as a boolean
		// extra.
		assertTrue(keys.setKeyEnable(Bt3sCustomKey.DPAD_DOWN, true));
		assertEquals("Bt3s.CustomkeyEnable", lastBroadcast().getAction());
		assertTrue(lastBroadcast().getBooleanExtra("NewStatus", false));

		// A reset is confirmed only by its "Bt3s.CustomkeyReset" intent.
		keys.resetToDefault();
		assertEquals("Bt3s.CustomkeyReset", lastBroadcast().getAction());
	}
}
