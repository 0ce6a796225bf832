package com.jalvolix.ar;

import android.content.Context;

/**
 * Class that holds the application context for the AR library
 */
public class MaxstAR {
	private static Context applicationContext;

	/**
	 * Initializes the library. The app calls it once, before starting a tracker.
	 */
	public static void init(Context context) {
		// The application context, not the caller's, so no activity is kept alive.
		applicationContext = context.getApplicationContext();
	}

	static Context getApplicationContext() {
		return applicationContext;
	}
}
