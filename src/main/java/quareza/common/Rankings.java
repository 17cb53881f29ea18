package quareza.common;

import baselib.device.GameDisplay;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Rankings {
	//----------------------------------------------------------------------------------------------
	//--Instance Data----------------------------------------------------------------------------
	private Vector clubs = new Vector();
	/**
	 * Index into clubs, ordered by longest carry first with the putter last.
	 */
	private int clubIndex = 0;

	boolean canChange = true;
	private Image[] clubIcons = new Image[6];

	//--Constructor------------------------------------------------------------------------------
	public Rankings() {

		// The icons must be loaded before the addClub calls below, because addClub reads
		// clubIcons[type].
		clubIcons[0] = GameDisplay.loadImage("/gamegui/clubicon/driver.png");
		clubIcons[1] = GameDisplay.loadImage("/gamegui/clubicon/driver.png");
		clubIcons[2] = GameDisplay.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[3] = GameDisplay.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[4] = GameDisplay.loadImage("/gamegui/clubicon/iron.png");
		clubIcons[5] = GameDisplay.loadImage("/gamegui/clubicon/putter.png");

		//the type is also the index of the club's icon
		addClub("DR", 360.0f, 10.0f, 0);
		addClub("3W", 290.0f, 30.0f, 1);
		addClub("5W", 250.0f, 30.0f, 1);
		addClub("2I", 220.0f, 30.0f, 2);
		addClub("3I", 200.0f, 30.0f, 2);
		addClub("4I", 170.0f, 30.0f, 2);
		addClub("5I", 160.0f, 30.0f, 2);
		addClub("6I", 150.0f, 30.0f, 2);
		addClub("7I", 140.0f, 30.0f, 2);
		addClub("8I", 125.0f, 30.0f, 2);
		addClub("9I", 110.0f, 30.0f, 2);
		addClub("PW", 70.0f, 50.0f, 3);
		addClub("SW", 50.0f, 40.0f, 4);
		addClub("PUTT", 50.0f, 0.0f, 5);

	}

	//--Other Methods----------------------------------------------------------------------------
	private void addClub(String name, float carry, float roll, int type) {
		clubs.addElement(new ShotResult(name, carry, roll, type, clubIcons[type]));
	}

	//----------------------------------------------------------------------------------------------
	public final ShotResult getClub(int surface) {
		switch (surface) {
			// Surface 3 forces the putter; any other surface keeps the current club.
			case 3:
				selectClubByName("PUTT");
				break;
			default:
				break;
		}
		return ((ShotResult) (clubs.elementAt(clubIndex)));
	}

	//----------------------------------------------------------------------------------------------
	public final void updateSelection(boolean canUseDriver) {
		{
			//handle the club selection
			int clubOffset = 0; // Sign will be the direction to scroll.
			// canChange is false only when no key was held on the last update, so holding a key
			// moves the selection once.
			if (canChange == false) { //check whether the selection can be moved
				if (GameDisplay.isUpPressed()) {
					clubOffset = -1; //change to the previous club
					canChange = true;
				} else if (GameDisplay.isDownPressed()) { //check for change club switch
					//change the club
					clubOffset = 1; //change to the next club,
					canChange = true;
				}
			}

			clubIndex += clubOffset;
			// Wraps rather than clamps: -1 becomes the putter and clubs.size() becomes the driver.
			clampIndex();

			ShotResult currentClub = (ShotResult) clubs.elementAt(clubIndex);
			boolean isDriver = (currentClub.getType() == 0); //type 0 is the driver

			// When the driver is barred, one more step skips it; e.g. down from PUTT wraps to DR,
			// then moves to 3W.
			if (isDriver && (canUseDriver == false) && (clubOffset != 0)) {
				//If the shot is a driver, you must move through it.
				clubIndex += clubOffset;
			}

			clampIndex();

			canChange = !GameDisplay.noKeysPressed();
		}

	}

	//----------------------------------------------------------------------------------------------
	private void clampIndex() {
		if (clubIndex < 0) {
			clubIndex = clubs.size() - 1;
		} else if (clubIndex >= clubs.size()) {
			clubIndex = 0;
		}
	}

	public final void chooseClub(float distance, boolean isPutting, boolean inSand,
			boolean canUseDriver) {
		if (isPutting) {
			selectClubByName("PUTT");
		} else if (inSand) {
			selectClubByName("SW");
		} else {
			// Select the shortest club that still carries the distance.
			if (distance < 70) {
				selectClubByName("PW");
			} else {
				// The last match is the smallest index whose carry is shorter than the distance,
				// so the club just before it is picked. For example, 180 is first beaten at 4I
				// (170), which selects 3I (200). A distance equal to a carry does not count as
				// beaten.
				for (int i = clubs.size() - 1; i >= 0; i--) {
					ShotResult s = ((ShotResult) (clubs.elementAt(i)));
					if (distance > s.getCarry()) {
						clubIndex = i - 1;
					}
				}
				// A distance beyond the driver's 360 leaves -1, which falls back to the driver.
				if (clubIndex < 0) {
					clubIndex = 0;
				}
			}

			// Prevent driver usage when the driver is not allowed
			if (!canUseDriver && (clubIndex == indexOfClub("DR"))) {
				selectClubByName("3W");
			}
		}
	}

	private void selectClubByName(String name) {
		clubIndex = indexOfClub(name);
	}

	private int indexOfClub(String name) {
		// The first club with the name wins, and -1 means no club has it.
		int bestFoundClubIndex = -1;
		for (int i = 0; i < clubs.size(); i++) {
			ShotResult s = ((ShotResult) (clubs.elementAt(i)));
			if (s.getName().equals(name)) {
				bestFoundClubIndex = i;
				break;
			}
		}
		return bestFoundClubIndex;
	}

}
//----------------------------------------------------------------------------------------------
