/*
 * Runs the game's own thread as a loop over a volatile state: a title splash, the game itself, and
 * an info screen. The constructor sets up the display, preloads sounds, enters the title state and
 * registers the canvas with the midlet. startThread then launches runLoop, which checks state on
 * every pass. startGame stores the parameters and switches to the game state. The loop builds a
 * GameScreen on demand and drops it when update returns 2. hideNotify saves an unfinished session
 * before exiting the game.
 */
package quareza.common;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

import baselib.device.GameDisplay;
import baselib.device.TextRenderer;
import quareza.game.full.logic.GameScreen;
import quareza.menu.MenuController;

public final class GolfCanvas extends GameCanvas implements Runnable, CommandListener  {
	private MenuController menu;
	private boolean running;
	/**
	 * Written by setState and read by runLoop on every pass, so a change made by startGame from
	 * another thread is seen by the loop.
	 */
	private volatile int state;
	/**
	 * Set by every setState call; elapsedMillis measures from here, which lets the splash time
	 * out.
	 */
	private long stateStartTime;
	private Hashtable gameParams;
	/**
	 * Once set, the title case does no work, so the loop keeps spinning until startGame changes
	 * the state.
	 */
	private boolean titleShown=false;
        GameScreen game;
        /**
         * runLoop passes this to Display.getDisplay, so it must be set before the title state
         * runs.
         */
        static GolfTourMidlet midlet;

	/**
	 * Creates a new canvas and registers it with the midlet.
	 * @param menu the menu controller
	 */
	public GolfCanvas(MenuController menu) {
		
		// Passing false keeps key events coming, so keyReleased below still receives them.
		super(false);
                setFullScreenMode(true);
		this.menu=menu;
		setCommandListener(this);
		// Initialised with this canvas and its graphics before any drawing in the rest of the
		// constructor.
		GameDisplay.init(this, getGraphics());
		GameDisplay.fillScreen(0);
		loadSounds();
		setState(S_TITLE);
                GolfTourMidlet.gameCanvas=this;
	}
	
	/**
	 * Starts the thread allowing the game to begin.
	 */
	public final void startThread() {
		new Thread(this).start(); // let the thread start
	}
	
	// incoming event control
	
	public final void commandAction(Command c, Displayable d) {}

	/**
	 * The save runs before exitGame because saveGame reads the session and ball position from the
	 * live game.
	 */
	protected final void hideNotify() {
		if (game!=null) {
			saveGame();
			game.exitGame();
		}
	}
	
	protected final void showNotify() {
            
        }

	// thread control
	
	public final void run() {runLoop();}
	
	/**
	 * Runs the state loop (title screen, game, info screen) until it is
	 * stopped, then returns to the menu.
	 */
	private void runLoop() {
		repaint();
		running = true;
		// Cleared so the first pass in the game state builds a fresh GameScreen from gameParams.
		game = null;
                SoundPlayer.play("titlesong");
		try {
			while (running) {
                            switch(state) {
                                case S_GAME: { 
                                    if (game==null)  game = new GameScreen(gameParams);
                                    // A return value of 2 ends the game: the screen is blanked,
                                    // memory is collected, and control goes back to the title
                                    // state with titleShown already true, and then to the menu.
                                    if (game.update()==2) {
                                            game = null;
                                            GameDisplay.fillScreen(0);
                                            GameDisplay.flushScreen();
                                            System.gc();
                                            setState(S_TITLE);
                                            menu.goBack();
                                    }
                                } break;
                                case S_TITLE:
                                    if (!titleShown) {
                                        final Display display=Display.getDisplay(midlet);
                                        display.setCurrent(this);
                                        GameDisplay.drawImage(Pacer.getSplashImage(),0,0);
                                        GameDisplay.flushScreen();
                                        GameDisplay.sleepFor(100);
                                        // The splash ends on any held key, or 5000 ms after the
                                        // last setState. The constructor already started that
                                        // clock, so time spent before the thread starts also
                                        // counts.
                                        if ((GameDisplay.getKeyStates()>0) || ((elapsedMillis()>5000) ) ) {
                                            titleShown=true;
                                            Pacer.stop();
                                            GameDisplay.fillScreen(0);
                                            GameDisplay.flushScreen();
                                            menu.goBack();
                                        }
                                    }break;
                                // showInfoScreen blocks until fire is pressed, then the loop
                                // returns to the title state.
                                case S_INFO: showInfoScreen(); setState(S_TITLE);break;
                            }
			}
		} catch (Exception error) {error.printStackTrace(); }
		menu.goBack();
	}

	private void setState(int code) {
		stateStartTime=System.currentTimeMillis();
		state=code;
	}
	
	private long elapsedMillis() {
		return System.currentTimeMillis()-stateStartTime;
	}
	
	private static final int S_TITLE = 2, S_GAME = 1, S_INFO = 3;
	
	public final void startGame(Hashtable params) {
		gameParams = params;
		setState(S_GAME);
	}

	protected final void keyReleased(int keyCode) {
            GameDisplay.setPendingKey(keyCode);
	}

	private static void loadSounds() {
		SoundPlayer.preloadSound("titlesong");
		SoundPlayer.preloadSound("swinghit");
		SoundPlayer.preloadSound("putt");
		SoundPlayer.preloadSound("water");
		SoundPlayer.preloadSound("cup");
	}

	private void saveGame() {
		if (game!=null) {
			final GameSession session = game.getSession();
			if (session!=null) {
				try {
					// The save is skipped only when the round is over and the session is finished;
					// otherwise the ball position is committed first, so the saved session
					// includes it.
					if ((session.checkRoundOver(true)) && (session.isFinished())) {
						// ended, no save
					} else {
						game.commitBallPosition();
						session.save();
					}
				} catch (Exception e) {System.err.println("Save problem on game shutdown");}
			}
		}
	}

	private static void showInfoScreen() {
		final String[] items = {
			"Golf Tour", "Target: PLTF_208X208_3D", "Version: 1.00", "Build : 1\ufffd053", "2005/08/22 11:56"
		};
		GameDisplay.fillScreen(0);
		TextRenderer.setTextColor(0xffffff);
		TextRenderer.drawTextLines(items);
		// Blocks the calling thread, flushing the screen every 80 ms until fire is pressed.
		while (!GameDisplay.isFirePressed()) {
			GameDisplay.flushScreen();
			GameDisplay.sleepFor(80);
		}
	}
}
