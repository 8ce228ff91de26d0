/*
 * A Function0 that returns System.currentTimeMillis() boxed as a Long and is shared through
 * INSTANCE; the super call records the referenced method's name and signature.
 */
package app.sync;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;

public final class TimeMillisRef extends FunctionReferenceImpl implements Function0 {

    public static final TimeMillisRef INSTANCE = new TimeMillisRef(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
    @Override
    public final Object invoke ()
    {
        return System.currentTimeMillis ();
    }
    public TimeMillisRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

}
