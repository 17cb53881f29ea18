package quareza.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import baselib.misc.StateTracker;
import baselib.vecmath.Vector3;

/**
 * Code for updating a game scorecard. Holds data for current ball and target
 * position along with strokes taken on each hole. Also tracks the state of the
 * shot animation.
 *
 */
public final class Scorecard extends StateTracker {

	private Vector3 ballPosition = new Vector3(), targetPosition = new Vector3();
	private int cachedFrame;
	/**
	 * Per-hole tables for 18 holes. Every hole parameter is 1-based and mapped to index hole-1, so
	 * values outside 1 to 18 throw ArrayIndexOutOfBoundsException.
	 */
	private int[] strokes= new int[18], scores= new int[18];
	private boolean[] holeCompleted= new boolean[18];
	private Hashtable shotTypes = new Hashtable();
	private TimedFrames currentShot;
	private String playerName; 

	/**
	 * Creates new Scorecard object.
	 * @param playerName name of the player
	 */
	public Scorecard(String playerName) {
		this.playerName=playerName;
		final int[] lookup={ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		final TimedFrames fullSwing = new TimedFrames(lookup, 9, 3, "swinghit", 1500 );
		shotTypes.put(ANIMATION_FULL_SWING, fullSwing);
		final int[] puttLookup={ 0, 1, 0 };
		final TimedFrames putt= new TimedFrames(puttLookup, 1, 0, "putt", 100 );
		shotTypes.put(ANIMATION_PUTT,putt);
	}

	/* ball */

	public final Vector3 getBallPosition() { return ballPosition; }

	/**
	 * Sets ball to designated position on map.
	 * @param newPosition Position ball will be set to in map coordinates.
	 */
	public final void setBallPosition(Vector3 newPosition) { ballPosition.copyFrom(newPosition);  }

	/* target */

	public final void setTargetPosition(Vector3 position) { targetPosition.copyFrom(position); }

	/**
	 * The ball and target getters return the live objects. The setters copy into them, but
	 * readState replaces them, so references kept from before a load go stale.
	 */
	public final Vector3 getTargetPosition() { return targetPosition; }

	/**
	 * Returns the current frame of the shot animation while a shot is
	 * playing, otherwise the cached value (reset to 0 in the normal state).
	 * @return Returns the value as an integer.
	 */
	public final int getAnimationFrame() {
		switch (getState()) {
		case STATE_NORMAL: cachedFrame=0; break;
		// currentShot is set only by start with a swing or putt state, which is what these states
		// imply.
		case STATE_FULL_SWING: case STATE_PUTT: return currentShot.currentFrame();
		}
		return cachedFrame;
	}

	public final boolean isAnimating() {
		switch (getState()) {
		case STATE_NORMAL: return false;
		default:
			if (currentShot!=null) return currentShot.isMidReached();
		}
		return false;
	}

	public final void moveBallToTarget() {
		ballPosition.copyFrom(targetPosition);
	}

	public final void moveTargetToBall() {
		targetPosition.copyFrom(ballPosition);
	}



	/**
	 * Changes state of scorecard. STATE_FULL_SWING and STATE_PUTT
	 * restart the matching shot animation.
	 * @param aState new state
	 */
	public final void start(int aState) {
		super.start(aState);
		switch (aState) {
		case STATE_FULL_SWING: currentShot=(TimedFrames)shotTypes.get(ANIMATION_FULL_SWING); break;
		case STATE_PUTT: currentShot=(TimedFrames)shotTypes.get(ANIMATION_PUTT); break;
		default: return;
		}
		// A repeated start of the same shot replays its animation from the beginning.
		currentShot.restart();
	}

	// ---- scoring -------------------------------------------------

        public final void addStroke(int holeNumber) {
                int index=holeNumber-1;
                strokes[index]++;
        }

	/**
	 * Assigns score for specified hole.
	 * @param hole Number of hole attempted.
	 * @param par Par for hole.
	 */
	public final void recordScore(int hole, int par) {
		int index=hole-1;
		holeCompleted[index]=true;
		scores[index]=getStrokesForHole(hole)-par;
		// The score is capped at +5 over par, e.g. 10 strokes on par 4 records 5, not 6.
		if (scores[index]>5) scores[index]=5;
	}

	/**
	 * Checks if player completed this hole.
	 * @param hole Number of hole.
	 * @return True or False
	 */
	public final boolean isHoleCompleted(int hole) {
		int index=hole-1;
		return holeCompleted[index];
	}

        public final int getStrokesForHole(int hole) {
                int index=hole-1;
                return strokes[index];
        }

	/**
	 * Returns the score relative to par recorded for a hole.
	 * @param hole Number of hole, from 1 to 18.
	 * @return Score relative to par.
	 */
	public final int getScoreForHole(int hole) {
		int index=hole-1;
		return scores[index];
	}

	public final String getPlayerName() { return playerName; }

	// serialization

	public final void writeState(DataOutputStream daos) throws IOException {
                // Field order here must match readState exactly, because the stream has no tags or
                // version.
                daos.writeUTF(playerName);
		writeVector(ballPosition,daos);
		writeVector(targetPosition,daos);
		for (int i=0; i<strokes.length; i++) {
			daos.writeInt(strokes[i]);
			daos.writeInt(scores[i]);
			daos.writeBoolean(holeCompleted[i]);
		}
	}

	/**
	 * Loads scorecard from stream.
	 * @param dais stream to load state from.
	 * @throws IOException on stream error.
	 */
	public final void readState(DataInputStream dais) throws IOException {
                playerName=dais.readUTF();
		// New vector instances replace the current ones, as noted at getTargetPosition.
		ballPosition = readVector(dais);
		targetPosition = readVector(dais);
		for (int i=0; i<strokes.length; i++) {
			strokes[i]=dais.readInt();
			scores[i]=dais.readInt();
			holeCompleted[i]=dais.readBoolean();
		}
	}

	private static void writeVector(Vector3 v, DataOutputStream daos) throws IOException {
		// Coordinates are stored as thousandths truncated toward zero, e.g. 12.3456 saves 12345
		// and reads back as 12.345.
		daos.writeLong((long)(v.x * 1000));
		daos.writeLong((long)(v.y * 1000));
		daos.writeLong((long)(v.z * 1000));
	}

	private static Vector3 readVector(DataInputStream dais) throws IOException {
		final Vector3 v= new Vector3();
		v.x = dais.readLong() / 1000.0f;
		v.y = dais.readLong() / 1000.0f;
		v.z = dais.readLong() / 1000.0f;
		return v;
	}
        public final boolean isShotOver() {
            return currentShot.isAtEnd();
        }

        /**
	 * Calculates number of holes completed.
	 * Traverses hole completed table, increments counter by 1
	 * for each TRUE found.
	 */
	public final int countCompletedHoles() {
		int numCompletedHoles=0;
		for (int i=0; i<holeCompleted.length; i++) { if (holeCompleted[i]) numCompletedHoles++; }
		return numCompletedHoles;
	}

	/**
	 * Returns the internal array rather than a copy, so writes to it change the scorecard.
	 */
	final int[] getScores() { return scores;	}

	final int[] getStrokes() { return strokes; 	}

	public final int getTotalStrokes() {
		int strokeCount=0;
		for (int i=0; i<18; i++) strokeCount+=strokes[i];
		return strokeCount;
	}

	static final int STATE_NORMAL = 1, STATE_FULL_SWING = 2, STATE_PUTT = 3;
	static final String ANIMATION_FULL_SWING = "fullswing";
	static final String ANIMATION_PUTT = "putt";

	public final boolean exceedsLimit(int hole, int par) {
		// True once strokes exceed par by more than PLAY_LIMIT, e.g. par 4 gives true at 9
		// strokes.
		if (getStrokesForHole(hole)>par+PLAY_LIMIT) return true;
		return false;
	}

	// formatting methods

	private static final int PLAY_LIMIT = 4;

	/* format a single hole */

	public final String formatScore(int hole) {
		final int score = getScoreForHole(hole);
		String formattedScore;
		if (isHoleCompleted(hole)) {
			formattedScore = "" + score;
		} else {
			formattedScore = "-";
		}
		// Positive scores get a leading "+", and a zero score becomes "E".
		if (score>0) formattedScore = "+"+formattedScore;
		if (formattedScore.equals("0")) formattedScore="E";
		return formattedScore;
	}

	public static int scoreColor(String scoreText) {
		// The colour is chosen by the first character of the formatted text.
		if (scoreText.startsWith("+")) return 0xff0000;
		if (scoreText.startsWith("-")) return 0x00ff00;
		return 0xffffff;
	}

	/* format total score */

	public final String formatTotalScore() {
		int total=0;
		for (int i=0; i<scores.length; i++) {
			// Only completed holes count toward the total.
			if (holeCompleted[i]) total+=scores[i];
		}
		String formattedScore= ""+total;
		if (total>0) formattedScore=("+"+formattedScore);
		if (formattedScore.equals("0")) formattedScore="E";
		return formattedScore;
	}

	public final int getTotalScore() {
		int total=0;
		for (int i=0; i<scores.length; i++) {
			if (holeCompleted[i]) total+=scores[i];
		}
		return total;
	}
}
