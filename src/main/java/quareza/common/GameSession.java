/*
 * Holds the state of one round: the course, current hole, mode, score tier, wind and each player's
 * Scorecard. The constructor either builds a fresh round from string parameters or, when the
 * "resumed" parameter is "true", rebuilds it with load() from the "savein" stream. save() writes
 * the same fields in the same order load() reads them. checkRoundOver sends PlayerResults to the
 * menu once, and findRank then searches the list the menu returned. The parameter table is cleared
 * at the end of init, so the read helpers only work during construction.
 */
package quareza.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import baselib.misc.LongSorter;
import baselib.vecmath.Vector3;
import quareza.menu.MenuController;

public final class GameSession {
    private int currentHole;
    /**
     * Set only in init: 0 for 18 holes, 1 or 2 for a 9-hole round starting at hole 1 or 10, 3 for
     * single/tutorial, otherwise 4; 3 marks a single-hole round and is passed to each PlayerResult
     * as its mode.
     */
    private int scoreTier;
    private int gameMode;       // 1, 9 or 18; -1 if unknown
    private int courseNum;
    private Vector players;
    private Hashtable params;
    private Vector3 windDirection;
    private int windSpeed;
    private boolean resumed = false;
    private DataOutputStream saveOutput;
    private MenuController menu;
    private boolean loadFailed;
    private CameraState camera;
    private DataInputStream saveInput;
    private Vector results;
    private boolean resultsRecorded = false;
    private Vector sortedPlayers;
    private boolean finished = false;

    public GameSession(Hashtable hashtable) {
        init(hashtable);
    }

    private void init(Hashtable hashtable) {
        params = hashtable;
        resumed = readBoolParam("resumed");
        // save() appends to this wrapper around the stream supplied under "saveout".
        saveOutput = new DataOutputStream((ByteArrayOutputStream) hashtable.get("saveout"));
        menu = (MenuController) hashtable.get("menumanager");
        if (!resumed) {
            courseNum = readIntParam("coursenum");
            currentHole = readIntParam("starthole");
            // Each numeric key must be present and numeric, since Integer.parseInt throws on null
            // or bad text and nothing here catches it.
            int cnt = readIntParam("numplayers");
            players = new Vector(cnt);
            // Keys run "playername1" to "playernameN", matching the 1-based numbering of
            // getPlayer.
            for (int pno = 1; pno <= cnt; pno++) {
                String pname = readParam("playername" + pno);
                players.addElement(new Scorecard(pname));
            }
            String mode = readParam("gamemode");
            gameMode = -1;
            // "gamemode" must be present, or equals is called on null; unrecognised text leaves
            // -1.
            if (mode.equals("18")) {
                gameMode = 18;
            } else if (mode.equals("9")) {
                gameMode = 9;
            } else if (mode.equals("single") || mode.equals("tutorial")) {
                gameMode = 1;
            }
            // Example: a 9-hole round starting at hole 10 gets tier 2, while a 9-hole round
            // starting at hole 5 falls through to 4.
            if (gameMode == 1) {
                scoreTier = 3;
            } else if (currentHole == 1 && gameMode == 9) {
                scoreTier = 1;
            } else if (currentHole == 10 && gameMode == 9) {
                scoreTier = 2;
            } else if (gameMode == 18) {
                scoreTier = 0;
            } else {
                scoreTier = 4;
            }
        } else {
            // An IOException only sets loadFailed, keeping whatever fields load() had already
            // filled; callers learn of it through handleLoadError.
            saveInput = new DataInputStream((ByteArrayInputStream)hashtable.get("savein"));
            try {
                load();
            } catch (IOException e) {
                loadFailed = true;
            }
        }
        // After this, readParam and its callers would throw NullPointerException.
        params = null;
    }

    public final int getCurrentHole() {
        return currentHole;
    }

    public final int getCourseNum() {
        return courseNum;
    }

    public final void advanceHole() {
        currentHole++;
    }

    /**
     * Players are numbered from 1, so getPlayer(1) is the first Scorecard.
     */
    public final Scorecard getPlayer(int i) {
        return (Scorecard) players.elementAt(i - 1);
    }

    public final int getPlayerCount() {
        return players.size();
    }

    private int readIntParam(String key) {
        return Integer.parseInt((String) params.get(key));
    }

    private String readParam(String key) {
        return (String) params.get(key);
    }

    private boolean readBoolParam(String key) {
        String value = readParam(key);
        // Only the exact text "true" counts; a missing key gives false.
        return value != null ? value.equals("true") : false;
    }

