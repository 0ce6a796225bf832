package com.jalvolix.ar;

/**
 * Listener for a file download. resultFilePath is empty when no file is available.
 */
interface DownLoadFileTaskListener {
	/**
	 * Refused names and cut-off downloads also arrive here, with an empty path.
	 */
	void success(String resultFilePath);

	void fail();
}
