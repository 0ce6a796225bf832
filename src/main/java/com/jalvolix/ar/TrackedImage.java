/*
 * Holds one camera frame's bytes, width and height as TrackerManager.updateTrackingState reads
 * them from the engine; getData returns that same array, not a copy.
 */
package com.jalvolix.ar;

/**
 * Camera image the tracker worked on
 */
public class TrackedImage {
	private final byte[] data;
	private final int width;
	private final int height;

	TrackedImage(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
