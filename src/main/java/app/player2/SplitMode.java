package app.player2;

/**
 * Callers switch on the ordinal, so reordering these changes which extractor configuration is
 * built.
 */
public enum SplitMode {
    WHOLE,
    MARKS
}
