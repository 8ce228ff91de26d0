package app.sync;

/** What a playlist turned out to be: XtreamSource or M3uSource. */
public abstract class LoadOutcome {
}
