package quareza.common;

import baselib.misc.RandomSource;
import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.VectorFactory;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Transform;

//----------------------------------------------------------------------------------------------
public final class CameraState {

	//--Instance Data----------------------------------------------------------------------------
	private int courseId;
	private int[] holePars = new int[18]; //every course has 18 holes
	private MutableVector3 windDirection;

	private MutableVector3 slope = null;

	private int windSpeed;

	private final float[] holeAngles = { 264, 156, 288, 192, 28, 164, 17, 336, 341, 121, 111, 277, 73,
			64, 68, 125, 226, 347 };

	//--Constructors-----------------------------------------------------------------------------
	/**
	 * Loads the course's meta data and sets up a random wind.
	 */
	public CameraState(int course) {
		this.courseId = course;

		// If the meta data fails to load, every par stays 0.
		try {
			loadMeta();
		} catch (IOException e) {
			//missing meta data is ignored
		}
		// Java's % keeps the sign of nextInt(), so this gives -5..5 and the next line folds it to
		// 0..5.
		windSpeed = RandomSource.nextInt() % 6;
		windSpeed = (windSpeed < 0) ? -windSpeed : windSpeed;
		windSpeed += 2; //to get the range to be 2 to 7

		randomizeWind();
	}

	//--Other Methods----------------------------------------------------------------------------
	private void loadMeta() throws IOException {
		String coursePath = ("/courses/" + courseId + "/meta.bin");
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(coursePath));

		dis.readUTF(); // course name, unused

		// The file holds one signed byte per hole, read in hole order right after the course name.
		for (int i = 0; i < 18; i++) {
			holePars[i] = dis.readByte();
		}

		dis.close();
	}

	/**
	 * @return the course identifier.
	 */
	public final int getCourseId() {
		return courseId;
	}

	/**
	 * @return this hole's par.
	 */
	public final int getPar(int hole) {
		// Holes are numbered from 1, so hole 1 reads index 0; valid holes are 1..18.
		return holePars[hole - 1];
	}

	/**
	 * @return the current windspeed.
	 */
	public final int getWind() {
		return windSpeed;
	}

	/**
	 * @return the wind's direction.
	 */
	public final MutableVector3 getWindDirection() {
		return windDirection;
	}

	/**
	 * @return the path leading to the hole's folder.
	 */
	public static String holePath(int course, int hole) {
		return ("/courses/" + course + "/holes/" + hole + "/");
	}

	/**
	 * @return the name of a golf score term describing the current number of strokes taken to put the
	 *         ball in the cup.
	 */
	public final String scoreName(int hole, int strokes) {
		String term;
		int par = getPar(hole);
		int score = strokes - par;
		// A hole in one is checked first, so it wins over the score terms, e.g. 1 stroke on a par
		// 4 (score -3).
		if (strokes == 1) {
			term = Resources.getString(33);
		} else if (score == -3) {
			term = Resources.getString(24);
		} else if (score == -2) {
			term = Resources.getString(25);
		} else if (score == -1) {
			term = Resources.getString(21);
		} else if (score == 0) {
			term = Resources.getString(37);
		} else if (score == 1) {
			term = Resources.getString(22);
		} else if (score == 2) {
			term = Resources.getString(23);
		} else if (score == 3) {
			term = Resources.getString(42);
		} else if (score == 4) {
			term = Resources.getString(38);
		} else {
			// Any score below -3 or above 4 ends up here.
			term = Resources.getString(20);
		}
		return term;
	}

	public final MutableVector3 getGreenSlope(int holeNum) {
		Transform slopeTransform = new Transform();
		slopeTransform.setIdentity();
		// The angle is the hole's entry from holeAngles, used as a rotation about the vertical Y
		// axis.
		slopeTransform.postRotate(getHoleAngle(holeNum), 0.0f, 1.0f, 0.0f);
		slopeTransform.postTranslate(0.0f, 0.0f, -1.0f);

		//get the rotation portion of the transform and assign it to the slope vector
		float transformValues[] = new float[16];
		slopeTransform.get(transformValues);
		slope = VectorFactory.fromArray(transformValues);
		// Normalizing before scaling makes the slope length getSlopeStrength() whatever the hole
		// angle.
		slope.normalize();
		slope.scale(getSlopeStrength());
		return slope;
	}

	/**
	 * Sets the wind to a random direction and varies its speed.
	 */
	public final void randomizeWind() {
		// Each component is -99..99 and y is 0, so the wind always blows horizontally.
		windDirection = new MutableVector3(RandomSource.nextInt() % 100, 0.0f, RandomSource.nextInt() % 100);
		windDirection.normalize();

		// The speed drifts by -2..2 per call; e.g. 2 - 2 = 0 is clamped up to 1, so the first
		// speed after construction is 1..9.
		windSpeed += RandomSource.nextInt() % 3;
		windSpeed = MathUtil.clamp(windSpeed, 1, 12); //keep the wind in a reasonable range
	}

	/**
	 * Restores the wind speed and direction.
	 */
	public final void restoreState(int windSpeed, baselib.vecmath.Vector3 windDirection) {
		this.windSpeed = windSpeed;

		this.windDirection = new MutableVector3(windDirection);
	}

	//----------------------------------------------------------------------------------------------
	public static float getSlopeStrength() {
		return 0.2f;
	}

	public final float getHoleAngle(int holeNum) {
		// Holes are numbered from 1; holeAngles has one entry per hole, so 1..18 is valid.
		return holeAngles[holeNum - 1];
	}

}
//----------------------------------------------------------------------------------------------
