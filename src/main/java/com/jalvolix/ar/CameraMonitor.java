package com.jalvolix.ar;

import java.util.Arrays;

/**
 * Class that tells whether the camera image has changed
 */
class CameraMonitor {
	private static byte[] lastImage;

	/**
	 * @return true when the engine's current camera image differs from the one seen at the last
	 * check, and on the first check
	 */
	static synchronized boolean checkCameraMove() {
		byte[] image = MaxstARJNI.TrackedImage_getData();
		// A null frame counts as moved and leaves nothing stored, so the frame after it counts as
		// moved too.
		boolean isMoved = lastImage == null || !Arrays.equals(lastImage, image);
		lastImage = image;
		return isMoved;
	}
}
