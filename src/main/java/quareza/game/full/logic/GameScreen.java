/*
 * Runs one round of golf as a per-frame state machine. The constructor loads the session, builds
 * the HUD and the first hole, then either resumes a saved round or starts at the tee. Each
 * update() call dispatches on the current state to a handler. The handler draws the scene and
 * panel and moves on by calling start(). The usual cycle is hole intro (10), turn panel (20), aim
 * (1), swing (17), ball moving (3), then distance (6), holed (7), water (11) or out of bounds
 * (12), and then the next player, scorecard (8) or leaderboard (15). All handlers share the
 * current player and the keyLatched flag, and loadHole must run before any handler touches the
 * course, terrain or physics.
 */
package quareza.game.full.logic;

import baselib.device.GameDisplay;
import baselib.device.TextRenderer;
import baselib.misc.StateTracker;
import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Rectangle;
import baselib.vecmath.Vector3;

import quareza.common.CameraState;
import quareza.common.GameSession;
import quareza.common.Pacer;
import quareza.common.Rankings;
import quareza.common.Resources;
import quareza.common.Scorecard;
import quareza.common.ScoreCardView;
import quareza.common.ShotResult;
import quareza.common.SoundPlayer;
import quareza.game.full.scene.CameraController;
import quareza.game.full.scene.HoleScene;
import quareza.physics.RiderPhysics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The state numbers passed to start(), isState() and getState() are the cases of updateState.
 * getElapsed() is compared against millisecond thresholds there to time messages.
 */
public final class GameScreen extends StateTracker {
   /**
    * The Scorecard whose turn it is. switchPlayer reassigns it each turn, and loadHole resets it
    * to player 1.
    */
   Scorecard player;
   private HoleScene course;
   CameraController cameraController;
   Terrain terrain;
   HoleObjects holeObjects;
   RiderPhysics physics;
   CameraState cameraState;
   PowerMeter powerMeter;
   AimCamera aimCamera;
   Hud hud;
   Rankings rankings;
   GameSession session;
   ScoreCardView scoreCardView;
   /**
    * Starts true so a key already held when the screen opens is ignored. Every handled press sets
    * it, and update() clears it only once no key is down, so holding a key acts once.
    */
   private boolean keyLatched = true;
   /**
    * Set by updateCameraMode when it switches mode during play. updateRolling consumes it to reset
    * the physics timer.
    */
   private boolean cameraModeChanged = false;
   /**
    * Selected menu item: 0 is the first entry (exit), 1 the second (resume). It wraps through "&
    * 1".
    */
   private int menuSelection = 0;
   private Sprite panelSprite;
   /**
    * Screen rectangle of the centred panel, captured after centring and handed to the scorecard
    * view.
    */
   private Rectangle panelBounds;
   /**
    * Latches in updateCameraMode, set once the moving ball reaches surface code 3. It is cleared
    * when physics reports the ball no longer moving.
    */
   private boolean ballWasOnGreen;
   /**
    * Latched when the close-to-pin camera mode 11 is chosen, so mode 16 can follow once the ball
    * rolls more than 3 units away. It is cleared when the ball stops.
    */
   private boolean slowRollStarted;
   private boolean hudEnabled = true;
   private Sprite selectorSprite;
   /**
    * Rough length of the current shot, computed at launch as aim distance × scaled power × 0.8.
    * updateCameraMode compares it against 40 and 150.
    */
   private float shotRange;
   /**
    * Five medal images. The index returned by session.findRank selects one, and -1 means no medal.
    */
   private Vector medalImages;

   /**
    * A session that reports a load error goes straight to state 19, so the first update() returns
    * 2.
    */
   public GameScreen(Hashtable settings) {
      this.session = new GameSession(settings);
      if (this.session.handleLoadError()) {
         this.start(19);
      } else {
         // Must run before resumeSession or startHole, because both use course, cameraController
         // and cameraState, which loadHole creates.
         this.initResources();
         if (this.session.isResumed()) {
            this.resumeSession();
         } else {
            this.startHole();
         }

      }
   }

   /**
    * Creates the HUD helpers and loads the current hole. The panel sprite is centred before its
    * bounds are read, so panelBounds holds its on-screen position.
    */
   private void initResources() {
      this.hud = new Hud();
      this.powerMeter = new PowerMeter();
      this.rankings = new Rankings();
      this.scoreCardView = new ScoreCardView();
      this.loadHole();
      this.panelSprite = new Sprite(GameDisplay.loadImage("/gamegui/GUI_Panel.png"));
      GameDisplay.centerSprite(this.panelSprite);
      this.panelBounds = new Rectangle(this.panelSprite.getX(), this.panelSprite.getY(), this.panelSprite.getWidth(), this.panelSprite.getHeight());
      TextRenderer.setTextColor(0xffffff);
      this.selectorSprite = new Sprite(GameDisplay.loadImage("/gamegui/scoreboard_selector.png"));
      this.medalImages = new Vector();

      // Loads medal1.png to medal5.png into indexes 0 to 4.
      for(int index = 0; index < 5; ++index) {
         this.medalImages.addElement(GameDisplay.loadImage(new StringBuffer().append("/gamegui/medal").append(index + 1).append(".png").toString()));
      }

   }

   /**
    * Puts every player on the tee and picks who plays first. nextPlayer ends in start(20), so the
    * start(10) after it makes the hole intro show before the turn panel.
    */
   private void startHole() {
      this.session.updatePlayers(this.course.getTeePosition());
      this.nextPlayer();
      this.cameraController.setMode(5);
      this.start(10);
   }

