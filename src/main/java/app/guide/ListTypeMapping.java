/*
 * Maps NavSection ordinals to switch labels: MYLIST gets 1 and every other section stays at 0.
 */
package app.guide;

public abstract class ListTypeMapping {
    public static final int[] $SwitchMap$app$guide$NavSection;

    static {
        int[] ordinals = new int[NavSection.values().length];
        try {
            ordinals[NavSection.MYLIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$guide$NavSection = ordinals;
    }
}
