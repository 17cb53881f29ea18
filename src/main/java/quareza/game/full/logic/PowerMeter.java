/*
 * Runs the shot power meter as a state machine, advanced once per frame by update. Idle resets the
 * fields; startSwing enters setup, where the pointer sweeps between 0 and 1. A fire press there
 * fixes the bar's start and starts the scorecard animation. Putts go straight to rundown, while
 * full swings rise until a second press, the bar top or the shot's end records stopTime and
 * computes power. Rundown draws the frozen result, and isFinished reports it. inputReady ignores
 * fire until 300 ms after the last press or reset.
 */
package quareza.game.full.logic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import baselib.device.GameDisplay;
import baselib.device.TextRenderer;
import baselib.misc.StateTracker;
import baselib.vecmath.MathUtil;
import quareza.common.Resources;
import quareza.common.Scorecard;

/**
 * Animated graphics used to display power when shot is being taken.
 * States used to animate graphics to draw pointer following shot
 * preparation.
 */
public final class PowerMeter extends StateTracker {

	private Sprite meterSprite, pointerSprite;
	private float meterPosition=0; // 0.0 to 1.0
	/**
	 * While true, fire presses are ignored; update clears it once 300 ms have passed since
	 * pressTime.
	 */
	private boolean inputReady=true;
	private long lastUpdateTime;
	private int barOffset, barHeight;
	private long swingStartTime, stopTime=-1;
	private int pointerY;
	/**
	 * meterSpeed is in meter fraction per 40 ms tick. At 0.02 a sweep from 0 to 1 takes 50 ticks,
	 * about 2 seconds.
	 */
	private float meterSpeed, power;
	private long pressTime;
	private String powerLabel=null; 

        public PowerMeter() {
            meterSprite=GameDisplay.loadSprite("/gamegui/GUI_powermeter.png");
            meterSprite.setPosition(185,45);
            pointerSprite=GameDisplay.loadSprite("/gamegui/GUI_powermeter_pointer.png");
            start(ANIMATION_IDLE);
        }
            
	public final void update(Scorecard scoreCard, boolean onGreen, float shotDistance, boolean putter, float distanceToPin) {
		final float elapsedFactor = elapsedFactor();
		switch (getState()) {
		case ANIMATION_IDLE: resetFields();
			meterSprite.paint(GameDisplay.getGraphics());
			break;
		case ANIMATION_SETUP:
			// Advances by elapsed ticks times speed and reverses at each end. For example, 80 ms
			// between updates gives a factor of 2, which adds 0.04.
			meterPosition += (elapsedFactor * meterSpeed);
			if (meterPosition > 1) {
				meterSpeed = -meterSpeed;
				meterPosition = 1;
			}
			if (meterPosition < 0) {
				meterPosition = 0;
				meterSpeed = -meterSpeed;
			}
			pointerY=meterY();
			drawEmptyBar(pointerY);
			meterSprite.paint(GameDisplay.getGraphics());
			drawPointer(pointerY);
			if (!inputReady) {
				if ((GameDisplay.isFirePressed())) {
					inputReady = true;
                                        pressTime=System.currentTimeMillis();
					swingStartTime = System.currentTimeMillis();
					if ((onGreen) || (putter)) {
						start(ANIMATION_POWER_RUNDOWN);
						// Codes 3 and 2 match Scorecard's putt and full swing states. For a putt
						// stopTime equals swingStartTime, so computeBarHeight shows no advance.
						scoreCard.start(3); // putt
						stopTime=swingStartTime;
					} else {
						start(ANIMATION_SWING_RISING);
						scoreCard.start(2); // full swing
					}
					// The bar starts barOffset (20 px) below the pointer.
					barHeight=pointerY+barOffset;
				}
			}
			break;
		case ANIMATION_SWING_RISING:
			// The field barHeight checked here is updated by computeBarHeight on the previous
			// frame. The rise ends once it would pass 47, or when the scorecard's shot animation
			// is over.
			if ((barHeight < 47) || (scoreCard.isShotOver())) {
				stopTime = System.currentTimeMillis();
				barHeight = 47;
				computePower();
				start(ANIMATION_POWER_RUNDOWN);
			}
			if (!inputReady) {
				if ((GameDisplay.isFirePressed())) {
					stopTime = System.currentTimeMillis();
					computePower();
					start(ANIMATION_POWER_RUNDOWN);
					inputReady = true;
                                        pressTime=System.currentTimeMillis();
				}
			}
			// These locals shadow the fields. The pointerY field keeps the value fixed at the
			// setup press, and computeBarHeight measures from it.
			final int pointerY = meterY();
			final int barHeight = computeBarHeight();
			drawEmptyBar(pointerY);
			drawPowerBar(barHeight);
			meterSprite.paint(GameDisplay.getGraphics());
			drawPointer(pointerY);
			drawPointerRight(barHeight);
			break;

		case ANIMATION_POWER_RUNDOWN:
			final int y = meterY();
			final int h = computeBarHeight();
			drawEmptyBar(y);
			// On the green the power bar is not drawn, and the right pointer is drawn only for a
			// full swing off the green.
			if (!onGreen) drawPowerBar(h);
			meterSprite.paint(GameDisplay.getGraphics());
			drawPointer(y);
			if ((!onGreen) && (!putter)) drawPointerRight(h);
			break;
		}
		if ((onGreen) || (putter)) drawPowerLabel((int)shotDistance, distanceToPin);
		final long now = System.currentTimeMillis();
		lastUpdateTime=now;
                // This is the debounce: input opens again 300 ms after the last press or reset.
                if (now>pressTime+300) {
                    inputReady=false;
                }
	}
        
