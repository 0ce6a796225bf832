package com.jalvolix.ar;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guide information helps to initialize features. 
 */
public class GuideInfo {
	/**
	 * Guide Feature's maximum count.
	 */
	private static final int MAX_FEATURES = 1000;
	
	/**
	 * Bounding box buffer size.
	 */
	private static final int MAX_FACES = 27;

	/**
	 * Static buffers shared by all instances and allocated on the first update that gets a native
	 * pointer.
	 */
	private static float[] featureBuffer;
	private static float[] boundingBox;

	private long cMemPtr;
	private float progress = -1.0f;

	private int featureCount = 0;
	private int keyframeCount = 0;
	
	private TagAnchor[] tagAnchors = null;
	private int tagAnchorsLength = 0;
	private int tagAnchorCount = 0;
	
	private byte[] tagAnchorBuffer = null;

	
	/**
	 * Default constructor
	 */
	GuideInfo() {
		
	}

	/**
	 * Reset tag anchor state
	 */
	void clear() {
		// Resetting the length forces the next update to re-read and re-parse the anchors.
		tagAnchorsLength = 0;
		tagAnchorCount = 0;
	}

	/**
	 * Update guide information
	 */
	void updateGuideInfo() {
		// A zero pointer means no guide info, and all previous values are kept.
		cMemPtr = MaxstARJNI.TrackerManager_getGuideInfo();
		if (cMemPtr == 0) {
			return;
		}

		if (featureBuffer == null) {
			// Three floats (x, y, z) per feature, so 1000 features take 3000 floats.
			featureBuffer = new float[MAX_FEATURES * 3];
		}
		if (boundingBox == null) {
			boundingBox = new float[MAX_FACES];
		}

		progress = MaxstARJNI.GuideInfo_getInitializingProgress(cMemPtr);
		featureCount = MaxstARJNI.GuideInfo_getGuideFeatureCount(cMemPtr);
		keyframeCount = MaxstARJNI.GuideInfo_getKeyframeCount(cMemPtr);
		int _tagAnchorsLength = MaxstARJNI.GuideInfo_getTagAnchorsLength(cMemPtr);
		// Anchors are re-read only when the reported byte length changes. New content with the
		// same length is not parsed.
		if (_tagAnchorsLength != tagAnchorsLength) {
			tagAnchorsLength = _tagAnchorsLength;

			tagAnchorBuffer = new byte[tagAnchorsLength];
			MaxstARJNI.GuideInfo_getTagAnchors(cMemPtr, tagAnchorBuffer, tagAnchorsLength);
			// Decoded with the platform default charset.
			String jsonString = new String(tagAnchorBuffer);
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObject.getJSONArray("Anchors");
				
				ArrayList<TagAnchor> arrayList = new ArrayList<TagAnchor>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childJSONObject = jsonArray.getJSONObject(i);
					arrayList.add(new TagAnchor(childJSONObject));
				}
				// On a parse error, the old anchors and count stay. The new length is already
				// stored, so the same length is not retried.
				tagAnchors = arrayList.toArray(new TagAnchor[0]);
				tagAnchorCount = tagAnchors.length;
			} catch (Exception e) {
				Log.e("MaxstAR", "fail to parsing json.");
			}
		}

		// Native code fills featureCount triples into a buffer sized for MAX_FEATURES.
		MaxstARJNI.GuideInfo_getGuideFeatureBuffer(cMemPtr, featureBuffer, featureCount);
		MaxstARJNI.GuideInfo_getBoundingBox(cMemPtr, boundingBox);
	}

	/**
	 * Return the progress of initialization.
	 *
	 * @return the progress of initialization
	 */
	public float getInitialProgress() {
		return progress;
	}

	/**
	 * Return the number of the created keyframe.
	 *
	 * @return the number of the created keyframe
	 */
	public int getKeyframeCount() {
		return keyframeCount;
	}

	/**
	 * Return the number of features.
	 *
	 * @return the number of features
	 */
	public int getGuideFeatureCount() {
		return featureCount;
	}

	/**
	 * Return the features buffer. Each feature comprises a (x, y, z)
	 * -coordinates.
	 *
	 * @return the features
	 */
	public float[] getGuideFeatureBuffer() {
		return featureBuffer;
	}

	/**
	 * Return the bounding box params.
	 *
	 * @return the bounding box params
	 */
	public float[] getBoundingBox() {
		return boundingBox;
	}
	
	/**
	 * Return the tag anchors
	 *
	 * @return the tag anchors.
	 */
	public TagAnchor[] getTagAnchors() {
		return tagAnchors;
	}
	
	/**
	 * Return the number of tag anchors
	 *
	 * @return count of the tag anchors.
	 */
	public int getTagAnchorCount() {
		return tagAnchorCount;
	}
}
