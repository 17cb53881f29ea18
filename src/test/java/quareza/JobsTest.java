/*
 * Drives the game end to end, pressing keys and giving soft-key commands the way a user would.
 * Each test starts the MIDlet in MicroEmulator, usually with a fresh record store, then waits for
 * a list, a form or a game state. It checks the game's fields by reflection and reads the SETTINGS
 * and GAMESTATE record stores. Rounds that must begin mid-play are written to GAMESTATE by
 * RoundProbe's save. The app is then exited and restarted with startToMenu(false), which keeps the
 * stores, so Continue game loads that round.
 */
package quareza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quareza.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, run through the MIDlet in MicroEmulator as a user plays it. */
public class JobsTest {
	/**
	 * Phone.probe loads this class by name in the MIDlet's class loader, so it works on the same
	 * game classes and statics that the running MIDlet uses.
	 */
	static final String ROUND = "quareza.common.RoundProbe";

	@After
	public void tearDown() {
		// Without this, the MIDlet and its canvas thread would outlive the test, and a round left
		// running could be saved into the next test's record stores.
		stop();
	}

	/**
	 * Copies a List's entries in display order, so a whole menu can be compared with
	 * assertArrayEquals.
	 */
	static String[] items(List list) {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getString(i);
		}
		return items;
	}

	/** A two-player front nine of Ann and Bob saved at `hole`, as Save and quit leaves it. */
	static void saveFrontNine(int hole, int[] strokes, boolean[] holed) {
		// Both players played the earlier holes in par; strokes and holed describe hole `hole`
		// itself, both balls lie at x 0, z -25, and the wind speed is 5.
		probe(ROUND, "save", "9", 1, hole, new String[] { "Ann", "Bob" }, strokes, holed, new float[] { 0, 0 },
				new float[] { -25, -25 }, 5);
	}

	/** From the main menu: New game, Single hole, then the hole's intro. */
	static void playSingleHole(int hole) {
		// Index 0 of the main menu is New game and index 3 of its list is Single hole; choose
		// presses DOWN index times, so hole 1 needs no DOWN at all.
		choose(0);
		choose(3);
		waitForList("Select hole");
		choose(hole - 1);
		// waitForState pauses a further 300 ms, so the caller's next press reaches the game as a
		// new key.
		waitForState(10, 10000);
	}

	/** Opens the app again and picks Continue game. */
	static void continueSavedGame() {
		// Exit ends the MIDlet and startToMenu(false) keeps the record stores, so the GAMESTATE
		// record written earlier makes Continue game the first menu item.
		command("Exit");
		List menu = startToMenu(false);
		assertEquals("Continue game", menu.getString(0));
		choose(0);
		// A resumed round lands on the turn panel, the state that swing and FIRE-to-aim expect.
		waitForState(STATE_TURN, 10000);
	}

	@Test
	public void start_showsTheTitleUntilTimeOutThenTheMainMenu() {
		start();
		// With no key pressed for 2.5 s the title canvas must still be showing; the menu may take
		// up to the 8 s of waitForList to appear.
		sleep(2500);
		assertTrue(current() instanceof GameCanvas);
		List menu = waitForList("Golf Tour");
		assertArrayEquals(new String[] { "New game", "High scores", "Help" }, items(menu));
		command("Exit");
	}

	@Test
	public void newGame_editedNamesStartTheRoundAndPersist() throws IOException {
		startToMenu();
		choose(0);
		assertArrayEquals(new String[] { "18 holes", "Front nine", "Back nine", "Single hole" },
				items(waitForList("New game")));
		// Index 1 is Front nine, and index 1 of the next list is 2 players.
		choose(1);
		assertEquals("2 players", waitForList("Front nine").getString(1));
		choose(1);
		Form summary = waitForForm("New game");
		// Before editing, the second name defaults to Player 2.
		assertEquals("Player 2", ((StringItem) summary.get(1)).getText());
		command("Edit names");
		Form names = waitForForm("Player names");
		((TextField) names.get(0)).setString("Ann");
		((TextField) names.get(1)).setString("Bob");
		command("Back");
		assertEquals("Bob", ((StringItem) waitForForm("New game").get(1)).getText());
		command("Start");
		waitFor("the round", 10000, () -> state() == 10);
		assertEquals("Ann", name(player()));
		assertEquals(1, currentHole());
		assertEquals(2, (int) (Integer) call(get(game(), "session"), "getPlayerCount"));
		// SETTINGS holds the names as consecutive writeUTF strings in player order, so reading Ann
		// then Bob checks both that Start saved them and their order.
		DataInputStream settings = new DataInputStream(new ByteArrayInputStream(record("SETTINGS")));
		assertEquals("Ann", settings.readUTF());
		assertEquals("Bob", settings.readUTF());

		// Restarting stops the running round first, which saves it, so the menu may begin with
		// Continue game; New game is therefore found by its label, not its index.
		choose(java.util.Arrays.asList(items(startToMenu(false))).indexOf("New game"));
		choose(1);
		choose(1);
		assertEquals("Bob", ((StringItem) waitForForm("New game").get(1)).getText());
	}

	@Test
	public void singleHole_playsThePickedHoleAlone() {
		startToMenu();
		choose(0);
		choose(3);
		List holes = waitForList("Select hole");
		// One entry per hole, labelled from Hole 1, so index 4 is hole 5.
		assertEquals(18, holes.size());
		assertEquals("Hole 5", holes.getString(4));
		choose(4);
		waitForState(10, 10000);
		assertEquals(5, currentHole());
		assertTrue((Boolean) call(get(game(), "session"), "isSingleHole"));
	}

	@Test
	public void playHole_aimClubAndSwingCountTheStroke() {
		startToMenu();
		playSingleHole(1);
		press(FIRE);
		waitForState(STATE_TURN, 5000);
		// The tee is kept as a string snapshot to compare against after the stroke.
		String tee = get(player(), "ballPosition").toString();
		press(FIRE);
		waitForState(STATE_AIM, 3000);
		press(LEFT);
		assertNotEquals(0.0f, (Float) get(get(game(), "aimCamera"), "heading"), 0.0f);
		// DR is the club picked on the tee, and DOWN steps to the next club, 3W.
		assertEquals("DR", club());
		press(DOWN);
		assertEquals("3W", club());
		// The first FIRE starts the swing and the second, 600 ms later, sets the power, as
		// swing(600) does.
		press(FIRE);
		sleep(600);
		press(FIRE);
		// On STATE_DISTANCE the stroke is already on the scorecard.
		waitForState(STATE_DISTANCE, 15000);
		assertEquals(1, strokes(player(), 1));
		waitForState(STATE_TURN, 5000);
		assertNotEquals(tee, get(player(), "ballPosition").toString());
		press(FIRE);
		waitForState(STATE_AIM, 3000);
		// The LEFT turn made for the first shot must not carry over to the next aim.
		assertEquals("the next shot's aim does not turn on its own", 0.0f,
				(Float) get(get(game(), "aimCamera"), "heading"), 0.0f);
	}

	@Test
	public void betweenHoles_scorecardThenTheBestScoreTeesOff() {
		startToMenu();
		// At hole 8 Ann has holed out in 3, while Bob has 8 strokes and has not holed, so the turn
		// is Bob's alone.
		saveFrontNine(8, new int[] { 3, 8 }, new boolean[] { true, false });
		continueSavedGame();
		assertEquals("Bob", name(player()));
		swing(600);
		// After Bob's ninth stroke the game reaches STATE_LIMIT; FIRE then brings up the
		// scorecard.
		waitForState(STATE_LIMIT, 20000);
		press(FIRE);
		waitForState(STATE_SCORECARD, 3000);
		Object card = get(game(), "scoreCardView");
		// RIGHT moves the scorecard's selection from index 0 to 1.
		press(RIGHT);
		assertEquals(1, get(card, "selectedIndex"));
		press(FIRE);
		waitFor("the next hole", 10000, () -> state() == 10);
		assertEquals(9, currentHole());
		// Ann's 3 was the best score on hole 8, so she tees off first on hole 9.
		assertEquals("Ann", name(player()));
	}

	@Test
	public void endOfRound_resultsEnterTheHighScoresAndDropTheSave() {
		startToMenu();
		// Hole 9 ends the front nine: Bob has holed it in 5, and Ann's swing is her tenth stroke,
		// which reaches the limit and finishes the round.
		saveFrontNine(9, new int[] { 9, 5 }, new boolean[] { false, true });
		continueSavedGame();
		swing(600);
		waitForState(STATE_LIMIT, 20000);
		press(FIRE);
		waitForState(STATE_SCORECARD, 3000);
		press(FIRE);
		waitForState(STATE_RESULTS, 3000);
		// Gives the results screen time to draw before its pixels are read.
		sleep(300);
		assertNotNull(get(get(game(), "session"), "results"));
		assertTrue("the winner's gold medal", screenShows(0xe0b020));
		Object[][] table = (Object[][]) get(get(midlet(), "menuScreen"), "highScores");
		// Table 1 holds the front nine, best first; both players shot the first eight holes in
		// par, so Ann's 10 against Bob's 5 on hole 9 puts her exactly 5 behind, 41 to 36.
		assertEquals("Bob", get(table[1][0], "name"));
		assertEquals(36, get(table[1][0], "total"));
		assertEquals("Ann", get(table[1][1], "name"));
		assertEquals(41, get(table[1][1], "total"));
		// Phone.record returns null both when the store is missing and when it has no record 1, so
		// this only shows that the save is gone.
		assertNull(record("GAMESTATE"));
		press(FIRE);
		assertEquals("New game", waitForList("Golf Tour").getString(0));
	}

	@Test
	public void gameMenu_continueReturnsAndSaveAndQuitStoresTheRound() {
		startToMenu();
		playSingleHole(7);
		press(FIRE);
		waitForState(STATE_TURN, 5000);
		// SOFT_RIGHT opens the game menu (state 18); DOWN then FIRE returns to the turn, while
		// FIRE on the first item saves and quits to the main menu.
		press(SOFT_RIGHT);
		waitForState(18, 3000);
		press(DOWN);
		press(FIRE);
		waitForState(STATE_TURN, 3000);
		press(SOFT_RIGHT);
		waitForState(18, 3000);
		press(FIRE);
		assertEquals("Continue game", waitForList("Golf Tour").getString(0));
		assertNotNull(record("GAMESTATE"));
	}

	@Test
	public void resume_continuesTheSavedRoundWithItsScoresAndWind() {
		startToMenu();
		// An 18-hole round at hole 4: Ann has no strokes there and lies at the origin, Bob has 2
		// strokes at (12.5, -30.25), and the wind speed is 9.
		probe(ROUND, "save", "18", 1, 4, new String[] { "Ann", "Bob" }, new int[] { 0, 2 }, new boolean[] { false, false },
				new float[] { 0, 12.5f }, new float[] { 0, -30.25f }, 9);
		continueSavedGame();
		assertEquals(4, currentHole());
		Object bob = ((Vector) call(get(game(), "session"), "getPlayers")).elementAt(1);
		assertEquals(2, strokes(bob, 4));
		// 13 is Bob's par total for holes 1 to 3 (11, as RulesTest's reload shows) plus his 2 on
		// hole 4.
		assertEquals(13, call(bob, "getTotalStrokes"));
		assertEquals("(12.5 0.0 -30.25)", get(bob, "ballPosition").toString());
		assertEquals("players who have not played the hole start at the tee, farthest from the pin", "Ann",
				name(player()));
		Object wind = get(game(), "cameraState");
		assertEquals(9, get(wind, "windSpeed"));
		assertEquals("(0.6 0.0 -0.8)", get(wind, "windDirection").toString());
	}

	@Test
	public void resume_aSavedRoundThatFailsToLoadReturnsToTheMenuAndTheGameStillStarts() throws Exception {
		startToMenu();
		RecordStore store = RecordStore.openRecordStore("GAMESTATE", true);
		// A four-byte record that the game did not write as a round; loading it must fail and send
		// the user back to the menu.
		store.addRecord(new byte[] { 0, 0, 0, 1 }, 0, 4);
		store.closeRecordStore();
		command("Exit");
		assertEquals("Continue game", startToMenu(false).getString(0));
		choose(0);
		// New game at the top of the menu shows that the broken round is no longer offered.
		waitFor("the main menu without the broken round", 8000,
				() -> current() instanceof List && "New game".equals(((List) current()).getString(0)));
		playSingleHole(1);
		assertEquals(1, currentHole());
	}

	@Test
	public void leavingTheApp_savesTheRunningRoundAndEndsIt() throws Exception {
		startToMenu();
		playSingleHole(3);
		// Calls destroyApp(true) the way the phone does when the app is closed; the round running
		// at that moment must be saved.
		MIDletBridge.getMIDletAccess(midlet()).destroyApp(true);
		waitFor("the round to end", 5000, () -> game() == null || state() == 19);
		assertNotNull(record("GAMESTATE"));
	}

	@Test
	public void highScores_topFiveShareEqualPlacesAndShowHoleDetail() {
		startToMenu();
		// Ann, Bob and Cy take 5, 4 and 5 strokes on every front-nine hole, giving totals of 45,
		// 36 and 45.
		probe(ROUND, "recordFrontNine", new String[] { "Ann", "Bob", "Cy" }, new int[] { 5, 4, 5 });
		command("Exit");
		startToMenu(false);
		choose(1);
		assertArrayEquals(new String[] { "18 holes", "Front nine", "Back nine" }, items(waitForList("High scores")));
		choose(1);
		// Equal totals share a place, so Ann and Cy are both 2. and the next row is 4.; the table
		// always has five rows, and empty rows show ---.
		assertArrayEquals(new String[] { "1. Bob 36", "2. Ann 45", "2. Cy 45", "4. --- ---", "5. --- ---" },
				items(waitForList("Front nine")));
		choose(0);
		Form detail = waitForForm("Bob");
		assertEquals("Hole 1: 4 strokes\n", ((StringItem) detail.get(0)).getText());
		assertEquals("Par\n", ((StringItem) detail.get(1)).getText());
		assertEquals("Par 4, best 4\n", ((StringItem) detail.get(2)).getText());
		// Three items for each of the nine holes (strokes, score name, par and best) make 27.
		assertEquals(27, detail.size());
	}

	@Test
	public void help_showsTheKeys() {
		startToMenu();
		choose(2);
		Form help = waitForForm("Help");
		String text = ((StringItem) help.get(0)).getText();
		assertTrue(text, text.startsWith("Aim: 4 left, 6 right."));
		assertTrue(text, text.contains("7: view of the target area"));
		command("Back");
		waitForList("Golf Tour");
	}

	@Test
	public void exit_endsTheMidlet() {
		startToMenu();
		MIDlet game = midlet();
		command("Exit");
		// The current MIDlet changes once Exit has ended this one.
		waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != game);
	}

	@Test
	public void sound_startsTheTitleSongThenTheSwing() {
		MIDlet midlet = start();
		Class sounds;
		try {
			// Loading SoundPlayer through the MIDlet's class loader gives the class whose static
			// fields the running game sets.
			sounds = Class.forName("quareza.common.SoundPlayer", true, midlet.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		waitFor("the title song", 3000, () -> get(sounds, "currentPlayer") != null);
		Player title = (Player) get(sounds, "currentPlayer");
		assertEquals(Player.STARTED, title.getState());
		assertEquals("/audio/midi/titlesong.mid", ((java.util.Hashtable) get(sounds, "sounds")).get("titlesong"));
		press(FIRE);
		waitForList("Golf Tour");
		playSingleHole(1);
		press(FIRE);
		swing(600);
		// A non-null player that differs from the title's shows the swing started a sound of its
		// own.
		waitFor("the swing sound", 5000, () -> get(sounds, "currentPlayer") != title && get(sounds, "currentPlayer") != null);
		assertEquals(Player.STARTED, ((Player) get(sounds, "currentPlayer")).getState());
	}
}