   /**
    * Restores wind only when the saved wind speed is nonzero. A round that is already over goes
    * directly to the leaderboard with the HUD off.
    */
   private void resumeSession() {
      if (!this.session.isRoundOver()) {
         if (this.session.getWindSpeed() != 0) {
            this.cameraState.restoreState(this.session.getWindSpeed(), this.session.getWindDirection());
         }

         this.cameraController.setMode(5);
         this.setHudEnabled(false);
         Enumeration players = this.session.getPlayers().elements();
         int hole = this.session.getCurrentHole();

         // players who have not played this hole yet start again from the tee
         while(players.hasMoreElements()) {
            Scorecard card = (Scorecard)players.nextElement();
            if (card.getStrokesForHole(hole) == 0) {
               card.setBallPosition(this.course.getTeePosition());
               card.moveTargetToBall();
            }
         }

         // Picks the unfinished player farthest from the pin and enters the turn panel, state 20.
         this.nextPlayer();
      } else {
         this.cameraController.setMode(5);
         this.setHudEnabled(false);
         this.start(15);
      }

   }

   /**
    * Runs one frame and aims for 40 ms per frame. For example, 25 ms of work leaves a 15 ms sleep,
    * while 45 ms of work still sleeps 10 ms. It returns updateState's result: 1 to keep running, 2
    * to leave.
    */
   public final int update() {
      long frameStart = System.currentTimeMillis();
      TextRenderer.setTextColor(0xffffff);
      int result = this.updateState();
      this.drawHud();
      long delay = 40L - (System.currentTimeMillis() - frameStart);
      if (delay <= 0L) {
         delay = 10L;
      }

      GameDisplay.sleepFor(delay);
      GameDisplay.flushScreen();
      // A pending key code of -7 opens the pause menu from any state.
      if (GameDisplay.getPendingKey() == -7) {
         this.openMenu();
      }

      // Releasing all keys is the only thing that re-arms input after a handled press.
      if (GameDisplay.noKeysPressed()) {
         this.keyLatched = false;
      }

      GameDisplay.expirePendingKey();
      this.incrementCount();
      return result;
   }

   /**
    * Dispatches to the handler for the current state. States 2, 5, 13, 14 and 16 do no work here.
    * State 19 returns 2, and any state not listed throws.
    */
   private int updateState() {
      switch(this.getState()) {
      case 1:
         this.updateAim();
         break;
      case 2:
      case 5:
      case 13:
      case 14:
      case 16:
         break;
      case 3:
         this.updateRolling();
         break;
      case 6:
         this.updateDistance();
         break;
      case 7:
         this.updateHoled();
         break;
      case 8:
         this.updateScorecard();
         break;
      case 10:
         this.drawHoleIntro();
         break;
      case 11:
         this.updateWater();
         break;
      case 12:
         this.updateOutOfBounds();
         break;
      case 15:
         this.drawLeaderboard();
         break;
      case 17:
         this.updateSwing();
         break;
      case 18:
         this.updateMenu();
         break;
      case 19:
         return 2;
      case 20:
         this.drawTurnPanel();
         break;
      case 21:
         this.updateStrokeLimit();
         break;
      default:
         throw new IllegalArgumentException("");
      }

      return 1;
   }

   /**
    * State 20 shows whose turn it is, the stroke number (strokes so far + 1, the one about to be
    * played), the hole and the par. Single-hole mode drops the name and blank line. Fire enables
    * the course overlay and moves to aiming.
    */
   private void drawTurnPanel() {
      Vector3 shotOrigin = this.player.getTargetPosition();
      this.course.setBallPosition(shotOrigin);
      this.aimCamera.placeCameraSteering(shotOrigin, this.getBallDistanceToPin(), false);
      this.updateCameraMode(false);
      this.course.updatePlayerSprite(this.player.getBallPosition(), 0);
      this.drawScene();
      this.drawPanel();
      int hole = this.session.getCurrentHole();
      String strokeText = new StringBuffer().append(Resources.getString(32)).append(" ").append(this.player.getStrokesForHole(hole) + 1).toString();
      String holeText = new StringBuffer().append(Resources.getString(34)).append(" ").append(hole).toString();
      String parText = new StringBuffer().append(Resources.getString(31)).append(" ").append(this.cameraState.getPar(hole)).toString();
      String name = TextRenderer.truncateText(this.player.getPlayerName(), this.panelSprite.getWidth());
      String[] lines = new String[]{name, "", strokeText, "", holeText, parText};
      if (this.session.isSingleHole()) {
         lines = new String[]{strokeText, "", holeText, parText};
      }

      TextRenderer.drawTextLines(lines);
      if (!this.keyLatched && GameDisplay.isFirePressed()) {
         this.course.setOverlayEnabled(true);
         this.keyLatched = true;
         this.start(1);
      }

   }

