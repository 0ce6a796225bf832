package com.jalvolix.ar;

/**
 * Listener for the recognition server's answer. data is null when no target matched.
 */
interface CloudRecognitionListener {
	void success(CloudRecognitionData data);

	/**
	 * Called for a failed request and for an answer that can't be read.
	 */
	void fail();
}
