package app.player2;

/**
 * Function reference to {@link System#currentTimeMillis()}.
 */
public final class ClockFunction extends r3.g_2 implements q3.a_2 {
    /**
     * Shared instance; b() returns wall-clock milliseconds, which can jump when the device time
     * changes.
     */
    public static final ClockFunction CLOCK = new ClockFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object b() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public ClockFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
