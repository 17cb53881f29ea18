package quareza.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import baselib.vecmath.Vector3;

/**
 * Test probe, run in the MIDlet's class loader: writes rounds with GameSession's and Scorecard's
 * own save code, and reads them back the way the game does.
 */
public final class RoundProbe {

	/**
	 * Builds a round of course 1 that stands at `hole`: each player played the holes before it in
	 * par, has taken strokes[i] on it, has holed it where holed[i], and lies at (x[i], z[i]).
	 */
	private static GameSession round(ByteArrayOutputStream out, String mode, int startHole, int hole, String[] names,
			int[] strokes, boolean[] holed, float[] x, float[] z, int wind) {
		Hashtable params = new Hashtable();
		params.put("resumed", "false");
		params.put("coursenum", "1");
		params.put("starthole", "" + startHole);
		params.put("gamemode", mode);
		params.put("numplayers", "" + names.length);
		for (int i = 0; i < names.length; i++) {
			params.put("playername" + (i + 1), names[i]);
		}
		// save() writes the round into this stream.
		params.put("saveout", out);
		params.put("menumanager", GolfCanvas.midlet.menuScreen);
		GameSession session = new GameSession(params);
		CameraState camera = new CameraState(1);
		// The wind direction is always (0.6, 0, -0.8), and the tests expect exactly this value.
		camera.restoreState(wind, new Vector3(0.6f, 0.0f, -0.8f));
		session.setCamera(camera);
		// Advances the session from startHole to `hole`, one hole at a time.
		for (int h = startHole; h < hole; h++) {
			session.advanceHole();
		}
		for (int i = 0; i < names.length; i++) {
			Scorecard card = session.getPlayer(i + 1);
			for (int h = startHole; h <= hole; h++) {
				int taken = h < hole ? camera.getPar(h) : strokes[i];
				for (int s = 0; s < taken; s++) {
					card.addStroke(h);
				}
				// Earlier holes always count as holed. The current hole counts only where holed[i]
				// is set.
				if (h < hole || holed[i]) {
					card.recordScore(h, camera.getPar(h));
				}
			}
			card.setBallPosition(new Vector3(x[i], 0.0f, z[i]));
			// The target is set to the ball's own place.
			card.setTargetPosition(new Vector3(x[i], 0.0f, z[i]));
		}
		return session;
	}

	/** Saves the round into the record store GAMESTATE, as Save and quit leaves it. */
	public static void save(String mode, int startHole, int hole, String[] names, int[] strokes, boolean[] holed,
			float[] x, float[] z, int wind) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		round(out, mode, startHole, hole, names, strokes, holed, x, z, wind).save();
		byte[] data = out.toByteArray();
		RecordStore rs = RecordStore.openRecordStore("GAMESTATE", true);
		// In the fresh store of each test this is record 1, the one Phone.record reads.
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}

	/** Saves a round to a stream and loads it back with GameSession: what the resumed round holds. */
	public static String reload(String mode, int startHole, int hole, String[] names, int[] strokes, boolean[] holed,
			float[] x, float[] z, int wind) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		round(out, mode, startHole, hole, names, strokes, holed, x, z, wind).save();
		Hashtable params = new Hashtable();
		params.put("resumed", "true");
		// With "resumed" true, the session loads from `savein` instead of starting a round.
		params.put("savein", new ByteArrayInputStream(out.toByteArray()));
		params.put("saveout", new ByteArrayOutputStream());
		params.put("menumanager", GolfCanvas.midlet.menuScreen);
		GameSession loaded = new GameSession(params);
		StringBuffer sb = new StringBuffer();
		sb.append("hole ").append(loaded.getCurrentHole()).append(", wind ").append(loaded.getWindSpeed())
				.append(" from ").append(loaded.getWindDirection());
		for (int i = 1; i <= loaded.getPlayerCount(); i++) {
			Scorecard card = loaded.getPlayer(i);
			sb.append("; ").append(card.getPlayerName()).append(" ").append(card.getStrokesForHole(hole))
					.append(card.isHoleCompleted(hole) ? " holed" : "").append(" at ").append(card.getBallPosition())
					.append(" total ").append(card.getTotalStrokes());
		}
		return sb.toString();
	}

	/** Enters finished rounds (name, strokes on each of the front nine) into the high-score tables. */
	public static void recordFrontNine(String[] names, int[] strokesPerHole) {
		Vector results = new Vector();
		CameraState pars = new CameraState(1);
		for (int i = 0; i < names.length; i++) {
			Scorecard card = new Scorecard(names[i]);
			for (int h = 1; h <= 9; h++) {
				for (int s = 0; s < strokesPerHole[i]; s++) {
					card.addStroke(h);
				}
				card.recordScore(h, pars.getPar(h));
			}
			results.addElement(new PlayerResult(card, 1, 1));
		}
		GolfCanvas.midlet.menuScreen.recordScores(results);
	}
}
