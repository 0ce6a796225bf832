package com.jalvolix.ar;

/**
 * States of the cloud recognition controller
 */
enum CloudState {
	CLOUDSTATE_STOP,
	CLOUDSTATE_START,
	/**
	 * Also the state the controller returns to when a request matches nothing.
	 */
	CLOUDSTATE_FEATURE_COLLECT_READY,
	CLOUDSTATE_TRACKING,
	CLOUDSTATE_CONNECT,
	CLOUDSTATE_CONNECTING
}
