package quareza.common;

import baselib.device.GameDisplay;

import javax.microedition.lcdui.game.Sprite;

public final class FaderPainter {
	//----------------------------------------------------------------------------------------------
	//--Static Data------------------------------------------------------------------------------
	private static Sprite faderBlock = GameDisplay.loadSprite("/gamegui/faderblock.png");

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
		// The extra column and row cover any leftover strip when the screen is not a multiple of
		// the block; e.g. 240 / 32 = 7, so 8 columns cover 256.
		int columns = (GameDisplay.getWidth() / incrementX) + 1;
		int rows = (GameDisplay.getHeight() / incrementY) + 1;

		for (int yIndex = 0; yIndex < rows; yIndex++) { //for each row
			for (int xIndex = 0; xIndex < columns; xIndex++) { //for each column
				// The single sprite is moved before each paint, so each tile is one paint call on
				// the same sprite.
				faderBlock.setPosition(xIndex * incrementX, yIndex * incrementY);
				faderBlock.paint(GameDisplay.getGraphics()); //draw the item
			}
		}
	}
}
//----------------------------------------------------------------------------------------------
