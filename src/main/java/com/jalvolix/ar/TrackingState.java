package com.jalvolix.ar;

/**
 * State of the tracker after an update: its result and the camera image
 */
public class TrackingState {
	private final TrackingResult trackingResult;
	private final TrackedImage image;

	/**
	 * Each update builds a new state, so this one's fields never change afterwards.
	 */
	TrackingState(TrackingResult trackingResult, TrackedImage image) {
		this.trackingResult = trackingResult;
		this.image = image;
	}

	public TrackingResult getTrackingResult() {
		return trackingResult;
	}

	public TrackedImage getImage() {
		return image;
	}
}