        public final void startSwing() {
            inputReady=true;
            // lastUpdateTime is reset so that the first setup frame does not see a large elapsed
            // factor.
            lastUpdateTime = System.currentTimeMillis();
            start(ANIMATION_SETUP);
        }

	private void drawPowerLabel(int distance, float distanceToPin) {
		// The label is built once and cached until resetFields clears it. Under 10 to the pin, the
		// distance is tripled and string 27 is used instead of 28.
		if (powerLabel==null) {
			int unitLabel= 28;
			if (distanceToPin<10) {
				unitLabel = 27;
				distance =distance*3;
			}
			if (distance<1) distance=1;
			powerLabel = distance+" "+Resources.getString(unitLabel);
		}
		TextRenderer.drawRightAlignedText(182, 45, powerLabel);
	}

	public final float getMeterPosition() { // minimum of 0.05
		// Returns a floor of 0.05, so a meter stopped at the bottom still yields some power.
		if (meterPosition>0.05f) return meterPosition;
		return 0.05f;
	}

	public final float getPower() { return power; }

	/**
	 * Checks if the power meter sequence has reached the power rundown state.
	 * @return Returns true when in ANIMATION_POWER_RUNDOWN, otherwise false.
	 */
	public final boolean isFinished() {
		if (getState()==ANIMATION_POWER_RUNDOWN) return true;
		return false;
	}

	/**
	 * Prepares to start. Resets objects and timers before setting master state
	 * to idle.
	 */
	public final void reset() {
		resetFields();
		start(ANIMATION_IDLE);
	}

	private void resetFields() {
		powerLabel=null;
		meterPosition=0;
		pressTime=System.currentTimeMillis();
		inputReady=true;
		stopTime=-1;
                swingStartTime=-1;
		meterSpeed=0.02f; 
	}

	private void computePower() {
		// A stop exactly 1500 ms after the swing starts gives 0, and earlier stops give more. For
		// example, 1300 ms gives 0.5 and 1100 ms gives 1.0; 1900 ms or later gives -1 after
		// clamping.
		power=(1500.0f-(stopTime-swingStartTime))/400.0f;
		power=MathUtil.clamp(power,-1,1);
	}

	/**
	 * Returns the time since the last update in units of 40 milliseconds.
	 * @return Elapsed time factor.
	 */
	private float elapsedFactor() {
		final long now = System.currentTimeMillis();
		// Measured against the previous update, in 40 ms units.
		return (now-lastUpdateTime)/40.0f;
	}

	/**
	 * Calculates pointer position up the power meter.
	 *
	 */
	private int meterY() {
		// Maps 0..1 onto y 163..58. For example, 0.4 gives 163-42 = 121.
		final int y = 163-MathUtil.round(105.0f*meterPosition);
		// barOffset is always 20, so code that uses it relies on meterY having run first.
		barOffset=20;
		return y;
	}

	private void drawPointer(int y) {
                pointerSprite.setTransform(Sprite.TRANS_NONE);
		pointerSprite.setPosition(185-pointerSprite.getWidth()+2,y);
		pointerSprite.paint(GameDisplay.getGraphics());
	}

	private static void drawEmptyBar(int y) {
		final Graphics g=GameDisplay.getGraphics();
		g.setColor(120+45, 120+45, 120+45);
		final int xStart=186;
		final int xEnd=194;
		// Fills from the pointer down to row 162, the meter's bottom.
		for (int i=y; i<163; i++) {
			g.drawLine(xStart,i,xEnd,i);
		}
	}

	/**
	 * Computes height of meter in pixels using the swing timing
	 * along with user input.
	 */
	private int computeBarHeight() {
		// Until stopTime is set the current time is used. The bar rises from pointerY+20 by up to
		// 20 px over 1500 ms; for example, 750 ms puts it at pointerY+10. It never goes above 48.
		long endTime=stopTime!=-1 ? stopTime : System.currentTimeMillis();
		final float elapsedTime= endTime-swingStartTime;
		final float progress = elapsedTime/1500.0f; 
		final int barAdvance = MathUtil.round(barOffset*progress);
		barHeight= pointerY+barOffset-barAdvance;
		final int minHeight = 48;
		if (barHeight<minHeight) barHeight = minHeight;
		return barHeight;
	}

	private void drawPowerBar(int y) {
		final Graphics g = GameDisplay.getGraphics();
		g.setColor(230, 230, 230);
		final int xStart=186;
		final int xEnd=194;
		for (int i= y; i<pointerY+barOffset; i++) {
			// Rows at or below the meter sprite's last row are skipped.
			if (i< (meterSprite.getY()+meterSprite.getHeight()-1)) {
				g.drawLine(xStart,i,xEnd,i);
			}
		}
	}

	/**
	 * Draws the pointer mirrored on the right side of the meter.
	 */
	private void drawPointerRight(int y) {
                pointerSprite.setTransform(Sprite.TRANS_MIRROR);
		pointerSprite.setPosition(185+meterSprite.getWidth()-2,y);
		// The pointer is painted only while it is above the meter's bottom edge.
		if (y< (meterSprite.getY()+meterSprite.getHeight()-1)) {
			pointerSprite.paint(GameDisplay.getGraphics()); 
		}
	}

	public static final int ANIMATION_IDLE = 1;
	public static final int ANIMATION_SETUP = 2;
	public static final int ANIMATION_SWING_RISING = 3;
	public static final int ANIMATION_POWER_RUNDOWN=4;

}
