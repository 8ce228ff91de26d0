/*
 * Provides one shared, argument-free function that returns the wall-clock time in milliseconds as
 * a boxed Long, described as a reference to System.currentTimeMillis.
 */
package app.player2;

public final class CurrentTimeSupplier extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final CurrentTimeSupplier instance = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
