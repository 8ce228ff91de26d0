package app.player2;

import kotlin.collections.ArrayDeque;

/**
 * -1 marks an unset time. reset returns every field to its start value and clears the events.
 */
public final class StallTracker {
    public long endMs = -1;
    public final ArrayDeque events = new ArrayDeque();
    public long lastMs = -1;
    public long startMs = -1;
    public int stallCount;
    public long stallTotalMs;
    public int streakCount;

    public final void reset() {
        this.startMs = -1L;
        this.lastMs = -1L;
        this.endMs = -1L;
        this.stallCount = 0;
        this.stallTotalMs = 0L;
        this.streakCount = 0;
        this.events.clear();
    }

    // The next sample starts a fresh comparison (after a display mode switch pauses the frames).
    public final void tick() {
        this.startMs = -1L;
        this.events.clear();
    }
}
