/*
 * Holds audio/video sync settings: a fixed list of selectable sound offsets and a helper that
 * turns an offset in milliseconds into a label.
 */
package app.player2;

import app.stream.Strings;
import kotlin.collections.CollectionsKt;
import java.util.List;
import kotlin.ranges.RangesKt;
import kotlin.ranges.IntProgression;

public abstract class AvSync {
    public static volatile long lastSyncTime;
    // Offsets from -300 ms to 300 ms in steps of 50 ms.
    public static final List syncOffsets = CollectionsKt.toList(RangesKt.step(IntProgression.Companion.fromClosedRange(-300, 300, 1), 50));

    public static String describeOffset(int n) {
        // Zero gets its own label; otherwise the sign picks the later or earlier wording and only
        // the magnitude is passed on, so -150 goes on as 150 with the earlier wording.
        if (n == 0) {
            return "In sync (no change)";
        }
        String s;
        if (n > 0) {
            s = " ms later";
        } else {
            n = -n;
            s = " ms earlier";
        }
        return Strings.concat(n, "Sound ", s);
    }
}
