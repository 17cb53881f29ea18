package quareza.common;

import com.nokia.mid.ui.DeviceControl;

import quareza.menu.MenuController;

import javax.microedition.midlet.MIDlet;

//----------------------------------------------------------------------------------------------
public class GolfTourMidlet extends MIDlet {
	//----------------------------------------------------------------------------------------------
	//--Static Data------------------------------------------------------------------------------
	static GolfCanvas gameCanvas;

	//--Instance Data----------------------------------------------------------------------------
	MenuController menuScreen; //the main menu screen

	//--Constructor------------------------------------------------------------------------------
	/**
	 * Registers the midlet with the game canvas, turns the backlight on and sets the flag for
	 * Hebrew and Arabic locales.
	 */
	public GolfTourMidlet() {
		// Requests a collection before the menu and game objects are created.
		Runtime.getRuntime().gc();
		Runtime.getRuntime().freeMemory();

		// Set in the constructor so it is in place before startApp builds the menu.
		GolfCanvas.midlet = this;

		try {
			// If this probe finds no DeviceControl class, the exception skips the backlight call
			// below.
			Class.forName("com.nokia.mid.ui.DeviceControl");
			DeviceControl.setLights(0, 100); //backlight to full brightness
		} catch (ClassNotFoundException exc) { //DeviceControl not available
		}

		// Hebrew matches only "he-IL"; any locale starting with "ar" counts as Arabic.
		boolean rightToLeft = com.nokia.mid.appl.quareza.LocaleInfo.locale.startsWith("he-IL")
				|| com.nokia.mid.appl.quareza.LocaleInfo.locale.startsWith("ar");
		Resources.rightToLeft = rightToLeft;
	}

	//--Other Methods----------------------------------------------------------------------------
	/**
	 * Creates the menu on the first start.
	 */
	public void startApp() {
		// startApp runs again after every resume, so the menu is created only once.
		if (menuScreen == null) {
			menuScreen = new MenuController(this);
		}
	}

	/**
	 * Notifies the game canvas that it is hidden.
	 */
	protected void pauseApp() {
		hideGameCanvas();
	}

	/**
	 * Notifies the game canvas that it is hidden and destroys the MIDlet.
	 */
	public void destroyApp(boolean unconditional) {
		// The canvas is told it is hidden before notifyDestroyed ends the MIDlet.
		hideGameCanvas();
		quit();
	}

	/**
	 * Quits the game.
	 */
	public final void quit() {
		notifyDestroyed();
	}

	//----------------------------------------------------------------------------------------------
	public static void hideGameCanvas() {
		// gameCanvas is null until a game canvas has been assigned.
		if (gameCanvas != null) {
			gameCanvas.hideNotify();
		}
	}

}
//----------------------------------------------------------------------------------------------
