package com.jalvolix.ar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields of the tracker data JSON that the cloud recognition controller writes. An absent key, or
 * JSON that can't be read, gives the literal "".
 */
class CloudRecognitionLocalData {
	/**
	 * All kept as text, image_width too: optString turns a number into its string form, 1 into
	 * "1".
	 */
	String cloud_image_path;
	String cloud_2dmap_path;
	String image_width;
	String cloud_name;
	String cloud_meta;

	CloudRecognitionLocalData(String trackerJson) {
		JSONObject json;
		try {
			json = new JSONObject(trackerJson);
		} catch (JSONException e) {
			// Falling back to an empty object lets every field take its default instead of
			// throwing.
			json = new JSONObject();
		}
		cloud_image_path = json.optString("cloud_image_path", "");
		cloud_2dmap_path = json.optString("cloud_2dmap_path", "");
		image_width = json.optString("image_width", "");
		cloud_name = json.optString("cloud_name", "");
		cloud_meta = json.optString("cloud_meta", "");
	}
}
