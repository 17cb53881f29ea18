/*
 * Converts milliseconds since restart() into an index into frames, clamped to the last entry, and
 * plays soundName once when that index first reaches soundFrame. Before restart(), startTime is
 * zero, so the last frame is returned.
 */
package quareza.common;

final class TimedFrames {

    TimedFrames(int frames[], int frameCount, int soundFrame, String soundName, long duration) {
        this.frames = frames;
        this.frameCount = frameCount;
        this.duration = duration;
        this.soundFrame = soundFrame;
        this.soundName = soundName;
        soundPlayed = false;
    }

    final void restart() {
        startTime = System.currentTimeMillis();
        midReached = false;
        soundPlayed = false;
    }

    final int currentFrame() {
        long now = System.currentTimeMillis();
        int length = frames.length;
        long elapsed = now - startTime;
        // For example, duration 1000, frameCount 8 and 500 ms elapsed give index 4.
        currentIndex = (int) (((float) elapsed / (float) duration) * (float) frameCount);
        if (currentIndex >= length) {
            currentIndex = length - 1;
        }
        // Can only become true when frames has more than frameCount entries, because of the clamp
        // above.
        if (currentIndex >= frameCount && !midReached) {
            midReached = true;
        }
        if (currentIndex >= soundFrame && !soundPlayed) {
            SoundPlayer.play(soundName);
            soundPlayed = true;
        }
        return frames[currentIndex];
    }

    final boolean isMidReached() {
        return midReached;
    }

    final boolean isAtEnd() {
        return currentIndex == frames.length - 1;
    }

    private int frames[];
    private int frameCount;
    private int currentIndex;
    private boolean midReached;
    private long startTime;
    private long duration;
    private String soundName;
    private int soundFrame;
    private boolean soundPlayed;
}
