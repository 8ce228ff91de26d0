/*
 * Wraps System.currentTimeMillis as a zero-argument function object. The single CLOCK instance
 * returns the current time in epoch milliseconds, boxed as a Long, from b().
 */
package app.xtream;

import q3.a_2;

import r3.g_2;

// Function reference to System.currentTimeMillis, used as a clock.
public final class CurrentTimeFunction extends g_2 implements a_2 {

    public static final CurrentTimeFunction CLOCK;

    static {
        // The arguments describe the referenced method: arity 0, owner System, its name, its JVM
        // signature returning long, and flags 0.
        CurrentTimeFunction currentTimeFunction = new CurrentTimeFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
        CLOCK = currentTimeFunction;
    }

    @Override
    public final Object b() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
