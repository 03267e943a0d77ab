package com.torvilor.battery.model;

/**
 * A running app as the clean engine finds it: package, uid and memory in use.
 */
public class InstalledApp {
	private final String packageName;
	public int uid;
	private long memory;

	public InstalledApp(String packageName, int uid) {
		this.packageName = packageName;
		this.uid = uid;
	}

	public String getPackageName() {
		return packageName;
	}

	/** Memory in bytes. */
	public long getMemory() {
		return memory;
	}

	public void addMemory(long bytes) {
		memory += bytes;
	}
}
