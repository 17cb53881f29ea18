package baselib.device;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	private static int outlineMode = 1;
	private static int outlineColor = 0x000000;		// Color of outline 
	private static int textColor = 0x000000;		// Color of fill
	

	/**
	 * Set text outline mode
	 */
	public static void setOutlineMode(int outlineMode) {
		TextRenderer.outlineMode = outlineMode;
	}
	
	
	/**
	 * Set the color of text
	 */
	public static void setTextColor(int textColor) {
		TextRenderer.textColor = textColor;
	}
	
	
	/**
	 * Set the color of text outline
	 */
	public static void setOutlineColor(int outlineColor) {
		TextRenderer.outlineColor = outlineColor;
	}
	
	
	/**
	 * Draw text at x,y coordinates horizontally centered.
	 */
	public static void drawCenteredTextAt(int y, String s, int xOffset, int yOffset) {
		final int TEXT_WIDTH = measureTextWidth(s);
		drawOutlinedText(((GameDisplay.getWidth() - TEXT_WIDTH) >> 1) + xOffset, y + yOffset, s);
	}
	
	
	/**
	 * Draw text horizontally centered on screen.
	 */
	public static void drawCenteredText(int y, String s) {
		drawCenteredTextAt(y, s, 0, 0);
	}
	
	
	/**
	 * Draw text in background color at 8 offsets surrounding display point.
	 * Draw text normally at display point last thing.
	 */
	public static void drawOutlinedText(int x, int y, String s) {
		Graphics g = GameDisplay.getGraphics();
		
		if(outlineMode == 2) {
			g.setColor(outlineColor);
			GameDisplay.drawString(s, x - 1, y - 1);
			GameDisplay.drawString(s, x, y - 1);
			GameDisplay.drawString(s, x + 1, y - 1);
			
			GameDisplay.drawString(s, x - 1, y);
			GameDisplay.drawString(s, x + 1, y);
			
			GameDisplay.drawString(s, x - 1, y + 1);
			GameDisplay.drawString(s, x, y + 1);
			GameDisplay.drawString(s, x + 1, y + 1);
		}
		
		g.setColor(textColor);
		GameDisplay.drawString(s, x, y);
	}
	
	
	/**
	 * Draws text lines centered around vertical center of display, separated by a one pixel space
	 */
	public static void drawTextLines(String[] s) {
		final int NUM_LINES = s.length;
		final int LINE_SPACING = 1;
		final int LINE_HEIGHT = getFontHeight() + LINE_SPACING;
		
		int y = (GameDisplay.getHeight() - (NUM_LINES  * LINE_HEIGHT)) >> 1;
		
		for(int i = 0; i < s.length; i++) {
			drawCenteredText(y, s[i]);
			y += LINE_HEIGHT;
		}
	}
	
	
	/**
	 * Draw text to display right aligned at x, y
	 */
	public static void drawRightAlignedText(int x, int y, String s) {
		x -= measureTextWidth(s);
		drawOutlinedText(x, y, s);
	}
	
	
	/**
	 * Takes a string and returns a truncated string if it doesn't fit in passed width.
	 * 
	 * This chops off one character at a time.
	 */
	public static String truncateText(String s, int maxWidth) {
		while(measureTextWidth(s) > maxWidth) {
			s = s.substring(0, s.length() - 1);
		}
		
		return s;
	}
	
	
	/**
	 * Measure the width of a string with current font
	 */
	public static int measureTextWidth(String s) {
		Graphics g = GameDisplay.getGraphics();
		Font font = g.getFont();
		return font.charsWidth(s.toCharArray(), 0, s.length());
	}
	
	
	public static int getFontHeight() {
		Graphics g = GameDisplay.getGraphics();
		Font font = g.getFont();
		return font.getHeight();
	}

}
