package quareza.common;

import baselib.device.GameDisplay;
import baselib.vecmath.MathUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the progress bar for the amount of time there is left to wait.
 */
public final class Pacer implements Runnable {
	private static boolean running = false;
	private static Image splashImage = null;
	private static int duration = 0;

	//--Constructors-----------------------------------------------------------------------------
	private Pacer() {
	}

	//--Methods----------------------------------------------------------------------------------
	/**
	 * Start drawing the progress bar and allowing the temporary loop to run.
	 * @param duration The duration the progress bar takes to fill.
	 */
	public static void start(int duration) {
		if (!running) { //only re-enter if no running instance
			Pacer.duration = duration;

			SoundPlayer.stopAndRelease();

			Pacer p = new Pacer();
			Thread thread = new Thread(p);
			running = true;
			thread.start();
		}
	}

	/**
	 * Stops the temporary loop from running.
	 */
	public static void stop() {
		running = false;
		splashImage = null;

		System.gc();
		//nothing will go wrong if a pacer that's never run is stopped
	}

	/**
	 * Executes the drawing of the progress bar inside the pacer.
	 */
	public final void run() {
		boolean splashShown = false;
		long startingTime = System.currentTimeMillis();
		while (running) {
			Runtime.getRuntime().gc();
			Runtime.getRuntime().freeMemory();

			if (splashShown == false) {
				Image pacerImage = getSplashImage();

				//show the splash screen
				GameDisplay.drawImage(pacerImage, 0, (GameDisplay.getHeight() - pacerImage
						.getHeight()) >> 1);
				splashImage = null;
				System.gc();
				splashShown = true;
			}

			float percentDone = (float) (System.currentTimeMillis() - startingTime)
					/ (float) duration;

			drawProgress(percentDone);

			GameDisplay.flushScreen();
			GameDisplay.sleepFor(100); //sleep for 100 ms
		}
	}

	private static void drawProgress(float percentComplete) {
		Graphics g = GameDisplay.getGraphics();

		percentComplete = MathUtil.clamp(percentComplete, 0.0f, 1.0f);

		g.setColor(0x55f4c856); //bar fill
		g.fillRect(10, 188, (int) (187 * percentComplete) + 1, 2);

		g.setColor(0);
		g.drawLine(10, 190, 10 + (int) (187 * percentComplete), 190);
		g.drawLine(10, 187, 10 + (int) (187 * percentComplete), 187);
	}

	//----------------------------------------------------------------------------------------------
	public static Image getSplashImage() {
		if (splashImage == null) {
			splashImage = GameDisplay.loadImage("/menu/menu_splash.png");
		}
		return splashImage;
	}
}
//----------------------------------------------------------------------------------------------
