package com.jalvolix.ar;

/**
 * Listener for an HTTP request made through HttpAPIController
 */
public interface HttpAPIControllerListener {
	void success(String result);

	/**
	 * Called for an answer other than 200 and for a timeout.
	 */
	void fail();
}
