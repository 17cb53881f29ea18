/*
 * Runs the menu screens of a golf game on the MIDP LCDUI and links them to the game canvas and to
 * RMS storage. The constructor loads pars and stored settings, prepares the main menu and shows
 * the canvas. After that, commandAction routes each command by comparing the current screen with
 * the list or form it last built. It builds the next screen and pushes the screen being left onto
 * screenStack so that goBack can return to it. startGame packs the chosen mode, start hole, player
 * count and names into a Hashtable for the canvas, including an output buffer that saveOnExit
 * later writes to the GAMESTATE store. recordScores merges finished rounds into per-mode five-row
 * high-score tables and per-hole best strokes, which are kept in the SETTINGS store.
 */
package quareza.menu;

import quareza.common.CameraState;
import quareza.common.GolfCanvas;
import quareza.common.GolfTourMidlet;
import quareza.common.PlayerResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import baselib.device.GameDisplay;

import com.nokia.mid.appl.gtour.Texts;

public final class MenuController implements CommandListener {
	private GolfTourMidlet midlet = null;
	private GolfCanvas gameView = null;
	private Display display = null;
	/**
	 * Holds the displayables to return to: showScreen pushes the screen being left, goBack pops,
	 * and clearHistory empties it when a game starts.
	 */
	private Stack screenStack = null;
	// Forms/Menus
	private List mainMenu = null;
	private List scoreTable = null;
	private Form holeForm = null;
	private Form helpForm = null;
	private List gameModeList = null;
	private List scoreTypeList = null;
	private List playerCountList = null;
	private List startHoleList = null;
	private Form playerSummaryForm = null;
	private Form playerNameForm = null;
	/**
	 * Pending alert set by showAlert; the next showScreen or goBack shows it in front of the new
	 * screen and then clears it.
	 */
	private Alert alert = null;
	// Options
	private int startHole, gameMode, playerCount;
	/**
	 * commandAction matches this by identity against the fields below; each build creates a new
	 * object, so only the most recently built instance of a screen matches.
	 */
	private Displayable currentScreen;
	/**
	 * Remembered selections, so a rebuilt list reopens on the row chosen last time.
	 */
	private int mainMenuIndex = 0, scoreRow = 0, gameModeIndex = 0, scoreTypeIndex = 0, playerCountIndex = 0;
	private String[] playerNames = new String[4];
	/**
	 * Bytes of the GAMESTATE record, reloaded by every buildMainMenu. It is null when the record
	 * could not be read, which hides the resume entry and shifts the main menu indexes.
	 */
	private byte[] savedGame = null;
	/**
	 * Buffer given to the canvas as "saveout"; saveGameState stores its bytes and then sets this
	 * field back to null.
	 */
	private ByteArrayOutputStream gameStateOut = null;
	// High-Scores
	private SaveSlot[][] highScores = new SaveSlot[3][5];
	/**
	 * Fewest strokes seen per mode and per hole (index = hole - 1). The defaults are
	 * Integer.MAX_VALUE, so any real count replaces them.
	 */
	private int[][] bestStrokes = new int[3][18];
	// pars
	private int[] pars = new int[18];

	/**
	 * The slots must exist before loadSettings reads into them. The main menu is pushed rather
	 * than shown, so the canvas appears first and a later goBack pops the menu.
	 */
	public MenuController(GolfTourMidlet midlet) {
		this.screenStack = new Stack();
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);

