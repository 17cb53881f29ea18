package com.nokia.mid.appl.quareza;

/**
 * The phone's locale, as the MIDP host reports it.
 */
public final class LocaleInfo {
	public static String locale = System.getProperty("microedition.locale");

	private LocaleInfo() {
	}
}
