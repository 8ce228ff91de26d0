package app.player2;

public final class ActiveState extends StopState {

    /**
     * Three separate instances with no fields of their own.
     */
    public static final ActiveState paused = new ActiveState();

    public static final ActiveState ended = new ActiveState();

    /** The ended state under the name the VOD listener sets it by. */
    public static final ActiveState instance = ended;

    public static final ActiveState THIRD = new ActiveState();
}
