/*
 * Holds a lookup table sized by the number of SplitMode values. Entry 1 (MARKS) maps to label 1,
 * and entry 0 stays 0.
 */
package app.player2;

/* Maps PlayerMode ordinals to switch case labels. */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$app$player2$PlayerMode;

    static {
        int[] map = new int[SplitMode.values().length];
        try {
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$player2$PlayerMode = map;
    }
}
