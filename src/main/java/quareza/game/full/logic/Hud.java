/*
 * Draws the in-game overlay. Icon sprites are loaded once, at fixed screen positions, in the
 * constructor. Each draw call sets outlined text in textColor, then paints distance, wind, club
 * and terrain in that order. Labels come from Resources strings selected by index.
 */
package quareza.game.full.logic;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import baselib.device.GameDisplay;
import baselib.device.TextRenderer;
import baselib.misc.StateTracker;
import baselib.vecmath.MathUtil;
import quareza.common.Resources;

/**
 * Heads-up display showing distance, wind, club and terrain type.
 *
 */
public final class Hud extends StateTracker {

	private int textColor;
	private Sprite distanceIcon, windIcon, clubIcon;
	private Hashtable terrainIcons = new Hashtable();

	public Hud() {
		textColor=0xffffff;
		// All positions are fixed pixel coordinates for the screen layout.
		distanceIcon=GameDisplay.loadSprite("/gamegui/GUI_distance.png", true);
		distanceIcon.setPosition(3, 3);
		windIcon=GameDisplay.loadSprite("/gamegui/GUI_wind.png", true);
		windIcon.setPosition(110, 3);
		clubIcon=GameDisplay.loadSprite("/gamegui/GUI_club.png", true);
		clubIcon.setPosition(1, 180);
		loadTerrainIcons();
	}

        public final void draw(float distance, int wind, String clubChoice, int clubCarry, Image clubPicture, int terrain) {
            TextRenderer.setOutlineMode(1);
            TextRenderer.setTextColor(textColor);
            drawDistance(distance);
            drawWind(wind);
            drawClub(clubChoice, clubCarry,clubPicture);
            drawTerrainIcon(terrain);
        }

	private void drawDistance(float distance) {
		// Below 10 the value is tripled and resource string 27 replaces 28. For example, 4.2
		// becomes 12.6, shown as "013" plus string 27.
		int distanceLabel = 28;
		if (distance < 10) {
			distance = 3 * distance;
			distanceLabel = 27;
		}
		// Values under 1 are raised to 1, so a zero or negative distance still shows 001.
		if (distance<1) distance =1;
		distanceIcon.paint(GameDisplay.getGraphics());
		final int dis = MathUtil.round(distance);
		// Pads to three digits: 7 gives "007", 45 gives "045", and 150 stays "150".
		final String zeros = dis < 10 ? "00" : dis < 100 ? "0" : "";
		TextRenderer.drawOutlinedText(24, 4, zeros + dis + " " + Resources.getString(distanceLabel));
	}

	private void drawWind(int windSpeed) {
		windIcon.paint(GameDisplay.getGraphics());
		TextRenderer.drawOutlinedText(3 * 39 + 1, 4, "" + windSpeed + " " + Resources.getString(30));
	}

	private void drawClub(String clubChoice, int clubCarry, Image clubPicture) {
		clubIcon.paint(GameDisplay.getGraphics());
		// A putt shows no carry value; every other club gets its carry appended.
		if (!clubChoice.equals("PUTT")) clubChoice += " " + clubCarry;
		TextRenderer.drawOutlinedText(50, 184, clubChoice);
		if (clubPicture!=null) GameDisplay.drawImage(clubPicture, 12, 178);
	}

	private void drawTerrainIcon(int terrainId) {
		Sprite terrainIcon;
		// Codes 0 to 3 map to rough, fairway, bunker and green, and any other code shows fairway.
		// The keys must match the names loaded in loadTerrainIcons.
		switch (terrainId) {
		case 1:
			terrainIcon = (Sprite)terrainIcons.get("fairway");
			break;
		case 2:
			terrainIcon = (Sprite)terrainIcons.get("bunker");
			break;
		case 3:
			terrainIcon = (Sprite)terrainIcons.get("green");
			break;
		case 0:
			terrainIcon = (Sprite)terrainIcons.get("rough");
			break;
		default:
			terrainIcon = (Sprite)terrainIcons.get("fairway");break;
		}
		terrainIcon.paint(GameDisplay.getGraphics());
	}

        private void loadTerrainIcons() {
		final String[] terrainNames = { "fairway", "green", "rough", "bunker" };
                for (int i=0; i<terrainNames.length; i++) {
                        final String iconPathname="/gamegui/GUI_terrain_"+terrainNames[i]+".png";
			final Sprite terrainIcon = GameDisplay.loadSprite(iconPathname, true);
			// All terrain icons share one position, since only one is painted per draw.
			terrainIcon.setPosition(158, 180);
			terrainIcons.put(terrainNames[i], terrainIcon);
		}
	}
}
