/*
 * Copies a player's name and the first 18 stroke and score entries of a Scorecard into its own
 * arrays, so later play does not alter it. The score tier is kept as its mode, and the rank stays
 * -1 until setRank is called.
 */
package quareza.common;

public final class PlayerResult {
    private int mode;
    private int rank = -1;
    private int[] holeStrokes;
    private int[] holeScores;
    private String playerName;

    PlayerResult(Scorecard scorecard, int mode, int courseNum) {
        holeStrokes = new int[18];
        holeScores = new int[18];
        playerName = scorecard.getPlayerName();
        System.arraycopy(scorecard.getStrokes(), 0, holeStrokes, 0, holeStrokes.length);
        System.arraycopy(scorecard.getScores(), 0, holeScores, 0, holeScores.length);
        this.mode = mode;
    }

    /**
     * Hole numbers are 1-based, so holes 1 to 18 map to indexes 0 to 17.
     */
    public final int getHoleStrokes(int i) {
        return holeStrokes[i - 1];
    }

    public final int getHoleScore(int i) {
        return holeScores[i - 1];
    }

    public final int getMode() {
        return mode;
    }

    public final String getPlayerName() {
        return playerName;
    }

    /**
     * Sums strokes over all 18 holes, whatever the round length.
     */
    public final int getTotal() {
        int i = 0;
        for (int j = 0; j < 18; j++) {
            i += holeStrokes[j];
        }

        return i;
    }

    public final void setRank(int i) {
        rank = i;
    }

    public final int getRank() {
        return rank;
    }
}
