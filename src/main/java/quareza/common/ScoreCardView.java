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
    private boolean keyHeld = true;
    private Sprite selector;

    public ScoreCardView() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selector = GameDisplay
                .loadSprite("/gamegui/scoreboard_selector.png");
    }

    public final void paint(Vector vector, int i, Rectangle rectangle) {
        handleInput(vector.size());
        Scorecard scorecard = (Scorecard) vector.elementAt(selectedIndex);
        drawScoreCard(scorecard);
        drawArrows(vector.size());
    }

    private void drawScoreCard(Scorecard scorecard) {
        TextRenderer.setTextColor(0xffffff);
        int i = TextRenderer.getFontHeight();
        int j = 0;
        TextRenderer.drawCenteredText(34, Resources.getString(39));
        j = 34 + i;
        String name = TextRenderer.truncateText(scorecard.getPlayerName(), 160);
        TextRenderer.drawCenteredText(j, name + " (" + scorecard
                .getTotalStrokes() + ")");
        j += i;
        int k = i >> 1;
        j += k;
        Graphics graphics = GameDisplay.getGraphics();
        graphics.setFont(font);
        int l = TextRenderer.getFontHeight();
        for (int i1 = 1; i1 <= 9; i1++) {
            TextRenderer.setTextColor(0xffffff);
            TextRenderer.drawOutlinedText(10 + (i1 - 1) * 21 + 8, j, i1 + "");
            String score;
            TextRenderer.setTextColor(Scorecard.scoreColor(score = scorecard
                    .formatScore(i1)));
            TextRenderer.drawRightAlignedText(10 + (i1 - 1) * 21 + 16, j + l,
                    score);
        }

        j += l;
        j += l;
        k = l >> 1;
        j += k;
        for (int j1 = 10; j1 <= 18; j1++) {
            TextRenderer.setTextColor(0xffffff);
            TextRenderer.drawOutlinedText(10 + (j1 - 10) * 21, j, j1 + "");
            String score;
            TextRenderer.setTextColor(Scorecard.scoreColor(score = scorecard
                    .formatScore(j1)));
            TextRenderer.drawRightAlignedText(10 + (j1 - 10) * 21 + 16, j + l,
                    score);
        }

        GameDisplay.restoreFont();
    }

    private void drawArrows(int i) {
        int j = 40 + TextRenderer.getFontHeight();
        float f = 3F;
        Graphics graphics = GameDisplay.getGraphics();
        boolean hasPrevious = selectedIndex != 0;
        boolean hasNext = selectedIndex < i - 1;
        if (hasPrevious) {
            int k = 20 - MathUtil.round(f * (float) Math.sin(animPhase));
            selector.setTransform(Sprite.TRANS_MIRROR);
            selector.setPosition(k, j);
            selector.paint(graphics);
        }
        if (hasNext) {
            int l = GameDisplay.getWidth() - 20 - selector.getWidth();
            l += MathUtil.round(f * (float) Math.sin(animPhase));
            selector.setTransform(Sprite.TRANS_NONE);
            selector.setPosition(l, j);
            selector.paint(graphics);
        }
        animPhase += 0.8D;
    }

    private void handleInput(int i) {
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
        selectedIndex = MathUtil.clamp(selectedIndex, 0, i - 1);
    }

    public final void resetSelection() {
        selectedIndex = 0;
    }
}
