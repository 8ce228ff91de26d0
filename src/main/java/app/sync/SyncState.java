package app.sync;

/** What the catalogue refresh is doing: SyncIdle, SyncRunning or SyncFailed. */
public abstract class SyncState {
}
