package quareza.common;

public final class PlayerResult {
    private int mode;
    private int rank = -1;
    private int[] holeScores;
    private int[] holePars;
    private String playerName;

    PlayerResult(Scorecard scorecard, int mode, int courseNum) {
        holeScores = new int[18];
        holePars = new int[18];
        playerName = scorecard.getCourseName();
        System.arraycopy(scorecard.getStrokes(), 0, holeScores, 0, holeScores.length);
        System.arraycopy(scorecard.getScores(), 0, holePars, 0, holePars.length);
        this.mode = mode;
    }

    public final int getHoleScore(int i) {
        return holeScores[i - 1];
    }

    public final int getHolePar(int i) {
        return holePars[i - 1];
    }

    public final int getMode() {
        return mode;
    }

    public final String getPlayerName() {
        return playerName;
    }

    public final int getTotal() {
        int i = 0;
        for (int j = 0; j < 18; j++) {
            i += holeScores[j];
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
