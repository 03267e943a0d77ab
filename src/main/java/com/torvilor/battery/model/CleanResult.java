package com.torvilor.battery.model;

/**
 * What one clean freed.
 */
public class CleanResult {
	private final long cleanedSize;

	public CleanResult(long cleanedSize) {
		this.cleanedSize = cleanedSize;
	}

	/** Memory freed, in bytes. */
	public long getCleanedSize() {
		return cleanedSize;
	}
}
