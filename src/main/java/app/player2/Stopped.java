/*
 * Shares one Stopped stop state through its static instance field.
 */
package app.player2;

public final class Stopped extends StopState {
    public static final Stopped instance = new Stopped();
}