    /**
     * Moves every player's ball and target to the same point.
     */
    public final void updatePlayers(Vector3 position) {
        Enumeration enumeration = players.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            Scorecard scorecard = (Scorecard) enumeration.nextElement();
            scorecard.setBallPosition(position);
            scorecard.setTargetPosition(position);
        } while (true);
    }

    public final boolean allPlayersDone() {
        boolean allDone = true;
        for (Enumeration enumeration = players.elements(); enumeration
                .hasMoreElements(); ) {
            Scorecard scorecard = (Scorecard) enumeration.nextElement();
            // The &= makes one unfinished player give false; an empty list gives true.
            allDone &= scorecard.isHoleCompleted(currentHole);
        }

        return allDone;
    }

    public final Vector getPlayers() {
        return players;
    }

    /**
     * Field order here must match load(): course, hole, mode, tier, finished, three wind
     * components, wind speed, player count, then each Scorecard.
     */
    public final void save() throws Exception {
        if (saveOutput == null) {
            return;
        }
        saveOutput.writeInt(courseNum);
        saveOutput.writeInt(currentHole);
        saveOutput.writeInt(gameMode);
        saveOutput.writeInt(scoreTier);
        saveOutput.writeBoolean(finished);
        if (camera != null) {
            Vector3 direction = new Vector3(camera.getWindDirection());
            // Write wind direction scaled to thousandths
            saveOutput.writeInt((int) (direction.x * 1000));
            saveOutput.writeInt((int) (direction.y * 1000));
            saveOutput.writeInt((int) (direction.z * 1000));
            saveOutput.writeInt(camera.getWind());
        } else {
            // Zeros keep the record layout fixed, so load() reads a zero wind vector and speed 0.
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
            saveOutput.writeInt(0);
        }
        int count = players.size();
        saveOutput.writeInt(count);
        for (int index = 0; index < count; index++) {
            Scorecard scorecard = (Scorecard) players.elementAt(index);
            scorecard.writeState(saveOutput);
        }

        // The menu is told to save only after the whole record has been written.
        menu.saveOnExit();
    }

    private void load() throws IOException {
        courseNum = saveInput.readInt();
        currentHole = saveInput.readInt();
        gameMode = saveInput.readInt();
        scoreTier = saveInput.readInt();
        finished = saveInput.readBoolean();
        // Read wind direction scaled to thousandths
        windDirection = new Vector3(saveInput.readInt() / 1000f,
                saveInput.readInt() / 1000f, saveInput.readInt() / 1000f);
        // The count read here sizes the player list; each card then fills itself from the stream
        // with readState.
        windSpeed = saveInput.readInt();
        int count = saveInput.readInt();
        players = new Vector(count);
        boolean allDone = true;
        for (int j = 0; j < count; j++) {
            Scorecard scorecard = new Scorecard("");
            scorecard.readState(saveInput);
            players.addElement(scorecard);
            allDone &= scorecard.isHoleCompleted(currentHole);
        }

        // If every player had finished the saved hole, play resumes at the next one. A save after
        // hole 18 gives 19, which the clamp below turns back into 18.
        if (allDone) {
            currentHole++;
        }
        System.out.println("currentHole " + currentHole);
        if (currentHole > 18) {
            currentHole = 18;
        }
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final boolean isRoundOver() {
        return checkRoundOver(false);
    }

    /**
     * Only the first player's completed-hole count is compared with gameMode (9 completed holes
     * ends a 9-hole round), and an empty player list throws here.
     */
    public final boolean checkRoundOver(boolean showResults) {
        Scorecard scorecard = (Scorecard) players.elementAt(0);
        boolean roundOver = scorecard.countCompletedHoles() >= gameMode;
        if (roundOver && finished) {
            Vector vector = null;
            // For tier 3 the menu is given null instead of a list of results.
            if (scoreTier != 3) {
                vector = new Vector();
                for (Enumeration enumeration = players.elements(); enumeration
                           .hasMoreElements();
                             ) {
                    Scorecard player = (Scorecard) enumeration.nextElement();
                    vector.addElement(new PlayerResult(player, scoreTier, getCourseNum()));
                }

            }
            // Results are sent only when finished is set and showResults is true, and
            // resultsRecorded keeps it to one call; the returned Vector feeds findRank.
            if (showResults && !resultsRecorded) {
                results = menu.recordScores(vector);
                resultsRecorded = true;
            }
        }
        return roundOver;
    }

    /**
     * Each key packs the player index into the low 16 bits and the total score plus 1000 above it.
     * A player at index 2 with total -3 gives 997 << 16 | 2 = 65339394. Sorting the keys orders
     * players by score, with ties kept in list order. The order is computed once and cached, so
     * later score changes are not reflected.
     */
    public final Vector getSortedResults() {
        if (sortedPlayers == null) {
            long keys[] = new long[players.size()];
            for (int i = 0; i < players.size(); i++) {
                Scorecard scorecard = (Scorecard) players.elementAt(i);
                keys[i] = i | (scorecard.getTotalScore() + 1000) << 16;
            }
            LongSorter.sort(keys);
            sortedPlayers = new Vector();
            for (int j = 0; j < keys.length; j++) {
                // The mask recovers the list index from the low 16 bits of each sorted key.
                int index = (int) keys[j] & 0xffff;
                sortedPlayers.addElement(players.elementAt(index));
            }
        }
        return sortedPlayers;
    }

    /**
     * True only for tier 3, which init gives to single and tutorial modes.
     */
    public final boolean isSingleHole() {
        if (scoreTier == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On a failed load the menu is sent null scores before the flag is returned.
     */
    public final boolean handleLoadError() {
        if (loadFailed) {
            menu.recordScores(null);
        }
        return loadFailed;
    }

    public final void setCamera(CameraState cameraState) {
        camera = cameraState;
    }

    public final Vector3 getWindDirection() {
        return windDirection;
    }

    public final int getWindSpeed() {
        return windSpeed;
    }

    /**
     * Both name and total must match, so two players with the same name can still be told apart;
     * -1 means no results were recorded yet or no entry matched.
     */
    public final int findRank(String playerName, int total) {
        if (results == null) {
            return -1;
        }
        Enumeration enumeration = results.elements();
        do {
            if (!enumeration.hasMoreElements()) {
                break;
            }
            PlayerResult result = (PlayerResult) enumeration.nextElement();
            if (result.getPlayerName().equals(playerName)) {
                if (result.getTotal() == total) {
                    return result.getRank();
                }
            }
        } while (true);
        return -1;
    }

    /**
     * checkRoundOver records results only after this has been called.
     */
    public final void setFinished() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }
}
