/*
 * Three states a player can be in: off, paused or playing.
 */
package app.player2;

public enum PlaybackState {
    OFF,
    PAUSED,
    PLAYING
}