   /**
    * State 1 lets the player aim. In camera modes 1, 8 and 15 the power meter is not updated, and
    * fire switches back to mode 2 instead of starting a swing.
    */
   private void updateAim() {
      this.powerMeter.reset();
      int mode = this.cameraController.getMode();
      boolean overheadView = mode == 1;
      boolean altView = mode == 8 || mode == 15;
      // The player's state is set to 1 each frame while aiming.
      this.player.start(1);
      Vector3 shotOrigin = this.player.getTargetPosition();
      this.course.setBallPosition(shotOrigin);
      this.aimCamera.placeCamera(shotOrigin, this.getBallDistanceToPin());
      this.course.updatePlayerSprite(this.player.getBallPosition(), this.player.getAnimationFrame());
      this.updateCameraMode(false);
      this.drawScene();
      if (!overheadView && !altView) {
         this.powerMeter.update(this.player, this.isBallOnGreen(), this.getShotDistance(), this.getClubType() == 5, this.getDistanceToPin());
      }

      this.rankings.updateSelection(this.isAtTee());
      this.drawPlayerName();
      if (!this.keyLatched) {
         if (GameDisplay.isFirePressed()) {
            if (!overheadView && !altView) {
               this.powerMeter.startSwing();
               this.start(17);
            } else {
               this.cameraController.setMode(2);
            }

            this.keyLatched = true;
         }

         // The mode is read again because a fire press above may already have switched it to 2.
         mode = this.cameraController.getMode();
         int nextMode;
         // Game A toggles between modes 13 and 15 on the green, and between 2 and 8 elsewhere.
         if (GameDisplay.isGameAPressed()) {
            if (this.isBallOnGreen()) {
               if (mode == 15) {
                  nextMode = 13;
               } else {
                  nextMode = 15;
               }
            } else if (mode == 8) {
               nextMode = 2;
            } else {
               nextMode = 8;
            }

            this.cameraController.setMode(nextMode);
            this.keyLatched = true;
         }

         // Key code -6 toggles mode 1 on and off. Turning it off returns to 13 on the green,
         // otherwise to 2.
         if (GameDisplay.consumePendingKey(-6)) {
            if (mode == 1) {
               if (this.isBallOnGreen()) {
                  nextMode = 13;
               } else {
                  nextMode = 2;
               }
            } else {
               nextMode = 1;
            }

            this.cameraController.setMode(nextMode);
            this.keyLatched = true;
         }

      }
   }

   /**
    * State 17 keeps the camera on the shot origin until the player's swing animation reports
    * running. It then launches the ball once and moves to state 3, so this branch does not repeat.
    */
   private void updateSwing() {
      this.updateCameraMode(false);
      this.drawScene();
      this.powerMeter.update(this.player, this.isBallOnGreen(), this.getShotDistance(), this.getClubType() == 5, this.getDistanceToPin());
      if (this.powerMeter.isState(PowerMeter.ANIMATION_SETUP)) {
         this.rankings.updateSelection(this.isAtTee());
      }

      this.course.updatePlayerSprite(this.player.getBallPosition(), this.player.getAnimationFrame());
      if (this.player.isAnimating()) {
         MutableVector3 origin = new MutableVector3(this.player.getTargetPosition());
         if (this.isInSand()) {
            // A bunker blast effect is played when the ball's surface code is 2.
            this.course.playBunkerBlast(this.player.getBallPosition(), this.aimCamera.aimAngle(this.player.getBallPosition()));
         }

         int hole = this.session.getCurrentHole();
         boolean putter = this.getClubType() == 5;
         float power = this.applyClubScale(this.powerMeter.getMeterPosition());
         // The last argument is true when the ball sits on surface code 3 or the club type is 5.
         this.physics.start(origin, this.aimCamera.aimVector(origin), this.getShotDistance(), 0.0F, power, this.getCarryDistance(), this.cameraState.getWind(), this.cameraState.getWindDirection(), this.cameraState.getGreenSlope(hole), this.isBallOnGreen() || putter);
         this.player.addStroke(this.session.getCurrentHole());
         this.start(3);
         this.aimCamera.reset();
         // Example: an aim distance of 100 with scaled power 0.5 gives shotRange 40. That is not
         // above 40, so the long-shot camera switches stay off.
         this.shotRange = this.getAimDistance() * power * 0.8F;
      } else {
         MutableVector3 origin = new MutableVector3(this.player.getTargetPosition());
         this.aimCamera.placeCamera(origin, this.getBallDistanceToPin());
      }

   }

   /**
    * State 7 shows the score name for this hole for 3 s, then records the score against par. If
    * every player is done, single-hole mode goes to the leaderboard and other modes to the
    * scorecard. Otherwise the next player is chosen.
    */
   private void updateHoled() {
      this.drawScene();
      this.drawPanel();
      int hole = this.session.getCurrentHole();
      int strokes = this.player.getStrokesForHole(hole);
      TextRenderer.drawTextLines(new String[]{this.cameraState.scoreName(hole, strokes)});
      if (this.getElapsed() > 3000L) {
         int currentHole = this.session.getCurrentHole();
         this.player.recordScore(currentHole, this.cameraState.getPar(currentHole));
         if (this.session.allPlayersDone()) {
            this.cameraController.setMode(3);
            if (this.session.isSingleHole()) {
               this.session.setFinished();
               this.start(15);
            } else {
               this.session.setFinished();
               this.start(8);
            }
         } else {
            this.nextPlayer();
         }
      }

   }

   /**
    * State 3 follows the moving ball. Later start() calls override earlier ones in the same frame.
    * A stopped ball first selects 6, but cup, water or out of bounds replace it.
    */
   private void updateRolling() {
      this.updateCameraMode(false);
      this.drawScene();
      this.powerMeter.update(this.player, this.isBallOnGreen(), this.getShotDistance(), this.getClubType() == 5, this.getDistanceToPin());
      if (this.powerMeter.isFinished()) {
         // Spin is meter power times the surface factor from getClubSpin. For example, 0.8 on
         // surface code 0 gives 1.04.
         float acceleration = this.powerMeter.getPower() * this.getClubSpin();
         this.physics.applySpin(acceleration);
      }

      // The physics timer restarts whenever the camera switched mode this frame.
      if (this.cameraModeChanged) {
         this.physics.resetTimer();
         this.cameraModeChanged = false;
      }

      this.course.updatePlayerSprite(this.player.getBallPosition(), this.player.getAnimationFrame());
      if (this.physics.isMoving()) {
         this.course.setBallPosition(this.physics.getPosition());
      } else {
         this.start(6);
      }

      if (this.physics.isInCup()) {
         SoundPlayer.play("cup");
         this.start(7);
      }

      if (this.physics.isInWater()) {
         this.course.playWaterSplash(this.physics.getPosition(), this.aimCamera.aimAngle(this.player.getBallPosition()));
         SoundPlayer.play("water");
         this.start(11);
      }

      if (this.physics.isOutOfBounds()) {
         this.start(12);
      }

   }

