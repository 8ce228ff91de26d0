package app.sync;

/**
 * How well a line worked: fine, warning or bad.
 */
public enum CheckSeverity {
    /**
     * Values run from best to worst, so reordering them changes ordinal() and any comparison built
     * on it.
     */
    OK, WARN, BAD;
}
