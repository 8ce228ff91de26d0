package app.player2;

public final class ActiveState extends StopState {

    /**
     * Three separate instances with no fields of their own.
     */
    public static final ActiveState FIRST = new ActiveState();

    public static final ActiveState SECOND = new ActiveState();

    public static final ActiveState THIRD = new ActiveState();
}
