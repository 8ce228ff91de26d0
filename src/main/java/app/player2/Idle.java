/*
 * Shares one Idle player state through its static instance field.
 */
package app.player2;

public final class Idle extends PlayerState {
    public static final Idle instance = new Idle();
}
