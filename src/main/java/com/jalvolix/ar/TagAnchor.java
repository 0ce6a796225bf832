package com.jalvolix.ar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named anchor and its position, read from the guide information
 */
public class TagAnchor {
	public final String name;
	public final float positionX;
	public final float positionY;
	public final float positionZ;

	/**
	 * All four keys are required; positions are read as doubles and narrowed to float.
	 */
	TagAnchor(JSONObject jsonObject) throws JSONException {
		name = jsonObject.getString("name");
		positionX = (float) jsonObject.getDouble("positionX");
		positionY = (float) jsonObject.getDouble("positionY");
		positionZ = (float) jsonObject.getDouble("positionZ");
	}
}
