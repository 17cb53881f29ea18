/*
 * Checks the game's rules on their own. Some tests build CameraState, Scorecard, StateTracker,
 * MathUtil and Texts directly. The rest start the MIDlet and run FlightProbe or RoundProbe inside
 * its class loader, playing shots with the game's physics on course 1, hole 1, and saving and
 * reloading rounds. The last two tests write a single-hole round to GAMESTATE, continue it after a
 * restart, and swing from a chosen spot.
 */
package quareza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quareza.Phone.*;

import org.junit.After;
import org.junit.Test;

import com.nokia.mid.appl.gtour.Texts;

import baselib.misc.StateTracker;
import baselib.vecmath.MathUtil;

import quareza.common.CameraState;
import quareza.common.Scorecard;

/** The rules the jobs rest on: scoring, clubs, the ball's flight, saved rounds and high scores. */
public class RulesTest {
	/**
	 * Loaded by name in the MIDlet's class loader through Phone.probe, so a test must start the
	 * MIDlet before using them.
	 */
	static final String FLIGHT = "quareza.game.full.logic.FlightProbe", ROUND = "quareza.common.RoundProbe";

	@After
	public void tearDown() {
		stop();
	}

	/** Plays a shot on hole 1 from cell (x, z) towards the pin, or northwards when `north`. */
	static float[] shot(int x, int z, boolean north, float distance, boolean putt, int wind, boolean slope) {
		// With north set, the target is cell (x, 0), straight up the map; otherwise it is cell
		// (128, 48), the pin. The result is end x, end z, then flags for water, out of bounds and
		// cup.
		return (float[]) probe(FLIGHT, "shot", x, z, north ? x : 128, north ? 0 : 48, distance, putt, wind, slope);
	}

	static void saveSingleHole(int strokes, float x, float z) {
		// A single-hole round on hole 1 for one player: `strokes` taken, not holed, lying at (x,
		// z), wind 5; it is then continued after a restart.
		probe(ROUND, "save", "single", 1, 1, new String[] { "" }, new int[] { strokes }, new boolean[] { false },
				new float[] { x }, new float[] { z }, 5);
		command("Exit");
		assertEquals("Continue game", startToMenu(false).getString(0));
		choose(0);
	}

	@Test
	public void scoring_namesAgainstParCappedScoreAndStrokeLimit() {
		CameraState course = new CameraState(1);
		String[] names = new String[10];
		for (int strokes = 1; strokes <= 9; strokes++) {
			names[strokes] = course.scoreName(1, strokes);
		}
		// Stroke counts 1 to 8 on hole 1 run from Hole in one through Quadruple bogey, one name
		// apart, which places Par at 4 strokes; 9 strokes gives Holed.
		assertArrayEquals(new String[] { null, "Hole in one", "Eagle", "Birdie", "Par", "Bogey", "Double bogey",
				"Triple bogey", "Quadruple bogey", "Holed" }, names);
		assertEquals("Albatross", course.scoreName(4, 2));

		Scorecard card = new Scorecard("Ann");
		for (int i = 0; i < 8; i++) {
			card.addStroke(1);
		}
		// Eight strokes on a par 4 stay within the limit, and the ninth goes over it.
		assertFalse(card.exceedsLimit(1, 4));
		card.addStroke(1);
		assertTrue(card.exceedsLimit(1, 4));
		card.addStroke(1);
		// After 10 strokes on the par 4, the hole's score is capped at 5 over, while the stroke
		// count stays 10.
		card.recordScore(1, 4);
		assertEquals(5, card.getScoreForHole(1));
		assertEquals("+5", card.formatTotalScore());
		assertEquals(10, card.getTotalStrokes());
	}

	@Test
	public void stateTracker_aRestoredStateKeepsItsFirstEntryToCome() {
		// The empty braces make an anonymous subclass, so the test can build a StateTracker
		// directly.
		StateTracker game = new StateTracker() {
		};
		game.start(21);
		game.saveState();
		game.start(18);
		// After state 21 is restored and counted once, it must still report its first entry.
		game.restoreState();
		game.incrementCount();
		assertTrue(game.isFirstEntry());
	}

