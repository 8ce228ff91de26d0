package app.sync;

/** The single result that carries no reason. */
public final class NoneResult extends ImportResult {
    /**
     * NoneResult has no fields, so this one shared instance can stand for every result of its
     * kind.
     */
    public static final NoneResult INSTANCE = new NoneResult();
}