   /**
    * State 6 shows how far the shot went. It measures from the ball position, not yet updated, to
    * where physics left the ball. Under 10 units the value is tripled and labelled with string 26
    * instead of 44, so 4.2 shows as 13 after MathUtil.round.
    */
   private void updateDistance() {
      this.drawScene();
      this.drawPanel();
      MutableVector3 offset = new MutableVector3(this.player.getBallPosition());
      offset.subtract(this.physics.getPosition());
      float distance = offset.length();
      int unitString = 44;
      if (distance < 10.0F) {
         unitString = 26;
         distance *= 3.0F;
      }

      String text = new StringBuffer().append(MathUtil.round(distance)).append(" ").append(Resources.getString(unitString)).toString();
      TextRenderer.drawTextLines(new String[]{text});
      // After 2 s the ball is moved to its resting point. In multi-hole play, going over the
      // stroke limit for par leads to state 21.
      if (this.getElapsed() > 2000L) {
         this.player.setTargetPosition(this.physics.getPosition());
         this.player.moveBallToTarget();
         int hole = this.session.getCurrentHole();
         int par = this.cameraState.getPar(hole);
         if (this.player.exceedsLimit(hole, par) && !this.session.isSingleHole()) {
            this.start(21);
         } else {
            this.nextPlayer();
         }
      }

   }

   /**
    * State 10 puts the current player on the tee and shows the course title and hole number.
    * getCourseNum() indexes a two-entry array, so it must be 1 or 2.
    */
   private void drawHoleIntro() {
      this.setHudEnabled(false);
      this.course.setOverlayEnabled(false);
      this.drawScene();
      this.player.setBallPosition(this.course.getTeePosition());
      this.player.setTargetPosition(this.course.getTeePosition());
      String[] courseTitles = new String[]{Resources.getString(35), ""};
      String[] lines = new String[]{courseTitles[this.session.getCourseNum() - 1], new StringBuffer().append(Resources.getString(34)).append(" ").append(this.session.getCurrentHole()).toString()};
      // Outline mode 2 is used only for this title and is set back to 1 for the other screens.
      TextRenderer.setOutlineMode(2);
      TextRenderer.setOutlineColor(0x3b6c15);
      TextRenderer.drawTextLines(lines);
      TextRenderer.setOutlineMode(1);
      // Fire goes straight to the turn panel without choosing a player, because the caller already
      // chose one.
      if (!this.keyLatched && GameDisplay.isFirePressed()) {
         this.cameraController.setMode(2);
         this.keyLatched = true;
         this.course.setOverlayEnabled(true);
         this.start(20);
      }

   }

   /**
    * State 8 paints the scorecard over the scene. On fire, a finished round goes to the
    * leaderboard. Otherwise the next hole is loaded and the intro shown; its start(10) overrides
    * the start(20) issued inside startNextHole.
    */
   private void updateScorecard() {
      this.setHudEnabled(false);
      this.course.setOverlayEnabled(false);
      this.drawScene();
      this.drawPanel();
      this.scoreCardView.paint(this.session.getPlayers(), this.session.getCurrentHole(), this.panelBounds);
      if (!this.keyLatched && GameDisplay.isFirePressed()) {
         if (this.session.isRoundOver()) {
            this.cameraController.setMode(5);
            this.keyLatched = true;
            this.course.setOverlayEnabled(false);
            this.start(15);
         } else {
            this.startNextHole();
            this.cameraController.setMode(5);
            this.keyLatched = true;
            this.course.setOverlayEnabled(false);
            this.scoreCardView.resetSelection();
            this.start(10);
         }

      }
   }

   /**
    * State 11 waits 2 s before showing the message and accepting fire. finishShot then adds a
    * further stroke.
    */
   private void updateWater() {
      this.drawScene();
      if (this.getElapsed() > 2000L) {
         this.drawPanel();
         TextRenderer.drawTextLines(new String[]{Resources.getString(41), Resources.getString(43)});
         if (GameDisplay.isFirePressed() && !this.keyLatched) {
            this.keyLatched = true;
            this.finishShot();
         }
      }

   }

   /**
    * State 12 is the same as the water state but accepts fire at once.
    */
   private void updateOutOfBounds() {
      this.drawScene();
      this.drawPanel();
      TextRenderer.drawTextLines(new String[]{Resources.getString(41), Resources.getString(36)});
      if (GameDisplay.isFirePressed() && !this.keyLatched) {
         this.keyLatched = true;
         this.finishShot();
      }

   }