	@Test
	public void round_toTheNearestWholeOnBothSidesOfZero() {
		assertEquals(2, MathUtil.round(1.7f));
		// A plain cast would give -1 here; the result rounds away from zero, as it does for 1.7.
		assertEquals(-2, MathUtil.round(-1.7f));
		assertEquals(-1, MathUtil.round(-1.2f));
	}

	@Test
	public void texts_formatFillsTheNumberedArgumentsOnce() {
		assertEquals("2. Ann 40", Texts.format(6, new String[] { "2", "Ann", "40" }));
		// An argument's text is not scanned again, so the {2} passed as an argument stays literal.
		assertEquals("1. {2} 40", Texts.format(6, new String[] { "1", "{2}", "40" }));
		assertEquals("Hole 3: 5 strokes", Texts.format(11, new String[] { "3", "5" }));
	}

	@Test
	public void clubs_driverOnlyFromTheTeePutterOnTheGreenWedgeInSand() {
		start();
		// Tee 300 gives DR, fairway 300 gives 3W, green 12 gives PUTT, bunker 100 gives SW, 40
		// gives PW, and club 3 after a tee pick is PUTT.
		assertArrayEquals(new String[] { "DR", "3W", "PUTT", "SW", "PW", "PUTT" }, (String[]) probe(FLIGHT, "clubs"));
	}

	@Test
	public void flight_landingInWaterOrOffTheMapEndsTheShot() {
		start();
		float[] water = shot(16, 90, false, 60, false, 0, false);
		assertEquals("in the water", 1, water[2], 0);
		float[] out = shot(128, 70, true, 250, false, 0, false);
		assertEquals("out of bounds", 1, out[3], 0);
		// The map spans world z from -400 to 400, so a z below -400 lies off its far edge.
		assertTrue(out[1] < -400);
		float[] fairway = shot(128, 160, false, 60, false, 0, false);
		assertEquals(0, fairway[2] + fairway[3] + fairway[4], 0);
	}

	@Test
	public void roll_stopsSoonerOnEachSlowerSurface() {
		start();
		int[][] cells = { { 128, 56 }, { 128, 120 }, { 170, 120 }, { 146, 62 } }; // green, fairway, rough, bunker
		float[] rolled = new float[cells.length];
		for (int i = 0; i < cells.length; i++) {
			// Map cell z to world z: cell 120 gives 120 / 256 * 800 - 400 = -25.
			float startZ = cells[i][1] / 256.0f * 800 - 400;
			// A northward putt lowers z, so the start z minus the end z is the distance rolled out
			// of the 10 asked for.
			rolled[i] = startZ - shot(cells[i][0], cells[i][1], true, 10, true, 0, false)[1];
		}
		assertTrue(rolled[0] > 9);
		assertTrue(rolled[0] > rolled[1] && rolled[1] > rolled[2] && rolled[2] > rolled[3]);
		assertTrue(rolled[3] < 3);
	}

	@Test
	public void cup_aPuttRunningOverTheHoleDropsAShortOneStays() {
		start();
		// Cell 49 is world z -246.875 and the pin at cell 48 is -250; a putt of 4 runs over the
		// cup and drops, but one of 2 stops short of -249.5.
		assertEquals(1, shot(128, 49, false, 4, true, 0, false)[4], 0);
		float[] shortPutt = shot(128, 49, false, 2, true, 0, false);
		assertEquals(0, shortPutt[4], 0);
		assertTrue(shortPutt[1] > -249.5);
	}

