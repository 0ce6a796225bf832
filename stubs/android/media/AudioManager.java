/*
 * Stand-in, for compiling only, for the older headset's firmware AudioManager, which adds
 * setDimensionMode(int, int) (the display's 2D/3D switch). On the device, and under Robolectric,
 * the framework's own AudioManager is loaded in its place.
 */
package android.media;

public class AudioManager {
	public void setDimensionMode(int mode, int dimension) {
	}
}
