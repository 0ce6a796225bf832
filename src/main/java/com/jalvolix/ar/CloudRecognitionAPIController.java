package com.jalvolix.ar;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that sends recognition requests to the cloud recognition server
 */
public class CloudRecognitionAPIController {
	/**
	 * Address of the server's recognition API
	 */
	public static String recognitionUrl = "http://127.0.0.1:8080/recognize";

	/**
	 * Milliseconds, as HttpAPIController.Post takes them: 10000 is ten seconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the secret id, the secret key and the descriptor in Base64. A 200 answer naming a
	 * target gives success(data), one with no match success(null); a failed request gives fail().
	 */
	static void Recognize(String secretId, String secretKey, byte[] descriptor, final CloudRecognitionListener cloudRecognitionListener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("secretId", secretId);
		params.put("secretKey", secretKey);
		// NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON string.
		params.put("descriptor", Base64.encodeToString(descriptor, Base64.NO_WRAP));

		HttpAPIController.Post(recognitionUrl, headers, params, TIMEOUT, new HttpAPIControllerListener() {
			@Override
			public void success(String result) {
				CloudRecognitionData data = null;
				try {
					JSONObject json = new JSONObject(result);
					// An answer without ImgGSUrl means no match and reaches the listener as
					// success(null), not fail().
					if (json.has("ImgGSUrl")) {
						data = new CloudRecognitionData(json);
					}
				} catch (JSONException e) {
					cloudRecognitionListener.fail();
					return;
				}
				cloudRecognitionListener.success(data);
			}

			@Override
			public void fail() {
				cloudRecognitionListener.fail();
			}
		});
	}
}
