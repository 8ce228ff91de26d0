package app.util;

/** Small shared helpers. */
public final class ListAccess {
    private ListAccess() {
    }

    /** The current time in whole seconds since the epoch. */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** seconds rounded down to the half hour (1800 s) it falls in. */
    public static long alignToHalfHour(long seconds) {
        return seconds - Math.floorMod(seconds, 1800L);
    }
}
