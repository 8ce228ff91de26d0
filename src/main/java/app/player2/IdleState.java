/*
 * Single shared instance of a stop state that holds no data.
 */
package app.player2;

public final class IdleState extends StopState {

    public static final IdleState instance = new IdleState();
}
