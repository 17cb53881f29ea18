/*
 * Draws one player's scorecard at a time, with the left and right keys stepping between players.
 * paint is meant to run each frame: it applies input to the selected index, draws that player's
 * card, then draws the swaying arrows and advances their animation phase. Arrows show only on
 * sides where another card exists.
 */
package quareza.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import baselib.device.GameDisplay;
import baselib.device.TextRenderer;
import baselib.vecmath.MathUtil;
import baselib.vecmath.Rectangle;

public final class ScoreCardView {
    private float animPhase;
    private Font font;
    private int selectedIndex = 0;
    /**
     * Starting true means a key already held when the view opens does nothing until all keys are
     * released.
     */
    private boolean keyHeld = true;
    private Sprite selector;

    public ScoreCardView() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selector = GameDisplay
                .loadSprite("/gamegui/scoreboard_selector.png");
    }

    public final void paint(Vector players, int hole, Rectangle bounds) {
        handleInput(players.size());
        Scorecard scorecard = (Scorecard) players.elementAt(selectedIndex);
        drawScoreCard(scorecard);
        drawArrows(players.size());
    }

    private void drawScoreCard(Scorecard scorecard) {
        TextRenderer.setTextColor(0xffffff);
        int titleHeight = TextRenderer.getFontHeight();
        int y = 0;
        // A title sits at y 34, with the player's name and total strokes one line below, then half
        // a line of space.
        TextRenderer.drawCenteredText(34, Resources.getString(39));
        y = 34 + titleHeight;
        String name = TextRenderer.truncateText(scorecard.getPlayerName(), 160);
        TextRenderer.drawCenteredText(y, name + " (" + scorecard
                .getTotalStrokes() + ")");
        y += titleHeight;
        int gap = titleHeight >> 1;
        y += gap;
        Graphics graphics = GameDisplay.getGraphics();
        graphics.setFont(font);
        int lineHeight = TextRenderer.getFontHeight();
        // Front-nine column x is 10 + (hole - 1) * 21. The number is drawn at x + 8, and the score
        // one line lower is right-aligned at x + 16; hole 3 gives 60 and 68.
        for (int hole = 1; hole <= 9; hole++) {
            TextRenderer.setTextColor(0xffffff);
            TextRenderer.drawOutlinedText(10 + (hole - 1) * 21 + 8, y, hole + "");
            String score = scorecard.formatScore(hole);
            // The colour is chosen from the formatted score text.
            TextRenderer.setTextColor(Scorecard.scoreColor(score));
            TextRenderer.drawRightAlignedText(10 + (hole - 1) * 21 + 16, y + lineHeight,
                    score);
        }

        y += lineHeight;
        y += lineHeight;
        gap = lineHeight >> 1;
        y += gap;
        // The back-nine numbers use the column start without the +8 offset; hole 10 is drawn at x
        // 10, with its score ending at 26.
        for (int hole = 10; hole <= 18; hole++) {
            TextRenderer.setTextColor(0xffffff);
            TextRenderer.drawOutlinedText(10 + (hole - 10) * 21, y, hole + "");
            String score = scorecard.formatScore(hole);
            TextRenderer.setTextColor(Scorecard.scoreColor(score));
            TextRenderer.drawRightAlignedText(10 + (hole - 10) * 21 + 16, y + lineHeight,
                    score);
        }

        // Restores the font after the small font was set for the hole grid.
        GameDisplay.restoreFont();
    }

    private void drawArrows(int count) {
        int y = 40 + TextRenderer.getFontHeight();
        float amplitude = 3F;
        Graphics graphics = GameDisplay.getGraphics();
        boolean hasPrevious = selectedIndex != 0;
        boolean hasNext = selectedIndex < count - 1;
        if (hasPrevious) {
            // The left arrow is the mirrored sprite and moves opposite to the right one, so both
            // sway outward together by up to 3 pixels. At sin = 1 the left arrow sits at x 17.
            int x = 20 - MathUtil.round(amplitude * (float) Math.sin(animPhase));
            selector.setTransform(Sprite.TRANS_MIRROR);
            selector.setPosition(x, y);
            selector.paint(graphics);
        }
        if (hasNext) {
            int x = GameDisplay.getWidth() - 20 - selector.getWidth();
            x += MathUtil.round(amplitude * (float) Math.sin(animPhase));
            selector.setTransform(Sprite.TRANS_NONE);
            selector.setPosition(x, y);
            selector.paint(graphics);
        }
        // The phase grows 0.8 radians per frame, about 7.85 frames per sway cycle.
        animPhase += 0.8D;
    }

    /**
     * A press moves the selection one step, and another step needs all keys released first. The
     * clamp keeps the index between 0 and count - 1, so pressing left on the first card has no
     * effect.
     */
    private void handleInput(int count) {
        if (!keyHeld) {
            if (GameDisplay.isLeftPressed()) {
                selectedIndex--;
                keyHeld = true;
            } else if (GameDisplay.isRightPressed()) {
                selectedIndex++;
                keyHeld = true;
            }
        }
        if (GameDisplay.noKeysPressed()) {
            keyHeld = false;
        }
        selectedIndex = MathUtil.clamp(selectedIndex, 0, count - 1);
    }

    public final void resetSelection() {
        selectedIndex = 0;
    }
}