	@Test
	public void flight_windSlopeAndTreesMoveTheBall() {
		start();
		float[] calm = shot(200, 200, true, 150, false, 0, false);
		float[] windy = shot(200, 200, true, 150, false, 10, false);
		// A northward shot from cell x 200 keeps world x 200 / 256 * 800 - 400 = 225 when there is
		// no wind.
		assertEquals(225, calm[0], 0.01);
		assertTrue("wind from the west", windy[0] > calm[0] + 10);
		assertTrue("the green's slope", Math.abs(shot(128, 56, true, 20, true, 0, true)[0]) > 0.1);
		float[] blocked = shot(108, 150, true, 60, false, 0, false);
		float[] clear = shot(118, 150, true, 60, false, 0, false);
		// Cell z 150 starts at world z 68.75; from x 108 a tree stops the ball before z 37.5,
		// while from x 118 it flies past z 20.
		assertTrue("stopped by the tree at z 37.5", blocked[1] > 37.5);
		assertTrue(clear[1] < 20);
	}

	@Test
	public void savedRound_loadsItsHoleScoresPlacesAndWind() {
		start();
		// Bob has no strokes on hole 4, so his 11 is par for holes 1 to 3; Ann's 13 adds her 2.
		assertEquals("hole 4, wind 9 from (0.6 0.0 -0.8); Ann 2 at (12.5 0.0 -30.25) total 13;"
				+ " Bob 0 at (0.0 0.0 0.0) total 11",
				probe(ROUND, "reload", "18", 1, 4, new String[] { "Ann", "Bob" }, new int[] { 2, 0 },
						new boolean[] { false, false }, new float[] { 12.5f, 0 }, new float[] { -30.25f, 0 }, 9));
		// A player who has holed hole 3 resumes on hole 4.
		String holed = (String) probe(ROUND, "reload", "9", 1, 3, new String[] { "Ann" }, new int[] { 3 },
				new boolean[] { true }, new float[] { 0 }, new float[] { 0 }, 4);
		assertTrue(holed, holed.startsWith("hole 4,"));
	}

	@Test
	public void highScores_keepTheBestFiveTotalsInOrder() {
		start();
		// Nine holes at 6, 5, 4, 7, 3 and 5 strokes give 54, 45, 36, 63, 27 and 45; D's 63 falls
		// off, and B, entered before F, stays ahead of it at 45.
		probe(ROUND, "recordFrontNine", new String[] { "A", "B", "C", "D", "E", "F" }, new int[] { 6, 5, 4, 7, 3, 5 });
		Object[] front = ((Object[][]) get(get(midlet(), "menuScreen"), "highScores"))[1];
		String table = "";
		for (Object row : front) {
			table += get(row, "name") + " " + get(row, "total") + ", ";
		}
		assertEquals("E 27, C 36, B 45, F 45, A 54, ", table);
	}

	@Test
	public void singleHole_holingOutNamesTheScoreAndEntersNoHighScore() {
		startToMenu();
		// The ball lies 0.05 from the pin at (0, -250) with 2 strokes taken, so one swing holes
		// out in 3.
		saveSingleHole(2, 0, -249.95f);
		swing(600);
		waitForState(STATE_HOLED, 10000);
		assertEquals(3, strokes(player(), 1));
		waitForState(STATE_RESULTS, 8000);
		press(FIRE);
		assertEquals("New game", waitForList("Golf Tour").getString(0));
		for (Object[] table : (Object[][]) get(get(midlet(), "menuScreen"), "highScores")) {
			// Row 0 of every table still totals 0, so the single hole entered no high score.
			assertEquals(0, get(table[0], "total"));
		}
		assertNull(record("GAMESTATE"));
	}

	@Test
	public void water_penaltyStrokeThenReplayFromTheSamePlace() {
		startToMenu();
		// One stroke taken, with the ball lying at (-350, -118.75); the swing lands in the water.
		saveSingleHole(1, -350, -118.75f);
		swing(600);
		waitForState(STATE_WATER, 20000);
		sleep(2000);
		press(FIRE);
		waitForState(STATE_AIM, 3000);
		// 3 is the first stroke, plus the swing, plus the penalty; the ball is then replayed from
		// where it lay.
		assertEquals(3, strokes(player(), 1));
		assertEquals("(-350.0 0.0 -118.75)", get(player(), "ballPosition").toString());
	}
}
