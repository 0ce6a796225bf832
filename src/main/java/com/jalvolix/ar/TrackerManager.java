package com.jalvolix.ar;

/**
 * Class that manages the tracker: its data, its state, the cloud recognizer and the guide
 * information
 */
public class TrackerManager {
	/**
	 * Tracker type that runs cloud recognition. The image tracker (2) is started once a recognized
	 * target is added.
	 */
	public static final int TRACKER_TYPE_CLOUD_RECOGNIZER = 0x80;

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static TrackerManager instance = new TrackerManager();

	private final GuideInfo guideInfo = new GuideInfo();

	private TrackerManager() {
	}

	public static TrackerManager getInstance() {
		return instance;
	}

	public void startTracker(int trackerType) {
		// Only the cloud type goes to the controller; every other value goes straight to the
		// engine.
		if (trackerType == TRACKER_TYPE_CLOUD_RECOGNIZER) {
			CloudRecognitionController.getInstance().startTracker();
		} else {
			MaxstARJNI.TrackerManager_startTracker(trackerType);
		}
	}

	public void stopTracker() {
		MaxstARJNI.TrackerManager_stopTracker();
		CloudRecognitionController.getInstance().stopTracker();
		// Clearing makes the next getGuideInformation read the anchors again, even when their text
		// keeps its length.
		guideInfo.clear();
	}

	public void setCloudRecognitionSecretIdAndKey(String secretId, String secretKey) {
		CloudRecognitionController.getInstance().setCloudRecognitionSecretIdAndKey(secretId, secretKey);
	}

	/**
	 * Adds tracker data, given as JSON. It is used from the next loadTrackerData on.
	 */
	public void addTrackerData(String trackingFileName, boolean isAndroidAssetFile) {
		MaxstARJNI.TrackerManager_addTrackerData(trackingFileName, isAndroidAssetFile);
	}

	/**
	 * Removes the tracker data of that name; "" removes all.
	 */
	public void removeTrackerData(String trackingFileName) {
		MaxstARJNI.TrackerManager_removeTrackerData(trackingFileName);
	}

	public void loadTrackerData() {
		MaxstARJNI.TrackerManager_loadTrackerData();
	}

	public boolean isTrackerDataLoadCompleted() {
		return MaxstARJNI.TrackerManager_isTrackerDataLoadCompleted();
	}

	public TrackingState updateTrackingState() {
		TrackedImage image = new TrackedImage(MaxstARJNI.TrackedImage_getData(),
				MaxstARJNI.TrackedImage_getWidth(), MaxstARJNI.TrackedImage_getHeight());
		return new TrackingState(new TrackingResult(MaxstARJNI.TrackingResult_getCount()), image);
	}

	public GuideInfo getGuideInformation() {
		// Refreshed on every call and the same object returned, so references kept from earlier
		// see the new values.
		guideInfo.updateGuideInfo();
		return guideInfo;
	}
}
