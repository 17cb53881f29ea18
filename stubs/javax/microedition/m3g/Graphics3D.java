package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer. It draws no geometry: rendering a world
 * whose background clears colour fills the bound target with the background colour.
 */
public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	public void render(World world) {
		Background background = world.background;
		if (background != null && background.colorClear) {
			int previousColor = target.getColor();
			target.setColor(background.color);
			target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
			target.setColor(previousColor);
		}
	}

	public void releaseTarget() {
		target = null;
	}
}
