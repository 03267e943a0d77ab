package com.torvilor.battery.save.action;

/**
 * Turns Wi-Fi and mobile data off when the screen goes off; they come back on with the screen.
 */
public class ScreenOffAction extends ActionItem {

	public ScreenOffAction() {
		super(1);
	}
}
