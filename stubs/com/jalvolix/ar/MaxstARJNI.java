/*
 * Stand-in for the native AR engine (a native library that can't be had here), in plain Java.
 * - Camera: setCameraImage (stand-in only) sets the current frame, which TrackedImage_ reads.
 * - A descriptor is the SHA-256 digest of an image's bytes.
 * - Tracker data: added JSON entries are loaded by TrackerManager_loadTrackerData. An entry with
 *   cloud_image_path gets its map (the image's descriptor) written to output_path; an entry with
 *   cloud_2dmap_path reads it from there. Loading is incomplete between an add and the next load.
 * - Tracking: while a tracker runs, the count is the number of loaded targets whose descriptor
 *   equals the current frame's.
 * - Guide info: setGuideInfo and clearGuideInfo (stand-in only); the pointer is 0 until set.
 */
package com.jalvolix.ar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

class MaxstARJNI {
	private static byte[] cameraImage;
	private static int cameraWidth;
	private static int cameraHeight;

	private static final ArrayList<String> trackerData = new ArrayList<String>();
	private static final ArrayList<byte[]> loadedMaps = new ArrayList<byte[]>();
	private static boolean loadCompleted = true;
	private static boolean trackerRunning = false;

	private static long guideInfoPtr = 0;
	private static float progress;
	private static int keyframeCount;
	private static float[] guideFeatures;
	private static float[] boundingBox;
	private static byte[] tagAnchors;

	static synchronized void setCameraImage(byte[] data, int width, int height) {
		cameraImage = data;
		cameraWidth = width;
		cameraHeight = height;
	}

	static synchronized byte[] TrackedImage_getData() {
		return cameraImage;
	}

	static synchronized int TrackedImage_getWidth() {
		return cameraWidth;
	}

	static synchronized int TrackedImage_getHeight() {
		return cameraHeight;
	}

	static byte[] descriptor(byte[] image) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(image);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean CloudRecognition_getDescript(byte[] image, int width, int height, byte[] descriptor, int[] descriptorLength) {
		if (image == null || image.length == 0) {
			return false;
		}
		byte[] digest = descriptor(image);
		System.arraycopy(digest, 0, descriptor, 0, digest.length);
		descriptorLength[0] = digest.length;
		return true;
	}

	/**
	 * This stub ignores trackerType, whereas the native engine starts the tracker of that type.
	 */
	static synchronized void TrackerManager_startTracker(int trackerType) {
		trackerRunning = true;
	}

	static synchronized void TrackerManager_stopTracker() {
		trackerRunning = false;
	}

	static synchronized void TrackerManager_addTrackerData(String json, boolean isAndroidAssetFile) {
		trackerData.add(json);
		loadCompleted = false;
	}

	static synchronized void TrackerManager_removeTrackerData(String name) {
		for (Iterator<String> it = trackerData.iterator(); it.hasNext();) {
			String cloudName = new CloudRecognitionLocalData(it.next()).cloud_name;
			if (name.isEmpty() || name.equals(cloudName)) {
				it.remove();
			}
		}
	}

	static synchronized void TrackerManager_loadTrackerData() {
		loadedMaps.clear();
		for (String json : trackerData) {
			try {
				JSONObject entry = new JSONObject(json);
				if (entry.has("cloud_image_path")) {
					byte[] map = descriptor(Files.readAllBytes(new File(entry.getString("cloud_image_path")).toPath()));
					Files.write(new File(entry.getString("output_path")).toPath(), map);
					loadedMaps.add(map);
				} else if (entry.has("cloud_2dmap_path")) {
					loadedMaps.add(Files.readAllBytes(new File(entry.getString("cloud_2dmap_path")).toPath()));
				}
			} catch (Exception e) {
				// An entry whose JSON or files can't be read or written is not loaded.
			}
		}
		loadCompleted = true;
	}

	static synchronized boolean TrackerManager_isTrackerDataLoadCompleted() {
		return loadCompleted;
	}

	static synchronized int TrackingResult_getCount() {
		if (!trackerRunning || cameraImage == null) {
			return 0;
		}
		byte[] frame = descriptor(cameraImage);
		int count = 0;
		for (byte[] map : loadedMaps) {
			if (Arrays.equals(map, frame)) {
				count++;
			}
		}
		return count;
	}

	static synchronized void setGuideInfo(float initializingProgress, int keyframes, float[] features, float[] box, String tagAnchorsJson) {
		guideInfoPtr = 1;
		progress = initializingProgress;
		keyframeCount = keyframes;
		guideFeatures = features;
		boundingBox = box;
		tagAnchors = tagAnchorsJson.getBytes(StandardCharsets.UTF_8);
	}

	static synchronized void clearGuideInfo() {
		guideInfoPtr = 0;
	}

	static synchronized long TrackerManager_getGuideInfo() {
		return guideInfoPtr;
	}

	/**
	 * Every GuideInfo getter in this stub ignores the guideInfo handle and reads what setGuideInfo
	 * stored, whereas the native engine reads the object the handle points to.
	 */
	static synchronized float GuideInfo_getInitializingProgress(long guideInfo) {
		return progress;
	}

	static synchronized int GuideInfo_getGuideFeatureCount(long guideInfo) {
		return guideFeatures.length / 3;
	}

	static synchronized int GuideInfo_getKeyframeCount(long guideInfo) {
		return keyframeCount;
	}

	static synchronized int GuideInfo_getTagAnchorsLength(long guideInfo) {
		return tagAnchors.length;
	}

	static synchronized void GuideInfo_getTagAnchors(long guideInfo, byte[] buffer, int length) {
		System.arraycopy(tagAnchors, 0, buffer, 0, length);
	}

	static synchronized void GuideInfo_getGuideFeatureBuffer(long guideInfo, float[] buffer, int count) {
		System.arraycopy(guideFeatures, 0, buffer, 0, count * 3);
	}

	static synchronized void GuideInfo_getBoundingBox(long guideInfo, float[] buffer) {
		System.arraycopy(boundingBox, 0, buffer, 0, boundingBox.length);
	}
}
