package app.player2;

/**
 * Callers switch on the ordinal, so reordering these changes which extractor configuration is
 * built.
 */
public enum SplitMode {
    WHOLE,
    MARKS;

    // Stutter is judged more strictly on MARKS streams, whose samples are regrouped at key frames.
    public final boolean sensitive = ordinal() == 1;
}
