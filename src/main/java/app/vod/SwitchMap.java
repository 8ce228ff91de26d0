package app.vod;


// Ordinal lookup table used by a switch over enum constants.
public abstract class SwitchMap {
    public static final int[] map;

    static {
        // Slots not assigned below stay 0; only ordinals 2 and 0 receive a nonzero label.
        int[] ordinals = new int[com.squareup.moshi.JsonReader.Token.values().length];
        try {
            ordinals[2] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[0] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        map = ordinals;
    }
}
