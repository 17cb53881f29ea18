package quareza;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Golf Tour in MicroEmulator's headless host, in this JVM, and works its keys. The game's
 * classes live in the host's MIDlet class loader: the tests read them by reflection, and the
 * probes (test classes that use the game's classes directly) are loaded into that loader.
 */
public final class Phone {
	/**
	 * These are the key codes sent to the display. The STATE_ values are those of the game's
	 * `state` field.
	 */
	public static final int FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7;
	public static final int STATE_TURN = 20, STATE_AIM = 1, STATE_DISTANCE = 6, STATE_LIMIT = 21, STATE_SCORECARD = 8,
			STATE_RESULTS = 15, STATE_HOLED = 7, STATE_WATER = 11;

	/**
	 * This is the MIDlet last started, or null after stop().
	 */
	private static MIDlet midlet;

	static {
		// MicroEmulator keeps its record stores under the home folder: give the tests their own
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
	}

	/** Starts the MIDlet with a fresh record store folder. */
	public static MIDlet start() {
		return start(true);
	}

	public static MIDlet start(boolean freshStore) {
		// Only one MIDlet runs at a time. The previous one is ended, and its round saved, before
		// any store is deleted.
		stop();
		if (freshStore) {
			// Deleting this folder removes every record store MicroEmulator keeps for the tests.
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		}
		// Record stores are files, so they outlive a restart with freshStore false. The screen is
		// 208 by 208.
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "208", "208", "quareza.common.GolfTourMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/**
	 * Ends the last MIDlet started as the phone does, so that a round it runs is saved now and not
	 * into the next test's record stores, then ends its canvas thread, which otherwise runs for ever.
	 */
	public static void stop() {
		if (midlet != null) {
			try {
				MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			} catch (Exception e) {
				// already ended
			}
			set(get(midlet.getClass(), "gameCanvas"), "running", Boolean.FALSE);
			midlet = null;
			// Gives the canvas thread time to see the cleared flag before the next start.
			sleep(200);
		}
	}

	/**
	 * Deletes depth first, since a folder must be empty before it can go. listFiles gives null for
	 * a plain or missing file.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static MIDlet midlet() {
		return midlet;
	}

	/** Starts the MIDlet with a fresh record store folder and skips the title with a key. */
	public static List startToMenu() {
		return startToMenu(true);
	}

	public static List startToMenu(boolean freshStore) {
		start(freshStore);
		// The title only takes the key once a screen is current.
		waitFor("the title", 3000, () -> current() != null);
		press(FIRE);
		return waitForList("Golf Tour");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static void press(int key) {
		// Each edge is held for 120 ms, several of the game's 40 ms frames, so the game sees both
		// the press and the release.
		display().keyPressed(key);
		sleep(120);
		display().keyReleased(key);
		sleep(120);
	}

	/** Picks the list item at index, as the arrow keys and fire do. */
	public static void choose(int index) {
		// This counts from the top, so the list's selection must be at item 0.
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Gives the current screen the command with this label, as its soft key does. */
	public static void command(String label) {
		Displayable screen = current();
		// getCommands is reached by reflection because MIDP gives no public way to list a screen's
		// commands.
		for (Object c : (Vector) call(screen, "getCommands")) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen.getTitle());
	}

	public static List waitForList(String title) {
		waitFor("list " + title, 8000, () -> current() instanceof List && title.equals(current().getTitle()));
		return (List) current();
	}

	public static Form waitForForm(String title) {
		waitFor("form " + title, 5000, () -> current() instanceof Form && title.equals(current().getTitle()));
		return (Form) current();
	}

	/**
	 * Polls every 50 ms. A timeout can come up to one poll after `ms`.
	 */
	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the running game ----------------------------------------------------------------

	public static Object game() {
		// `game` is null when no round runs, and state() then gives -1.
		return get(get(midlet.getClass(), "gameCanvas"), "game");
	}

	public static int state() {
		Object game = game();
		return game == null ? -1 : (Integer) get(game, "state");
	}

	/** Waits for the game state, then lets the game see no key held, as it needs before a new press. */
	public static void waitForState(int state, long ms) {
		waitFor("game state " + state, ms, () -> state() == state);
		// The 300 ms pause lets the game see that no key is held before the next press.
		sleep(300);
	}

	/** The scorecard of the player whose turn it is. */
	public static Object player() {
		return get(game(), "player");
	}

	public static int currentHole() {
		return (Integer) get(get(game(), "session"), "currentHole");
	}

	public static int strokes(Object scorecard, int hole) {
		// Holes are numbered from 1, and the strokes array from 0.
		return ((int[]) get(scorecard, "strokes"))[hole - 1];
	}

	public static String name(Object scorecard) {
		return (String) get(scorecard, "playerName");
	}

	/** Whether a pixel of this colour is on the game's screen. */
	public static boolean screenShows(int rgb) {
		Image screen = (Image) get(get(midlet.getClass(), "gameCanvas"), "offscreenBuffer");
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		for (int pixel : pixels) {
			// The mask drops the alpha byte, so only the RGB value is compared.
			if ((pixel & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	/** The club selected now. */
	public static String club() {
		Object rankings = get(game(), "rankings");
		return (String) get(((Vector) get(rankings, "clubs")).elementAt((Integer) get(rankings, "clubIndex")), "name");
	}

	/** From the turn panel: fire to aim, fire to start the swing, fire to set the power. */
	public static void swing(long powerDelayMs) {
		waitForState(STATE_TURN, 15000);
		press(FIRE);
		waitForState(STATE_AIM, 3000);
		press(FIRE);
		sleep(powerDelayMs);
		press(FIRE);
	}

	public static byte[] record(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				// Reads record 1, the first one added to a store. A missing store or record is a
				// RecordStoreException, so the result is null.
				return rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/** Runs a static method of a probe class inside the MIDlet's class loader. */
	public static Object probe(String className, String method, Object... args) {
		try {
			// Loading through the MIDlet's loader makes the probe use the game's running classes,
			// not copies from the test class path.
			Class probe = Class.forName(className, true, midlet.getClass().getClassLoader());
			// Takes the first public method with that name. Overloads are not told apart, so
			// `args` must fit it.
			for (Method m : probe.getMethods()) {
				if (m.getName().equals(method)) {
					return m.invoke(null, args);
				}
			}
			throw new IllegalArgumentException(method);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- reflection ------------------------------------------------------------------------

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// A Class target means a static field. Superclasses are searched so inherited fields are
		// found.
		for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object get(Object target, String name) {
		try {
			// A static field is read with a null receiver.
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object call(Object target, String name) {
		try {
			// Only zero-argument methods are taken, private ones included. The first name found,
			// going up from the class, wins.
			for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterCount() == 0) {
						m.setAccessible(true);
						return m.invoke(target);
					}
				}
			}
			throw new IllegalArgumentException(name);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
