package app.player2;

/**
 * Declaration order fixes the ordinals: NONE 0, TOO_SLOW 1, DROPOUTS 2.
 */
public enum SyncLevel {
    NONE,
    TOO_SLOW,
    DROPOUTS;

    SyncLevel() {
    }
}
