package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's device control: this host has no backlight to set.
 */
public class DeviceControl {
	/**
	 * Does nothing here, unlike Nokia phones, which set the backlight.
	 */
	public static void setLights(int num, int level) {
	}
}
