package com.torvilor.battery.model;

/**
 * A running app, known by its package.
 */
public class RunningAppInfo {
	public String packageName;
}
