/*
 * Static facade over one GameCanvas and its Graphics. init must run first: it caches the canvas
 * size, the graphics and a small bold monospace font, and every drawing, key and clip method reads
 * these shared fields. Drawing uses top-left anchoring, and keys are read as GameCanvas bit flags.
 * A single pending key is kept with a timestamp, so a caller can expire it after 200 ms or consume
 * it once. Resource helpers load images, test whether a resource exists and read an exact number
 * of bytes.
 */
package baselib.device;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import baselib.pixelfilters.PixelFilters;
import baselib.vecmath.IntPoint;

public final class GameDisplay {
	
	private static GameCanvas canvas;
	private static int width;
	private static int height;
	private static Graphics graphics;
	private static Font font;
	
	/**
	 * Integer.MAX_VALUE marks that no key is pending; expirePendingKey and consumePendingKey both
	 * reset the field to it.
	 */
	private static int pendingKey = Integer.MAX_VALUE;
	private static long pendingKeyTime;
	
	/**
	 * Copy of the last clip set through setClipRect, with the origin and the size each stored as
	 * an x/y pair.
	 */
	private static IntPoint clipOrigin = new IntPoint();
	private static IntPoint clipSize = new IntPoint();
	

	public static void init(GameCanvas canvas, Graphics graphics) {
		GameDisplay.canvas = canvas;
		// Width and height are read once here, so getWidth, getHeight, fillScreen and the
		// centering methods keep these values even if the canvas size changes later.
		GameDisplay.width = canvas.getWidth();
	    GameDisplay.height = canvas.getHeight();
	    GameDisplay.graphics = graphics;
	    GameDisplay.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	    // restoreFont sets this same font again after callers switch to another one.
	    GameDisplay.graphics.setFont(font);
	    new PixelFilters();
	}
	
	
	public static int getHeight() {
		return height;
	}
	
	
	public static int getWidth() {
		return width;
	}
	
	
	public static Graphics getGraphics() {
		return graphics;
	}
	

