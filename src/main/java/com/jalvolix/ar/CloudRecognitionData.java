package com.jalvolix.ar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Target matched by the recognition server, read from its JSON answer
 */
class CloudRecognitionData {
	String ImgGSUrl;
	String Name;
	String Custom;
	float RealWidth;

	/**
	 * Every key is required: a missing one, or a RealWidth that isn't a number, throws
	 * JSONException.
	 */
	CloudRecognitionData(JSONObject json) throws JSONException {
		ImgGSUrl = json.getString("ImgGSUrl");
		Name = json.getString("Name");
		Custom = json.getString("Custom");
		RealWidth = (float) json.getDouble("RealWidth");
	}
}
