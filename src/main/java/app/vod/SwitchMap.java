package app.vod;

import app.util.Indexes;

// Ordinal lookup table used by a switch over enum constants.
public abstract class SwitchMap {
    public static final int[] map;

    static {
        // Slots not assigned below stay 0; only ordinals 2 and 0 receive a nonzero label.
        int[] ordinals = new int[Indexes.create(10).length];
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
