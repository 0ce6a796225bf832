package com.jalvolix.ar;

/**
 * Listener that is told when one cloud recognition attempt ends
 */
interface CloudRecognitionControlListener {
	void complete(boolean success);
}