   /**
    * State 18 draws the pause menu. The block is centred for four lines: a height of 320 and lines
    * of 20 give a starting y of (320 − 80) / 2 = 120.
    */
   private void updateMenu() {
      this.drawScene();
      this.drawPanel();
      int lineHeight = TextRenderer.getFontHeight();
      int y = GameDisplay.getHeight() - 4 * lineHeight >> 1;
      String title = Resources.getString(29);
      String exitLabel = Resources.getString(67);
      String resumeLabel = Resources.getString(65);
      int selectedColor = 0xffffff;
      int idleColor = 0x888888;
      TextRenderer.setTextColor(selectedColor);
      TextRenderer.drawCenteredText(y, title);
      y += lineHeight;
      int firstItemY = y;
      TextRenderer.setTextColor(0);
      // Each item is drawn first in black with the extra 1, 1 arguments, then in its selected or
      // idle colour on top.
      TextRenderer.drawCenteredTextAt(y, exitLabel, 1, 1);
      TextRenderer.setTextColor(this.menuSelection == 0 ? selectedColor : idleColor);
      TextRenderer.drawCenteredText(y, exitLabel);
      int secondItemY = y + lineHeight;
      TextRenderer.setTextColor(0);
      TextRenderer.drawCenteredTextAt(secondItemY, resumeLabel, 1, 1);
      TextRenderer.setTextColor(this.menuSelection == 1 ? selectedColor : idleColor);
      TextRenderer.drawCenteredText(secondItemY, resumeLabel);
      String longestLabel = exitLabel.length() > resumeLabel.length() ? exitLabel : resumeLabel;
      int labelWidth = TextRenderer.measureTextWidth(longestLabel);
      // The selector sits 5 px left of the longest label. For example, a width of 240, a label of
      // 100 and a selector of 12 give x = 70 − 12 − 5 = 53.
      int selectorX = (GameDisplay.getWidth() - labelWidth >> 1) - this.selectorSprite.getWidth() - 5;
      int selectorY = this.menuSelection == 0 ? firstItemY : firstItemY + lineHeight;
      this.selectorSprite.setPosition(selectorX, selectorY + 4);
      this.selectorSprite.paint(GameDisplay.getGraphics());
      if (!this.keyLatched) {
         if (GameDisplay.isUpPressed()) {
            --this.menuSelection;
            this.keyLatched = true;
         } else if (GameDisplay.isDownPressed()) {
            ++this.menuSelection;
            this.keyLatched = true;
         }

         // Wraps the selection so that moving up from 0 gives 1 and moving down from 1 gives 0.
         this.menuSelection &= 1;
         if (GameDisplay.isFirePressed()) {
            if (this.menuSelection == 0) {
               try {
                  // Saves unless the round is both over and finished. A failed save is printed and
                  // the game still exits.
                  if (!this.session.isRoundOver() || !this.session.isFinished()) {
                     this.session.save();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.start(19);
            } else {
               this.menuSelection = 0;
               // Returns to the state saved by openMenu. A swing in progress, or a shot whose ball
               // has moved less than 1 unit, is restarted from aiming with the meter reset.
               this.restoreState();
               if (this.isState(17) || this.isState(3) && this.getDistanceTravelled() < 1.0F) {
                  this.powerMeter.reset();
                  this.start(1);
               }
            }

            this.keyLatched = true;
         }
      }

   }

   /**
    * State 15 lists the final scores. The first frame marks the session finished and runs
    * checkRoundOver(true) once.
    */
   private void drawLeaderboard() {
      if (this.isFirstEntry()) {
         this.session.setFinished();
         this.session.checkRoundOver(true);
      }

      this.setHudEnabled(false);
      this.course.setOverlayEnabled(false);
      this.drawScene();
      this.player.setBallPosition(this.course.getTeePosition());
      this.player.setTargetPosition(this.course.getTeePosition());
      this.drawPanel();
      TextRenderer.setTextColor(0xffffff);
      int lineHeight = TextRenderer.getFontHeight();
      lineHeight += 4;
      // The block is centred for the title, a blank line and one row per player. Example: a font
      // of 16 gives lines of 20, and 4 players give 6 lines, so y = (320 − 120) / 2 = 100 on a
      // 320-high screen.
      int lineCount = this.session.isSingleHole() ? 3 : this.session.getPlayerCount() + 2;
      int y = GameDisplay.getHeight() - lineCount * lineHeight >> 1;
      TextRenderer.drawCenteredText(y, Resources.getString(60));
      y += lineHeight * 2;
      if (this.session.isSingleHole()) {
         String holeLabel = Resources.getString(34);
         String holeText = new StringBuffer().append(holeLabel).append(" ").append(this.session.getCurrentHole()).toString();
         if (Resources.rightToLeft) {
            TextRenderer.drawRightAlignedText(GameDisplay.getWidth() - 30, y, holeText);
            TextRenderer.drawOutlinedText(30, y, this.player.formatTotalScore());
         } else {
            TextRenderer.drawOutlinedText(30, y, holeText);
            TextRenderer.drawRightAlignedText(GameDisplay.getWidth() - 30, y, this.player.formatTotalScore());
         }
      } else {
         Vector ranked = this.session.getSortedResults();

         for(int index = 0; index < ranked.size(); ++index) {
            Scorecard card = (Scorecard)ranked.elementAt(index);
            int nameWidth = GameDisplay.getWidth() - 100;
            String name = TextRenderer.truncateText(card.getPlayerName(), nameWidth);
            TextRenderer.setTextColor(0xffffff);
            // Every score is pushed in by the first medal's width plus 5, so scores line up
            // whether a row has a medal or not.
            int scoreOffset = ((Image)this.medalImages.elementAt(0)).getWidth() + 5;
            int medal = this.session.findRank(card.getPlayerName(), card.getTotalStrokes());
            // For right-to-left text the name is right-aligned, and the medal and score move to
            // the left edge.
            if (Resources.rightToLeft) {
               if (medal != -1) {
                  Image medalImage = (Image)this.medalImages.elementAt(medal);
                  GameDisplay.drawImage(medalImage, 30, y + 3);
               }

               TextRenderer.drawRightAlignedText(GameDisplay.getWidth() - 30, y, name);
               TextRenderer.drawOutlinedText(30 + scoreOffset, y, card.formatTotalScore());
            } else {
               if (medal != -1) {
                  Image medalImage = (Image)this.medalImages.elementAt(medal);
                  GameDisplay.drawImage(medalImage, GameDisplay.getWidth() - 30 - medalImage.getWidth(), y + 3);
               }

               TextRenderer.drawOutlinedText(30, y, name);
               TextRenderer.drawRightAlignedText(GameDisplay.getWidth() - 30 - scoreOffset, y, card.formatTotalScore());
            }

            y += lineHeight;
         }
      }

      if (!this.keyLatched && GameDisplay.isFirePressed()) {
         this.start(19);
         this.keyLatched = true;
      }

   }

   /**
    * State 21 records the score once, on the first frame only, so repeated frames do not record it
    * again. Fire then shows the scorecard if everyone is done, otherwise the next player.
    */
   private void updateStrokeLimit() {
      if (this.isFirstEntry()) {
         int hole = this.session.getCurrentHole();
         this.player.recordScore(hole, this.cameraState.getPar(hole));
      }

      this.course.setOverlayEnabled(false);
      this.drawScene();
      this.drawPanel();
      TextRenderer.drawTextLines(new String[]{Resources.getString(40)});
      if (!this.keyLatched && GameDisplay.isFirePressed()) {
         if (this.session.allPlayersDone()) {
            this.cameraController.setMode(3);
            this.start(8);
         } else {
            this.nextPlayer();
         }

         this.keyLatched = true;
      }

   }

   /**
    * Drops all references to the old hole and runs the garbage collector before building the new
    * one. Creation follows dependency order: terrain and object placements come from the course,
    * physics needs both, and the camera needs course, player and physics. CameraState is rebuilt
    * only when the course number changes.
    */
   private void loadHole() {
      this.cameraController = null;
      this.physics = null;
      this.holeObjects = null;
      this.terrain = null;
      this.course = null;
      this.aimCamera = null;
      System.gc();
      Pacer.start(3000);
      int courseId = this.session.getCourseNum();
      int hole = this.session.getCurrentHole();
      if (this.cameraState == null || this.cameraState.getCourseId() != courseId) {
         this.cameraState = new CameraState(courseId);
         this.session.setCamera(this.cameraState);
      }

      this.course = new HoleScene(courseId, hole);
      this.terrain = new Terrain(courseId, hole);
      this.holeObjects = new HoleObjects(this.course.getPlacements());
      this.physics = new RiderPhysics(this.holeObjects, this.terrain);
      this.player = this.session.getPlayer(1);
      this.cameraController = new CameraController(this.course, this.player, this.physics);
      this.aimCamera = new AimCamera(this.course);
      Pacer.stop();
   }

   /**
    * Draws the rendered frame full-screen, then the shot overlays. The ball counts as in play
    * unless it is in the cup or the water.
    */
   private void drawScene() {
      Image frame = this.course.renderPreview(this.cameraController, this.physics.update(), this.physics.isInWater(), this.getBallDistanceToPin(), this);
      GameDisplay.drawImage(frame, 0, 0);
      boolean ballInPlay = !this.physics.isInCup();
      ballInPlay = ballInPlay & !this.physics.isInWater();
      this.course.renderShot(this.cameraController, this.player.getBallPosition(), this.getAimTarget(), this.physics.getPosition(), this.getDistanceToPin(), this.isOnGreen(), this.isBallOnGreen(), ballInPlay, this.physics.update(), this.getClubType() == 5, this.isState(1));
   }

   /**
    * Draws nothing during the hole intro (10) or exit (19), or while the HUD is disabled.
    */
   public final void drawHud() {
      if (this.getState() != 10 && this.getState() != 19 && this.hudEnabled) {
         ShotResult shot = this.rankings.getClub(this.getSurfaceType());
         int surface = this.terrain.surfaceAt(this.player.getBallPosition());
         int hole = this.session.getCurrentHole();
         // In modes 1 and 15 the wind arrow is set against a fixed (0, 0, −1) direction. In other
         // modes it follows the aim direction.
         MutableVector3 aimDirection = this.cameraController.getMode() == 1 || this.cameraController.getMode() == 15 ? new MutableVector3(0.0F, 0.0F, -1.0F) : this.aimCamera.aimVector(this.player.getTargetPosition(), false);
         this.course.setWindDirection(this.cameraState.getWindDirection(), aimDirection);
         this.course.updateTiltArrow(this.player.getBallPosition(), this.cameraState.getHoleAngle(hole), CameraState.getSlopeStrength());
         this.hud.draw(this.getDistanceToPin(), this.cameraState.getWind(), shot.getName(), (int)shot.getCarry(), shot.getIcon(), surface);
         this.course.renderBackground();
      }
   }

   /**
    * Distance from the player's shot origin (target position) to the flag, not from the moving
    * ball.
    */
   private float getDistanceToPin() {
      MutableVector3 origin = new MutableVector3(this.player.getTargetPosition());
      MutableVector3 offset = new MutableVector3(this.course.getFlagPosition());
      offset.subtract(origin);
      return offset.length();
   }

   /**
    * Distance from the ball's current physics position to the flag.
    */
   private float getBallDistanceToPin() {
      MutableVector3 ball = new MutableVector3(this.physics.getPosition());
      MutableVector3 offset = new MutableVector3(this.course.getFlagPosition());
      offset.subtract(ball);
      return offset.length();
   }

   /**
    * Measures from the ball position recorded before the shot to the physics position, after
    * zeroing that physics position's y. Used to judge how far along a shot is.
    */
   private float getDistanceTravelled() {
      MutableVector3 position = new MutableVector3(this.player.getBallPosition());
      MutableVector3 offset = new MutableVector3(this.physics.getPosition());
      offset.y = 0.0F;
      offset.subtract(position);
      return offset.length();
   }

   /**
    * Surface code 3 at the player's resting ball. isOnGreen below checks the moving ball instead.
    */
   private boolean isBallOnGreen() {
      return this.getSurfaceType() == 3;
   }

   private boolean isOnGreen() {
      int surface = this.terrain.surfaceAt(this.physics.getPosition());
      return surface == 3;
   }

   private int getSurfaceType() {
      return this.terrain.surfaceAt(this.player.getBallPosition());
   }

   private boolean isInSand() {
      return this.getSurfaceType() == 2;
   }

   /**
    * Advances the hole, draws new wind, reloads the hole and tees everyone up. switchPlayer(true)
    * orders players by the previous hole's score.
    */
   private void startNextHole() {
      this.session.advanceHole();
      this.cameraState.randomizeWind();
      this.loadHole();
      this.session.updatePlayers(this.course.getTeePosition());
      this.switchPlayer(true);
   }

   private void nextPlayer() {
      this.switchPlayer(false);
   }

   /**
    * Picks the next player and prepares the scene for them. For hole order, the lowest score on
    * the previous hole goes first, with ties going to the lower-numbered player because of the
    * strict "<". With no completed holes, player 1 goes first.
    */
   private void switchPlayer(boolean byPreviousHole) {
      this.physics.clearFallState();
      // The very low start lets any real distance win the first comparison.
      float bestDistance = -1.0E8F;
      int hole = this.session.getCurrentHole();
      if (byPreviousHole) {
         if (this.player.countCompletedHoles() != 0) {
            // the lowest score on the previous hole plays first
            Scorecard best = null;
            int bestScore = Integer.MAX_VALUE;

            for(int index = 0; index < this.session.getPlayerCount(); ++index) {
               this.player = this.session.getPlayer(index + 1);
               int score = this.player.getScoreForHole(hole - 1);
               if (score < bestScore) {
                  best = this.player;
                  bestScore = score;
               }
            }

            this.player = best != null ? best : this.player;
         } else {
            this.player = this.session.getPlayer(1);
         }
      } else {
         // the unfinished player farthest from the pin plays next
         Scorecard farthest = null;

         for(int index = 0; index < this.session.getPlayerCount(); ++index) {
            this.player = this.session.getPlayer(index + 1);
            float distance = this.getDistanceToPin();
            if (!this.player.isHoleCompleted(hole) && distance > bestDistance) {
               farthest = this.player;
               bestDistance = distance;
            }
         }

         // If every player has finished the hole, the loop leaves the last player selected.
         this.player = farthest != null ? farthest : this.player;
      }

      float distance = this.getDistanceToPin();
      boolean onGreen = this.isBallOnGreen();
      boolean inSand = this.isInSand();
      // The club is chosen from the new player's distance, surface and tee status before the scene
      // is positioned on them.
      this.rankings.chooseClub(distance, onGreen, inSand, this.isAtTee());
      this.course.setBallPosition(this.player.getTargetPosition());
      this.course.updatePlayerSprite(this.player.getBallPosition(), 0);
      this.physics.setPosition(this.player.getBallPosition());
      this.cameraController.setSource(this.player);
      this.cameraController.setMode(2);
      this.holeObjects.updateVisibleTrees(this.player.getBallPosition());
      this.course.updateTreeVisibility(this.player.getBallPosition());
      this.start(20);
   }

   /**
    * Saves the current state only when not already in the menu, so resuming returns to gameplay
    * rather than to the menu.
    */
   private void openMenu() {
      if (this.isNotState(18)) {
         this.saveState();
         this.start(18);
      }

   }

   private void drawPanel() {
      this.panelSprite.paint(GameDisplay.getGraphics());
   }

   /**
    * Chooses a camera mode automatically from the ball's progress. Modes 1, 8 and 15 are left
    * alone because the player chose them. Later rules override earlier ones, and a change is
    * applied only when it differs from the current mode.
    */
   private void updateCameraMode(boolean force) {
      int mode = this.cameraController.getMode();
      if (mode == 1 || mode == 8 || mode == 15) {
         return;
      }

      float ballDistance = this.getBallDistanceToPin();
      float playerDistance = this.getDistanceToPin();
      int newMode = -1;
      boolean ballOnGreen = this.isOnGreen();
      boolean inFlight = this.physics.update();
      boolean lowBall = this.physics.getPosition().y < 10.0F;
      if (!this.ballWasOnGreen && ballOnGreen) {
         this.ballWasOnGreen = true;
      }

      if (ballDistance > 15.0F && !ballOnGreen && !this.ballWasOnGreen) {
         newMode = 2;
      }

      // Example: with shotRange 200, travelling 70 selects mode 10 (over 66.7), and 140 selects 14
      // (over 133.3). With shotRange 60, travelling 31 selects 10.
      boolean longShot = this.shotRange > 40.0F;
      boolean veryLongShot = this.shotRange > 150.0F;
      if (inFlight && !ballOnGreen) {
         if (longShot && this.getDistanceTravelled() > this.shotRange / 2.0F) {
            newMode = 10;
         }

         if (veryLongShot && this.getDistanceTravelled() > this.shotRange / 3.0F) {
            newMode = 10;
         }

         if (veryLongShot && this.getDistanceTravelled() > this.shotRange * 2.0F / 3.0F) {
            newMode = 14;
         }
      }

      if (ballOnGreen && this.isBallOnGreen()) {
         newMode = 13;
      }

      // Mode 11 applies when the ball is within 3 units of the pin, moving, under y = 10, and the
      // shot started more than 2 units away.
      if (ballDistance < 3.0F && inFlight && lowBall && playerDistance > 2.0F) {
         newMode = 11;
         if (!this.slowRollStarted) {
            this.slowRollStarted = true;
         }
      }

      if (ballDistance > 3.0F && this.slowRollStarted && inFlight) {
         newMode = 16;
      }

      if (!inFlight) {
         this.slowRollStarted = false;
         this.ballWasOnGreen = false;
      }

      if (force || newMode != -1 && this.cameraController.getMode() != newMode) {
         this.cameraController.setMode(newMode);
         this.cameraModeChanged = true;
      }

   }

   /**
    * Used after water or out of bounds. It adds a penalty stroke and then either hits the stroke
    * limit (multi-hole only) or returns to aiming from the ball position.
    */
   private void finishShot() {
      int hole = this.session.getCurrentHole();
      int par = this.cameraState.getPar(hole);
      this.physics.clearFallState();
      this.player.addStroke(this.session.getCurrentHole());
      if (this.player.exceedsLimit(hole, par) && !this.session.isSingleHole()) {
         this.start(21);
      } else {
         this.cameraController.setMode(2);
         this.player.moveTargetToBall();
         this.start(1);
      }

   }

   /**
    * The club comes from rankings for the ball's surface. Its distance is worked out from the
    * distance to the pin.
    */
   private float getShotDistance() {
      ShotResult shot = this.rankings.getClub(this.getSurfaceType());
      return shot.getDistance(this.getDistanceToPin());
   }

   private float getCarryDistance() {
      ShotResult shot = this.rankings.getClub(this.getSurfaceType());
      return shot.getCarry();
   }

   private int getClubType() {
      ShotResult shot = this.rankings.getClub(this.getSurfaceType());
      return shot.getType();
   }

   public final GameSession getSession() {
      return this.session;
   }

   public final void setHudEnabled(boolean enabled) {
      this.hudEnabled = enabled;
   }

   /**
    * The point shotDistance away along the normalised aim direction. Example: a ball at the
    * origin, aim (0, 0, −2) and distance 150 give (0, 0, −150).
    */
   private Vector3 getAimTarget() {
      MutableVector3 position = new MutableVector3(this.player.getBallPosition());
      MutableVector3 target = this.aimCamera.aimVector(position, true);
      target.normalize();
      target.scale(this.getShotDistance());
      target.add(position);
      return target;
   }

   /**
    * For a nonzero aim vector this equals the shot distance, because the target is the ball plus a
    * unit direction scaled by it.
    */
   private float getAimDistance() {
      MutableVector3 offset = new MutableVector3();
      offset.setToDifference(this.player.getBallPosition(), this.getAimTarget());
      return offset.length();
   }

   /**
    * Spin factor by surface code: 0 gives 1.3, 2 gives 3 (1 with club type 4), and 3 gives 0, so
    * no spin on that surface. Any other code gives 1.
    */
   private float getClubSpin() {
      float factor = 1.0F;
      int surface = this.getSurfaceType();
      boolean sandWedge = this.getClubType() == 4;
      switch(surface) {
      case 0:
         factor = 1.3F;
         break;
      case 1:
      default:
         factor = 1.0F;
         break;
      case 2:
         factor = sandWedge ? 1.0F : 3.0F;
         break;
      case 3:
         factor = 0.0F;
      }

      return factor;
   }

   /**
    * Shows the name only with more than one player, during the first 5 s of the state, in modes 13
    * or 2. It is drawn at y 77 in mode 13 and y 32 in mode 2.
    */
   private void drawPlayerName() {
      int mode = this.cameraController.getMode();
      boolean show = this.session.getPlayerCount() > 1;
      show &= this.getElapsed() < 5000L;
      if (show &= mode == 13 || mode == 2) {
         String name = this.player.getPlayerName();
         name = TextRenderer.truncateText(name, GameDisplay.getWidth());
         int y = mode == 13 ? 77 : 32;
         TextRenderer.drawCenteredText(y, name);
      }

   }

   /**
    * The ball counts as at the tee when it is within 0.5 units of the tee position.
    */
   private boolean isAtTee() {
      MutableVector3 offset = new MutableVector3();
      offset.setToDifference(this.player.getBallPosition(), this.course.getTeePosition());
      return offset.length() < 0.5F;
   }

   /**
    * State 19 makes the next update() return 2.
    */
   public final void exitGame() {
      this.start(19);
   }

   /**
    * Scales meter power by surface and club. On surface code 2, club 3 with power 0.5 gives 0.3.
    * On surface code 0, club 1 gives half power and others 0.7. Every other surface leaves power
    * unchanged.
    */
   private float applyClubScale(float power) {
      int clubType = this.getClubType();
      int surface = this.getSurfaceType();
      float scaled = power;
      if (surface == 2) {
         switch(clubType) {
         case 1:
            scaled = power * 0.19999999F;
            break;
         case 2:
         case 5:
            scaled = power * 0.39999998F;
            break;
         case 3:
            scaled = power * 0.6F;
            break;
         default:
            scaled = power;
         }
      } else if (surface == 0) {
         switch(clubType) {
         case 1:
            scaled = power * 0.5F;
            break;
         default:
            scaled = power * 0.7F;
            break;
         }
      }

      return scaled;
   }

   @Override
   public final void start(int state) {
      super.start(state);
      // Resources.init runs on every state change.
      Resources.init();
   }

   /**
    * Public counterpart of updateDistance's timeout step. It moves the ball to its resting point,
    * but only while in state 6.
    */
   public final void commitBallPosition() {
      if (this.isState(6)) {
         this.player.setTargetPosition(this.physics.getPosition());
         this.player.moveBallToTarget();
      }

   }
}
