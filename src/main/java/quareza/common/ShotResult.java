package quareza.common;

import javax.microedition.lcdui.Image;

//----------------------------------------------------------------------------------------------
public final class ShotResult {
	//--Instance Data----------------------------------------------------------------------------
	private String name; //name of the club
	private float carry; // total distance if hitting the air only
	private float roll; // distance while rolling
	private int type; //integer indicating type of club
	private Image icon;

	//--Constructor------------------------------------------------------------------------------

	public ShotResult(String n, float c, float r, int t, Image iconImg) {
		name = n;
		carry = c;
		roll = r;
		type = t;
		icon = iconImg;
	}

	//--Other Methods----------------------------------------------------------------------------
	public final String getName() {
		return name;
	}

	//----------------------------------------------------------------------------------------------
	public final float getCarry() {
		return carry;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * @return the carry, or for the putter a distance chosen by the distance to the pin.
	 */
	public final float getDistance(float distToPin) {
		if (type != 5) { //type 5 is the putter
			return getCarry();
		} else { //return putting distance based on distance to the pin
			float distance = distToPin;

			if (distance < 3.0f) {
				return 5.0f;
			} else if (distance < 5.0f) {
				return 10.0f;
			} else if (distance < 10.0f) {
				return 15.0f;
			} else if (distance < 20.0f) {
				return 25.0f;
			} else if (distance < 25.0f) {
				return 30.0f;
			} else if (distance < 30.0f) {
				return 40.0f;
			} else {
				return 50.0f;
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	public final float getRoll() {
		return roll;
	}

	//----------------------------------------------------------------------------------------------
	public final int getType() {
		return type;
	}

	//----------------------------------------------------------------------------------------------
	public final Image getIcon() {
		return icon;
	}
}
//----------------------------------------------------------------------------------------------