	public static void drawImage(Image img, int x, int y) {
		graphics.drawImage(img, x, y, GLOBAL_GRAPHICS_FLAGS);
	}
	
	
	public static void drawString(String s, int x, int y) {
		graphics.drawString(s, x, y, GLOBAL_GRAPHICS_FLAGS);
	}
	
	
	public static Sprite loadSprite(String filename) {
		return loadSprite(filename, false);
	}
	
	
	public static Sprite loadSprite(String filename, boolean loadSimple) {
		// loadImage returns null when loading fails, and that null is what gets passed to the
		// Sprite constructor.
		return new Sprite(loadSimple ? loadImageSimple(filename) : loadImage(filename));
	}
	
	
	/**
	 * Load image using standard forms.
	 */
	public static Image loadImage(String filename) {
		// Stays null if createImage throws; the failure is printed rather than rethrown, so
		// callers must handle a null result.
		Image image = null;
		
		try {
			image = Image.createImage(filename);
		} catch (Exception e) {
			System.err.println("Failed to load image: "+ filename);
			e.printStackTrace();
		}
		
		return image;
	}
	
	
	/**
	 * Horizontally center sprite on screen.
	 */
	private static void centerSpriteHorizontally(Sprite sprite)  {
		// The shift by one halves the free space; for example, width 176 and a 40-pixel sprite
		// give x = 68.
		sprite.setPosition((width - sprite.getWidth()) >> 1, sprite.getY());
	}
	
	
	/**
	 * Vertically center sprite on screen.
	 */
	private static void centerSpriteVertically(Sprite sprite)  {
		sprite.setPosition(sprite.getX(), (height - sprite.getHeight()) >> 1);
	}
	
	
	/**
	 * Centers the sprite vertically and horizontally on screen.
	 */
	public static void centerSprite(Sprite s)  {
		centerSpriteHorizontally(s);
		centerSpriteVertically(s);
	}
	
	
	public static int getKeyStates() {
		return canvas.getKeyStates();
	}
	
	
	public static boolean isUpPressed() {
		if((canvas.getKeyStates() & GameCanvas.UP_PRESSED) != 0) {
			return true;
		}
		
		return false;
	}
	
	
	public static boolean isDownPressed() {
		if((canvas.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0) {
			return true;
		}

		return false;
	}
	
	
	public static boolean isLeftPressed() {
		if((canvas.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0) {
			return true;
		}

		return false;
	}
	
	
	public static boolean isRightPressed() {
		if((canvas.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0) {
			return true;
		}

		return false;
	}
	
	
	public static boolean isFirePressed() {
		if((canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
			return true;
		}

		return false;
	}
	
	public static boolean isGameAPressed() {
		if((canvas.getKeyStates() & GameCanvas.GAME_A_PRESSED) != 0) {
			return true;
		}

		return false;
	}
	
	
	public static boolean noKeysPressed() {
		if(getKeyStates() == 0) {
			return true;
		}
		
		return false;
	}
	
	
	public static void fillScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, getWidth(), GameDisplay.getHeight());
	}
	
	
	public static void flushScreen() {
		canvas.flushGraphics();
	}
	
	
	public static void sleepFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException e) {}
	}
	
	
	public static void printHeapUsage() {
		System.out.println("HEAP " + Runtime.getRuntime().freeMemory());
	}
	
	
	public static byte[] readResourceBytes(String resName, int len) throws IOException {
		InputStream resourceStream = new Object().getClass().getResourceAsStream(resName);
		byte[] resData = new byte[len];
		int numBytesRead = 0, chunk;
		
		// Stops once the buffer is full or read returns zero or less, as it does at the end of the
		// stream.
		while(numBytesRead < len && (chunk = resourceStream.read(resData, numBytesRead, len - numBytesRead)) > 0) {
			numBytesRead += chunk;
		}
		
		resourceStream.close();
		
		// A short read counts as failure, so the resource must hold at least len bytes; any bytes
		// past len are left unread.
		if(numBytesRead != len) {
			throw new IOException("Failed to read exact num of bytes");
		}
		
		return resData;
	}
	
	
	/**
	 * Load image; currently the same as loadImage().
	 */
	public static Image loadImageSimple(String filename) {
		return loadImage(filename);
	}
	
	
	public static void setPendingKey(int key) {
		pendingKey = key;
		// The timestamp lets expirePendingKey drop the key once more than 200 ms have passed.
		pendingKeyTime = System.currentTimeMillis();
	}
	
	
	public static int getPendingKey() {
		return pendingKey;
	}
	
	
	public static void expirePendingKey() {
		if(System.currentTimeMillis() - pendingKeyTime > 200) {
			pendingKey = Integer.MAX_VALUE;
		}
	}
	
	
	public static boolean consumePendingKey(int key) {
		// A matching key is cleared, so the same press is handled only once.
		if(pendingKey == key) {
			pendingKey = Integer.MAX_VALUE;
			return true;
		}
		
		return false;
	}
	
	
	public static void restoreFont() {
		graphics.setFont(font);
	}
	
	
	private static void setClipRect(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		// Origin and size are recorded right after graphics.setClip, keeping this copy in step
		// with the Graphics clip.
		clipOrigin.setPosition(x, y);
		clipSize.setPosition(width, height);
	}
	
	
	public static void resetClip() {
		setClipRect(0, 0, getWidth(), getHeight());
	}

	
	/**
	 * Tell if resource exists.
	 */
	public static boolean resourceExists(String filename) {
		boolean exists = false;
				
		InputStream is = new Object().getClass().getResourceAsStream(filename);
		
		if(is != null) {
			exists = true;
			try {
				is.close();
			} catch(IOException e) {}
		}
		
		return exists; 
	}
	
	
	/**
	 * Anchors every image and string at its top-left corner.
	 */
	private static final int GLOBAL_GRAPHICS_FLAGS = Graphics.LEFT | Graphics.TOP;
}
