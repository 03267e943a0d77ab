package com.torvilor.battery.monitor;

/**
 * What a device monitor reports with a change: the monitor that sent it.
 */
public class ChangeEvent {
	public final Object source;

	public ChangeEvent(Object source) {
		this.source = source;
	}
}
