package com.torvilor.battery.ipc;

/**
 * What a BatterySipper's drain is charged to. The ranking only charges apps.
 */
public enum DrainType {
	APP
}
