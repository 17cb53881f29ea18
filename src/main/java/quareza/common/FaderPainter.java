package quareza.common;

import baselib.device.GameDisplay;

import javax.microedition.lcdui.game.Sprite;

public final class FaderPainter {
	//----------------------------------------------------------------------------------------------
	//--Static Data------------------------------------------------------------------------------
	private static Sprite faderBlock = baselib.device.GameDisplay
			.loadSprite("/gamegui/faderblock.png");

	//--Constructor------------------------------------------------------------------------------
	private FaderPainter() {
	} //do not allow instantiation since everything is static

	//----------------------------------------------------------------------------------------------
	//--Static Methods------------------------------------------------------------------------------
	/**
	 * Tiles the fader block over the whole screen.
	 */
	public static void drawFader() {
		int incrementX = faderBlock.getWidth();
		int incrementY = faderBlock.getHeight();
		int holesX = (GameDisplay.getWidth() / incrementX) + 1;
		int holesY = (GameDisplay.getHeight() / incrementY) + 1;

		for (int yIndex = 0; yIndex < holesY; yIndex++) { //for each row
			for (int xIndex = 0; xIndex < holesX; xIndex++) { //for each column
				faderBlock.setPosition(xIndex * incrementX, yIndex * incrementY);
				faderBlock.paint(GameDisplay.getGraphics()); //draw the item
			}
		}
	}
}
//----------------------------------------------------------------------------------------------
