/*
 * A Function0 singleton whose invoke returns System.currentTimeMillis() boxed as a Long.
 * DnsResolver and NetworkChangeTask read it through the clock field and unbox it via Number.
 */
package app.net;

// Function reference to System.currentTimeMillis, used as the DNS cache clock.
public final class SystemClockFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {

    public static final SystemClockFunction INSTANCE = new SystemClockFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {

        return System.currentTimeMillis();
    }

    public SystemClockFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

}