		// Initialize the score slots
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 5; ++j) {

				this.highScores[i][j] = new SaveSlot();
			}
		}

		// Load pars
		CameraState cs = new CameraState(1);
		for (int i = 0; i < 18; ++i) {

			// pars is 0-based while getPar takes the 1-based hole number.
			this.pars[i] = cs.getPar(i + 1);
		}

		this.loadSettings();
		this.gameView = new GolfCanvas(this);
		this.mainMenuIndex = 0;
		this.screenStack.push(this.buildMainMenu());
		this.display.setCurrent(this.gameView);
		// Start the canvas thread
		this.gameView.startThread();
	}

	/**
	 * Pops until Stack throws EmptyStackException; that exception is the only way out of the loop.
	 */
	private void clearHistory() {
		try {
			while (true)
				this.screenStack.pop();

		} catch (EmptyStackException e) {
		}
	}

	/**
	 * When push is true, it stores display.getCurrent(), which is the screen being left, not the
	 * new one. A pending alert is shown first, with the new screen following when it is dismissed.
	 */
	private void showScreen(Displayable screen, boolean push) {
		if (push) {
			this.screenStack.push(this.display.getCurrent());
		}
		this.currentScreen = screen;
		if (this.alert != null) {
			this.display.setCurrent(this.alert, this.currentScreen);
			this.alert = null;
		} else {
			this.display.setCurrent(screen);
		}
	}

	public final void goBack() {
		Displayable screen = null;
		try {
			screen = (Displayable) this.screenStack.pop();
			// A popped main menu is rebuilt rather than reused, so loadGameState runs again and
			// the resume entry matches the current GAMESTATE record.
			if (screen == null || screen.getTitle().equals(Texts.get(45))) {
				// when the top of the stack is empty or the main menu,
				// rebuild a fresh main menu
				screen = this.buildMainMenu();
			}
		} catch (EmptyStackException e) {
			// nothing left to go back to: show the main menu
			this.mainMenuIndex = 0;
			// Reached after startGame has cleared the history, so Back from a game lands on a
			// fresh main menu at row 0.
			screen = this.buildMainMenu();
		}
		this.currentScreen = screen;
		if (this.alert != null) {
			this.display.setCurrent(this.alert, this.currentScreen);
			this.alert = null;
		} else {
			this.display.setCurrent(screen);
		}
	}

	/**
	 * Blanks the screen through GameDisplay before the canvas starts. It also clears the history
	 * so that Back after the game falls into goBack's empty-stack branch.
	 */
	private Displayable startGame(boolean newGame) {
		this.display.setCurrent(this.gameView);
		GameDisplay.resetClip();
		GameDisplay.fillScreen(0);
		GameDisplay.flushScreen();
		// Clear our List of last-visited menu-items
		// first..
		this.clearHistory();
		String mode = null;
		Hashtable props = new Hashtable();
		// Mode 0 passes "18", modes 1 and 2 pass "9", and mode 3 passes "single". Any other value
		// leaves the gamemode key out.
		switch (this.gameMode) {
			case 0 :
				mode = "18";
				props.put("gamemode", mode);
				break;
			case 1 :
			case 2 :
				mode = "9";
				props.put("gamemode", mode);
				break;
			case 3 :
				mode = "single";
				props.put("gamemode", mode);
				break;
			default :
				break;
		}
		props.put("coursenum", "1");
		props.put("starthole", "" + this.startHole);
		props.put("sound", "true");
		props.put("vibrate", "true");
		props.put("lights", "true");
		props.put("numplayers", "" + this.playerCount);
		// Single-hole games pass only an empty first name. Otherwise all four names are passed
		// whatever playerCount is, and empty names are replaced in playerNames by a default built
		// from the 1-based player number.
		if (this.gameMode == 3) {
			props.put("playername1", "");
		} else {
			for (int i = 0; i < 4; ++i) {
				if (this.playerNames[i].length() == 0) {
					playerNames[i] = Texts.format(2, new String[] {""+(i + 1)});
				}
				props.put("playername" + (i + 1), this.playerNames[i]);
			}
		}

		if (newGame) {
			props.put("resumed", "false");
		} else {
			props.put("resumed", "true");
			// Only reached from the main menu's resume row, which exists only when savedGame is
			// non-null.
			props.put("savein", new ByteArrayInputStream(this.savedGame));
		}
		// Persists the names, including any defaults just filled in, before play begins.
		this.saveSettings();
		// A fresh buffer for every game; saveOnExit later moves its contents into GAMESTATE.
		this.gameStateOut = new ByteArrayOutputStream();
		props.put("saveout", this.gameStateOut);
		props.put("menumanager", this);
		
		this.gameView.startGame(props);
		// our 'screen' is the gameview..
		return this.gameView;
	}

	/**
	 * BACK and EXIT are handled the same way on every screen; every other command is dispatched on
	 * currentScreen.
	 */
	public final void commandAction(Command c, Displayable d) {
		// get title of current screen (cmd source)
		String title = d.getTitle();
		Displayable nextScreen = null;

		// when command "Back"
		if (c.getCommandType() == Command.BACK) {
			// The name form has only a Back command, so edited names are copied into playerNames
			// only here.
			if (this.currentScreen == this.playerNameForm) {
				// keep the edited player names
				this.savePlayerNames();
			}
			this.goBack();
			// we're ready...
			return;
		}
		if (c.getCommandType() == Command.EXIT) {
			this.midlet.quit();
			return;
		}
		/*
		 * Main menu: an optional "resume" entry when a saved game exists,
		 * then new game, high scores and help.
		 */
		if (this.currentScreen == this.mainMenu) {
			// Now set selected Main-Menu item..
			this.mainMenuIndex = ((List) d).getSelectedIndex();
			// If saved-game, just resume game
			int gotoIndex = this.mainMenuIndex;
			// With a saved game, row 0 is resume and the rest shift by one. For example, selected
			// row 2 becomes gotoIndex 1 and opens the score type list.
			if (this.savedGame != null) {
				if (this.mainMenuIndex == 0) {
					// "Resume Game" on canvas-screen
					nextScreen = this.startGame(false);
					// No push is needed because startGame has just emptied the history.
					this.showScreen(nextScreen, false);
					return;
				}
				gotoIndex--;
			}
			switch (gotoIndex) {
				case 0 :
					// "New Game"
					this.gameModeIndex = 0;
					nextScreen = this.buildGameModeList();
					break;
				case 1 :
					// "High-Scores"
					this.scoreTypeIndex = 0;
					nextScreen = this.buildScoreTypeList();
					break;
				case 2 :
					nextScreen = this.buildHelpForm();
					break;
			}
			this.showScreen(nextScreen, true);
		} else if (this.currentScreen == this.gameModeList) {
			this.gameModeIndex = ((List) d).getSelectedIndex();
			this.gameMode = this.gameModeIndex;
			this.startHole = 1;
			this.playerCountIndex = 0;
			// Front and back nine differ only in startHole (1 or 10). The single-hole chooser
			// opens preselected on hole 1 because startHole was reset just above.
			switch (this.gameMode) {
				case 0 :
					// 18 holes
					this.startHole = 1;
					nextScreen = this.buildPlayerCountList();
					break;
				case 1 :
					// front nine
					this.startHole = 1;
					nextScreen = this.buildPlayerCountList();
					break;
				case 2 :
					// back nine
					this.startHole = 10;
					nextScreen = this.buildPlayerCountList();
					break;
				case 3 :
					// single hole
					nextScreen = this.buildStartHoleList();
					break;
			}
			this.showScreen(nextScreen, true);
		} else if (this.currentScreen == this.scoreTypeList) {
			// scores type SCREEN
			this.scoreTypeIndex = ((List) d).getSelectedIndex();
			// The score type list has three rows, so gameMode is 0..2 here. buildScoreTable and
			// buildHoleForm read it from this field.
			this.gameMode = this.scoreTypeIndex;
			this.startHole = 1;
			System.out.println("selected index = " + this.scoreTypeIndex);
			this.scoreRow = 0;
			nextScreen = this.buildScoreTable();
			this.showScreen(nextScreen, true);
		} else if (this.currentScreen == this.scoreTable) {
			this.scoreRow = ((List) d).getSelectedIndex();
			
			// a row with a positive total holds a recorded round
			int total = this.highScores[this.gameMode][this.scoreRow].total;
			// build score-item screen...
			nextScreen = this.buildHoleForm(this.scoreRow, total>0);
			this.showScreen(nextScreen, true);
		} else if (this.currentScreen == this.startHoleList) {
			// List rows are 0-based, so hole = index + 1. Single-hole games always have one
			// player.
			this.startHole = ((List) d).getSelectedIndex() + 1;
			this.playerCount = 1;
			nextScreen = this.startGame(true);
			this.showScreen(nextScreen, false);
		}else if (this.currentScreen == this.playerCountList) {
			this.playerCountIndex = ((List) d).getSelectedIndex();
			this.playerCount = this.playerCountIndex + 1;
			nextScreen = this.buildPlayerSummary();
			this.showScreen(nextScreen, true);
		}
		else if (this.currentScreen == this.playerSummaryForm) {
			// OK starts the game; startGame shows the canvas itself, so its return value is not
			// used here. SCREEN opens the name editor.
			switch (c.getCommandType()) {
				case Command.OK :
					this.startGame(true);
					break;
				case Command.SCREEN :
					nextScreen = this.buildPlayerNameForm();
					this.showScreen(nextScreen, true);
					break;
				default :
					break;
			}
		}
		
	}

	/**
	 * Built anew each time. loadGameState refreshes savedGame first, so the resume row appears
	 * only when a GAMESTATE record can be read.
	 */
	private Displayable buildMainMenu() {
		this.mainMenu = new List(Texts.get(45), Choice.IMPLICIT);
		this.mainMenu.deleteAll();
		this.loadGameState();
		if (this.savedGame != null) {
			this.mainMenu.append(Texts.get(56), null);
		}
		this.mainMenu.append(Texts.get(64), null);
		this.mainMenu.append(Texts.get(61), null);
		this.mainMenu.append(Texts.get(62), null);
		this.mainMenu.addCommand(new Command(Texts.get(59), Command.EXIT, 2));
		this.mainMenu.setCommandListener(this);
		this.mainMenu.setSelectedIndex(this.mainMenuIndex, true);
		return this.mainMenu;
	}

	/**
	 * One formatted text block and a Back command, rebuilt on every visit.
	 */
	private Displayable buildHelpForm() {
		this.helpForm = new Form(Texts.get(63));
		this.helpForm.deleteAll();
		this.helpForm.append(Texts.format(0, new String[] {"4", "6", "5", "5", "2", "8", "7"}));
		this.helpForm.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.helpForm.setCommandListener(this);
		return this.helpForm;
	}

	/**
	 * Rows are labelled 1..18. The preselection uses startHole - 1, so startHole must be in 1..18.
	 */
	private Displayable buildStartHoleList() {
		this.startHoleList = new List(Texts.get(4), Choice.IMPLICIT);
		this.startHoleList.deleteAll();
		for (int i = 0; i < 18; ++i) {
			this.startHoleList.insert(i, Texts.format(7, new String[] {""+(i+1)}), null);
		}
		this.startHoleList.setSelectedIndex(this.startHole - 1, true);
		this.startHoleList.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.startHoleList.setCommandListener(this);
		return this.startHoleList;
	}

	/**
	 * The row order matches the gameMode cases in commandAction and startGame. The first three
	 * rows use the same text keys as the score type list, so modes 0..2 line up with the
	 * high-score tables.
	 */
	private Displayable buildGameModeList() {
		this.gameModeList = new List(Texts.get(53), Choice.IMPLICIT);
		this.gameModeList.deleteAll();
		this.gameModeList.insert(0, Texts.get(52), null);
		this.gameModeList.insert(1, Texts.get(51), null);
		this.gameModeList.insert(2, Texts.get(50), null);
		this.gameModeList.insert(3, Texts.get(54), null);
		this.gameModeList.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.gameModeList.setCommandListener(this);
		this.gameModeList.setSelectedIndex(this.gameModeIndex, true);
		return this.gameModeList;
	}

	private Displayable buildScoreTypeList() {
		this.scoreTypeList = new List(Texts.get(5), Choice.IMPLICIT);
		this.scoreTypeList.deleteAll();
		this.scoreTypeList.insert(0, Texts.get(52), null);
		this.scoreTypeList.insert(1, Texts.get(51), null);
		this.scoreTypeList.insert(2, Texts.get(50), null);
		this.scoreTypeList.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.scoreTypeList.setCommandListener(this);
		this.scoreTypeList.setSelectedIndex(this.scoreTypeIndex, true);
		return this.scoreTypeList;
	}

	/**
	 * The title is set for modes 0..2 only; mode 3 cannot reach this screen.
	 */
	private Displayable buildScoreTable() {

		this.scoreTable = new List("", Choice.IMPLICIT);
		this.scoreTable.deleteAll();
		switch (this.gameMode) {
			case 0 :
				this.scoreTable.setTitle(Texts.get(52));
				break;
			case 1 :
				this.scoreTable.setTitle(Texts.get(51));
				break;
			case 2 :
				this.scoreTable.setTitle(Texts.get(50));
				break;
		}
		this.scoreTable.setFitPolicy(List.TEXT_WRAP_ON);
		// equal totals share the same position
		int pos = 1, scoresAtPos = this.highScores[this.gameMode][0].total;
		for (int i = 0; i < 5; ++i) {

			if (this.highScores[this.gameMode][i].total > 0) {

				if (scoresAtPos != this.highScores[this.gameMode][i].total) {
					pos = i + 1;
					scoresAtPos = this.highScores[this.gameMode][i].total;
				}
				this.scoreTable.insert(i, Texts.format(6, new String[] {""+pos,
					this.highScores[this.gameMode][i].name, ""+this.highScores[this.gameMode][i].total}), null);
			} else {

				this.scoreTable.insert(i, Texts.format(6, new String[] {""+(i+1), "---", "---"}), null);
			}
		}
		this.scoreTable.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.scoreTable.setCommandListener(this);
		this.scoreTable.setSelectedIndex(this.scoreRow, true);
		return this.scoreTable;
	}

	/**
	 * Adds three items per hole: a bold strokes line, a text chosen from the stored deviation, and
	 * a par/best line. Mode 2 covers holes 10..18, mode 1 covers holes 1..9 and mode 0 covers
	 * holes 1..18.
	 */
	private Displayable buildHoleForm(int scoreRow, boolean played) {
		StringItem item1, item2, item3;
		String title="";
		if(played){
			title=this.highScores[this.gameMode][scoreRow].name;
		}else{
			title="---";
		}
		
		this.holeForm = new Form(title);
		this.holeForm.deleteAll();
		String label;
		Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		int countFrom = this.gameMode == 2 ? 10 : 1;
		int countTo = this.gameMode == 1 ? 9 : 18;

		for (int i = countFrom; i <= countTo; ++i) {
			if (played) {

				int strokesAtHole = this.highScores[this.gameMode][scoreRow].strokes[i - 1];
				int deviationAtHole = this.highScores[this.gameMode][scoreRow].scores[i - 1];

				
				// A one-stroke hole overrides the deviation. Otherwise deviations -3..4 each pick
				// their own text index, and any other value keeps 8. For example, a stored
				// deviation of -1 on a three-stroke hole selects text 9.
				int scoreEmblem = 8;
				if (strokesAtHole == 1) {
					scoreEmblem = 16;
				} else {
					switch (deviationAtHole) {
					
					case -3:
						scoreEmblem  = 14;
						break;
					case -2:
						scoreEmblem  = 15;
						break;
					case -1:
						scoreEmblem  = 9;
						break;
					case 0:
						scoreEmblem  = 17;
						break;
					case 1:
						scoreEmblem  = 10;
						break;
					case 2:
						scoreEmblem  = 13;
						break;
					case 3:
						scoreEmblem  = 19;
						break;
					case 4:
						scoreEmblem  = 18;
						break;


					}
				}

				label = Texts.format(11, new String[] {""+i, ""+strokesAtHole});
				item1 = new StringItem("", label + "\n");
				item1.setFont(boldFont);
				this.holeForm.insert(this.holeForm.size(), item1);

				label = Texts.get(scoreEmblem);
				item2 = new StringItem("", label + "\n");
				this.holeForm.insert(this.holeForm.size(), item2);
				// Par comes from pars; the best count comes from the same mode's bestStrokes
				// entry.
				label = Texts.format(12, new String[] {""+this.pars[i - 1], ""+ this.bestStrokes[this.gameMode][i - 1]});
				item3 = new StringItem("", label + "\n");				
			} else {
				label = Texts.format(11, new String[] {""+i,  "---"});
				item1 = new StringItem("", label + "\n");
				item1.setFont(boldFont);
				this.holeForm.insert(this.holeForm.size(), item1);
				item2 = new StringItem("", "---\n");
				this.holeForm.insert(this.holeForm.size(), item2);
				label = Texts.format(12, new String[] {""+pars[i - 1], "---"});
				item3 = new StringItem("", label + "\n");				
			}
			// Appended after either branch, completing the three-item group for this hole.
			this.holeForm.insert(this.holeForm.size(), item3);
		}
		this.holeForm.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.holeForm.setCommandListener(this);
		return this.holeForm;

	}

	/**
	 * Rows 0..3 become player counts 1..4 in commandAction. Mode 3 never reaches this list because
	 * single-hole games go to the start hole list.
	 */
	private Displayable buildPlayerCountList() {
		this.playerCountList = new List("", Choice.IMPLICIT);
		this.playerCountList.deleteAll();
		switch (this.gameMode) {
			case 0 :
				this.playerCountList.setTitle(Texts.get(52));
				break;
			case 1 :
				this.playerCountList.setTitle(Texts.get(51));
				break;
			case 2 :
				this.playerCountList.setTitle(Texts.get(50));
				break;
		}
		this.playerCountList.insert(0, Texts.get(46), null);
		this.playerCountList.insert(1, Texts.get(47), null);
		this.playerCountList.insert(2, Texts.get(48), null);
		this.playerCountList.insert(3, Texts.get(49), null);
		this.playerCountList.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.playerCountList.setCommandListener(this);
		this.playerCountList.setSelectedIndex(this.playerCountIndex, true);
		return this.playerCountList;
	}

	/**
	 * Shows one name per player, cut to 13 characters. OK starts the game and SCREEN opens the
	 * editor.
	 */
	private Displayable buildPlayerSummary() {
		this.playerSummaryForm = new Form(Texts.get(53));
		this.playerSummaryForm.deleteAll();
		for (int i = 1; i <= this.playerCount; ++i) {
			
			String name = this.playerNames[i-1].substring(0, Math.min(13,this.playerNames[i-1].length()));
			this.playerSummaryForm.insert(i-1, new StringItem(Texts.format(3,new String[]{""+i}), name));
		}
		this.playerSummaryForm.addCommand(new Command(Texts.get(66), Command.OK, 1));
		this.playerSummaryForm.addCommand(new Command(Texts.get(55), Command.BACK, 2));
		this.playerSummaryForm.addCommand(new Command(Texts.get(57), Command.SCREEN, 3));
		this.playerSummaryForm.setCommandListener(this);
		return this.playerSummaryForm;
	}

	/**
	 * The fields allow at most 13 characters, and the initial text is cut to that length because
	 * TextField rejects initial text longer than its maximum size.
	 */
	private Displayable buildPlayerNameForm() {
		this.playerNameForm = new Form(Texts.get(1));

		this.playerNameForm.deleteAll();

		for (int i = 1; i <= this.playerCount; ++i) {

			String name = this.playerNames[i-1].substring(0, Math.min(13,this.playerNames[i-1].length()));			
			this.playerNameForm.insert(i-1, new TextField(Texts.format(3,new String[]{""+i}), name,13, TextField.ANY));
		}
		this.playerNameForm.addCommand(new Command(Texts.get(55), Command.BACK, 1));
		this.playerNameForm.setCommandListener(this);
		return this.playerNameForm;
	}

	// Loading/Saving Settings
	private void loadSettings() {
		// Reads record 1 of SETTINGS in the order saveSettings writes it: four UTF names, 3×5
		// slots, then 3×18 ints. The store is opened without create, so a missing store counts as
		// a failure just like an I/O error.
		System.out.println("Loading settings");
		RecordStore rms = null;
		DataInputStream din = null;
		boolean loadFailed = false;
		try {
			rms = RecordStore.openRecordStore("SETTINGS", false);
			din = new DataInputStream(new ByteArrayInputStream(rms.getRecord(1)));

			for (int i = 0; i < 4; ++i) {

				this.playerNames[i] = din.readUTF();
			}

			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 5; ++j) {

					this.highScores[i][j].readFrom(din);
				}
			}

			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 18; ++j) {

					this.bestStrokes[i][j] = din.readInt();
				}
			}
		} catch (RecordStoreException e) {
			System.out.println("Loading failed");
			loadFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			loadFailed = true;
			e.printStackTrace();
		} finally {
			// Close failures are only logged.
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
				if (din != null) {
					din.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// On failure every field is reset, overwriting anything read partially: names get numbered
		// defaults 1..4, slots are reset with their row index as text, and best strokes become
		// MAX_VALUE.
		if (loadFailed) {
			this.playerNames[0] = Texts.format(2, new String[] {"1"});
			this.playerNames[1] = Texts.format(2, new String[] {"2"});
			this.playerNames[2] = Texts.format(2, new String[] {"3"});
			this.playerNames[3] = Texts.format(2, new String[] {"4"});
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 5; ++j) {

					this.highScores[i][j].reset(""+j);
				}
				for (int j = 0; j < 18; ++j) {
					bestStrokes[i][j] = Integer.MAX_VALUE;
				}
			}
		}
	}

	/**
	 * Deletes and recreates the store so the single new record becomes record 1, which is where
	 * loadSettings reads. Failures do not propagate; they queue an alert that appears on the next
	 * screen change.
	 */
	private void saveSettings() {
		System.out.println("Saving settings");
		RecordStore rms = null;
		ByteArrayOutputStream bout = null;
		DataOutputStream dout = null;

		try {
			// A missing store throws here, and that is ignored.
			RecordStore.deleteRecordStore("SETTINGS");
		} catch (RecordStoreException ex) {
		}
		try {
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);

			for (int i = 0; i < 4; ++i) {

				dout.writeUTF(this.playerNames[i]);
			}

			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 5; ++j) {

					this.highScores[i][j].writeTo(dout);
				}
			}

			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 18; ++j) {

					dout.writeInt(this.bestStrokes[i][j]);
				}
			}
			byte[] data = bout.toByteArray();
			rms = RecordStore.openRecordStore("SETTINGS", true);
			rms.addRecord(data, 0, data.length);
		} catch (RecordStoreFullException rsfe) {
			this.showAlert(Texts.get(58));
			System.out.println("Saving failed");
			rsfe.printStackTrace();
		} catch (RecordStoreException rse) {
			this.showAlert(Texts.get(58));
			System.out.println("Saving failed");
			rse.printStackTrace();
		} catch (IOException ioe) {
			this.showAlert(Texts.get(58));
			System.out.println("Saving failed");
			ioe.printStackTrace();

		} finally {
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}

	/**
	 * Copies record 1 of GAMESTATE byte by byte into savedGame. Any exception leaves savedGame
	 * null, since it is cleared before the attempt, and the main menu uses that null to decide
	 * whether to offer resume.
	 */
	private void loadGameState() {
		System.out.println("Loading gamestate");
		ByteArrayInputStream fin = null;
		ByteArrayOutputStream fout = null;
		RecordStore rms = null;
		int x = -1;
		this.savedGame = null;
		try {
			rms = RecordStore.openRecordStore("GAMESTATE", false);
			fin = new ByteArrayInputStream(rms.getRecord(1));
			fout = new ByteArrayOutputStream();
			while ((x = fin.read()) >= 0) {
				fout.write(x);
			}
			this.savedGame = fout.toByteArray();
		} catch (Exception e) {
			System.out.println("Loading failed");
		} finally {
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
				if (fin != null) {
					fin.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when no game buffer exists. Otherwise it uses the same delete-then-add pattern
	 * as saveSettings.
	 */
	private void saveGameState() {
		System.out.println("Saving gamestate");
		RecordStore rms = null;

		if (this.gameStateOut == null) {
			return;
		}
		try {
			RecordStore.deleteRecordStore("GAMESTATE");
		} catch (RecordStoreException ex) {
		}

		try {
			rms = RecordStore.openRecordStore("GAMESTATE", true);
			byte[] data = this.gameStateOut.toByteArray();
			rms.addRecord(data, 0, data.length);
		} catch (RecordStoreFullException rsfe) {
			this.showAlert(Texts.get(58));
			System.out.println("Saving failed");
			rsfe.printStackTrace();
		} catch (RecordStoreException rse) {
			this.showAlert(Texts.get(58));
			System.out.println("Saving failed");
			rse.printStackTrace();
		} finally {
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
				if (this.gameStateOut != null) {
					this.gameStateOut.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Cleared in every outcome, so a second call before the next game writes nothing.
			this.gameStateOut = null;
		}
	}

	/**
	 * Entry point for persisting the current game buffer; it simply delegates to saveGameState.
	 */
	public final void saveOnExit() {

		this.saveGameState();
	}

	/**
	 * GAMESTATE is deleted before anything else, even when results is null, so a finished game is
	 * no longer offered for resume.
	 */
	public final Vector recordScores(Vector results) {

		try {
			System.out.println("Deleting gamestate");
			RecordStore.deleteRecordStore("GAMESTATE");
		} catch (RecordStoreException ex) {
		}

		if (results == null) {
			return null;
		}
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			PlayerResult pr = (PlayerResult) e.nextElement();

			int mode = pr.getMode();
			int total = pr.getTotal();
			// find the table position for this total
			int p = 0;
			// Takes the first row whose total is higher or empty. For example, with totals 70, 72,
			// 75, 0, 0 a new 72 lands at row 2, after the existing 72; the old rows 2 and 3 move
			// to 3 and 4, and the old row 4 is dropped.
			for (p = 0; p < 5; ++p) {
				int score = this.highScores[mode][p].total;
				if (total < score || score == 0) {
					break;
				}
			}
			// not within the top five
			if (p == 5) {

				continue;
			}
			System.out.println("Position = " + p);
			for (int i = 4; i > p; --i) {

				System.out.println("moving " + (i - 1) + " to " + i);
				this.highScores[mode][i].copyFrom(this.highScores[mode][i - 1]);
			}
			// place this
			System.out.println("Setting name and total-score");
			this.highScores[mode][p].name = pr.getPlayerName();
			this.highScores[mode][p].total = total;
			for (int i = 0; i < 5; ++i) {

				System.out.println("  " + (i + 1) + " = " + this.highScores[mode][i].name);
			}
			System.out.println("Setting hole score/strokes");
			// All 18 holes are copied whatever the mode, and each hole's best is lowered when this
			// round used fewer strokes.
			for (int i = 0; i < 18; ++i) {

				int score = pr.getHoleScore(i + 1);
				int strokes = pr.getHoleStrokes(i + 1);

				this.highScores[mode][p].scores[i] = score;
				this.highScores[mode][p].strokes[i] = strokes;
				if (strokes < this.bestStrokes[mode][i]) {

					this.bestStrokes[mode][i] = strokes;
				}
			}
			// Settings are saved after each result that enters the table.
			this.saveSettings();
		}
		// The second pass runs after all insertions. It gives each result the 0-based index of the
		// first row with an equal total, so two players tied on 72 both get the same rank. Every
		// result is returned in its original order.
		Vector scores = new Vector();
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			PlayerResult pr = (PlayerResult) e.nextElement();
			int mode = pr.getMode();
			for (int i = 0; i < 5; ++i) {

				int score = this.highScores[mode][i].total;
				if (pr.getTotal() == score) {

					pr.setRank(i);
					break;
				}
			}
			scores.addElement(pr);
		}
		return scores;
	}

	/**
	 * Only stores the alert; the next showScreen or goBack displays it for 3000 ms.
	 */
	private void showAlert(String message) {
		this.alert = new Alert(null, message, null, AlertType.INFO);
		this.alert.setTimeout(3000);
	}

	/**
	 * Reads the first playerCount fields in the order buildPlayerNameForm inserted them. It then
	 * refills the existing summary form in place, so the popped summary shows the edited names,
	 * here without the 13-character cut.
	 */
	private void savePlayerNames() {
		this.playerNames[0] = ((TextField) this.playerNameForm.get(0)).getString();
		if (this.playerCount >= 2) {

			this.playerNames[1] = ((TextField) this.playerNameForm.get(1)).getString();
		}
		if (this.playerCount >= 3) {

			this.playerNames[2] = ((TextField) this.playerNameForm.get(2)).getString();
		}
		if (this.playerCount >= 4) {

			this.playerNames[3] = ((TextField) this.playerNameForm.get(3)).getString();
		}
		this.playerSummaryForm.deleteAll();
		for (int i = 1; i <= this.playerCount; ++i) {

			String name = this.playerNames[i-1];
			this.playerSummaryForm.insert(i-1, new StringItem(Texts.format(3,new String[]{""+i}), name));
		}
	}
}
