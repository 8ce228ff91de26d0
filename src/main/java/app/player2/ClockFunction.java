/*
 * Exposes the system wall clock as a shared no-argument Kotlin function that returns milliseconds
 * since the epoch.
 */
package app.player2;

/**
 * Function reference to {@link System#currentTimeMillis()}.
 */
public final class ClockFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final ClockFunction CLOCK = new ClockFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        // Boxed to Long because Function0 returns Object.
        return Long.valueOf(System.currentTimeMillis());
    }

    public ClockFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
