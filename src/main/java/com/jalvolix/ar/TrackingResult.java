package com.jalvolix.ar;

/**
 * Result of a tracking update
 */
public class TrackingResult {
	private final int count;

	/**
	 * Fixed when built; each later update gives a new result.
	 */
	TrackingResult(int count) {
		this.count = count;
	}

	/**
	 * @return the number of tracked targets
	 */
	public int getCount() {
		return count;
	}
}
