/*
 * Maps sound names to resource paths and plays them through one shared Player, so at most one
 * sound is active. A name must be registered with preloadSound before play can find it. play
 * reuses the current Player when the name matches, otherwise it releases it and builds a new one.
 * Errors are caught, kept in lastError and printed.
 */
package quareza.common;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import baselib.device.GameDisplay;

public final class SoundPlayer {
    private static Hashtable sounds = new Hashtable();

    private static Player currentPlayer;
    private static String currentName;
    private static String lastError;

    private static void registerSound(String path, String name) {
        sounds.put(name, path);
    }

    static {
        new Hashtable();
    }

    public static void preloadSound(String name) {
        String fileName = "/audio/mp3/" + name + ".mp3";
        String fileNameMidi = "/audio/midi/" + name + ".mid";
        // An MP3 file is preferred over a MIDI file; with neither, the name stays unregistered and
        // play does nothing for it.
        String path = !GameDisplay.resourceExists(fileName) ? (!GameDisplay
                .resourceExists(fileNameMidi) ? null : fileNameMidi) : fileName;
        if (path == null) {
            return;
        } else {
            registerSound(path, name);
        }
    }

    public static void play(String name) {
        startPlayback(name);
    }

    private static void startPlayback(String name) {
        try {
            // A matching name with a live Player reuses it instead of reopening the resource.
            if (!name.equals(currentName) || currentPlayer == null) {
                releasePlayer();
                String path = (String) sounds.get(name);
                if (path != null) {
                    currentPlayer = createPlayer(path);
                }
            }
            if (currentPlayer != null) {
                currentPlayer.start();
            }
        } catch (Exception ex) {
            lastError = ex.getMessage();
            System.out.println(lastError);
        }
    }

    /**
     * Each check sees the state left by the step before: stop leaves the player PREFETCHED,
     * deallocate moves it down to REALIZED, and close then ends it. This lets a Player in any of
     * these states be fully released.
     */
    private static void releasePlayer() throws MediaException {
        if (currentPlayer != null) {
            if (currentPlayer.getState() == Player.STARTED) {
                currentPlayer.stop();
            }
            if (currentPlayer.getState() == Player.PREFETCHED) {
                currentPlayer.deallocate();
            }
            if (currentPlayer.getState() == Player.REALIZED || currentPlayer.getState() == Player.UNREALIZED) {
                currentPlayer.close();
            }
        }
        currentPlayer = null;
    }

    private static Player createPlayer(String path) {
        Player player = null;
        // Paths with an unrecognised extension fall back to the WAV type.
        String mimeType = "audio/x-wav";
        if (path.endsWith(".wav")) {
            mimeType = "audio/x-wav";
        } else if (path.endsWith(".mp3")) {
            mimeType = "audio/mp3";
        } else if (path.endsWith(".amr")) {
            mimeType = "audio/amr";
        } else if (path.endsWith(".mid")) {
            mimeType = "audio/midi";
        }
        try {
            InputStream resourceStream = new Object().getClass().getResourceAsStream(path);
            player = Manager.createPlayer(resourceStream, mimeType);
            if (player != null) {
                player.realize();
                // VolumeControl levels run from 0 to 100, so 60 is a fixed level a little above
                // the middle.
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                volumeControl.setLevel(60);
            }
        } catch (Exception ex) {
            lastError = "SOUND ERROR problem loading: " + path + " " + ex
                    .getMessage();
            System.out.println(lastError);
        }
        return player;
    }

    /**
     * Errors during release are printed, not thrown to the caller.
     */
    public static void stopAndRelease() {
        try {
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
